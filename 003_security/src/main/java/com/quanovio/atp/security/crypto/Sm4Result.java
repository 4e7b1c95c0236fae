/*
 * Holds one SM4-CBC encryption result as Base64 ciphertext and Base64 IV, both set at
 * construction, and renders them as a JSON object with the keys encryptData and iv.
 */
package com.quanovio.atp.security.crypto;

import com.alibaba.fastjson.JSONObject;

/**
 * SM4-CBC 加密结果：Base64 密文与 Base64 IV
 */
public final class Sm4Result {

    private final String encryptData;
    private final String iv;

    public Sm4Result(String cipherTextBase64, String ivBase64) {
        this.encryptData = cipherTextBase64;
        this.iv = ivBase64;
    }

    /**
     * 格式: {@code {"encryptData": "Base64密文", "iv": "Base64IV"}}
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("encryptData", encryptData);
        json.put("iv", iv);
        return json;
    }
}

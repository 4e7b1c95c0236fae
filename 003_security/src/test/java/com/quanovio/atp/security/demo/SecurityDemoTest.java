/*
 * Runs SecurityDemo.main with System.out redirected into a buffer, then checks the printed lines
 * for a passing signature check, a failed check after tampering, matching decryption and the
 * short-key exception message.
 */
package com.quanovio.atp.security.demo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SecurityDemoTest {

    @Test
    void demoPipelineSignsEncryptsAndDecryptsBack() {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            SecurityDemo.main(new String[0]);
        } finally {
            // Restoring in finally puts System.out back even if main throws, so later tests don't
            // print into this buffer.
            System.setOut(original);
        }
        String text = new String(out.toByteArray());
        assertTrue(text.contains("验签结果: true"), text);
        assertTrue(text.contains("篡改金额后验签: false"), text);
        assertTrue(text.contains("解密验证: true"), text);
        assertTrue(text.contains("解密是否一致: true"), text);
        assertTrue(text.contains("捕获异常: SM4 密钥长度必须为 16 字节"), text);
    }
}

/*
 * Reads a resource as UTF-8 text and caches it by filename, so later calls do not read the stream
 * again.
 */
package com.quanovio.atp.base.util;

import com.quanovio.plugin.base.exception.ZTBusinessException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;

public final class GetFileContentUtil {
    /**
     * Two resources with the same filename share one entry.
     */
    private static Map<String, String> map = Collections.synchronizedMap(new HashMap<>(16));

    public static String getFileContent(Resource extInfoRes) {
        // Empty file contents count as missing, so they are read again on every call.
        if (StringUtils.isEmpty(map.get(extInfoRes.getFilename()))) {
            try (InputStream in = extInfoRes.getInputStream()) {
                map.put(extInfoRes.getFilename(), IOUtils.toString(in, Charset.forName("UTF-8")));
            } catch (IOException e) {
                // An IOException becomes a ZTBusinessException.
                throw new ZTBusinessException("获取文件数据异常");
            }
        }
        return map.get(extInfoRes.getFilename());
    }

}

/*
 * Tests three base utilities. The first is the per-thread cookie store holder, whose value child
 * threads inherit. The second is file content reading, which keeps the first text read and fails
 * with ZTBusinessException for a missing file. The third is AsyncRequest, with its id numbering
 * and timeout default.
 */
package com.quanovio.atp.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quanovio.atp.base.async.call.bo.AsyncRequest;
import com.quanovio.atp.base.util.CookieStoreBaseHolder;
import com.quanovio.atp.base.util.GetFileContentUtil;
import com.quanovio.plugin.base.exception.ZTBusinessException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

class UtilitiesTest {

    @Test
    void cookieStoreIsPerThreadAndInheritedByChildren() throws Exception {
        CookieStore store = new BasicCookieStore();
        CookieStoreBaseHolder.addCookieStore(store);
        AtomicReference<CookieStore> inChild = new AtomicReference<>();
        // The child sees the store set in the parent before the child was created. Replacing the
        // store inside the child leaves the parent's store untouched, as the assertions after join
        // show.
        Thread child = new Thread(() -> {
            inChild.set(CookieStoreBaseHolder.getCookieStore());
            CookieStoreBaseHolder.addCookieStore(new BasicCookieStore());
        });
        child.start();
        child.join();
        assertSame(store, inChild.get());
        assertSame(store, CookieStoreBaseHolder.getCookieStore());
        // remove clears only the calling thread's entry; get then returns null.
        CookieStoreBaseHolder.removeCookieStore();
        assertNull(CookieStoreBaseHolder.getCookieStore());
    }

    @Test
    void fileContentIsReadOnceAndCached(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("ext-info-cache-test.json");
        Files.write(file, "{\"a\":\"中\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"a\":\"中\"}", GetFileContentUtil.getFileContent(new FileSystemResource(file)));
        // After the file is rewritten, the second call still returns the first text, so the
        // content is served from a cache rather than read again.
        Files.write(file, "changed".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"a\":\"中\"}", GetFileContentUtil.getFileContent(new FileSystemResource(file)));

        FileSystemResource missing = new FileSystemResource(dir.resolve("missing-file-test.json"));
        assertThrows(ZTBusinessException.class, () -> GetFileContentUtil.getFileContent(missing));
    }

    @Test
    void asyncRequestsTakeNextIdAndDefaultTimeOut() {
        AsyncRequest first = new AsyncRequest();
        AsyncRequest second = new AsyncRequest();
        // The no-argument constructor takes the next id, one above the previous request's, and
        // sets a timeout of 10000. The id-taking constructor keeps the given id and leaves the
        // timeout null.
        assertEquals(first.getId() + 1, second.getId());
        assertEquals(10000, first.getTimeOut());
        AsyncRequest given = new AsyncRequest(99L);
        assertEquals(99L, given.getId());
        assertNull(given.getTimeOut());
        assertNotSame(first, second);
    }
}

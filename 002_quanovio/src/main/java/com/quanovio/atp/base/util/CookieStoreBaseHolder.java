/*
 * Holds one CookieStore per thread. Child threads started after a set see the parent's store
 * reference.
 */
package com.quanovio.atp.base.util;

import org.apache.http.client.CookieStore;

/**
 * @Description: 存放并获取每个请求过来的用户的CookieStore
 */
public class CookieStoreBaseHolder {

    //本质是一个 Map<Thread, CookieStore>
    private final static ThreadLocal<CookieStore> cookieStoreHolder = new InheritableThreadLocal<>();

    /**
     * 将 CookieStore 保存到 ThreadLocal 中
     */
    public static void addCookieStore(CookieStore cookieStore) {
        // Replaces any store already held by this thread.
        cookieStoreHolder.set(cookieStore);
    }

    /**
     * 获取 CookieStore
     */
    public static CookieStore getCookieStore() {
        return cookieStoreHolder.get();
    }

    /**
     * 移除 CookieStore
     */
    public static void removeCookieStore() {
        // Does nothing when the thread holds null.
        if( getCookieStore() != null) {
            cookieStoreHolder.remove();
        }
    }

}

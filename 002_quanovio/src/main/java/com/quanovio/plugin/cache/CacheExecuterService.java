package com.quanovio.plugin.cache;

/**
 * 本地数据查询器：缓存未命中时由 getFinal 调用
 */
public interface CacheExecuterService<T> {

    /**
     * @param queryIdentifiers 查询索引
     * @return 查询出的数据
     */
    T getParamFromDb(String... queryIdentifiers);
}

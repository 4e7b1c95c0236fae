/*
 * Holds a request id drawn from a static atomic counter shared by all instances, plus a version
 * and a timeout; the no-argument constructor takes the next id, starting at 0.
 */
package com.quanovio.atp.base.async.call.bo;

import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;

/**
 * @description 封装信息，用来保存全局唯一的id
 */
@Data
public class AsyncRequest {

    // 全局id
    private static final AtomicLong INVOKE_ID = new AtomicLong(0);

    // 从0开始原子自增
    private static long newId() {
        return INVOKE_ID.getAndIncrement();
    }

    // 保存了全局id
    private final long mId;
    // 方法版本号
    private String mVersion;
    // 方法超时时间
    private Integer timeOut;

    public AsyncRequest() {
        this.mId = newId();
        this.timeOut = defaultTimeOut();
    }

    /**
     * Uses the id as given without advancing the counter, and leaves timeOut null because only the
     * no-argument constructor sets the default of 10000.
     */
    public AsyncRequest(long id) {
        this.mId = id;
    }

    private Integer defaultTimeOut() {
        return 10000;
    }

    public long getId() {
        return mId;
    }

    @Override
    public String toString() {
        return "AsyncRequest [id=" + mId + ", version=" + mVersion + "]";
    }
}

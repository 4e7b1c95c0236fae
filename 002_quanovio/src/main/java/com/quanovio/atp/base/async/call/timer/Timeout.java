package com.quanovio.atp.base.async.call.timer;

/**
 * @description {@link Timer#newTimeout} 返回的延时任务句柄
 */
public interface Timeout {
}

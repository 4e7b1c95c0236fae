package com.quanovio.atp.base.async.call.timer;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * @description 定时器接口
 */
public interface Timer {

    /**
     * @description 延时任务
     */
    Timeout newTimeout(TimerTask task, long delay, TimeUnit unit);

    /**
     * @description 停止定时器,不再接收新的任务,返回还没执行的任务
     */
    Set<Timeout> stop();

    /**
     * @description 判断当前定时器是否停止
     */
    boolean isStop();
}

package com.quanovio.atp.base.async.call.timer;

/**
 * @description 定时器任务接口,在定时器timeout的时候调用
 */
public interface TimerTask {

    /**
     * Executed after the wheel specified in {@link Timer }
     *
     */
    void run(Timeout timeout) throws Exception;
}

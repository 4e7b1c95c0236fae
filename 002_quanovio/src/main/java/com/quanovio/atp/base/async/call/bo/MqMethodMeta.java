package com.quanovio.atp.base.async.call.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * @description rpc调用发送的数据
 */
@Data
public class MqMethodMeta implements Serializable {

	//接口名称
    private String interfaceName;

    //方法名称
    private String methodName;

    //传递的参数值
    private Object[] args;

    //参数类型,后面在解析时使用
    private String[] paramTypeNames;

    //保存了版本信息与id信息，用来控制接口版本，与requestId,防止重复执行的操作
    private AsyncRequest asyncRequest;

}

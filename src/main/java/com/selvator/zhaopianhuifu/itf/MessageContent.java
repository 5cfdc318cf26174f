package com.selvator.zhaopianhuifu.itf;

/**
 * 回调的消息: 是否成功, 错误信息和内容
 */
public interface MessageContent<T> {
    boolean isSuccess();

    String errorMsg();

    T message();
}

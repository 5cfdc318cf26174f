package com.selvator.zhaopianhuifu.itf;

/**
 * 结果回调
 */
public interface Handler<T> {
    void handle(T t);
}

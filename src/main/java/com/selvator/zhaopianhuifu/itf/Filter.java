package com.selvator.zhaopianhuifu.itf;

public interface Filter<T> {
    boolean accept(T t);
}

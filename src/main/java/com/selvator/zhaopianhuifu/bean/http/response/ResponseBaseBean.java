/*
 * A generic envelope shared by the login, order, pay and upgrade responses, made of a head, a
 * useTime counter, a typed data payload and the request text. Each subclass fixes T to its own
 * info class.
 */
package com.selvator.zhaopianhuifu.bean.http.response;

import java.io.Serializable;

public class ResponseBaseBean<T> implements Serializable {

    private ResponseHeadBean head;
    /**
     * useTime stays 0 until setUseTime is called.
     */
    private long useTime = 0;
    private T data;
    private String requestData;

    public T getData() {
        return data;
    }

    public ResponseHeadBean getHead() {
        return head;
    }

    public String getRequestData() {
        return requestData;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * setHead returns a raw ResponseBaseBean, while setRequestData keeps the type parameter, so a
     * chain continued after setHead no longer carries T.
     */
    public ResponseBaseBean setHead(ResponseHeadBean head) {
        this.head = head;
        return this;
    }

    public ResponseBaseBean<T> setRequestData(String requestData) {
        this.requestData = requestData;
        return this;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    @Override
    public String toString() {
        return "ResponseBaseBean{" +
                "head=" + head +
                ", useTime=" + useTime +
                ", data=" + data +
                ", requestData='" + requestData + '\'' +
                '}';
    }
}

package com.selvator.zhaopianhuifu.bean.http.response;

import java.io.Serializable;

/**
 * The head of every reply. A resultCode of "0" is success; resultMsg says what went wrong.
 */
public class ResponseHeadBean implements Serializable {

    private String resultCode;
    private String resultMsg;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    @Override
    public String toString() {
        return "ResponseHeadBean{" +
                "resultCode='" + resultCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }
}

package com.selvator.zhaopianhuifu.bean.http.config;

/**
 * contact.json: the customer-service QQ.
 */
public class Contact {
    private String qq;

    public String getQq() {
        return qq;
    }
}

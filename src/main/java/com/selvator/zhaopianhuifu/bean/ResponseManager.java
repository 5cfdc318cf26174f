package com.selvator.zhaopianhuifu.bean;

import com.selvator.zhaopianhuifu.bean.http.response.LoginResponseBean;
import com.selvator.zhaopianhuifu.bean.http.response.OrderResponseBean;
import com.selvator.zhaopianhuifu.bean.http.response.PayResponseBean;
import com.selvator.zhaopianhuifu.bean.http.response.ResponseBaseBean;
import com.selvator.zhaopianhuifu.bean.http.response.UpgradeResponseBean;

/**
 * The response class of each call the backend client sends, by the call's name.
 */
public class ResponseManager {

    /**
     * @return the response class, or null for a call whose reply is not posted
     */
    public static Class<? extends ResponseBaseBean> classByName(String name) {
        if ("Order".equals(name) || "Order1".equals(name)) {
            return OrderResponseBean.class;
        } else if ("Pay".equals(name) || "Pay1".equals(name)) {
            return PayResponseBean.class;
        } else if ("Login".equals(name)) {
            return LoginResponseBean.class;
        } else if ("Upgrade".equals(name)) {
            return UpgradeResponseBean.class;
        }
        return null;
    }
}

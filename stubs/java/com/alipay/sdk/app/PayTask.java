package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask, a billing client that reaches Alipay's servers. It takes no
 * payment: every order is answered unpaid (resultStatus 6001, the user left the payment). Only a
 * test's own call to answerPaid makes it answer 9000.
 */
public class PayTask {

    private static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }

    /**
     * For tests only.
     */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }
}

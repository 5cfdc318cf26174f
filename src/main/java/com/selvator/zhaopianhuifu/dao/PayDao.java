/*
 * Runs the payment flow: it asks the server for payment data, hands that data to the Alipay SDK or
 * the WeChat SDK, and reports each stage to one registered callback. pay() posts the request
 * through HttpManager. The reply arrives as a PayResponseBean EventBus event, and on success it is
 * passed to onPayConfirm. The public payConfirm() then starts the SDK that matches the platform
 * code in the reply. Alipay results come back on an executor thread, while WeChat results come in
 * from outside through onWeixinpaySuccess and onWeixinPayFail.
 */
package com.selvator.zhaopianhuifu.dao;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.selvator.zhaopianhuifu.bean.http.response.PayResponseBean;
import com.selvator.zhaopianhuifu.dao.bean.PayResult;
import com.selvator.zhaopianhuifu.http.HttpManager;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.util.PublicUtil;
import com.rallavex.gsonlibrary.GsonUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PayDao {

    /**
     * Both fields are volatile because they are set by the caller but read on the EventBus
     * background thread and on executor threads.
     */
    private volatile PayCallback payCallback;
    private volatile Activity activity;
    /**
     * Each code is sent to the server as payplatformno and read back from the reply to choose the
     * SDK.
     */
    public enum PayEnum{
        ALIPAY("1000","支付宝支付"),
        WEIXINPAY("2000","微信支付"),
        WEBPAY("3000","WEB支付"),
        ;
        private final String paycode;
        private final String payname;
        PayEnum(String paycode, String payname) {
            this.paycode = paycode;
            this.payname = payname;
        }

        public String getPaycode() {
            return paycode;
        }

        /**
         * Searches the values in order. It returns null for an unknown or null code, because
         * equals on a non-null paycode is false for null.
         */
        public static PayEnum payEnumOf(String paycode){
            for(PayEnum payEnum:values()){
                if(payEnum.getPaycode().equals(paycode)){
                        return payEnum;
                    }
            }
            return null;
        }

        public String getPayname() {
            return payname;
        }
    }

    private static PayDao payDao;
    /**
     * payV2 blocks until the user finishes paying, so each Alipay payment runs on a pooled thread
     * instead of the caller's thread.
     */
    private final Executor executor = Executors.newCachedThreadPool();

    /**
     * The WeChat app id is registered once, when the singleton is created. Subscribing to EventBus
     * lets onReceive get the pay reply.
     */
    private PayDao(){
        iwxapi = WXAPIFactory.createWXAPI(ImageRecoverApplication.getContext(), null);
        iwxapi.registerApp("YOUR_WEIXIN_APP_ID");
        EventBus.getDefault().register(this);
    }

    public static PayDao getInstance() {
        if (payDao == null) {
            synchronized (PayDao.class) {
                if (payDao == null) {
                    payDao = new PayDao();
                }
            }
        }
        return payDao;
    }

    public interface PayCallback{
        void onPayStartGetPayInfo();
        void onPayStopGetPayInfo();
        void onPayError(String errcode,String errmsg);
        void onPayConfirm(PayResponseBean payResponseBean);
        void onPaySuccess();
    }


    /**
     * Uses the same 1000 ms throttle as the order request: a call inside the window sends nothing
     * and fires no callback.
     */
    AtomicLong time = new AtomicLong(0L);
    public void pay(String imgcount,PayEnum payEnum){

        if(System.currentTimeMillis() - time.get() >= 1000){
            time.set(System.currentTimeMillis());


            HashMap<String,String> params = new HashMap<>();
            params.put("imgcount", ""+imgcount);
            params.put("userid", ImageRecoverApplication.userid());
            // payEnum must not be null, because getPaycode() is called on it.
            params.put("payplatformno", "" + payEnum.getPaycode());
            params.put("deviceplatformno", "2000");
            // The parts are joined with commas in the form model,SDK level,release, for example
            // "MODEL,30,11".
            params.put("devicename", Build.MODEL + ","+Build.VERSION.SDK + "," +Build.VERSION.RELEASE);
            params.put("softname", "img_recover");
            params.put("payapppackage", PublicUtil.getAppPackage());
            params.put("payappname", PublicUtil.getAppName());
            params.put("devicechannel", "yucheng");
            params.put("paydesc", getPaydesc());
            params.put("payversion","2");


            HttpManager.instance().Pay(GsonUtil.gson().toJson(params));

            // This start notice is paired with onPayStopGetPayInfo, which is always the first step
            // of onReceive.
            onPayStartGetPayInfo();
        }
    }

    /**
     *
     * @return 获取支付环境信息
     */
    private String getPaydesc(){

        // Combines two install checks into one line. For example, if Alipay is present and WeChat
        // is missing, the result is "有 支付宝；无 微信。".
        StringBuffer sb = new StringBuffer();
        if(PublicUtil.checkApkExist("com.eg.android.AlipayGphone")){
            sb.append("有 支付宝；");
        }else{
            sb.append("无 支付宝；");
        }

        if(PublicUtil.checkApkExist("com.tencent.mm")){
            sb.append("有 微信。");
        }else{
            sb.append("无 微信。");
        }

        return sb.toString();
    }




    /**
     * 支付宝支付
     * @param payinfo 支付宝订单信息
     */
    private void goAlipay(final String payinfo){

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The activity is read when the task runs, so the one most recently passed to
                // setActivity is used. It must be set before an Alipay payment starts.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payinfo, true);
                PayResult payResult = new PayResult(result);
                String resultinfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

                    notifyPaySuccess();
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    //提示：“支付失败”；

                    notifyPayFail(payinfo);
                }



            }
        });
    }



    /**
     * The payorder string is passed to Alipay as it is, but for WeChat it is parsed as JSON. A
     * WEBPAY code matches no case, so nothing is started.
     */
    public void payConfirm(PayResponseBean payResponseBean){

        PayEnum payEnum = PayEnum.payEnumOf(payResponseBean.getData().getPayplatformno());

        switch (payEnum){
            case WEIXINPAY:
                goWeixinPay(payResponseBean.getData().getPayorder());
                break;
            case ALIPAY:
                goAlipay(payResponseBean.getData().getPayorder());
                break;
        }

    }


    private final IWXAPI iwxapi;
    /**
     * Missing keys become "" through optString, so only malformed JSON reaches the catch block and
     * reports "数据错误" with an empty code. sendReq returns before the payment is done, and the
     * outcome arrives later through onWeixinpaySuccess or onWeixinPayFail.
     */
    private void goWeixinPay(String payinfo){

       try {
           JSONObject json = new JSONObject(payinfo);
           PayReq req = new PayReq();
           req.appId = json.optString("appid");
           req.partnerId = json.optString("partnerid");
           req.prepayId = json.optString("prepayid");
           req.packageValue = json.optString("package");
           req.nonceStr = json.optString("noncestr");
           req.timeStamp = json.optString("timestamp");
           req.sign = json.optString("sign");
           iwxapi.sendReq(req);
       } catch (JSONException e) {
           e.printStackTrace();
           onPayError("","数据错误");
       }

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    /**
     * First ends the loading stage, then branches. Code "0" goes to onPayConfirm. Any other code
     * goes to onPayError with the server's code and message. A null bean or a null head is
     * reported as "-1".
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceive(PayResponseBean payResponseBean){
        onPayStopGetPayInfo();
        if (payResponseBean != null && payResponseBean.getHead() != null && "0".equals(payResponseBean.getHead().getResultCode())) {//0代表成功
            onPayConfirm(payResponseBean);
        } else if (payResponseBean != null && payResponseBean.getHead() != null) {
            onPayError(payResponseBean.getHead().getResultCode(),payResponseBean.getHead().getResultMsg());
        } else {//网络错误
            onPayError("-1","网络错误");
        }
    }

    private void onPayStartGetPayInfo() {
        if(payCallback != null){
            payCallback.onPayStartGetPayInfo();
        }
    }

    private void onPayStopGetPayInfo() {
        if(payCallback != null){
            payCallback.onPayStopGetPayInfo();
        }
    }

    /**
     * This method is public so that outside code can report errors through the same callback.
     */
    public void onPayError(String code,String error) {
        if(payCallback != null){
            payCallback.onPayError(code,error);
        }
    }

    private void onPayConfirm(PayResponseBean payResponseBean) {
        if(payCallback != null){
            payCallback.onPayConfirm(payResponseBean);
        }
    }

    /**
     * Always reports the fixed message "支付失败" with an empty error code.
     */
    private void notifyPayFail(String payMsg) {
        if(payCallback != null){
            payCallback.onPayError("","支付失败");
        }
    }

    private void notifyPaySuccess() {
        if(payCallback != null){
            payCallback.onPaySuccess();
        }
    }

    /**
     * Called from outside once WeChat has a result, so WeChat and Alipay outcomes reach the caller
     * through the same callback methods.
     */
    public void onWeixinpaySuccess() {
        notifyPaySuccess();
    }

    public void onWeixinPayFail(String code,String error) {
        onPayError(code,error);
    }



    /**
     * Replaces any earlier callback, so only one listener is active at a time. Returns this so
     * calls can be chained.
     */
    public PayDao setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        return this;
    }

    public PayDao setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
}

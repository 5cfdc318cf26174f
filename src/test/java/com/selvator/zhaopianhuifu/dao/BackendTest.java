/*
 * Listens as both OrderDao's and PayDao's callback and turns every callback into a short string on
 * a queue, which the tests read in order with a timeout. Order replies are checked against the
 * backend's default price of 2 per image, pay replies against their error codes, and a base URL
 * that cannot be reached shows how network failures come through. WeChat's pay result is fed to
 * WXPayEntryActivity.onResp directly and must reach PayDao's callback.
 */
package com.selvator.zhaopianhuifu.dao;

import com.selvator.zhaopianhuifu.AppTest;
import com.selvator.zhaopianhuifu.bean.http.response.OrderResponseBean;
import com.selvator.zhaopianhuifu.bean.http.response.PayResponseBean;
import com.selvator.zhaopianhuifu.http.HttpManager;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The replies of the backend client as OrderDao and PayDao hand them on, and WeChat's pay result.
 */
public class BackendTest extends AppTest implements OrderDao.OrderCallback, PayDao.PayCallback {

    /**
     * Filled from whatever thread the DAOs call back on and drained by next, so the test thread
     * waits on it instead of sleeping.
     */
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    @Before
    public void listen() {
        OrderDao.getInstance().setOrderCallback(this);
        PayDao.getInstance().setPayCallback(this);
    }

    @After
    public void giveBack() {
        // The DAOs and HttpManager are singletons shared by all tests, so the base URL goes back
        // to HttpManager.BASE_URL and both callbacks back to PayViewDao; otherwise later tests
        // would keep reporting to this finished one.
        HttpManager.instance().SetBaseUrl(HttpManager.BASE_URL);
        PayViewDao payViewDao = PayViewDao.getInstance(ImageRecoverApplication.getInstance());
        OrderDao.getInstance().setOrderCallback(payViewDao);
        PayDao.getInstance().setPayCallback(payViewDao);
    }

    /**
     * The three calls of one pay: its start, the reply's stop and the reply, whichever comes first.
     */
    private List<String> pay(String imgcount) throws InterruptedException {
        PayDao.getInstance().pay(imgcount, PayDao.PayEnum.ALIPAY);
        List<String> calls = Arrays.asList(next(), next(), next());
        // Start, stop and the reply can come in any order, so the list is only checked for the two
        // fixed entries; callers look for the reply with contains.
        assertTrue(calls.toString(), calls.contains("pay info") && calls.contains("pay info stop"));
        return calls;
    }

    private String next() throws InterruptedException {
        // Returns null if nothing arrives within 20 seconds, which then fails the caller's
        // assertion; both DAOs' time is set back to 0 after every callback, as before the first
        // order, so each following request starts from that same value.
        String call = calls.poll(20, TimeUnit.SECONDS);
        OrderDao.getInstance().time.set(0);
        PayDao.getInstance().time.set(0);
        return call;
    }

    @Test
    public void orderAndPayRepliesReachTheirCallbacks() throws Exception {
        OrderDao.getInstance().time.set(0);
        OrderDao.getInstance().order("3");
        assertEquals("start", next());
        // 3 images at the default 2 per image give payprice 6; the last part is requestData cut at
        // its first comma, showing the request began with imgcount "3".
        assertEquals("order 3 6 {\"imgcount\":\"3\"", next());
        OrderDao.getInstance().order("0");
        next();
        // An imgcount of 0 gets resultCode 1 with 图片数量无效 (invalid image count), which OrderDao
        // hands on as the failure text; the call discarded just before it is the start.
        assertEquals("order failed 图片数量无效", next());

        // The backend echoes the payplatformno it was sent, so 1000 is what PayDao sends for
        // ALIPAY, and the price is again 3 × 2 = 6; for 0 images the backend's resultCode 1
        // arrives as errcode "1".
        assertTrue(pay("3").contains("pay confirm 1000 6"));
        assertTrue(pay("0").contains("pay error 1 图片数量无效"));

        // No backend listens on port 1 of localhost, so both calls fail: the order reports 网络错误
        // (network error) and the pay reports it with errcode -1.
        HttpManager.instance().SetBaseUrl("https://localhost:1");
        OrderDao.getInstance().order("3");
        next();
        assertEquals("order failed 网络错误", next());
        assertTrue(pay("3").contains("pay error -1 网络错误"));
        // The well-known MD5 digest of "abc" in lowercase hex.
        assertEquals("9098b617171e5464c43a69093fed6963", HttpManager.instance().EncodePassword("abc"));
    }

    @Test
    public void weixinPayResultReachesPayDao() throws Exception {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        activity.onResp(paid);
        assertEquals("pay success", next());
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        activity.onResp(cancelled);
        // ERR_USER_CANCEL is -2 in WeChat's SDK, and the cancel arrives as that code with the text
        // 用户取消 (user cancelled).
        assertEquals("pay error -2 用户取消", next());
    }

    @Override
    public void onStarGetOrder() {
        calls.add("start");
    }

    @Override
    public void onOrderFaile(String error) {
        calls.add("order failed " + error);
    }

    @Override
    public void onOrderSuccess(OrderResponseBean bean) {
        String request = bean.getRequestData();
        // Records imgcount, payprice and requestData up to its first comma; a requestData without
        // a comma makes substring throw here.
        calls.add("order " + bean.getData().getImgcount() + " " + bean.getData().getPayprice() + " "
                + request.substring(0, request.indexOf(',')));
    }

    @Override
    public void onPayStartGetPayInfo() {
        calls.add("pay info");
    }

    @Override
    public void onPayStopGetPayInfo() {
        calls.add("pay info stop");
    }

    @Override
    public void onPayError(String errcode, String errmsg) {
        calls.add("pay error " + errcode + " " + errmsg);
    }

    @Override
    public void onPayConfirm(PayResponseBean bean) {
        calls.add("pay confirm " + bean.getData().getPayplatformno() + " " + bean.getData().getPayprice());
    }

    @Override
    public void onPaySuccess() {
        calls.add("pay success");
    }
}

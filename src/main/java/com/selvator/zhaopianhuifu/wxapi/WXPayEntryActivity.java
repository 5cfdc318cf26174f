/*
 * Takes the result of a WeChat payment. onCreate and onNewIntent pass the incoming intent to the
 * WeChat API with this activity as handler, and the API then calls onResp. A pay response goes to
 * the shared PayDao as success or failure, and the screen closes after each response.
 */
package com.selvator.zhaopianhuifu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvator.zhaopianhuifu.dao.PayDao;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果: WeChat starts this screen with the result, which goes on to PayDao.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                PayDao.getInstance().onWeixinpaySuccess();
            } else {
                // The error code goes as text; a user cancel gets its own message, and any other
                // code gets the general failure one.
                PayDao.getInstance().onWeixinPayFail("" + baseResp.errCode, baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "用户取消" : "支付失败");
            }
        }
        // Runs for responses of any type, so the screen does not stay open once a response is
        // handled.
        finish();
    }
}

/*
 * Wraps a non-cancelable AlertDialog built from dialog_pay_info that shows a payment's content and
 * price and collects a numeric contact entry. While it is being built, it asks
 * ImageRecoverApplication.getKefuQQ for the QQ value and shows or hides the QQ row on the UI
 * thread. The cancel and confirm buttons report to PayDialogCallback but never close the dialog
 * themselves; the caller must call dismiss().
 */
package com.selvator.zhaopianhuifu.ui;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.zhaopianhuifu.R;
import com.selvator.zhaopianhuifu.itf.Handler;
import com.selvator.zhaopianhuifu.itf.MessageContent;
import com.selvator.zhaopianhuifu.util.PublicUtil;

public class PayDialog {

    private final Activity activity;
    private final AlertDialog alertDialog;
    private final TextView tv_pay_orderno, tv_pay_content, tv_pay_price;
    private final LinearLayout ll_cancel_pay, ll_confirm_pay;
    private final EditText et_contactno;
    private volatile String payprice, paytitle, paycontent;
    private final PayDialogCallback payDialogCallback;
    private LinearLayout ll_qq;
    private TextView tv_qq;

    public PayDialog(final Activity activity, PayDialogCallback payDialogCallback) {
        this.activity = activity;
        this.payDialogCallback = payDialogCallback;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_info, null);
        // With setCancelable(false), the back key and touches outside the dialog do not close it;
        // only dismiss() does.
        alertDialog = new AlertDialog.Builder(activity).setView(contentView).setCancelable(false).create();
        tv_pay_orderno = contentView.findViewById(R.id.tv_pay_orderno);
        tv_pay_content = contentView.findViewById(R.id.tv_pay_content);
        tv_pay_price = contentView.findViewById(R.id.tv_pay_price);
        et_contactno = contentView.findViewById(R.id.et_contactno);
        ll_cancel_pay = contentView.findViewById(R.id.ll_cancel_pay);
        ll_confirm_pay = contentView.findViewById(R.id.ll_confirm_pay);
        ll_qq = contentView.findViewById(R.id.ll_qq);
        tv_qq = contentView.findViewById(R.id.tv_qq);
        // The handler may run synchronously or on a network thread, so the view update is posted
        // with runOnUiThread and skipped once the activity is finishing.
        ImageRecoverApplication.getKefuQQ(new Handler<MessageContent<String>>() {
            @Override
            public void handle(final MessageContent<String> event) {
                if (event.isSuccess()) {
                    if (!activity.isFinishing())
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty value hides the row; otherwise the row shows the label
                                // followed by the number.
                                if (TextUtils.isEmpty(event.message())) {
                                    ll_qq.setVisibility(View.GONE);
                                    tv_qq.setText("");
                                } else {
                                    ll_qq.setVisibility(View.VISIBLE);
                                    tv_qq.setText("客服QQ:" + event.message());
                                }
                            }
                        });
                } else {
                    // On failure the row keeps whatever visibility the layout gives it.
                    Log.i("PayDialog", event.errorMsg());
                }
            }
        });

        initClick();
    }

    private void initClick() {
        ll_cancel_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback decides whether to dismiss.
                if (payDialogCallback != null) payDialogCallback.cancelPay(PayDialog.this);
            }
        });

        ll_confirm_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contactno = et_contactno.getText().toString();
                // Input that PublicUtil.isNumber rejects shows a toast and stops here, so
                // payConfirm only ever receives input that passed that check.
                if (!PublicUtil.isNumber(contactno)) {
                    Toast.makeText(activity.getApplicationContext(), "请填写正确的联系方式!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (payDialogCallback != null)
                    payDialogCallback.payConfirm(PayDialog.this, contactno);
            }
        });
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    /**
     * If the dialog is already showing it is dismissed and shown again. The order number is
     * cleared, and the price gets the yuan suffix, for example "9.9" becomes "9.9元".
     */
    public void show(String paytitle, String paycontent, String payprice) {
        if (alertDialog.isShowing()) alertDialog.dismiss();
        alertDialog.show();
        tv_pay_orderno.setText("");
        tv_pay_content.setText(paycontent);
        tv_pay_price.setText(payprice + "元");
    }

    public static interface PayDialogCallback {
        public void payConfirm(PayDialog dialog, String contactno);

        public void cancelPay(PayDialog dialog);
    }

}

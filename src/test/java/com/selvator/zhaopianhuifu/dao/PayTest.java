package com.selvator.zhaopianhuifu.dao;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.AppTest;
import com.selvator.zhaopianhuifu.R;
import com.selvator.zhaopianhuifu.ui.activity.ImageRecoverActivity;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Recovering from the launcher: select photos, order, fill in the pay dialog.
 */
public abstract class PayTest extends AppTest {

    @Before
    public void noThrottle() {
        OrderDao.getInstance().time.set(0);
        PayDao.getInstance().time.set(0);
    }

    /**
     * Scans the photos, selects the first (a JPEG in the cache file) and the third (big.jpg), and
     * asks to recover them: the pay dialog shows.
     */
    protected static ActivityController<ImageRecoverActivity> selectTwoAndRecover() throws Exception {
        putPhotos();
        final ActivityController<ImageRecoverActivity> launcher = openLauncher();
        RecyclerView grid = launcher.get().findViewById(R.id.recyclerView);
        // Adapter positions 0 and 2 are clicked; the counter text 已选2张 (2 selected) confirms both
        // selections took before recover is pressed.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        final TextView count = launcher.get().findViewById(R.id.tv_yixuanzhe);
        waitFor(() -> count.getText().toString().equals("已选2张"));
        // Pressing 恢复 (recover) in the bottom bar starts the order; the pay dialog, found by its
        // 确认支付 (confirm payment) text, appears asynchronously, hence the wait.
        click(launcher.get().findViewById(R.id.ll_bottom), "恢复");
        waitFor(() -> dialogWith("确认支付") != null);
        return launcher;
    }

    protected static void confirmPay(String contact) {
        // Throws a NullPointerException if no pay dialog is showing, so callers must come after
        // selectTwoAndRecover.
        View dialog = dialogWith("确认支付").getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_contactno)).setText(contact);
        click(dialog, "确认支付");
    }

    /**
     * An order that Alipay leaves unpaid.
     */
    protected static ActivityController<ImageRecoverActivity> unpaidAttempt() throws Exception {
        ActivityController<ImageRecoverActivity> launcher = selectTwoAndRecover();
        confirmPay("13800000000");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        return launcher;
    }

    /**
     * Waits, then looks the dialog up again, returning whatever dialogWith finds at that moment.
     */
    protected static Dialog waitForDialog(final String text) throws Exception {
        waitFor(() -> dialogWith(text) != null);
        return dialogWith(text);
    }
}

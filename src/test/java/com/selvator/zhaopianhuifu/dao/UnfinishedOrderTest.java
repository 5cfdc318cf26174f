/*
 * After an unpaid Alipay attempt the order is left in a file, and coming back to the launcher must
 * ask 亲, 有个订单还未处理 (an order is not yet handled). The three answers are tested: not yet paid keeps
 * the file, paid while the backend still has it unpaid names the QQ and drops the order, and paid
 * after the backend has marked the order paid recovers the photos.
 */
package com.selvator.zhaopianhuifu.dao;

import android.content.Intent;

import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.activity.ImageRecoverActivity;
import com.selvator.zhaopianhuifu.ui.activity.YiHuifuActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import example.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnfinishedOrderTest extends PayTest {

    private static final String ASK = "亲, 有个订单还未处理";

    /**
     * The file whose existence the tests read as the kept order; paidOrderIsRecovered reads a
     * serialized RecvDataViewDao.RecvData from it.
     */
    private static File kept() {
        return new File(ImageRecoverApplication.getContext().getFilesDir().getAbsolutePath() + File.pathSeparator + "nodelete.data");
    }

    private static void comeBack(ActivityController<ImageRecoverActivity> launcher) {
        // Walks the activity through pause, stop, restart, start and resume, as when the user
        // leaves and returns, which is when the question is expected.
        launcher.pause().stop().restart().start().resume();
    }

    @Test
    public void comingBackAsksAndNotYetPaidKeepsTheOrder() throws Exception {
        ActivityController<ImageRecoverActivity> launcher = unpaidAttempt();
        assertTrue(kept().exists());
        comeBack(launcher);
        click(waitForDialog(ASK).getWindow().getDecorView(), "还未支付");
        assertNull(dialogWith(ASK));
        assertTrue(kept().exists());
    }

    @Test
    public void paidAnswerOnAnUnpaidOrderNamesTheQq() throws Exception {
        ActivityController<ImageRecoverActivity> launcher = unpaidAttempt();
        comeBack(launcher);
        click(waitForDialog(ASK).getWindow().getDecorView(), "已经支付");
        waitForDialog("未查到您的支付信息, 如果您已经支付, 请您联系客服QQ:800012345");
        assertFalse(kept().exists());
        // Only the file that was there before remains, so nothing was recovered.
        assertEquals(1, storage("YCImage").list().length);
    }

    @Test
    public void paidOrderIsRecovered() throws Exception {
        final ActivityController<ImageRecoverActivity> launcher = unpaidAttempt();
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(kept()));
        // The order number stored in the kept file is the one the backend's payOrderInfo looks up,
        // so marking it paid makes the 已经支付 (already paid) answer succeed.
        BackendServer.markPaid(((RecvDataViewDao.RecvData) in.readObject()).payorderno);
        in.close();
        comeBack(launcher);
        click(waitForDialog(ASK).getWindow().getDecorView(), "已经支付");
        waitFor(() -> shadowOf(launcher.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(YiHuifuActivity.class.getName(), next.getComponent().getClassName());
        // Three files where the unpaid attempt leaves one: the two selected photos were recovered,
        // and the kept order is gone.
        assertEquals(3, storage("YCImage").list().length);
        assertFalse(kept().exists());
    }
}

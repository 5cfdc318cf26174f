/*
 * Runs the whole recover flow twice: at the default price, where the order stays unpaid and
 * nothing new is written to YCImage, and at price 0, where both selected photos must come out byte
 * for byte, one cut from the cache file and one copied from DCIM/Camera/big.jpg. The free run also
 * checks the report the app sends to the backend's AddRecoverList.
 */
package com.selvator.zhaopianhuifu.dao;

import android.content.Intent;
import android.view.View;

import com.selvator.zhaopianhuifu.ui.activity.ImageRecoverActivity;
import com.selvator.zhaopianhuifu.ui.activity.YiHuifuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import example.backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecoverTest extends PayTest {

    @Test
    public void unpaidOrderRecoversNothing() throws Exception {
        selectTwoAndRecover();
        View dialog = dialogWith("确认支付").getWindow().getDecorView();
        // Two images at the backend's default 2 per image give 4元.
        assertTrue(viewWith(dialog, "4元") != null);
        // An empty contact and "abc" are both refused with 请填写正确的联系方式! (please fill in a correct
        // contact); the toast is then reset so the wait below sees only new toasts.
        confirmPay("");
        assertEquals("请填写正确的联系方式!", ShadowToast.getTextOfLatestToast());
        confirmPay("abc");
        assertEquals("请填写正确的联系方式!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        confirmPay("13800000000");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed pay YCImage holds only old.jpg, so no file was recovered.
        assertEquals(Arrays.asList("old.jpg"), Arrays.asList(storage("YCImage").list()));
    }

    @Test
    public void freeOrderRecoversBothKindsByteForByte() throws Exception {
        BackendServer.setPricePerImage(0);
        final ImageRecoverActivity activity = selectTwoAndRecover().get();
        assertTrue(viewWith(dialogWith("确认支付").getWindow().getDecorView(), "0元") != null);
        confirmPay("13800000000");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YiHuifuActivity.class.getName(), next.getComponent().getClassName());

        byte[] cache = Files.readAllBytes(storage("app/imgcache/cache.dat").toPath());
        // The embedded photo is expected at offset 1000 of cache.dat, with the length the scan
        // reported for the first found image.
        byte[] embedded = Arrays.copyOfRange(cache, 1000, 1000 + (int) found().get(0).getImgSize());
        byte[] big = Files.readAllBytes(storage("DCIM/Camera/big.jpg").toPath());
        int recovered = 0;
        for (File file : storage("YCImage").listFiles()) {
            // The two outputs are told apart by name prefix; any other file, such as old.jpg, is
            // skipped, and the count must end at exactly 2.
            if (file.getName().startsWith("img_1_200x170_")) {
                assertArrayEquals(embedded, Files.readAllBytes(file.toPath()));
                recovered++;
            } else if (file.getName().startsWith("img_0_320x240_")) {
                assertArrayEquals(big, Files.readAllBytes(file.toPath()));
                recovered++;
            }
        }
        assertEquals(2, recovered);
        waitFor(() -> BackendServer.recoverReports().size() == 1);
        String report = BackendServer.recoverReports().get(0);
        // The one report body must carry the contact number and the text 已经恢复 3 张照片 (3 photos
        // recovered).
        assertTrue(report, report.contains("13800000000") && report.contains("已经恢复 3 张照片"));
    }
}

/*
 * Drives the settings screen from the launcher's menu, checks its defaults and its input checks,
 * and then follows a saved minimum size back to the launcher, whose rescan must honour it. The
 * settings activity is built from the very intent the launcher started, so that the same intent
 * can be handed back through receiveResult, which is what makes the launcher scan again. A second
 * test opens the about and pay-info screens from the same menu and reads their text.
 */
package com.selvator.zhaopianhuifu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.activity.AboutActivity;
import com.selvator.zhaopianhuifu.ui.activity.ImageRecoverActivity;
import com.selvator.zhaopianhuifu.ui.activity.QueryPayInfoActivity;
import com.selvator.zhaopianhuifu.ui.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Types the number into the size field and presses the save menu item, so each save reads the
     * typed text together with whatever the checkboxes hold at that moment.
     */
    private static void save(SettingsActivity settings, String number) {
        ((EditText) settings.findViewById(R.id.et_number)).setText(number);
        shadowOf(settings).clickMenuItem(R.id.menu_save);
    }

    @Test
    public void savedSettingsRescanWithTheNewMinimum() throws Exception {
        putPhotos();
        final ImageRecoverActivity launcher = openLauncher().get();
        shadowOf(launcher).clickMenuItem(R.id.menu_settings);
        final Intent intent = shadowOf(launcher).getNextStartedActivity();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Defaults expected on first open: 30 in the size field, the JPEG and Tencent boxes
        // ticked, PNG not.
        assertEquals("30", ((EditText) settings.findViewById(R.id.et_number)).getText().toString());
        CheckBox jpg = settings.findViewById(R.id.cb_jpg);
        assertTrue(jpg.isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_png)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_tentcent)).isChecked());
        // The QQ line becomes visible asynchronously after the contact request answers, hence the
        // wait; 800012345 is the backend's default QQ.
        waitFor(() -> settings.findViewById(R.id.ll_qq).getVisibility() == View.VISIBLE);
        assertEquals("客服QQ:800012345", ((TextView) settings.findViewById(R.id.tv_qq)).getText().toString());

        // "abc" is refused with the toast asking for a correct number, and with no format ticked a
        // valid 50 is refused with the toast asking for at least one format; in both cases the
        // screen must stay open.
        save(settings, "abc");
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
        jpg.setChecked(false);
        save(settings, "50");
        assertEquals("搜索格式至少选择一种", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());

        jpg.setChecked(true);
        save(settings, "50");
        // A good save finishes with RESULT_OK and stores 50; the found images are then checked
        // against 50 * 1024 = 51200 bytes, so the stored minimum counts in units of 1024 bytes.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(50, ImageRecoverApplication.filterLen());
        // Feeding the result back on the original intent makes the launcher rescan, and only one
        // of the photos passes the new minimum.
        scan(() -> shadowOf(launcher).receiveResult(intent, Activity.RESULT_OK, null));
        assertEquals(1, found().size());
        for (ImageInfo info : found()) {
            assertTrue(info.getImgSize() >= 50 * 1024);
        }

        // A fresh settings screen, started without the launcher's intent, still saves; 1500 is
        // expected to come back as 999, the highest value filterLen keeps.
        save(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "1500");
        assertEquals(999, ImageRecoverApplication.filterLen());
    }

    @Test
    public void aboutAndPayInfoScreensOpenFromTheMenu() throws Exception {
        ImageRecoverActivity launcher = openLauncher().get();
        shadowOf(launcher).clickMenuItem(R.id.menu_about);
        Intent about = shadowOf(launcher).getNextStartedActivity();
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("1.1.2", ((TextView) aboutActivity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("照片恢复", ((TextView) aboutActivity.findViewById(R.id.tv_appname)).getText().toString());

        shadowOf(launcher).clickMenuItem(R.id.menu_query_pay);
        Intent payInfo = shadowOf(launcher).getNextStartedActivity();
        QueryPayInfoActivity payInfoActivity = Robolectric.buildActivity(QueryPayInfoActivity.class, payInfo).setup().get();
        assertTrue(viewWith(payInfoActivity.getWindow().getDecorView(), "客服QQ") != null);
    }
}

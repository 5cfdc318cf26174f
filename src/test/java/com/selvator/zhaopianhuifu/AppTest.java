package com.selvator.zhaopianhuifu;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.selvator.zhaopianhuifu.dao.ImageScanDataDao;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.entity.ImageScan;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.activity.ImageRecoverActivity;
import com.obleren.unqlite.UnqliteArray;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import example.backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in backend, the photos of the scan job, and waiting for the
 * app's threads while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final List<ActivityController<ImageRecoverActivity>> launchers = new ArrayList<>();

    @Before
    public void backend() {
        BackendServer.start();
        BackendServer.reset();
        PayTask.answerPaid(false);
    }

    protected static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * A JPEG (or PNG) of random pixels, so it does not compress: about a byte a pixel.
     */
    protected static byte[] image(int width, int height, Bitmap.CompressFormat format) {
        Random random = new Random(width * 31 + height);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(format, 95, out);
        return out.toByteArray();
    }

    protected static File write(String path, byte[]... parts) throws Exception {
        File file = storage(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        for (byte[] part : parts) {
            out.write(part);
        }
        out.close();
        return file;
    }

    /**
     * The scan job's folder: a JPEG over 50 KB, one between 30 and 50 KB, one under 30 KB, a PNG,
     * a photo in YCImage, one in a tencent folder and a cache file holding two JPEGs over 30 KB.
     */
    protected static void putPhotos() throws Exception {
        write("DCIM/Camera/big.jpg", image(320, 240, Bitmap.CompressFormat.JPEG));
        write("DCIM/Camera/mid.jpg", image(210, 180, Bitmap.CompressFormat.JPEG));
        write("DCIM/Camera/small.jpg", image(40, 30, Bitmap.CompressFormat.JPEG));
        write("Pictures/shot.png", image(140, 120, Bitmap.CompressFormat.PNG));
        write("YCImage/old.jpg", image(240, 200, Bitmap.CompressFormat.JPEG));
        byte[] junk = new byte[1000];
        new Random(7).nextBytes(junk);
        write("tencent/MicroMsg/wx.jpg", image(240, 210, Bitmap.CompressFormat.JPEG));
        write("app/imgcache/cache.dat", junk, image(200, 170, Bitmap.CompressFormat.JPEG), junk,
                image(220, 160, Bitmap.CompressFormat.JPEG), junk);
    }

    /**
     * Runs the main looper until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the action and waits until the scan it starts has ended.
     */
    protected static void scan(Runnable action) throws Exception {
        final AtomicBoolean ended = new AtomicBoolean(false);
        Observer<ImageScan> observer = new Observer<ImageScan>() {
            @Override
            public void onChanged(@Nullable ImageScan imageScan) {
                ended.set(imageScan.getImageScanState() == ImageScan.ImageScanState.END_SCAN);
            }
        };
        dao().getImageScanData().observeForever(observer);
        ended.set(false);
        action.run();
        waitFor(ended::get);
        dao().getImageScanData().removeObserver(observer);
    }

    protected static ActivityController<ImageRecoverActivity> openLauncher() throws Exception {
        final ActivityController<ImageRecoverActivity>[] controller = new ActivityController[1];
        scan(() -> controller[0] = Robolectric.buildActivity(ImageRecoverActivity.class).setup());
        launchers.add(controller[0]);
        return controller[0];
    }

    /**
     * The scan's state outlives a test: a launcher left open would go on following it.
     */
    @After
    public void closeLaunchers() {
        for (ActivityController<ImageRecoverActivity> launcher : launchers) {
            launcher.pause().stop().destroy();
        }
        launchers.clear();
    }

    protected static ImageScanDataDao dao() {
        return ImageScanDataDao.getInstance(ImageRecoverApplication.getInstance());
    }

    protected static List<ImageInfo> found() {
        UnqliteArray array = dao().getImageInfoData().getValue();
        List<ImageInfo> infos = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            infos.add((ImageInfo) array.get(i));
        }
        return infos;
    }

    /**
     * The shown dialog that holds the text, or null.
     */
    protected static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && viewWith(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The first view that shows a text containing the given one, or null.
     */
    protected static View viewWith(View view, String text) {
        return find(view, text, false);
    }

    private static View find(View view, String text, boolean exact) {
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the view showing just the text, or its clickable parent.
     */
    protected static void click(View root, String text) {
        View view = find(root, text, true);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Holds a finger on the view past the long-press time, then lifts it.
     */
    protected static void press(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }
}

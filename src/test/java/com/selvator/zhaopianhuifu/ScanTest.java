/*
 * Tests the photo scan and the stores and JPEG finder it uses. The first tests run putPhotos and
 * check what the scan lists. They also check that the PNG setting plus a rescan from the settings
 * screen adds the PNG and clears the selection, that a scan ends without the main looper running,
 * and that stopping it cancels it. The rest check that UnqliteArray and UnqliteObject keep saved
 * data across reopening and take concurrent adds, and that Image finds each JPEG embedded in a
 * file by its byte offsets.
 */
package com.selvator.zhaopianhuifu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.entity.ImageScan;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.activity.ImageRecoverActivity;
import com.selvator.zhaopianhuifu.ui.activity.SettingsActivity;
import com.selvator.zhaopianhuifu.util.ImageType;

import com.obleren.unqlite.UnqliteArray;
import com.obleren.unqlite.UnqliteObject;

import org.junit.Test;
import org.tormevex.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTest {

    /**
     * Sorted name-and-size strings, so checks don't depend on scan order; both JPEGs cut from
     * cache.dat appear under that file's name.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (ImageInfo info : found()) {
            names.add(new File(info.getImgPath()).getName() + " " + info.getImgWidth() + "x" + info.getImgHeight());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void scanListsTheFoundPhotosInTheGrid() throws Exception {
        putPhotos();
        final ImageRecoverActivity activity = openLauncher().get();
        // small.jpg, the PNG and the photos under YCImage and tencent are not listed; the two
        // JPEGs inside cache.dat are.
        assertEquals("[big.jpg 320x240, cache.dat 200x170, cache.dat 220x160, mid.jpg 210x180]", names().toString());

        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Position 0 holds the cache file's first JPEG, as the 200x170 cell shows.
        ImageInfo embedded = found().get(0);
        assertEquals(ImageType.IMAGECACHE, embedded.getImageType());
        TextView size = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDaxiaoTextView);
        TextView dimensions = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgChicunTextView);
        // The tag reads JPG even though the container file is a .dat.
        assertEquals("JPG, " + embedded.getImgSizeStr(), size.getText().toString());
        assertEquals("200x170", dimensions.getText().toString());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> dao().getSelectCount() == 1);
        ImageRecoverApplication.setFilterPng(true);
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Returning OK from settings starts a new scan, and scan waits for its end.
        scan(() -> shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null));
        assertEquals("[big.jpg 320x240, cache.dat 200x170, cache.dat 220x160, mid.jpg 210x180, shot.png 140x120]", names().toString());
        // a new scan starts with nothing selected
        assertEquals("已选0张", ((TextView) activity.findViewById(R.id.tv_yixuanzhe)).getText().toString());
        assertTrue(dao().selectIndexArray().isEmpty());
    }

    @Test
    public void scanEndsWhileTheMainThreadIsBusy() throws Exception {
        putPhotos();
        // as at the first start: no scan state has reached the screen yet
        dao().getImageScanData().setValue(null);
        // Emptied so the count below sees only this scan's photos.
        dao().getImageInfoData().getValue().clear();
        dao().loadImageInfos();
        long end = System.currentTimeMillis() + 20000;
        // Polls without idling the main looper, so the scan must finish and fill the list while
        // that thread never runs; waitFor would idle it.
        while (dao().isLoading() || found().size() < 4) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertEquals(4, found().size());
        // Lets the main-thread work the scan posted run before the next test.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void stopBeforeTheFolderWalkCancelsTheScan() throws Exception {
        putPhotos();
        dao().loadImageInfos();
        // Stops only once loading has begun, so the stop meets a running scan.
        waitFor(dao()::isLoading);
        dao().stopLoad();
        waitFor(() -> !dao().isLoading());
        assertEquals(ImageScan.ImageScanState.CANCEL, dao().getImageScanData().getValue().getImageScanState());
        assertEquals(0, found().size());
    }

    @Test
    public void storesKeepWhatTheyAreGivenAcrossReopening() throws Exception {
        String path = storage("store").getAbsolutePath();
        UnqliteArray array = new UnqliteArray();
        array.open(path);
        array.add(new ImageInfo().setImgPath("a").setImgSize(1));
        array.add("b");
        array.add(new byte[]{0, -1, 10});
        array.set(1, "B");
        array.save();
        // After save, remove(0) drops the size from 3 to 2, and restore brings back the saved 3.
        array.remove(0);
        assertEquals(2, array.size());
        array.restore();
        assertEquals(3, array.size());
        array.close();

        array.open(path);
        assertEquals("a", ((ImageInfo) array.get(0)).getImgPath());
        assertEquals("B", array.get(1));
        assertArrayEquals(new byte[]{0, -1, 10}, (byte[]) array.get(2));
        // A read past the end gives null rather than throwing.
        assertNull(array.get(3));
        array.clear();
        array.close();
        array.open(path);
        // The clear took effect across close and reopen.
        assertEquals(0, array.size());

        UnqliteObject object = new UnqliteObject();
        object.open(path + ".object");
        object.set("k", 42L);
        object.set("gone", "x");
        object.remove("gone");
        object.close();
        // A read while closed gives -1; the value comes back only after reopening.
        assertEquals(-1, object.get("k"));
        object.open(path + ".object");
        assertEquals(42L, object.get("k"));
        assertNull(object.get("gone"));
    }

    @Test
    public void storeTakesAddsFromManyThreadsAtOnce() throws Exception {
        final UnqliteArray array = new UnqliteArray();
        array.open(storage("threads").getAbsolutePath());
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 100; i++) {
                    array.add(new ImageInfo().setImgSize(i));
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Eight threads of 100 adds each: all 800 must land.
        assertEquals(800, array.size());
    }

    @Test
    public void jpegFinderFindsEveryEmbeddedJpeg() throws Exception {
        byte[] first = image(60, 40, Bitmap.CompressFormat.JPEG);
        byte[] second = image(50, 30, Bitmap.CompressFormat.JPEG);
        // The junk holds a JPEG start marker FF D8 and end marker FF D9 that frame no picture, so
        // the finder must not count it.
        byte[] junk = {1, (byte) 0xFF, (byte) 0xD8, 2, (byte) 0xFF, (byte) 0xD9, 3};
        File file = write("thumbs/t.dat", junk, first, junk, second, junk);
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());

        Image image = new Image();
        image.read(file.getAbsolutePath());
        assertTrue(image.isImage());
        assertEquals(2, image.size());
        // The first JPEG starts just after the 7 junk bytes.
        assertEquals(junk.length, image.headIndex(0));
        // tailIndex points at the FF of the closing FF D9, so +2 takes the range through the
        // marker; each range then equals the written JPEG.
        assertArrayEquals(first, Arrays.copyOfRange(bytes, (int) image.headIndex(0), (int) image.tailIndex(0) + 2));
        assertArrayEquals(second, Arrays.copyOfRange(bytes, (int) image.headIndex(1), (int) image.tailIndex(1) + 2));

        image.read(write("thumbs/junk.dat", junk).getAbsolutePath());
        // A file of junk alone is not an image.
        assertFalse(image.isImage());
        image.release();
    }
}

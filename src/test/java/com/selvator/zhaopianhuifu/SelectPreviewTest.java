/*
 * Tests selecting found photos in the scan grid and in the preview, and that both screens share
 * one selection. Taps on a cell and the select-all toggle set each photo's flag and the count
 * text. A long click or a held touch opens RecoverYulanActivity at that photo, and a choice made
 * there shows in the grid once the launcher resumes.
 */
package com.selvator.zhaopianhuifu;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.ui.activity.ImageRecoverActivity;
import com.selvator.zhaopianhuifu.ui.activity.RecoverYulanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectPreviewTest extends AppTest {

    private static View cell(ImageRecoverActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // ll_root inside the cell is the view that takes taps and long clicks.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_root);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAndSelectAllSelectAndCount() throws Exception {
        putPhotos();
        final ImageRecoverActivity activity = openLauncher().get();
        cell(activity, 2).performClick();
        waitFor(() -> text(activity, R.id.tv_yixuanzhe).equals("已选1张"));
        // Only the tapped photo is flagged.
        assertTrue(found().get(2).isSelect());
        assertFalse(found().get(0).isSelect());

        // click matches whole text, so the same toggle, relabelled 全不选 after selecting all, is
        // clicked by that label below.
        click(activity.findViewById(R.id.ll_bottom), "全选");
        waitFor(() -> text(activity, R.id.tv_yixuanzhe).equals("已选4张"));
        assertEquals("全不选", text(activity, R.id.tv_xuanzhe));
        for (ImageInfo info : found()) {
            assertTrue(info.isSelect());
        }
        // The checkbox of a shown cell follows the flag.
        assertTrue(((CheckBox) cell(activity, 0).findViewById(R.id.cb_select)).isChecked());

        click(activity.findViewById(R.id.ll_bottom), "全不选");
        waitFor(() -> text(activity, R.id.tv_yixuanzhe).equals("已选0张"));
        for (ImageInfo info : found()) {
            assertFalse(info.isSelect());
        }
    }

    @Test
    public void longPressPreviewsThePhotoAndItsSelectionIsKept() throws Exception {
        putPhotos();
        ActivityController<ImageRecoverActivity> launcher = openLauncher();
        cell(launcher.get(), 1).performLongClick();
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        // Paused and stopped, as when the preview covers it.
        launcher.pause().stop();

        ActivityController<RecoverYulanActivity> preview = Robolectric.buildActivity(RecoverYulanActivity.class, intent).setup();
        final RecoverYulanActivity activity = preview.get();
        // Position 1 shown one-based over the four found.
        assertEquals("2/4(张)", activity.getSupportActionBar().getTitle());
        // the second photo is the second JPEG of the cache file: decoded from its bytes there
        final View[] page = new View[1];
        // Pages are fragments that load their image later, so search them all for the 220x160 page
        // and wait until its ImageView holds a decoded bitmap.
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.getView() != null && viewWith(fragment.getView(), "220x160") != null) {
                    page[0] = fragment.getView();
                }
            }
            return page[0] != null && ((ImageView) page[0].findViewById(R.id.iv_img)).getDrawable() instanceof BitmapDrawable;
        });
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) page[0].findViewById(R.id.iv_img)).getDrawable();
        // A width of 220 shows the right JPEG was cut from the cache file.
        assertEquals(220, shown.getBitmap().getWidth());

        click(activity.findViewById(R.id.ll_bottom), "选择");
        // The count updates at once, with no waiting.
        assertEquals("已选1张", text(activity, R.id.tv_yixuanzhe));
        preview.pause().stop().destroy();

        launcher.start().resume();
        // On resume the grid must pick up the preview's choice for cell 1.
        waitFor(() -> ((CheckBox) cell(launcher.get(), 1).findViewById(R.id.cb_select)).isChecked());
        assertEquals("已选1张", text(launcher.get(), R.id.tv_yixuanzhe));
        assertTrue(found().get(1).isSelect());
    }

    @Test
    public void holdingTheFirstPhotoPreviewsItWithItsSelection() throws Exception {
        putPhotos();
        final ImageRecoverActivity launcher = openLauncher().get();
        cell(launcher, 0).performClick();
        waitFor(() -> text(launcher, R.id.tv_yixuanzhe).equals("已选1张"));
        press(cell(launcher, 0));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Holding the cell opens the preview without toggling the photo it already selected.
        assertTrue(found().get(0).isSelect());

        RecoverYulanActivity activity = Robolectric.buildActivity(RecoverYulanActivity.class, intent).setup().get();
        assertEquals("1/4(张)", activity.getSupportActionBar().getTitle());
        // The toggle reads 不选 because the photo is already selected; clicking it clears the flag
        // in the shared list.
        assertEquals("不选", text(activity, R.id.tv_xuanzhe));
        assertEquals("已选1张", text(activity, R.id.tv_yixuanzhe));
        click(activity.findViewById(R.id.ll_bottom), "不选");
        assertEquals("已选0张", text(activity, R.id.tv_yixuanzhe));
        assertFalse(found().get(0).isSelect());
    }
}

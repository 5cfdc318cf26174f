/*
 * Tests the screen of photos already recovered into the YCImage folder. It checks which empty view
 * shows for a missing or an empty folder, that the grid lists larger photos first without
 * selection boxes, and that a tap and a long press each start one preview at the right position.
 */
package com.selvator.zhaopianhuifu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.ui.activity.ImgYulanActivity;
import com.selvator.zhaopianhuifu.ui.activity.YiHuifuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RecoveredTest extends AppTest {

    private static YiHuifuActivity open() {
        return Robolectric.buildActivity(YiHuifuActivity.class).setup().get();
    }

    @Test
    public void emptyViewsWithoutRecoveredPhotos() throws Exception {
        final YiHuifuActivity noFolder = open();
        // With no folder, ll_empty shows and tv_null stays gone; once the folder exists but is
        // empty, the two swap.
        waitFor(() -> noFolder.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noFolder.findViewById(R.id.tv_null).getVisibility());

        storage("YCImage").mkdirs();
        final YiHuifuActivity emptyFolder = open();
        waitFor(() -> emptyFolder.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, emptyFolder.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void recoveredPhotosAreListedLargestFirstAndPreviewed() throws Exception {
        write("YCImage/a.jpg", image(100, 80, Bitmap.CompressFormat.JPEG));
        write("YCImage/b.png", image(140, 120, Bitmap.CompressFormat.PNG));
        write("YCImage/c.jpg", image(320, 240, Bitmap.CompressFormat.JPEG));
        final YiHuifuActivity activity = open();
        final RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The list fills later, so wait for both the count and the third cell's holder, which the
        // loop below reads.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);
        String[] expected = {"320x240", "140x120", "100x80"};
        for (int i = 0; i < 3; i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i], ((TextView) cell.findViewById(R.id.imgChicunTextView)).getText().toString());
            assertEquals(View.GONE, cell.findViewById(R.id.cb_select).getVisibility());
        }
        // The size text starts with the format tag, here "PNG, " for b.png.
        assertEquals("PNG, ", ((TextView) grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.imgDaxiaoTextView)).getText().toString().substring(0, 5));

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap's intent is taken off the queue first, so the press below must start one of its
        // own.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // holding a cell opens one preview, as a tap does
        press(grid.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(intent.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ImgYulanActivity preview = Robolectric.buildActivity(ImgYulanActivity.class, intent).setup().get();
        // Position 1 is shown one-based over the count: 2 of 3.
        assertEquals("2/3(张)", preview.getSupportActionBar().getTitle());
    }
}

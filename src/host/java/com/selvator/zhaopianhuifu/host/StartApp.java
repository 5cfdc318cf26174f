package com.selvator.zhaopianhuifu.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import example.backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, with Robolectric as the app's host: starts the stand-in backend, copies the user's
 * photos (-Dphotos=DIR) onto the emulated external storage, opens the launcher activity that the
 * manifest names, lets the main looper run until the scan ends, prints what the screen shows and
 * saves a picture of it (-Dscreen=FILE, target/screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        String photos = System.getProperty("photos");
        if (photos != null) {
            FileUtils.copyDirectory(new File(photos), Environment.getExternalStorageDirectory());
        }
        // Robolectric's native graphics sets up its JNI constants on the first file decode and
        // aborts the JVM when that decode happens on several scan threads at once: decode once here
        File warmUp = File.createTempFile("warm-up", ".jpg");
        BitmapFactory.decodeFile(warmUp.getPath());
        warmUp.delete();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        // the recover button shows when the scan has ended
        long end = System.currentTimeMillis() + 120000;
        while (activity.findViewById(R.id.ll_huifu) == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        Menu menu = new PopupMenu(activity, screen).getMenu();
        activity.onCreateOptionsMenu(menu);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            items.append(i == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
        }
        System.out.println("menu: " + items);
        System.out.println("bottom bar: " + texts(activity.findViewById(R.id.ll_bottom)));
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = grid.getAdapter();
        System.out.println("grid: " + adapter.getItemCount() + " photos");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            System.out.println("  cell " + (i + 1) + ": " + texts(holder.itemView));
        }

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screen", "target/screen.png"));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * The texts a view shows, a check box as [x] or [ ].
     */
    private static String texts(View view) {
        if (view instanceof CheckBox) {
            return ((CheckBox) view).isChecked() ? "[x]" : "[ ]";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = group.getChildAt(i).getVisibility() == View.VISIBLE ? texts(group.getChildAt(i)) : "";
                if (!text.isEmpty()) {
                    sb.append(sb.length() == 0 ? "" : ", ").append(text);
                }
            }
        }
        return sb.toString();
    }
}

package com.selvator.zhaopianhuifu;

import android.view.Menu;
import android.widget.PopupMenu;

import com.selvator.zhaopianhuifu.itf.Handler;
import com.selvator.zhaopianhuifu.itf.MessageContent;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.activity.ImageRecoverActivity;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensWithItsMenuAndTheQqArrives() throws Exception {
        ImageRecoverActivity activity = openLauncher().get();
        assertEquals("照片恢复", activity.getSupportActionBar().getTitle());
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());

        final AtomicReference<String> qq = new AtomicReference<>();
        ImageRecoverApplication.getKefuQQ(new Handler<MessageContent<String>>() {
            @Override
            public void handle(MessageContent<String> message) {
                qq.set(message.message());
            }
        });
        waitFor(() -> qq.get() != null);
        assertEquals("800012345", qq.get());
    }
}

/*
 * Opens the launcher, checks its title and menu, then fetches the customer-service QQ through
 * ImageRecoverApplication.getKefuQQ twice: once from the backend's default contact JSON, and once
 * after the backend has been told to answer with an HTML page, which must come back as a failed
 * message.
 */
package com.selvator.zhaopianhuifu;

import android.view.Menu;
import android.widget.PopupMenu;

import com.selvator.zhaopianhuifu.itf.Handler;
import com.selvator.zhaopianhuifu.itf.MessageContent;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.activity.ImageRecoverActivity;

import example.backend.BackendServer;

import org.junit.Test;

import java.lang.reflect.Field;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensWithItsMenuAndTheQqArrives() throws Exception {
        ImageRecoverActivity activity = openLauncher().get();
        assertEquals("照片恢复", activity.getSupportActionBar().getTitle());
        // The menu is inflated into a PopupMenu's empty Menu by calling onCreateOptionsMenu
        // directly, so the count of four is what the activity itself adds.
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

        // an error page in place of the contact JSON is a failed fetch
        BackendServer.setContactReply("<html>502 Bad Gateway</html>");
        // Reflection empties the private static kefuQQ; the test expects the next getKefuQQ call
        // then to ask the server again, which is the only way it can meet the HTML reply.
        Field cached = ImageRecoverApplication.class.getDeclaredField("kefuQQ");
        cached.setAccessible(true);
        ((AtomicReference<String>) cached.get(null)).set("");
        final AtomicReference<MessageContent<String>> failed = new AtomicReference<>();
        ImageRecoverApplication.getKefuQQ(failed::set);
        waitFor(() -> failed.get() != null);
        assertFalse(failed.get().isSuccess());
    }
}

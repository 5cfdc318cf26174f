/*
 * The app's Application class stores itself and its context in static fields during onCreate, so
 * every static helper here depends on onCreate having already run. It keeps the scan filter
 * settings in the "img_recover" SharedPreferences and creates a per-install user id once, stored
 * in a file. It also sets up analytics and Fresco, and clears Fresco's memory caches when the
 * system reports memory pressure. The kefuQQ value is fetched over the network on the AppExecutors
 * networkIO executor, cached in an AtomicReference, and delivered to callers through an optional
 * Handler.
 */
package com.selvator.zhaopianhuifu.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.selvator.zhaopianhuifu.bean.http.config.Contact;
import com.selvator.zhaopianhuifu.itf.Handler;
import com.selvator.zhaopianhuifu.itf.MessageContent;
import com.selvator.zhaopianhuifu.util.HttpUtil;
import com.selvator.zhaopianhuifu.util.MyBitmapMemoryCacheParamsSupplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.gson.JsonParseException;
import com.rallavex.gsonlibrary.GsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class ImageRecoverApplication extends MultiDexApplication {

    /**
     * Fetched by initKefuQQ; the response body is parsed as a Contact.
     */
    private static final String contactUrl = "https://api.imagetool.example/config/contact.json";

    /**
     * The instance, context and executors are null until onCreate assigns them, so calling any
     * static accessor before then fails.
     */
    private static ImageRecoverApplication imageRecoverApplication;
    private AppExecutors mAppExecutors;
    private static Context context;

    /**
     * Stored defaults are jpg on, png off, tencent on and a length of 30. Each getter and its
     * setter must use the same key string, exactly as written, or the stored value is lost.
     */
    public static boolean filterJpg() {
        return ImageRecoverApplication.getContext().getSharedPreferences("img_recover", Context.MODE_PRIVATE).getBoolean("img_recover_filter_jpg", true);
    }

    public static void setFilterJpg(boolean b) {
        ImageRecoverApplication.getContext().getSharedPreferences("img_recover", Context.MODE_PRIVATE).edit().putBoolean("img_recover_filter_jpg", b).apply();
    }

    public static boolean filterPng() {
        return ImageRecoverApplication.getContext().getSharedPreferences("img_recover", Context.MODE_PRIVATE).getBoolean("img_recover_filter_png", false);
    }

    public static void setFilterPng(boolean b) {
        ImageRecoverApplication.getContext().getSharedPreferences("img_recover", Context.MODE_PRIVATE).edit().putBoolean("img_recover_filter_png", b).apply();
    }

    public static boolean filterTencent() {
        return ImageRecoverApplication.getContext().getSharedPreferences("img_recover", Context.MODE_PRIVATE).getBoolean("img_recover_filter_tentcent", true);
    }

    public static void setFilterTencent(boolean b) {
        ImageRecoverApplication.getContext().getSharedPreferences("img_recover", Context.MODE_PRIVATE).edit().putBoolean("img_recover_filter_tentcent", b).apply();
    }

    public static long filterLen() {
        return ImageRecoverApplication.getContext().getSharedPreferences("img_recover", Context.MODE_PRIVATE).getLong("img_recover_filter_len", 30L);
    }

    /**
     * Clamps the value before storing it: 1500 becomes 999, 0 or -5 becomes 30, and 500 is kept as
     * is. The two checks cover ranges that do not overlap, so their order does not change the
     * result.
     */
    public static void setFilterLen(long b) {
        b = b >= 1000L ? 999L : b;
        b = b <= 0L ? 30L : b;
        ImageRecoverApplication.getContext().getSharedPreferences("img_recover", Context.MODE_PRIVATE).edit().putLong("img_recover_filter_len", b).apply();
    }

    public static Context getContext() {
        return context;
    }
    public static ImageRecoverApplication getInstance() {
        return imageRecoverApplication;
    }

    public AppExecutors appExecutors() {
        return mAppExecutors;
    }

    /**
     * An empty value means the id has not been loaded yet in this process.
     */
    private static final AtomicReference<String> userid = new AtomicReference<String>("");

    /**
     * Synchronized on the class, so only one thread at a time runs the create-then-read sequence
     * on the uid file. The file lives under the app's external "imgrecover" folder.
     */
    public synchronized static String userid() {
        if (TextUtils.isEmpty(userid.get())) {
            String uid = "";
            String imgrecover = ImageRecoverApplication.getContext().getExternalFilesDir("imgrecover").getAbsolutePath();
            String uidPath = imgrecover + File.separator + "uid";
            File uidFile = new File(uidPath);
            // The file is written only when it does not exist, so the same id is returned on later
            // launches.
            if (!uidFile.exists()) {
                try {
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(uidFile)));
                    // A UUID string is 36 characters; removing its four dashes leaves 32.
                    bufferedWriter.write(UUID.randomUUID().toString().replace("-", ""));
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The id is read back from the file even right after writing it, so both paths return
            // what is actually stored.
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(uidFile)));
                String line = bufferedReader.readLine();
                bufferedReader.close();
                uid = line;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If reading failed, uid stays "" and is stored as empty, so the next call tries
            // again.
            userid.set(uid);
        }
        return userid.get();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The static fields and executors are assigned first because the getKefuQQ(null) call at
        // the end of onCreate uses getInstance().appExecutors().
        imageRecoverApplication = this;
        context = this;
        mAppExecutors = new AppExecutors();

        // 友盟
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(true);

        // 初始化 Fresco
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and downsampling lets Fresco
        // decode images at a smaller size. Memory cache limits come from
        // MyBitmapMemoryCacheParamsSupplier, built from the ActivityManager.
        ImagePipelineConfig config = ImagePipelineConfig
                .newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(new MyBitmapMemoryCacheParamsSupplier(activityManager))
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565).build();
        // Must run before any Fresco.getImagePipeline() call, such as the ones in the memory
        // callbacks below.
        Fresco.initialize(this, config);

        // 初始化QQ客服
        getKefuQQ(null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Clears the caches at every trim level; the level is not checked.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Set only after a response parses to a Contact with a non-empty QQ value; empty means not
     * fetched yet.
     */
    private static final AtomicReference<String> kefuQQ = new AtomicReference<String>("");

    /**
     * With a cached value, the handler is called right away on the caller's thread. Otherwise a
     * fetch starts and the handler is called later from the networkIO thread. A null handler
     * simply pre-fetches. Several calls made before the first fetch finishes each start their own
     * request.
     */
    public static void getKefuQQ(final Handler<MessageContent<String>> handler) {
        if (TextUtils.isEmpty(ImageRecoverApplication.kefuQQ.get())) {
            initKefuQQ(handler);
        } else {
            handlerMessage(handler, ImageRecoverApplication.kefuQQ.get(), "", true);
        }
    }

    /**
     * Wraps the values in a MessageContent and passes it on only if a handler is given; it returns
     * t either way.
     */
    private static <T> T handlerMessage(final Handler<MessageContent<T>> handler, final T t, final String errorMsg, final boolean success) {
        if (handler != null)
            handler.handle(new MessageContent<T>() {
                @Override
                public boolean isSuccess() {
                    return success;
                }

                @Override
                public String errorMsg() {
                    return errorMsg;
                }

                @Override
                public T message() {
                    return t;
                }
            });
        return t;
    }

    /**
     * The handler gets a failure when the body is empty or is not JSON.
     */
    private static void initKefuQQ(final Handler<MessageContent<String>> handler) {
        ImageRecoverApplication.getInstance().appExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // 从网络中获取
                String json = HttpUtil.get(contactUrl);  // 请求链接
                if (!TextUtils.isEmpty(json)) {
                    Contact contact;
                    try {
                        contact = GsonUtil.gson().fromJson(json, Contact.class);
                    } catch (JsonParseException e) {
                        // A body that is not JSON, such as an error page, is a failed request.
                        handlerMessage(handler, "", "网络未请求到数据", false);
                        return;
                    }
                    // A null Contact or an empty QQ value ends the task without calling the
                    // handler at all.
                    if (contact == null || TextUtils.isEmpty(contact.getQq())) return;

                    // The cache is filled before the handler is notified, so later getKefuQQ calls
                    // skip the network.
                    ImageRecoverApplication.kefuQQ.set(contact.getQq());
                    handlerMessage(handler, ImageRecoverApplication.kefuQQ.get(), "", true);
                } else {
                    handlerMessage(handler, "", "网络未请求到数据", false);
                }
            }
        });
    }
}

/*
 * Drives the paid photo-recovery flow from one app-wide instance. recoverPay checks the selection
 * and free space, then either copies the selected images at once or asks OrderDao for an order,
 * whose callbacks open a PayDialog and pass its confirmation on to PayDao. PayDao callbacks store
 * the pay order number and save the pending job through RecvDataViewDao, then either open a web
 * payment URL or go on to recoverFile. After a web payment the user confirms in a dialog, and
 * checkPay polls the server before it recovers the images or drops the saved job. Volatile fields
 * and AtomicBoolean flags carry state from one callback to the next; HUD and dialog work is posted
 * to the main-thread executor, while polling and file copying run on background executors.
 */
package com.selvator.zhaopianhuifu.dao;

import android.arch.lifecycle.MutableLiveData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selvator.zhaopianhuifu.bean.http.response.OrderResponseBean;
import com.selvator.zhaopianhuifu.bean.http.response.PayResponseBean;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.entity.PayEntry;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.PayDialog;
import com.selvator.zhaopianhuifu.ui.activity.YiHuifuActivity;
import com.selvator.zhaopianhuifu.util.FileUtil;
import com.selvator.zhaopianhuifu.util.HttpUtil;
import com.selvator.zhaopianhuifu.util.ImageType;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.mrapp.android.dialog.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for OrderDao, PayDao and PayDialog at once, so each step of the flow
 * comes back into this object through one of the overriding methods below.
 */
public class PayViewDao implements OrderDao.OrderCallback, PayDao.PayCallback, PayDialog.PayDialogCallback {
    /**
     * Folder under the external storage root that recovered images are written to; the success
     * toast sends the user to the same folder.
     */
    public final static String SDIMAGE_RECOVER = "YCImage";
    private static final String TAG = "payviewdao";
    /**
     * Lazily created singleton; see getInstance.
     */
    private static PayViewDao payViewDao;
    private final OrderDao orderDao;
    private final PayDao payDao;
    private final ImageRecoverApplication application;
    private PayDialog payDialog;
    /**
     * Unbounded cached pool, used here only by checkPay for its blocking polling loop.
     */
    private Executor executor = Executors.newCachedThreadPool();
    /**
     * Observers get the outcome here: success after a finished recovery, failure with a message on
     * cancel or pay error. Values are sent with postValue, so background threads can publish.
     */
    private MutableLiveData<PayEntry> payEntryLiveData = new MutableLiveData<>();
    private RecvDataViewDao recvDataViewDao;

    /**
     * Registers this object as the OrderDao and PayDao callback, so orders and payments started
     * later report back here.
     */
    private PayViewDao(final ImageRecoverApplication application) {
        this.application = application;
        orderDao = OrderDao.getInstance();
        payDao = PayDao.getInstance();
        orderDao.setOrderCallback(this);
        payDao.setPayCallback(this);
        // RecvDataViewDao keeps the first PayViewDao it is given, which here is this singleton,
        // and uses it to resume a saved job.
        recvDataViewDao = RecvDataViewDao.getInstance(this);
    }

    /**
     * Asks the server on the cached pool whether payorderno was paid, then recovers the images or
     * clears the saved job. Before calling, the caller must set checking to true and build
     * checkpayhud, because this method shows that HUD and resets checking at the end.
     */
    private void checkPay(final List<ImageInfo> infos, final String payorderno, final String contactno) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = "https://api.photo-recovery.example/recover/img/pay_order_info.action?payorderno=" + payorderno;

                // These hold the last server answer; if every attempt fails they stay false and
                // empty, which counts as "not paid, no contact shown".
                boolean ispay = false;
                String kefuqq = "";
                ImageRecoverApplication.getInstance().appExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        checkpayhud.show();
                    }
                });
                // Poll the server up to 10 times, once per second, until it answers with data
                for (int i = 0; i < 10 && !ispay; i++) {
                    try {
                        // The sleep comes before each request, so even the first query waits one
                        // second; ten tries take at least ten seconds. An interrupt is only logged
                        // and polling goes on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String data = HttpUtil.get(url);
                    // A reply that is not valid JSON throws JSONException, which is caught, and
                    // the loop tries again on the next pass.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("data")) {
                            // Any reply that has a data entry ends the loop, whether ispay is true
                            // or false; optBoolean gives false when the key is missing.
                            ispay = jsonObject.optJSONObject("data").optBoolean("ispay");
                            kefuqq = jsonObject.optJSONObject("data").optString("kefuqq", "");
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ImageRecoverApplication.getInstance().appExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The HUD is dismissed before branching, so it closes on both the paid and
                        // the unpaid path.
                        checkpayhud.dismiss();
                    }
                });
                if (ispay) {
                    // recoverFile posts the copy to the disk executor, so this thread goes
                    // straight on to reset checking.
                    recoverFile(infos, payorderno, contactno);
                } else {
                    // Removing the saved job means the next showRecoveryData call no longer offers
                    // this order.
                    recvDataViewDao.setImageDataReciveOver(payorderno);
                    // The follow-up dialog appears only when the server supplied a non-empty
                    // contact string.
                    if (!TextUtils.isEmpty(kefuqq)) {
                        final String finalKefuqq = kefuqq;
                        ImageRecoverApplication.getInstance().appExecutors().mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                                builder.setTitle("温馨提示");
                                builder.setMessage("未查到您的支付信息, 如果您已经支付, 请您联系客服QQ:" + finalKefuqq);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.setCanceledOnTouchOutside(false);
                                builder.create().show();
                            }
                        });
                    }
                }
                // Releases the guard in checkPayAndRecovery. This happens once the copy is
                // scheduled, not when it finishes.
                checking.set(false);

            }
        });
    }

    /**
     * Posts to the main thread and clears orderhud, so a later showOrderDialog starts from a fresh
     * HUD; nothing happens when no activity is set.
     */
    private void dismissOrderDialog() {
        if (activity != null) {
            application.appExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (orderhud != null) {
                        orderhud.dismiss();
                        orderhud = null;
                    }
                }
            });
        }
    }

    private void dismissPayorderDialog() {
        if (activity != null) {
            application.appExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (payhud != null) {
                        payhud.dismiss();
                        payhud = null;
                    }
                }
            });
        }
    }

    /**
     * Double-checked lazy creation; the application argument matters only on the first call, and
     * later calls return the existing instance.
     */
    public static PayViewDao getInstance(ImageRecoverApplication application) {
        if (payViewDao == null) {
            synchronized (PayViewDao.class) {
                if (payViewDao == null) {
                    payViewDao = new PayViewDao(application);
                }
            }
        }
        return payViewDao;
    }

    /**
     * Builds the polling HUD without showing it; checkPay shows and dismisses it.
     */
    private void initCheckPayHud(AppCompatActivity activity) {
        checkpayhud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("请稍等")
                .setDetailsLabel("正在获取支付信息...")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    /**
     * Dismisses any earlier recovery HUD before building a new determinate pie HUD, so only one is
     * live; recoverFile sets its maximum and shows it.
     */
    private void initHud(AppCompatActivity activity) {
        if (recoverHud != null) {
            recoverHud.dismiss();
            recoverHud = null;
        }
        recoverHud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setCancellable(false)
                .setLabel("照片恢复中...");
    }

    private KProgressHUD recoverHud;
    /**
     * Image count as text, set by recoverPay and then replaced by the server value in
     * onOrderSuccess; recoverFile parses it as the HUD maximum.
     */
    private volatile String imgcount;
    private volatile String paytitle;
    private volatile String paycontent;
    private volatile String payprice;
    private volatile String payorderno;
    private volatile String payplatformno;
    private volatile PayResponseBean payResponseBean;
    private volatile List<ImageInfo> imageInfos;
    /**
     * True while a copy runs; a second recoverFile started during that time returns without
     * copying.
     */
    private AtomicBoolean recoverFile = new AtomicBoolean(false);
    /**
     * Gate for checkPayAndRecovery. It is set when a web payment URL is opened or when
     * RecvDataViewDao finds a saved job, and cleared once the user answers the dialog.
     */
    private AtomicBoolean canCheck = new AtomicBoolean(false);
    /**
     * The most recent activity passed in; it hosts HUDs and dialogs and sends the scan broadcasts.
     */
    private volatile AppCompatActivity activity;
    private volatile String contactno;

    /**
     * Does nothing without an activity. Otherwise it copies every selected image into the recovery
     * folder on the disk executor while updating the HUD, records the folder, removes the saved
     * job, opens YiHuifuActivity and posts success.
     */
    private void recoverFile(final List<ImageInfo> imageInfos, final String payorderno, final String contactno) {
        if (activity != null) {
            application.appExecutors().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    if (recoverFile.get()) {
                        return;
                    }
                    recoverFile.set(true);
                    Log.i(TAG, "start recover file");
                    // Folder path is the external storage root plus SDIMAGE_RECOVER; it is created
                    // with parents when missing.
                    String saveDirS = Environment.getExternalStorageDirectory().getAbsolutePath() +
                            File.separator + SDIMAGE_RECOVER;
                    File saveDir = new File(saveDirS);
                    if (!saveDir.exists()) {
                        saveDir.mkdirs();
                    }
                    application.appExecutors().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (recoverHud == null) {
                                initHud(activity);
                            }
                            // Example: imgcount "3" gives a maximum of 3; with imgcount empty and
                            // 5 infos of which 2 are selected, the loop gives 2.
                            int maxProgress = 0;
                            if (TextUtils.isEmpty(imgcount)) {
                                for (ImageInfo imageInfo : imageInfos) {
                                    if (imageInfo.isSelect()) {
                                        maxProgress++;
                                    }
                                }
                            } else {
                                // Here imgcount must be a decimal integer string, since any other
                                // text makes Integer.valueOf throw on the main thread.
                                maxProgress = Integer.valueOf(imgcount);
                            }
                            recoverHud.setMaxProgress(maxProgress);
                            recoverHud.show();
                        }
                    });
                    // Counts selected images only, starting at 1, so the last progress value
                    // equals the number selected; the same index goes into each file name.
                    long idx = 0;
                    for (final ImageInfo imageInfo : imageInfos) {
                        if (imageInfo.isSelect()) {
                            idx++;
                            final int finalIdx = (int) idx;
                            application.appExecutors().mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (recoverHud == null) {
                                        initHud(activity);
                                    }
                                    recoverHud.setProgress(finalIdx);
                                }
                            });
                            // Example: type ordinal 0, 800x600, second selected image, giving
                            // "img_0_800x600_2_" then the current millis and the suffix string;
                            // the index and time keep names apart.
                            String path = saveDirS + File.separator + "img_" + imageInfo.getImageType().ordinal() + "_"
                                    + imageInfo.getImgWidth() + "x" + imageInfo.getImgHeight() + "_"
                                    + idx + "_" + System.currentTimeMillis() + imageInfo.getImageSuffix().getFileSuffix();
                            // IMAGE entries are copied from their existing path and IMAGECACHE
                            // entries are rebuilt by FileUtil.restoreImage; for any other type
                            // nothing is written, but the scan broadcast still goes out.
                            if (imageInfo.getImageType() == ImageType.IMAGE) {
                                try {
                                    // A failed copy is only logged; the loop continues with the
                                    // next image.
                                    FileUtil.copyFileUsingStream(new File(imageInfo.getImgPath()), new File(path));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else if (imageInfo.getImageType() == ImageType.IMAGECACHE) {
                                FileUtil.restoreImage(imageInfo, path);
                            }
                            Uri uri = Uri.fromFile(new File(path));
                            // Asks the media scanner to index the new file so it shows up in the
                            // gallery.
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        }

                    }
                    Log.i(TAG, "end recover file");
                    // Cleared before the folder is recorded and the job removed, so a new recovery
                    // may start during those last steps.
                    recoverFile.set(false);
                    // Records the whole recovery folder together with this order and contact
                    // number.
                    AddRecoverListDao.getInstance().addRecoverList(new File(saveDirS), payorderno, contactno);
                    recvDataViewDao.setImageDataReciveOver(payorderno);
                    application.appExecutors().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (recoverHud == null) {
                                // Rebuilds the HUD only so dismiss has an object to act on if the
                                // field was cleared.
                                initHud(activity);
                            }
                            recoverHud.dismiss();
                            Toast.makeText(activity.getApplicationContext(), "恢复成功,请到系统相册/YCImage查看照片", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(activity, YiHuifuActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    });
                    // Posted from the disk thread, so observers may get success before the
                    // main-thread runnable above has run.
                    getPayEntryLiveData().postValue(new PayEntry().setSuccess(true));

                }
            });
        }
    }

    /**
     * Shorthand for posting to the application's main-thread executor.
     */
    private void runOnUiThread(Runnable runnable) {
        application.appExecutors().mainThread().execute(runnable);
    }

    /**
     * Replaces any open order HUD with a fresh spinner; the activity is checked inside the
     * runnable because it may change before the post runs.
     */
    private void showOrderDialog() {
        application.appExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    if (orderhud != null) {
                        orderhud.dismiss();
                        orderhud = null;
                    }
                    orderhud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel("请稍等")
                            .setDetailsLabel("正在获取订单信息...")
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                            .show();
                }
            }
        });
    }

    /**
     * Each of these HUDs is created by its show method and set to null by its dismiss method; a
     * null value means none is open.
     */
    volatile KProgressHUD orderhud;
    private KProgressHUD checkpayhud;
    volatile KProgressHUD payhud;
    /**
     * True from the moment checkPayAndRecovery opens its dialog until checkPay finishes or the
     * user answers "not paid"; it blocks overlapping checks.
     */
    private AtomicBoolean checking = new AtomicBoolean(false);

    /**
     * Same pattern as showOrderDialog, for the HUD shown while PayDao fetches payment info.
     */
    private void showPayorderDialog() {
        if (activity != null) {
            application.appExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (payhud != null) {
                        payhud.dismiss();
                        payhud = null;
                    }
                    payhud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel("请稍等")
                            .setDetailsLabel("正在获支付信息...")
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                            .show();
                }
            });
        }
    }

    @Override
    public void cancelPay(PayDialog payDialog) {
        payDialog.dismiss();
        dismissPayorderDialog();
        dismissOrderDialog();
        getPayEntryLiveData().postValue(new PayEntry().setSuccess(false).setErrorMessage("用户取消"));
    }

    /**
     * Re-checks the last payment using the image list, order number and contact stored by
     * recoverPay, onPayConfirm and payConfirm.
     */
    public void checkPayAndRecovery(AppCompatActivity activity) {
        checkPayAndRecovery(activity, "亲, 您支付成功了吗? (切勿选错)", imageInfos, payorderno, contactno);
    }

    /**
     * Acts only while canCheck is true and no check is running; otherwise the call does nothing.
     * Both dialog buttons clear canCheck, so the question is asked once per enablement. Only
     * "paid" goes on to polling; "not paid" leaves the saved job in place.
     */
    public void checkPayAndRecovery(final AppCompatActivity activity, final String content,
                                    final List<ImageInfo> infos,
                                    final String payorderno,
                                    final String contactno) {
        if (canCheck.get() && !checking.get()) {
            this.activity = activity;
            checking.set(true);
            // Both HUDs are built on the calling thread before the dialog is posted, so checkPay
            // and recoverFile find them ready.
            initHud(activity);
            initCheckPayHud(activity);
            ImageRecoverApplication.getInstance().appExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    builder.setTitle("温馨提示");
                    builder.setMessage(content);
                    builder.setPositiveButton("已经支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            canCheck.set(false);
                            checkPay(infos, payorderno, contactno);
                        }
                    });
                    builder.setNegativeButton("还未支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            canCheck.set(false);
                            checking.set(false);
                        }
                    });
                    builder.setCanceledOnTouchOutside(false);
                    builder.create().show();
                }
            });
        }
    }

    public MutableLiveData<PayEntry> getPayEntryLiveData() {
        return payEntryLiveData;
    }

    @Override
    public void onOrderFaile(final String msg) {
        dismissOrderDialog();
        application.appExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onOrderSuccess(OrderResponseBean orderResponseBean) {
        dismissOrderDialog();
        this.imgcount = orderResponseBean.getData().getImgcount();
        this.paytitle = orderResponseBean.getData().getPaytitle();
        this.paycontent = orderResponseBean.getData().getPaycontent();
        this.payprice = orderResponseBean.getData().getPayprice();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payDialog.show(paytitle, paycontent, payprice);
            }
        });
    }

    @Override
    public void onPayConfirm(PayResponseBean payResponseBean) {
        payorderno = payResponseBean.getData().getPayorderno();
        payplatformno = payResponseBean.getData().getPayplatformno();
        this.payResponseBean = payResponseBean;
        PayDao.PayEnum payEnum = PayDao.PayEnum.payEnumOf(payResponseBean.getData().getPayplatformno());
        recvDataViewDao.saveImageData(imageInfos, payorderno, contactno);
        dismissPayorderDialog();
        if (payEnum != null && payEnum == PayDao.PayEnum.WEBPAY) {
            canCheck.set(true);
            if (activity != null) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(payResponseBean.getData().getPayurl()));
                activity.startActivity(intent);
            }
        } else if (payEnum != null) {
            PayDao.getInstance().payConfirm(payResponseBean);
        }
    }

    @Override
    public void onPayError(String errorcode, final String orderphase) {
        dismissPayorderDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ImageRecoverApplication.getContext(), orderphase, Toast.LENGTH_SHORT).show();
            }
        });
        getPayEntryLiveData().postValue(new PayEntry().setSuccess(false).setErrorMessage(orderphase));
    }

    @Override
    public void onPayStartGetPayInfo() {
        showPayorderDialog();
    }

    @Override
    public void onPayStopGetPayInfo() {
        dismissPayorderDialog();
    }

    @Override
    public void onPaySuccess() {
        dismissPayorderDialog();
        recoverFile(imageInfos, payorderno, contactno);
    }

    @Override
    public void onStarGetOrder() {
        showOrderDialog();
    }

    @Override
    public void payConfirm(PayDialog payDialog, String contactno) {
        payDialog.dismiss();
        this.contactno = contactno;
        if ("0".equalsIgnoreCase(payprice)) {
            payorderno = "order-free-" + ImageRecoverApplication.userid();
            recoverFile(imageInfos, payorderno, contactno);
        } else {
            PayDao.getInstance().pay("" + imgcount, PayDao.PayEnum.ALIPAY);
        }
    }

    /**
     * Entry point of the flow. It stores the activity and images, creates the PayDialog and gives
     * PayDao the activity; it stops with a toast when nothing is selected or space is short.
     */
    public void recoverPay(AppCompatActivity activity, List<ImageInfo> imageInfos) {
        this.activity = activity;
        initHud(activity);
        this.imageInfos = imageInfos;
        payDialog = new PayDialog(activity, this);
        payDao.setActivity(activity);
        boolean selectImage = false;
        // Stops at the first selected image; an empty list or a list with no selection leaves the
        // flag false, which leads to the toast.
        for (ImageInfo imageInfo : imageInfos) {
            selectImage = imageInfo.isSelect();
            if (selectImage) {
                break;
            }
        }
        if (!selectImage) {
            Toast.makeText(activity.getApplicationContext(), "请您至少选择一张恢复", Toast.LENGTH_SHORT).show();
            return;
        }
        int num = 0;
        long selectImageSize = 0;
        for (ImageInfo imageInfo : imageInfos) {
            if (imageInfo.isSelect()) {
                num++;
                selectImageSize += imageInfo.getImgSize();
            }
        }
        // Example: three selected images of 2 MB each sum to 6 MB; if FileUtil reports less free
        // internal memory than that, the flow stops here.
        if (selectImageSize > FileUtil.getAvailableInternalMemorySizeLong()) {
            Toast.makeText(activity.getApplicationContext(), "手机存储空间不足,请您清理后恢复!", Toast.LENGTH_SHORT).show();
            return;
        }
        this.imgcount = "" + num;
        // Recovery is free for nine days after the fixed start timestamp; afterwards an order is required
        if (System.currentTimeMillis() / 1000 - 1567483277 > 60 * 60 * 24 * 9) {
            // The limit is 60*60*24*9 = 777600 seconds; beyond it, the count goes to OrderDao, and
            // its callbacks drive the rest of the flow.
            OrderDao.getInstance().order("" + num);
        } else {
            // The free path uses a generated order number and a fixed contact string; no job is
            // saved first.
            recoverFile(imageInfos, "vivo_mianfei" + "_" + System.currentTimeMillis(), "00000000");
        }
    }

    /**
     * RecvDataViewDao calls this when it finds a saved job, which allows checkPayAndRecovery to
     * show its dialog.
     */
    public void setCanCheck(boolean canCheck) {
        this.canCheck.set(canCheck);
    }

    public void showRecoveryData(AppCompatActivity activity) {
        recvDataViewDao.showRecoveryData(activity);
    }
}

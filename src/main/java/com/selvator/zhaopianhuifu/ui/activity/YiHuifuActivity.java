/*
 * Lists the photos already saved in a fixed folder on external storage, in a three-column grid.
 * onCreate inflates the layout and builds the grid and its adapter around the shared images list.
 * It then calls bianli, which scans the folder on a background thread and posts the result back to
 * the UI thread. The adapter reads images by reference, so the list is refilled in place rather
 * than replaced. onItemLongClick opens ImgYulanActivity with the chosen photo and a copy of the
 * whole list.
 */
package com.selvator.zhaopianhuifu.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.R;
import com.selvator.zhaopianhuifu.entity.ImageFileInfo;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.itf.AdapterDelegate;
import com.selvator.zhaopianhuifu.ui.adapter.RecyclerViewNoBugGridLayoutManager;
import com.selvator.zhaopianhuifu.ui.adapter.YihuifuAdapter;
import com.selvator.zhaopianhuifu.util.FileUtil;
import com.selvator.zhaopianhuifu.util.ImageSuffix;
import com.selvator.zhaopianhuifu.util.ImageType;
import com.selvator.zhaopianhuifu.util.ImageUtil;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class YiHuifuActivity extends BaseActivity implements AdapterDelegate{

    /**
     * Folder name under the external storage root that bianli scans; only files directly inside
     * it, such as <root>/YCImage/a.jpg, are listed, and subfolders are not searched.
     */
    public static final String SDIMAGE_RECOVER = "YCImage"; //sd卡 图片恢复目录

    private Activity context;
    private RecyclerView recyclerView;
    private TextView tv_null;
    /**
     * Runs the folder scan off the UI thread; a cached pool creates threads as tasks arrive.
     */
    private Executor executor = Executors.newCachedThreadPool();

    private TextView tv_top_tishi;
    private LinearLayout ll_empty;

    /**
     * Backing list shared with the adapter. It is only cleared and refilled on the UI thread,
     * inside the runnable posted by bianli, and the adapter is notified right after.
     */
    private List<ImageInfo> images = new CopyOnWriteArrayList<>();
    /**
     * Filled on the worker thread; the UI-thread runnable copies it before sorting, so sorting
     * never touches the list the worker writes to.
     */
    private List<ImageInfo> imagesTemp = new CopyOnWriteArrayList<>();
    private YihuifuAdapter adapter;

    /**
     * Scans the recover folder and ends in one of three states: ll_empty when the folder is
     * missing, tv_null when no file matches, or the grid filled with sorted entries.
     */
    private void bianli(){

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // Cleared first so that a rescan does not append to the entries of an earlier one.
                imagesTemp.clear();

                String albumFolder = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+SDIMAGE_RECOVER;
                final File dir = new File(albumFolder);

                //目录不存在，显示空视图
                if(!dir.isDirectory()){

                    // Views may only be changed on the UI thread, so the empty state is posted
                    // there before the task returns.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_empty.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    });

                    return;
                }

                // Names are matched by substring, not by ending: a name such as photo.jpg.bak
                // passes, while .gif files are left out. listFiles returns null when the folder
                // cannot be read, and the next check treats that like an empty folder.
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String path = file.getName().toLowerCase();
                        return path.contains(".jpg") || path.contains(".png") || path.contains(".webp")||path.contains(".jpeg");
                    }
                });

                if (files != null && files.length!=0) {
                    for (File file : files) {
                        ImageFileInfo imageFileInfo = imageFileInfo(file);
                        ImageInfo imageInfo = new ImageInfo();
                        // Every entry gets price true and type IMAGE, and its size is stored both
                        // as bytes and as FileUtil's formatted text.
                        imageInfo.setPrice(true);
                        imageInfo.setImgPath(file.getAbsolutePath());
                        imageInfo.setImageType(ImageType.IMAGE);
                        imageInfo.setImgSize(file.length());
                        imageInfo.setImgSizeStr(FileUtil.GetFileSize(file.length()));
                        imageInfo.setImageSuffix(imageFileInfo.getImageSuffix());

                        // Files whose width or height comes back as zero or less are skipped, so
                        // the grid can hold fewer entries than files matched.
                        int[] imageWidthHeight = ImageUtil.getImageWidthHeight(imageInfo.getImgPath());
                        imageInfo.setImgWidth(imageWidthHeight[0]);
                        imageInfo.setImgHeight(imageWidthHeight[1]);
                        if(imageInfo.getImgWidth()<=0 || imageInfo.getImgHeight()<=0){
                            continue ;
                        }

                        imagesTemp.add(imageInfo);
                    }

                    // Posted even when every file was skipped; in that case the grid is shown with
                    // no cells rather than tv_null.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Sorts a copy in ImageInfo's natural order, which requires ImageInfo
                            // to be Comparable. images is then cleared and refilled in place, so
                            // the adapter, which holds this same list object, sees the new entries
                            // when notifyDataSetChanged runs.
                            List<ImageInfo> sortedImages = new ArrayList<>(imagesTemp);
                            Collections.sort(sortedImages);

                            images.clear();
                            images.addAll(sortedImages);

                            ll_empty.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }else{
                    //没数据
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_null.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }


    /**
     * 取图片后缀名
     */
    private ImageFileInfo imageFileInfo(File file){

        // Maps the lower-cased path's ending to an ImageSuffix, and .jpg and .jpeg both give JPEG.
        // Example: /x/Photo.PNG becomes /x/photo.png, which yields PNG with image set to true.
        ImageFileInfo imageFileInfo = new ImageFileInfo();

        boolean isimage = false;

        String path = file.getAbsolutePath().toLowerCase();
        if (path.endsWith(".jpg")){
            imageFileInfo.setImageSuffix(ImageSuffix.JPEG);
            isimage = true;
        }else if (path.endsWith(".jpeg")){
            imageFileInfo.setImageSuffix(ImageSuffix.JPEG);
            isimage = true;
        }else if (path.endsWith(".png")){
            imageFileInfo.setImageSuffix(ImageSuffix.PNG);
            isimage = true;
        }else if (path.endsWith(".gif")){
            // GIF gets its own suffix but leaves isimage false, the same as UNKNOWN.
            imageFileInfo.setImageSuffix(ImageSuffix.GIF);
        }else if (path.endsWith(".webp")) {
            imageFileInfo.setImageSuffix(ImageSuffix.WEBP);
            isimage = true;
        }else {
            imageFileInfo.setImageSuffix(ImageSuffix.UNKNOWN);
        }

        imageFileInfo.setImage(isimage);

        return imageFileInfo;
    }


    private void initView(){
        recyclerView = findViewById(R.id.recyclerView);
        // Three columns. The adapter is given the images list here, before bianli has filled it.
        RecyclerViewNoBugGridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new YihuifuAdapter(this, images);
        recyclerView.setAdapter(adapter);

        tv_null = findViewById(R.id.tv_null);
        ll_empty = findViewById(R.id.ll_empty);

        adapter.setShowSelect(false);

        tv_top_tishi = findViewById(R.id.tv_top_tishi);
        tv_top_tishi.setText("点击或长按预览大图");

        // Fresco's image pipeline is paused while the grid moves and resumed once scrolling goes
        // idle.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Fresco.getImagePipeline().resume();
                } else {
                    Fresco.getImagePipeline().pause();
                }
            }
        });
    }


    /**
     * Lets adapters reach this screen as an AppCompatActivity through the AdapterDelegate
     * interface.
     */
    @Override
    public AppCompatActivity activity() {
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yi_huifu);

        // context must be set before initView, which passes it to the layout manager.
        context = this;
        initView();
        getSupportActionBar().setTitle("已恢复照片");
        // Called after initView because the runnables it posts use recyclerView, ll_empty, tv_null
        // and adapter, which are set there.
        bianli();
    }

    /**
     * Left empty: this screen shows no selection count.
     */
    @Override
    public void showSelectPhotoCount(ImageInfo imageInfo, int position) {

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set on the intent. The preview receives the chosen photo alone
     * under EXTRA_IMAGEINFO and a snapshot copy of every listed photo under
     * EXTRA_IMAGEINFO_ARRAYS. Both go through putParcelableArrayListExtra, so ImageInfo must be
     * Parcelable.
     */
    @Override
    public void onItemLongClick(ImageInfo imageInfo, int position) {

        Intent in = new Intent(this, ImgYulanActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ArrayList<ImageInfo> currentImageInfos = new ArrayList<>();
        currentImageInfos.add(imageInfo);

        in.putParcelableArrayListExtra("EXTRA_IMAGEINFO", currentImageInfos);
        in.putParcelableArrayListExtra("EXTRA_IMAGEINFO_ARRAYS", new ArrayList<>(images));
        startActivity(in);
    }
}

/*
 * Binds image entries, read by index from an UnqliteArray, to a grid of square cells each a third
 * of the screen wide. The item count lives in its own counter that only notifyChanged updates, so
 * the grid shows no new entries until that method is called after the array changes size.
 * onBindViewHolder sets the text, the check box and the click handlers, and stores the entry on
 * the holder. Image loading waits until the holder is attached, and detaching evicts the decoded
 * image from memory. Clicks and long presses go back through AdapterDelegate, which also supplies
 * the activity.
 */
package com.selvator.zhaopianhuifu.ui.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.R;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.itf.AdapterDelegate;
import com.selvator.zhaopianhuifu.util.ImageType;
import com.selvator.zhaopianhuifu.util.image.ImageCache;
import com.selvator.zhaopianhuifu.util.image.ImageFetcher;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.obleren.unqlite.UnqliteArray;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageRecoverAdapter extends RecyclerView.Adapter<ImageRecoverAdapter.ImageRecoverViewHolder> {

    private final AppCompatActivity activity;
    private final AdapterDelegate delegate;

    /**
     * Read only through size and get(int). Each item is cast to ImageInfo, and a null item leaves
     * the cell unbound.
     */
    private final UnqliteArray mImageInfos;

    private final LayoutInflater layoutInflater;
    private final ImageFetcher imageFetcher;//webp及缓存图片加载

    /**
     * Cell width in pixels, the screen width divided by three. imgWidth and imgHeight hold the
     * same value, which gives square cells; a 1080-pixel-wide screen gives 360 by 360.
     */
    private final int width;
    private final int imgWidth;
    private final int imgHeight;

    /**
     * When true, a tap toggles the check box; when false, a tap opens the preview through the
     * delegate. A long press always opens the preview.
     */
    private boolean showSelect = true;


    /**
     * delegate.activity() is called at once, so it must already return a usable activity. The
     * image cache is attached through that activity's support fragment manager.
     */
    public ImageRecoverAdapter(AdapterDelegate context, UnqliteArray mImageInfos) {
        this.delegate = context;
        this.activity = delegate.activity();
        this.mImageInfos = mImageInfos;

        layoutInflater = LayoutInflater.from(activity);
        width = activity.getResources().getDisplayMetrics().widthPixels / 3;
        imgWidth = activity.getResources().getDisplayMetrics().widthPixels / 3;
        imgHeight = imgWidth;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity, activity.getCacheDir().getAbsolutePath());
        cacheParams.setMemCacheSizePercent(0.05f); // Set memory cache to 5% of app memory
        cacheParams.diskCacheEnabled = false;
        // The fetcher decodes at half the cell size, 180 by 180 for a 360-pixel cell, while Fresco
        // requests are resized to the full cell.
        imageFetcher = new ImageFetcher(activity, imgWidth/2, imgHeight/2);
        imageFetcher.setLoadingImage(R.drawable.img_list_default);
        imageFetcher.addImageCache(activity.getSupportFragmentManager(), cacheParams);
    }


    /**
     * Number of items the grid currently shows, kept apart from mImageInfos.size() so that growth
     * can be announced as an inserted range. It starts at zero, so nothing shows until
     * notifyChanged runs.
     */
    private AtomicInteger count = new AtomicInteger(0);

    @Override
    public int getItemCount() {
        return count.get();
    }

    public boolean isShowSelect() {
        return showSelect;
    }

    /**
     * Compares the stored count with the array's size. Growth from 6 to 10 sets the count to 10
     * and announces 4 items inserted at position 6. Any shrink stores the new size and redraws
     * everything. An unchanged size does nothing, so edits to existing items are not announced
     * here, and a null array is ignored.
     */
    public void notifyChanged() {
        if (mImageInfos != null) {
            int oldCount = count.get();
            int newCount = mImageInfos.size();
            if (oldCount < newCount) {
                count.set(newCount);
                notifyItemRangeInserted(oldCount, newCount - oldCount);
            } else if (oldCount > newCount) {
                count.set(newCount);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final  ImageRecoverViewHolder holder, final  int position) {

        // The counter can exceed the array's size if the array shrinks before notifyChanged runs,
        // so positions past its end are left unbound.
        if (position < mImageInfos.size()) {
            final ImageInfo imageInfo = (ImageInfo) mImageInfos.get(position);

            if (imageInfo == null){
                return;
            }

            // The entry's position field is overwritten with the bound position. The holder keeps
            // the entry for the attach and detach callbacks that load and evict its image.
            imageInfo.setPosition(position);
            holder.imageInfo = imageInfo;

            holder.imgChicunTextView.setText(imageInfo.getImgWidth()+"x"+imageInfo.getImgHeight());
            holder.imgDaxiaoTextView.setText(imageInfo.getImageSuffix().getSuffix()+", "+imageInfo.getImgSizeStr());

            holder.cb_select.setVisibility(showSelect ? View.VISIBLE : View.GONE);

            // Removing the listener before setChecked stops a recycled holder's previous listener
            // from firing for the old entry when the new state is applied.
            holder.cb_select.setOnCheckedChangeListener(null);
            holder.cb_select.setChecked(imageInfo.isSelect());
            // position is the bind-time value captured here, and it is passed unchanged to the
            // delegate even if items are inserted later.
            holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean select) {
                    imageInfo.setSelect(select);
                    delegate.showSelectPhotoCount(imageInfo, position);
                }
            });

            holder.ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting the check box below fires the check listener set above, which stores
                    // the same value again and calls showSelectPhotoCount. A tap therefore reports
                    // the count the same way a click on the box does.
                    if (showSelect){
                        //相片选择
                        imageInfo.setSelect(!imageInfo.isSelect());
                        holder.cb_select.setChecked(imageInfo.isSelect());

                        Log.i("adapter", imageInfo.getImageSuffix().getSuffix()+", "+imageInfo.getImgSizeStr());
                    }else{
                        //预览
                        delegate.onItemLongClick(imageInfo, position);
                    }

                }
            });

            // Returning true consumes the long press, so the click handler does not also run.
            holder.ll_root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    delegate.onItemLongClick(imageInfo, position);
                    return true;
                }
            });


        }

    }

    @NonNull
    @Override
    public ImageRecoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = layoutInflater.inflate(R.layout.cell_image_recover, parent, false);

        ImageRecoverViewHolder holder = new ImageRecoverViewHolder(view);

        // Every new cell gets fixed sizes: the photo view and iv_shuiying are both imgWidth by
        // imgHeight, and the root is one cell wide with its height wrapping its content.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        holder.my_image_view.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        holder.iv_shuiying.setLayoutParams(lp2);

        ViewGroup.LayoutParams ll_bt = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.ll_root.setLayoutParams(ll_bt);

        return holder;
    }

    /**
     * Loads happen here rather than in bind, using the entry saved on the holder; a holder that
     * was never bound to an entry loads nothing.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ImageRecoverViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder.imageInfo != null){

            ImageInfo imageInfo = holder.imageInfo;

            Log.i("adapter", "filepath:"+imageInfo.getImgPath() +" size:"+imageInfo.getImgSizeStr());

            // IMAGE entries load from their file path, .webp through imageFetcher and other
            // formats through Fresco. IMAGECACHE entries go to imageFetcher as the whole
            // ImageInfo, and any other type loads nothing.
            if (imageInfo.getImageType()== ImageType.IMAGE){

                if(imageInfo.getImgPath().toLowerCase().endsWith(".webp")) {
                    imageFetcher.loadImage(new File(imageInfo.getImgPath()), holder.my_image_view);
                }else{
                    // The Fresco request is resized to the full cell and auto-rotated. Passing the
                    // old controller lets the view reuse it when the holder is recycled.
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(imageInfo.getImgPath())))
                            .setResizeOptions(new ResizeOptions(imgWidth, imgHeight))
                            .setAutoRotateEnabled(true)
                            .build();

                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setAutoPlayAnimations(true)
                            .setOldController(holder.my_image_view.getController())
                            .build();

                    holder.my_image_view.setController(draweeController);
                }

            }else if (imageInfo.getImageType()==ImageType.IMAGECACHE){

                imageFetcher.loadImage(imageInfo, holder.my_image_view);
            }
        }
    }

    /**
     * Frees the in-memory copy of the image when the cell leaves the window; a cell scrolled back
     * in is loaded again by onViewAttachedToWindow.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull ImageRecoverViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder.imageInfo != null){

            ImageInfo imageInfo = holder.imageInfo;

            if (imageInfo.getImageType()==ImageType.IMAGE){
                // Evicted from the loader that onViewAttachedToWindow used, with the same key.
                if(imageInfo.getImgPath().toLowerCase().endsWith(".webp")) {
                    imageFetcher.evictFromMemoryCache(new File(imageInfo.getImgPath()));
                }else{
                    Uri uri = Uri.fromFile(new File(imageInfo.getImgPath()));
                    // Fresco evicts by the same file Uri that the request was built from.
                    Fresco.getImagePipeline().evictFromMemoryCache(uri);
                }
            }else if (imageInfo.getImageType()==ImageType.IMAGECACHE){
                imageFetcher.evictFromMemoryCache(imageInfo);
            }
        }
    }

    /**
     * Check box visibility is set during bind, so a change shows only on cells bound afterwards,
     * while taps read the flag when they happen.
     */
    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
    }

    class ImageRecoverViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each successful bind and read by the attach and detach callbacks. It keeps the
         * previous entry when a later bind hits a null or out-of-range item.
         */
        public ImageInfo imageInfo;
        final SimpleDraweeView my_image_view;
        final TextView imgChicunTextView;
        final TextView imgDaxiaoTextView;
        final LinearLayout ll_root;
        final CheckBox cb_select;
        final ImageView iv_shuiying;

        public ImageRecoverViewHolder(View itemView) {
            super(itemView);
            my_image_view =  itemView.findViewById(R.id.my_image_view);
            imgChicunTextView = itemView.findViewById(R.id.imgChicunTextView);
            imgDaxiaoTextView = itemView.findViewById(R.id.imgDaxiaoTextView);
            ll_root = itemView.findViewById(R.id.ll_root);
            cb_select = itemView.findViewById(R.id.cb_select);
            iv_shuiying = itemView.findViewById(R.id.iv_shuiying);
        }
    }

}

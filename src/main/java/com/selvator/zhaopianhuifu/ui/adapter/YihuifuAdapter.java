/*
 * Shows image items as a grid of square thumbnails, each a third of the screen width, with the
 * pixel size, suffix and file-size text and a selection checkbox. Thumbnails come from one of two
 * loaders. ImageFetcher handles `.webp` files and IMAGECACHE entries, and Fresco handles every
 * other IMAGE file. onViewDetachedFromWindow evicts each thumbnail from the same loader, using the
 * key the bind used. Selection is stored on each ImageInfo and reported through AdapterDelegate,
 * and `showSelect` decides whether a tap toggles selection or goes to the delegate.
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

import java.io.File;
import java.util.List;

public class YihuifuAdapter extends RecyclerView.Adapter<YihuifuAdapter.ImageRecoverViewHolder>{

    private final AdapterDelegate delegate;
    private final AppCompatActivity activity;
    private final List<ImageInfo> mImageInfos;
    private final LayoutInflater layoutInflater;
    private final ImageFetcher imageFetcher;
    private final int imgWidth;
    private final int imgHeight;

    /**
     * When true, the checkbox is shown and a tap toggles selection. When false, the checkbox is
     * hidden and a tap is forwarded to the delegate. setShowSelect only stores the flag:
     * visibility changes at the next bind, but the click listeners read the field at click time.
     */
    private boolean showSelect = true;
    private final int width;

    public YihuifuAdapter(AdapterDelegate delegate, List<ImageInfo> imageInfos) {
        super();
        this.delegate = delegate;
        this.activity = delegate.activity();
        this.mImageInfos = imageInfos;
        layoutInflater = LayoutInflater.from(activity);
        // Cell width is a third of the screen, so a 1080-pixel-wide screen gives 360-pixel cells.
        width = activity.getResources().getDisplayMetrics().widthPixels / 3;
        imgWidth = activity.getResources().getDisplayMetrics().widthPixels / 3;
        imgHeight = imgWidth;
        ImageCache.ImageCacheParams cacheParams = new
                ImageCache.ImageCacheParams(activity, activity.getCacheDir().getAbsolutePath());
        // The memory cache gets 5% of the app's memory budget.
        cacheParams.setMemCacheSizePercent(0.05f);
        // 不使用硬盘缓存
        cacheParams.diskCacheEnabled = false;
        // ImageFetcher decodes at half the cell size, so a 360x360 cell gets a 180x180 bitmap.
        imageFetcher = new ImageFetcher(activity, imgWidth / 2, imgHeight / 2);
        imageFetcher.setLoadingImage(R.drawable.img_list_default);
        imageFetcher.addImageCache(activity.getSupportFragmentManager(),
                cacheParams);
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return mImageInfos == null ? 0 : mImageInfos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageRecoverViewHolder holder, final int position) {
        // Positions past the list end, and null entries, leave the holder showing whatever it last
        // bound.
        if (position < mImageInfos.size()) {
            final ImageInfo info = mImageInfos.get(position);
            if (info == null){
                return;
            }

            // Stores the bind position on the item itself.
            info.setPosition(position);
            holder.imageInfo = info;
            holder.imgChicunTextView.setText(info.getImgWidth() + "x" + info.getImgHeight());
            holder.imgDaxiaoTextView.setText(info.getImageSuffix().getSuffix() + ", " + info.getImgSizeStr());

            holder.cb_select.setVisibility(showSelect? View.VISIBLE : View.GONE);
            // The recycled holder still carries the previous item's listener. Clearing it first
            // stops setChecked from writing the old item and reporting a false selection change.
            holder.cb_select.setOnCheckedChangeListener(null);
            holder.cb_select.setChecked(info.isSelect());
            holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    info.setSelect(checked);
                    // The position is looked up at click time instead of captured at bind, so the
                    // delegate sees the item's current index, or -1 if it is no longer in the
                    // list.
                    delegate.showSelectPhotoCount(info, findPosition(info));
                }
            });

            holder.ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showSelect){
                        info.setSelect(!info.isSelect());
                        // setChecked fires the checkbox listener above, which stores the same
                        // value again and calls delegate.showSelectPhotoCount. A row tap is
                        // therefore reported through that listener.
                        holder.cb_select.setChecked(info.isSelect());
                        Log.i("adapter", info.getImageSuffix().getSuffix() + ", " + info.getImgSizeStr());
                    }else {
                        // With selection hidden, a plain tap takes the same delegate path as a
                        // long press.
                        delegate.onItemLongClick(info, position);
                    }
                }
            });

            holder.ll_root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    delegate.onItemLongClick(info, position);
                    // Consumed, so releasing the press does not also run the click listener.
                    return true;
                }
            });

            if (info.getImageType() == ImageType.IMAGE) {
                // The suffix check ignores case, so `IMG.WEBP` also goes to ImageFetcher.
                // onViewDetachedFromWindow repeats this exact test to pick the matching cache.
                if (info.getImgPath().toLowerCase().endsWith(".webp")) {
                    imageFetcher.loadImage(new File(info.getImgPath()), holder.my_image_view);
                }else {
                    // Fresco decodes at the full cell size and applies the file's EXIF rotation.
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                            Uri.fromFile(new File(info.getImgPath())))
                            .setResizeOptions(new ResizeOptions(imgWidth, imgHeight))
                            .setAutoRotateEnabled(true)
                            .build();

                    // Passing the holder's old controller lets Fresco reuse it for the recycled
                    // view, and animated images start playing on their own.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setAutoPlayAnimations(true)
                            .setOldController(holder.my_image_view.getController())
                            .build();
                    holder.my_image_view.setController(controller);
                }

            } else if (info.getImageType() == ImageType.IMAGECACHE) {
                // For IMAGECACHE items the whole ImageInfo is the load key, and eviction uses the
                // same object.
                imageFetcher.loadImage(info, holder.my_image_view);
            }
        }
    }

    /**
     * Linear scan using ImageInfo.equals. Returns the first match, or -1 when the item is absent
     * or the list is empty.
     */
    private int findPosition(ImageInfo imageInfo){
        for (int i = 0; i < mImageInfos.size(); i++) {
            ImageInfo info = mImageInfos.get(i);
            if (info.equals(imageInfo)){
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public ImageRecoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sizes are fixed once per holder: the image and the iv_shuiying overlay are square cells,
        // and the root has the cell width with wrapped height.
        ImageRecoverViewHolder holder = new ImageRecoverViewHolder(layoutInflater.inflate(R.layout.cell_image_recover, parent, false));
        holder.my_image_view.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight));
        holder.iv_shuiying.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight));
        holder.ll_root.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }

    class ImageRecoverViewHolder extends RecyclerView.ViewHolder{
        /**
         * Last item bound to this holder, read on detach to pick the cache entry to evict. It
         * stays null until the holder binds a non-null item.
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
            this.my_image_view = itemView.findViewById(R.id.my_image_view);
            this.imgChicunTextView = itemView.findViewById(R.id.imgChicunTextView);
            this.imgDaxiaoTextView = itemView.findViewById(R.id.imgDaxiaoTextView);
            this.ll_root = itemView.findViewById(R.id.ll_root);
            this.cb_select = itemView.findViewById(R.id.cb_select);
            this.iv_shuiying = itemView.findViewById(R.id.iv_shuiying);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ImageRecoverViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.imageInfo != null) {
            ImageInfo imageInfo = holder.imageInfo;
            if (imageInfo.getImageType() == ImageType.IMAGE) {
                // Eviction only works from the loader onBindViewHolder used, with the same key.
                if (imageInfo.getImgPath().toLowerCase().endsWith(".webp")) {
                    imageFetcher.evictFromMemoryCache(new File(imageInfo.getImgPath()));
                } else {
                    // The URI is built the same way as in onBindViewHolder, so it matches Fresco's
                    // cache key.
                    Uri uri = Uri.fromFile(new File(imageInfo.getImgPath()));
                    Fresco.getImagePipeline().evictFromMemoryCache(uri);
                }

            } else if (imageInfo.getImageType() == ImageType.IMAGECACHE) {
                imageFetcher.evictFromMemoryCache(imageInfo);
            }
        }
    }

    public boolean isShowSelect() {
        return showSelect;
    }

}

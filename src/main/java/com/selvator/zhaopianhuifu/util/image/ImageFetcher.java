package com.selvator.zhaopianhuifu.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.util.ImageUtil;

import java.io.File;

/**
 * Loads thumbnails of image files and of JPEGs embedded in cache files into ImageViews. Decoding
 * runs on the disk thread, down-sampled to about the requested size, and the results are kept in
 * the memory cache.
 */
public class ImageFetcher {

    private final Context context;
    private final int imageWidth;
    private final int imageHeight;
    private Bitmap loadingBitmap;
    private ImageCache imageCache;

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        this.context = context.getApplicationContext();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    public void loadImage(final File file, ImageView imageView) {
        loadImage(file.getAbsolutePath(), imageView, new Decoder() {
            @Override
            public int[] size() {
                return ImageUtil.getImageWidthHeight(file.getAbsolutePath());
            }

            @Override
            public Bitmap decode(int sampleSize) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = sampleSize;
                return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }
        });
    }

    public void loadImage(final ImageInfo imageInfo, ImageView imageView) {
        loadImage(key(imageInfo), imageView, new Decoder() {
            @Override
            public int[] size() {
                return new int[]{(int) imageInfo.getImgWidth(), (int) imageInfo.getImgHeight()};
            }

            @Override
            public Bitmap decode(int sampleSize) {
                return com.selvator.zhaopianhuifu.util.ImageCache.getBitmapByImageCache(imageInfo.getImgPath(),
                        imageInfo.getHeadIndex(), imageInfo.getTailIndex(), Bitmap.Config.RGB_565, sampleSize);
            }
        });
    }

    public void evictFromMemoryCache(ImageInfo imageInfo) {
        if (imageCache != null) {
            imageCache.removeFromMemCache(key(imageInfo));
        }
    }

    public void evictFromMemoryCache(File file) {
        if (imageCache != null) {
            imageCache.removeFromMemCache(file.getAbsolutePath());
        }
    }

    private String key(ImageInfo imageInfo) {
        return imageInfo.getImgPath() + ":" + imageInfo.getHeadIndex() + "-" + imageInfo.getTailIndex();
    }

    /**
     * The view is tagged with the key, so a recycled view shows only the image it was last asked
     * for.
     */
    private void loadImage(final String key, final ImageView imageView, final Decoder decoder) {
        Bitmap cached = imageCache == null ? null : imageCache.getBitmapFromMemCache(key);
        imageView.setTag(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageBitmap(loadingBitmap);
        final ImageRecoverApplication application = ImageRecoverApplication.getInstance();
        application.appExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                int[] size = decoder.size();
                final Bitmap bitmap = decoder.decode(sampleSize(size[0], size[1]));
                if (bitmap == null) {
                    return;
                }
                if (imageCache != null) {
                    imageCache.addBitmapToCache(key, bitmap);
                }
                application.appExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The largest power of two that keeps both sides at least the requested size.
     */
    private int sampleSize(int width, int height) {
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= imageWidth && height / (sampleSize * 2) >= imageHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private interface Decoder {
        int[] size();

        Bitmap decode(int sampleSize);
    }
}

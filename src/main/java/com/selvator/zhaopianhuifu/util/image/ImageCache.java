package com.selvator.zhaopianhuifu.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache of decoded thumbnails for ImageFetcher, sized by ImageCacheParams.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> memoryCache;

    public ImageCache(ImageCacheParams cacheParams) {
        memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    public void removeFromMemCache(String key) {
        memoryCache.remove(key);
    }

    public static class ImageCacheParams {
        /**
         * In bytes; 5MB until setMemCacheSizePercent.
         */
        public int memCacheSize = 5 * 1024 * 1024;
        /**
         * Both adapters turn the disk cache off, so only the memory cache is made.
         */
        public boolean diskCacheEnabled = true;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
        }

        /**
         * @param percent a fraction of the app's maximum memory, e.g. 0.05f for 5%
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }
}

package com.selvator.zhaopianhuifu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageCache {

    /**
     * 解码缓存文件中从head到tail的图片
     *
     * @return the bitmap, or null when it cannot be read or decoded
     */
    public static Bitmap getBitmapByImageCache(String path, long head, long tail, Bitmap.Config config, int sampleSize) {
        byte[] bytes = FileUtil.readBytes(path, head, tail);
        if (bytes == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}

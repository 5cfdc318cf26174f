package com.selvator.zhaopianhuifu.util;

import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * @return {width, height}, not positive when the file is not an image
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * @return {width, height}, not positive when the bytes are not an image
     */
    public static int[] getImageWidthHeight(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 根据文件头判断图片格式
     */
    public static ImageSuffix imageSuffix(String path) {
        byte[] head = new byte[12];
        int n = 0;
        try {
            InputStream in = new FileInputStream(path);
            n = in.read(head);
            in.close();
        } catch (IOException e) {
            return ImageSuffix.UNKNOWN;
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return ImageSuffix.JPEG;
        }
        if (n >= 8 && (head[0] & 0xFF) == 0x89 && new String(head, 1, 3).equals("PNG")) {
            return ImageSuffix.PNG;
        }
        if (n >= 4 && new String(head, 0, 4).equals("GIF8")) {
            return ImageSuffix.GIF;
        }
        if (n >= 12 && new String(head, 0, 4).equals("RIFF") && new String(head, 8, 4).equals("WEBP")) {
            return ImageSuffix.WEBP;
        }
        return ImageSuffix.UNKNOWN;
    }
}

package com.selvator.zhaopianhuifu.util;

import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

public class FileUtil {

    /**
     * 格式化文件大小, e.g. 45.3KB
     */
    public static String GetFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
    }

    public static void copyFileUsingStream(File source, File dest) throws IOException {
        InputStream is = new FileInputStream(source);
        OutputStream os = new FileOutputStream(dest);
        try {
            IOUtils.copy(is, os);
        } finally {
            is.close();
            os.close();
        }
    }

    /**
     * The bytes of a file from head to tail + 1: a JPEG embedded in a cache file, from its FF D8
     * to its FF D9.
     *
     * @return the bytes, or null when they cannot be read
     */
    public static byte[] readBytes(String path, long head, long tail) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            byte[] bytes = new byte[(int) (tail - head + 2)];
            file.seek(head);
            file.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把缓存文件中的图片写到path
     */
    public static void restoreImage(ImageInfo imageInfo, String path) {
        byte[] bytes = readBytes(imageInfo.getImgPath(), imageInfo.getHeadIndex(), imageInfo.getTailIndex());
        if (bytes == null) {
            return;
        }
        try {
            OutputStream os = new FileOutputStream(path);
            os.write(bytes);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机内部存储的可用空间(字节)
     */
    public static long getAvailableInternalMemorySizeLong() {
        return ImageRecoverApplication.getContext().getFilesDir().getUsableSpace();
    }
}

/*
 * Mutable holder pairing a flag that marks a file as an image with its ImageSuffix, which stays
 * ImageSuffix.UNKNOWN until setImageSuffix changes it.
 */
package com.selvator.zhaopianhuifu.entity;

import com.selvator.zhaopianhuifu.util.ImageSuffix;

/**
 * ImageFileInfo.java - 文件实体类
 * <p>
 */

@SuppressWarnings({"CanBeFinal", "unused"})
public class ImageFileInfo {

    private ImageSuffix imageSuffix = ImageSuffix.UNKNOWN;

    private boolean image;

    public ImageSuffix getImageSuffix() {
        return imageSuffix;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setImageSuffix(ImageSuffix imageSuffix) {
        this.imageSuffix = imageSuffix;
    }
}

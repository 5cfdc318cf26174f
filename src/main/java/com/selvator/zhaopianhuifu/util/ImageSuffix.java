package com.selvator.zhaopianhuifu.util;

/**
 * 图片格式: 显示的类型和恢复时的文件后缀
 */
public enum ImageSuffix {
    JPEG("JPG", ".jpg"),
    PNG("PNG", ".png"),
    GIF("GIF", ".gif"),
    WEBP("WEBP", ".webp"),
    UNKNOWN("UNKNOWN", "");

    private final String suffix;
    private final String fileSuffix;

    ImageSuffix(String suffix, String fileSuffix) {
        this.suffix = suffix;
        this.fileSuffix = fileSuffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}

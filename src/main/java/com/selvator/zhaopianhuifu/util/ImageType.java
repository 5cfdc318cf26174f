package com.selvator.zhaopianhuifu.util;

/**
 * 图片类型: 普通图片文件, 缓存文件中的图片, 未知. The order is used for sorting and in the names
 * of recovered files.
 */
public enum ImageType {
    IMAGE, IMAGECACHE, UNKNOW
}

package com.selvator.zhaopianhuifu.itf;

import android.support.v7.app.AppCompatActivity;

import com.selvator.zhaopianhuifu.entity.ImageInfo;

/**
 * The screen that hosts a photo grid: the adapters report selection and preview through it.
 */
public interface AdapterDelegate {
    AppCompatActivity activity();

    void showSelectPhotoCount(ImageInfo imageInfo, int position);

    void onItemLongClick(ImageInfo imageInfo, int position);
}

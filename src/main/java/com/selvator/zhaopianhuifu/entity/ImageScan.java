/*
 * Carries a state from the nested ImageScanState enum together with the int field p; both setters
 * return this, so a state and a value can be set in one chained expression.
 */
package com.selvator.zhaopianhuifu.entity;

/**
 * ImageScan 图片扫描状态
 */

@SuppressWarnings({"CanBeFinal", "unused"})
public class ImageScan {

    private ImageScanState imageScanState;
    private int p;

    public ImageScanState getImageScanState() {
        return imageScanState;
    }

    public int getP() {
        return p;
    }

    public ImageScan setImageScanState(ImageScanState imageScanState) {
        this.imageScanState = imageScanState;
        return this;
    }

    public ImageScan setP(int p) {
        this.p = p;
        return this;
    }

    // Reports only the state; p is left out of the text.
    @Override
    public String toString() {
        return "ImageScan{" +
                "imageScanState=" + imageScanState +
                '}';
    }

    public enum ImageScanState {
        START_SCAN, SCANNING, CHANGE, END_SCAN, CHECK, CANCEL, CLICK
    }
}

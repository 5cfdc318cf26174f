/*
 * Gives the scan screens one view of a photo scan. The found photos, the scan state and the
 * selection are all held by the ImageScanDataDao fetched from the application, and each method
 * here only forwards to it. The nested factory lets ViewModelProvider build the model with that
 * application.
 */
package com.selvator.zhaopianhuifu.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import com.selvator.zhaopianhuifu.dao.ImageScanDataDao;
import com.selvator.zhaopianhuifu.entity.ImageScan;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.obleren.unqlite.UnqliteArray;

import java.util.List;

/**
 * The scan and the selection of found photos, shared by the grid and the preview.
 */
public class ImageScanViewModel extends ViewModel {

    /**
     * The view model keeps no state of its own; anything two screens must agree on lives in this
     * dao.
     */
    private final ImageScanDataDao imageScanDataDao;

    public ImageScanViewModel(ImageRecoverApplication application) {
        imageScanDataDao = ImageScanDataDao.getInstance(application);
    }

    public MutableLiveData<UnqliteArray> getImageInfoData() {
        return imageScanDataDao.getImageInfoData();
    }

    public MutableLiveData<ImageScan> getImageScanData() {
        return imageScanDataDao.getImageScanData();
    }

    /**
     * Returns at once; the scan's end, or CANCEL after stopLoad, arrives through getImageScanData.
     */
    public void loadImageInfos() {
        imageScanDataDao.loadImageInfos();
    }

    public void stopLoad() {
        imageScanDataDao.stopLoad();
    }

    public boolean isLoading() {
        return imageScanDataDao.isLoading();
    }

    public void selectImageInfo(boolean val, int p) {
        imageScanDataDao.selectImageInfo(val, p);
    }

    /**
     * Positions into the array of getImageInfoData; PayViewModel.recoverPay reads them that way.
     */
    public List<Integer> selectIndexArray() {
        return imageScanDataDao.selectIndexArray();
    }

    public int getSelectCount() {
        return imageScanDataDao.getSelectCount();
    }

    public void allSelect() {
        imageScanDataDao.allSelect();
    }

    public void allUnselect() {
        imageScanDataDao.allUnselect();
    }

    public static class ImageInfoFactory implements ViewModelProvider.Factory {
        private final ImageRecoverApplication application;

        public ImageInfoFactory(ImageRecoverApplication application) {
            this.application = application;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and builds an ImageScanViewModel, so the factory suits only
            // requests for that class.
            return (T) new ImageScanViewModel(application);
        }
    }
}

package com.selvator.zhaopianhuifu.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.selvator.zhaopianhuifu.dao.PayViewDao;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.obleren.unqlite.UnqliteArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordering, paying for and recovering the selected photos.
 */
public class PayViewModel extends ViewModel {

    private final PayViewDao payViewDao;

    public PayViewModel(ImageRecoverApplication application) {
        payViewDao = PayViewDao.getInstance(application);
    }

    /**
     * @param infos          every found photo
     * @param selectIndexs the positions of the selected ones
     */
    public void recoverPay(AppCompatActivity activity, UnqliteArray infos, List<Integer> selectIndexs) {
        List<ImageInfo> imageInfos = new ArrayList<>();
        for (Integer p : selectIndexs) {
            ImageInfo imageInfo = (ImageInfo) infos.get(p);
            if (imageInfo != null) {
                imageInfos.add(imageInfo);
            }
        }
        payViewDao.recoverPay(activity, imageInfos);
    }

    /**
     * After web pay: asks whether the user has paid.
     */
    public void checkPayAndRecovery(AppCompatActivity activity) {
        payViewDao.checkPayAndRecovery(activity);
    }

    /**
     * An order kept from before: asks whether it was paid.
     */
    public void showRecoveryData(AppCompatActivity activity) {
        payViewDao.showRecoveryData(activity);
    }

    public static class PayViewModelFactory implements ViewModelProvider.Factory {
        private final ImageRecoverApplication application;

        public PayViewModelFactory(ImageRecoverApplication application) {
            this.application = application;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new PayViewModel(application);
        }
    }
}

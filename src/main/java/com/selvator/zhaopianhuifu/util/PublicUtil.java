package com.selvator.zhaopianhuifu.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;

public class PublicUtil {

    public static String getAppVersionName() {
        Context context = ImageRecoverApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName() {
        Context context = ImageRecoverApplication.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppPackage() {
        return ImageRecoverApplication.getContext().getPackageName();
    }

    /**
     * 是否安装了某个应用
     */
    public static boolean checkApkExist(String packageName) {
        try {
            ImageRecoverApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 只有数字, 空字符串不是数字
     */
    public static boolean isNumber(String str) {
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }
}

/*
 * Reports a finished recovery to the server. The singleton's addRecoverList counts the files in a
 * folder and puts the user id, order number, contact and a count message into a map. It then turns
 * the map into JSON with Gson and passes it to HttpManager.
 */
package com.selvator.zhaopianhuifu.dao;

import com.selvator.zhaopianhuifu.http.HttpManager;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.rallavex.gsonlibrary.GsonUtil;

import java.io.File;
import java.util.HashMap;

public class AddRecoverListDao {
    private static AddRecoverListDao addRecoverListDao;

    private AddRecoverListDao() {
    }

    /**
     * Creates the instance on the first call and rechecks null inside the lock, so threads racing
     * past the first check still build only one.
     */
    public static AddRecoverListDao getInstance() {
        if (addRecoverListDao == null) {
            synchronized (AddRecoverListDao.class) {
                if (addRecoverListDao == null) {
                    addRecoverListDao = new AddRecoverListDao();
                }
            }
        }
        return addRecoverListDao;
    }

    /**
     * 添加恢复的图片数量
     * <p>
     * parameter:
     * userid使用 String
     * contactno 联系人电话
     * payorderno 支付订单号
     * recoverfiles = "已经恢复 " + file.length + " 张照片"
     */
    public void addRecoverList(File dir, String payorderno, String orderContactInfo) {
        // Nothing is sent when dir is null or is not a directory.
        if (dir!=null && dir.isDirectory()){
            File[] files = dir.listFiles();
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", ImageRecoverApplication.userid());
            params.put("payorderno", payorderno);
            params.put("contactno", orderContactInfo);
            // If listFiles returns null, recoverfiles is sent as an empty string. With 3 files it
            // reads "已经恢复 3 张照片".
            params.put("recoverfiles", files == null ? "" : ("已经恢复 " + files.length + " 张照片"));
            String json = GsonUtil.gson().toJson(params);
            HttpManager.instance().AddRecoverList(json);
        }
    }

}

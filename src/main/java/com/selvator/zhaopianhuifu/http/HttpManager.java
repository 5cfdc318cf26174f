/*
 * Holds one shared instance that forwards each request method to Pk10.instance() with a single
 * string argument and returns the result unchanged. Creating that instance registers the inner
 * CallBack with Pk10 and sets BASE_URL as the base URL, so instance() has to be called before any
 * reply reaches CallBack. Replies go to CallBack, which converts each one into the class that
 * ResponseManager maps to the reply name and posts it on the default EventBus.
 */
package com.selvator.zhaopianhuifu.http;

import android.util.Log;

import com.selvator.zhaopianhuifu.bean.ResponseManager;
import com.google.gson.Gson;
import com.rallavex.gsonlibrary.GsonUtil;
import com.rallavex.pk10.DataCallBack;
import com.rallavex.pk10.Pk10;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpManager.java - 网络请求
 * <p>
 */

public class HttpManager {

    public static final String BASE_URL = "https://api.service.example";

    /**
     * Created lazily in instance() and never reset afterwards.
     */
    private static HttpManager manager;

    private HttpManager() {
        Pk10.instance().SetDataCallBack(new CallBack());
        SetBaseUrl(BASE_URL);
    }

    /**
     * The second null check inside the class lock means that two callers who both saw null on the
     * first check do not each construct an instance.
     */
    public static HttpManager instance() {
        if (manager == null) {
            synchronized (HttpManager.class) {
                if (manager == null) {
                    manager = new HttpManager();
                }
            }
        }
        return manager;
    }

    public int AddRecoverList(String obj) {
        return Pk10.instance().AddRecoverList(obj);
    }

    public String EncodePassword(String obj) {
        return Pk10.instance().EncodePassword(obj);
    }

    public int Feedback(String obj) {
        return Pk10.instance().Feedback(obj);
    }

    public int Login(String obj) {
        return Pk10.instance().Login(obj);
    }

    public int Logout(String obj) {
        return Pk10.instance().Logout(obj);
    }

    public int Order(String obj) {
        return Pk10.instance().Order(obj);
    }

    public int Order1(String obj) {
        return Pk10.instance().Order1(obj);
    }

    public int Pay(String obj) {
        return Pk10.instance().Pay(obj);
    }

    public int PayOrderInfo(String obj) {
        return Pk10.instance().PayOrderInfo(obj);
    }

    public int PayOrderList(String obj) {
        return Pk10.instance().PayOrderList(obj);
    }

    public int Register(String obj) {
        return Pk10.instance().Register(obj);
    }

    public int ResetPassword(String obj) {
        return Pk10.instance().ResetPassword(obj);
    }

    public int SMSCode(String obj) {
        return Pk10.instance().SMSCode(obj);
    }

    /**
     * The constructor also calls this with BASE_URL; a later call passes a different base to Pk10.
     */
    public void SetBaseUrl(String obj) {
        Pk10.instance().SetBaseUrl(obj);
    }

    public void SetVersion(String obj) {
        Pk10.instance().SetVersion(obj);
    }

    public int Upgrade(String obj) {
        return Pk10.instance().Upgrade(obj);
    }

    public int UserInfo(String obj) {
        return Pk10.instance().UserInfo(obj);
    }

    private class CallBack extends DataCallBack {

        /**
         * Taken from GsonUtil once and reused for every reply.
         */
        private Gson gson = GsonUtil.gson();

        /**
         * resObj selects the target class through ResponseManager.classByName. retStr must parse
         * as a JSON object, and requestData is added to it under the key requestData before
         * conversion, so a response class with that field receives the original request.
         */
        @Override
        public void callBack(String resObj, String retStr, String requestData) {
            super.callBack(resObj, retStr, requestData);
            if (ResponseManager.classByName(resObj) != null) {
                try {
                    JSONObject jsonObject = new JSONObject(retStr);
                    jsonObject.put("requestData", requestData);
                    // classByName is looked up a second time here; the posted object is an
                    // instance of whatever class it returns for resObj.
                    EventBus.getDefault().post(gson.fromJson(jsonObject.toString(), ResponseManager.classByName(resObj)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Names with no mapped class are logged at info level and dropped.
                Log.i("HttpManager#CallBack", "class not support:" + resObj);
            }
        }
    }
}

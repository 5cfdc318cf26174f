package com.rallavex.gsonlibrary;

import com.google.gson.Gson;

public final class GsonUtil {

    private static Gson gson;

    public static Gson gson() {
        if (gson == null) {
            synchronized (GsonUtil.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
        return gson;
    }
}

package com.rallavex.pk10;

/**
 * Receives each reply of Pk10: the call's name, the reply JSON and the request JSON.
 */
public abstract class DataCallBack {

    public void callBack(String type, String reply, String request) {
    }
}

/*
 * Requests an order for the number of images the user chose and passes the server's reply to a
 * single registered callback. The instance is a lazily created singleton that subscribes itself to
 * the default EventBus when it is built. order() sends a JSON request through HttpManager, and the
 * reply comes back later as an OrderResponseBean event. The callback has to be set before order()
 * is called, or neither the start notice nor the reply will reach it.
 */
package com.selvator.zhaopianhuifu.dao;

import com.selvator.zhaopianhuifu.bean.http.response.OrderResponseBean;
import com.selvator.zhaopianhuifu.http.HttpManager;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.rallavex.gsonlibrary.GsonUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDao {

    /**
     * Built on the first getInstance() call, so only one object is ever subscribed to EventBus.
     */
    private static OrderDao orderDao;
    private OrderCallback orderCallback;

    private OrderDao(){
        EventBus.getDefault().register(this);
    }

    public static OrderDao getInstance() {
        if (orderDao == null) {
            synchronized (OrderDao.class) {
                if (orderDao == null) {
                    orderDao = new OrderDao();
                }
            }
        }
        return orderDao;
    }

    public interface OrderCallback{
        void onStarGetOrder();
        void onOrderFaile(String error);
        void onOrderSuccess(OrderResponseBean orderResponseBean);
    }

    /**
     * The handler never runs on the main thread, so callbacks that touch the UI must switch
     * threads themselves. Result code "0" means success. Any other code passes the server's
     * resultMsg on. A null bean or a null head is reported as a network error.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceive(OrderResponseBean orderResponseBean){
        if (orderResponseBean != null && orderResponseBean.getHead() != null && "0".equals(orderResponseBean.getHead().getResultCode())) {//0代表成功
            if(orderCallback != null){
                orderCallback.onOrderSuccess(orderResponseBean);
            }
        } else if (orderResponseBean != null && orderResponseBean.getHead() != null) {
           if(orderCallback != null){
               orderCallback.onOrderFaile(orderResponseBean.getHead().getResultMsg());
           }
        } else {//网络错误
            if(orderCallback != null){
                orderCallback.onOrderFaile("网络错误");
            }
        }
    }

    public OrderDao setOrderCallback(OrderCallback orderCallback) {
        this.orderCallback = orderCallback;
        return this;
    }

    /**
     * Holds the time of the last accepted request in milliseconds. It starts at 0, so the first
     * call always goes through.
     */
    AtomicLong time = new AtomicLong(0L);
    /**
     * 请求用户选择的图片数量订单
     * @param count　用户选择的图片数量
     */
    public void order(String count){
        // A call made less than 1000 ms after the last accepted one is dropped without any
        // callback. For example, with the last call at 5000, a call at 5800 is ignored and a call
        // at 6000 proceeds.
        if(System.currentTimeMillis() - time.get() >= 1000){
            time.set(System.currentTimeMillis());
            if(orderCallback != null){
                orderCallback.onStarGetOrder();
            }
            HashMap<String,String> params = new HashMap<>();
            // Concatenating with "" turns a null count into the text "null".
            params.put("imgcount", ""+count);
            params.put("userid", ImageRecoverApplication.userid());

            HttpManager.instance().Order1(GsonUtil.gson().toJson(params));
        }
    }
}

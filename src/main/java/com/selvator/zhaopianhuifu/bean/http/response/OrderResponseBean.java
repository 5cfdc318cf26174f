/*
 * Types an order response. ResponseBaseBean carries the head, timing and request text, and
 * OrderInfo fills its data slot with price, title, content and image count, all held as strings.
 * OrderInfo's setters return this so they can be chained.
 */
package com.selvator.zhaopianhuifu.bean.http.response;

import java.io.Serializable;

public class OrderResponseBean extends ResponseBaseBean<OrderResponseBean.OrderInfo> implements Serializable {


    /**
     * OrderInfo is an inner, non-static class, so each instance needs an enclosing
     * OrderResponseBean. Its toString prints price, title and content but not imgcount.
     */
    public class OrderInfo implements Serializable {

        private String payprice;
        private String paytitle;
        private String paycontent;
        /**
         * imgcount is kept as a string, not a number, so any numeric use needs parsing by the
         * caller.
         */
        private String imgcount;

        public String getImgcount() {
            return imgcount;
        }

        public String getPaycontent() {
            return paycontent;
        }

        public String getPayprice() {
            return payprice;
        }

        public String getPaytitle() {
            return paytitle;
        }

        public OrderInfo setImgcount(String imgcount) {
            this.imgcount = imgcount;
            return this;
        }

        public OrderInfo setPaycontent(String paycontent) {
            this.paycontent = paycontent;
            return this;
        }

        public OrderInfo setPayprice(String payprice) {
            this.payprice = payprice;
            return this;
        }

        public OrderInfo setPaytitle(String paytitle) {
            this.paytitle = paytitle;
            return this;
        }

        @Override
        public String toString() {
            return "OrderInfo{" +
                    "payprice='" + payprice + '\'' +
                    ", paytitle='" + paytitle + '\'' +
                    ", paycontent='" + paycontent + '\'' +
                    '}';
        }
    }
}

/*
 * Types a payment response. ResponseBaseBean supplies the head, timing and request text, and
 * PayInfo fills its data slot with seven string values describing the payment, among them price,
 * order number, title, content and a payurl. Every PayInfo setter returns this, so all fields can
 * be filled in one chain.
 */
package com.selvator.zhaopianhuifu.bean.http.response;

import java.io.Serializable;

public class PayResponseBean extends ResponseBaseBean<PayResponseBean.PayInfo> implements Serializable {


    /**
     * PayInfo is an inner class, not static, so creating one needs an enclosing PayResponseBean
     * instance; both types implement Serializable.
     */
    public class PayInfo implements Serializable {

        /**
         * Amounts and identifiers are all strings, so the price arrives unparsed and a null or
         * empty value passes through untouched.
         */
        private String payprice;
        private String payorderno;
        private String payplatformno;
        private String payorder;
        private String paytitle;
        private String paycontent;
        private String payurl;

        public String getPaycontent() {
            return paycontent;
        }

        public String getPayorder() {
            return payorder;
        }

        public String getPayorderno() {
            return payorderno;
        }

        public String getPayplatformno() {
            return payplatformno;
        }

        public String getPayprice() {
            return payprice;
        }

        public String getPaytitle() {
            return paytitle;
        }

        public String getPayurl() {
            return payurl;
        }


        public PayInfo setPaycontent(String paycontent) {
            this.paycontent = paycontent;
            return this;
        }

        public PayInfo setPayorder(String payorder) {
            this.payorder = payorder;
            return this;
        }

        public PayInfo setPayorderno(String payorderno) {
            this.payorderno = payorderno;
            return this;
        }

        public PayInfo setPayplatformno(String payplatformno) {
            this.payplatformno = payplatformno;
            return this;
        }

        public PayInfo setPayprice(String payprice) {
            this.payprice = payprice;
            return this;
        }

        public PayInfo setPaytitle(String paytitle) {
            this.paytitle = paytitle;
            return this;
        }

        public PayInfo setPayurl(String payurl) {
            this.payurl = payurl;
            return this;
        }

        /**
         * toString lists all seven fields in declaration order, each quoted, so a null field shows
         * up as 'null' in the output.
         */
        @Override
        public String toString() {
            return "PayInfo{" +
                    "payprice='" + payprice + '\'' +
                    ", payorderno='" + payorderno + '\'' +
                    ", payplatformno='" + payplatformno + '\'' +
                    ", payorder='" + payorder + '\'' +
                    ", paytitle='" + paytitle + '\'' +
                    ", paycontent='" + paycontent + '\'' +
                    ", payurl='" + payurl + '\'' +
                    '}';
        }
    }
}

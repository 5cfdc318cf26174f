/*
 * Types the response to a login call. ResponseBaseBean supplies the head, timing and request text,
 * and LoginInfo fills its data slot with a userid plus the mqttHost, mqttPort and topic values.
 * LoginInfo is a static nested class, so it can be created without an outer instance.
 */
package com.selvator.zhaopianhuifu.bean.http.response;

public class LoginResponseBean extends ResponseBaseBean<LoginResponseBean.LoginInfo> {

    public static class LoginInfo {
        private String userid;
        private String mqttHost;
        /**
         * mqttPort is an int, so it reads as 0 when it was never set.
         */
        private int mqttPort;
        private String topic;


        public String getMqttHost() {
            return mqttHost;
        }

        public int getMqttPort() {
            return mqttPort;
        }

        public String getTopic() {
            return topic;
        }

        public String getUserid() {
            return userid;
        }

        public void setMqttHost(String mqttHost) {
            this.mqttHost = mqttHost;
        }

        public void setMqttPort(int mqttPort) {
            this.mqttPort = mqttPort;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }
    }
}

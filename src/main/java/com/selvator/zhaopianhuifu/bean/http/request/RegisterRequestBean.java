/*
 * Carries the four string values of a registration request: username, password, app package and
 * device channel. Setters store the value unchecked and return this, so a caller can build the
 * whole request in one expression. Fields never set read back as null.
 */
package com.selvator.zhaopianhuifu.bean.http.request;

public class RegisterRequestBean {

    private String username;
    private String password;
    private String apppackage;
    private String devicechannel;

    public String getApppackage() {
        return apppackage;
    }

    public String getDevicechannel() {
        return devicechannel;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns this so setApppackage can be chained with the other setters in any order.
     */
    public RegisterRequestBean setApppackage(String apppackage) {
        this.apppackage = apppackage;
        return this;
    }

    public RegisterRequestBean setDevicechannel(String devicechannel) {
        this.devicechannel = devicechannel;
        return this;
    }

    public RegisterRequestBean setPassword(String password) {
        this.password = password;
        return this;
    }

    public RegisterRequestBean setUsername(String username) {
        this.username = username;
        return this;
    }

}

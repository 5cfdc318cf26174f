/*
 * Carries the eight string values of a login request: a username and password plus device and
 * software details. Each setter stores its argument and returns the same instance, so a caller can
 * fill the object in one chained expression. Each getter hands back the stored value, or null for
 * any field never set.
 */
package com.selvator.zhaopianhuifu.bean.http.request;

public class LoginRequestBean {

    /**
     * All fields start as null, and nothing here checks or trims values, so empty or null input is
     * kept exactly as given.
     */
    private String deviceplatformno;
    private String username;
    private String password;
    private String devicechannel;
    private String deviceversion;
    private String softversion;
    private String uniqueno;
    private String devicename;

    public String getDevicechannel() {
        return devicechannel;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getDeviceplatformno() {
        return deviceplatformno;
    }

    public String getDeviceversion() {
        return deviceversion;
    }

    public String getPassword() {
        return password;
    }

    public String getSoftversion() {
        return softversion;
    }

    public String getUniqueno() {
        return uniqueno;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Setters return this rather than void, which is what allows chaining such as new
     * LoginRequestBean().setUsername(u).setPassword(p).
     */
    public LoginRequestBean setDevicechannel(String devicechannel) {
        this.devicechannel = devicechannel;
        return this;
    }

    public LoginRequestBean setDevicename(String devicename) {
        this.devicename = devicename;
        return this;
    }

    public LoginRequestBean setDeviceplatformno(String deviceplatformno) {
        this.deviceplatformno = deviceplatformno;
        return this;
    }

    public LoginRequestBean setDeviceversion(String deviceversion) {
        this.deviceversion = deviceversion;
        return this;
    }

    public LoginRequestBean setPassword(String password) {
        this.password = password;
        return this;
    }

    public LoginRequestBean setSoftversion(String softversion) {
        this.softversion = softversion;
        return this;
    }

    public LoginRequestBean setUniqueno(String uniqueno) {
        this.uniqueno = uniqueno;
        return this;
    }

    public LoginRequestBean setUsername(String username) {
        this.username = username;
        return this;
    }
}

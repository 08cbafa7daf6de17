/*
 * Holds one local log record as plain fields: an id, vin, phone, a record time as a Long, the log
 * text, license, device mode, API level and a network-connected flag. The full constructor assigns
 * its nine arguments to the fields in declaration order, and each getter and setter returns or
 * stores a field as given, with no checks or conversion.
 */
package com.belbeto.orm.entity;

public class LogLocal {
    private String id;
    private String vin;
    private String phone;
    /**
     * Boxed, so it stays null after the no-argument constructor, while apiLevel and netConnect
     * fall back to 0 and false.
     */
    private Long recordDateTime;
    private String logContent;
    private String license; //账号
    private String deviceMode; //DeviceModel
    private int apiLevel;
    private boolean netConnect; //网络连接情况
    public LogLocal(String id, String vin, String phone, Long recordDateTime,
            String logContent, String license, String deviceMode, int apiLevel,
            boolean netConnect) {
        this.id = id;
        this.vin = vin;
        this.phone = phone;
        this.recordDateTime = recordDateTime;
        this.logContent = logContent;
        this.license = license;
        this.deviceMode = deviceMode;
        this.apiLevel = apiLevel;
        this.netConnect = netConnect;
    }
    /**
     * Leaves every reference field null; callers fill the record through the setters.
     */
    public LogLocal() {
    }
    public String getId() {
        return this.id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getVin() {
        return this.vin;
    }
    public void setVin(String vin) {
        this.vin = vin;
    }
    public String getPhone() {
        return this.phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public Long getRecordDateTime() {
        return this.recordDateTime;
    }
    public void setRecordDateTime(Long recordDateTime) {
        this.recordDateTime = recordDateTime;
    }
    public String getLogContent() {
        return this.logContent;
    }
    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }
    public String getLicense() {
        return this.license;
    }
    public void setLicense(String license) {
        this.license = license;
    }
    public String getDeviceMode() {
        return this.deviceMode;
    }
    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }
    public int getApiLevel() {
        return this.apiLevel;
    }
    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }
    public boolean getNetConnect() {
        return this.netConnect;
    }
    public void setNetConnect(boolean netConnect) {
        this.netConnect = netConnect;
    }
}

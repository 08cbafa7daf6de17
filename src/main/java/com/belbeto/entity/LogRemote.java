/*
 * Remote log record backed by an AVObject: each accessor reads or writes a named key in the
 * object's own key-value map, with no Java fields involved. The keys and meanings match the
 * columns of the local LogLocal table. The one difference is recordDateTime, which is a Date here
 * but a Long in LogLocal, so moving records between the two needs a conversion.
 */
package com.belbeto.entity;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import java.util.Date;

@AVClassName("log_cb02_for_android")
public class LogRemote extends AVObject {

    public String getId() {
        return getString("id");
    }

    public void setId(String id) {
        put("id", id);
    }

    public String getVin() {
        return getString("vin");
    }

    public void setVin(String vin) {
        put("vin", vin);
    }

    public String getPhone() {
        return getString("phone");
    }

    public void setPhone(String phone) {
        put("phone", phone);
    }

    public Date getRecordDateTime() {
        return getDate("recordDateTime");
    }

    public void setRecordDateTime(Date recordDateTime) {
        put("recordDateTime", recordDateTime);
    }

    public String getLogContent() {
        return getString("logContent");
    }

    public void setLogContent(String logContent) {
        put("logContent", logContent);
    }

    public String getLicense() {
        return getString("license");
    }

    public void setLicense(String license) {
        put("license", license);
    }

    public String getDeviceMode() {
        return getString("deviceMode");
    }

    public void setDeviceMode(String deviceMode) {
        put("deviceMode", deviceMode);
    }

    /**
     * apiLevel and netConnect come back as primitives through getInt and getBoolean, so callers
     * never see null for them.
     */
    public int getApiLevel() {
        return getInt("apiLevel");
    }

    public void setApiLevel(int apiLevel) {
        put("apiLevel", apiLevel);
    }

    public boolean isNetConnect() {
        return getBoolean("netConnect");
    }

    public void setNetConnect(boolean netConnect) {
        put("netConnect", netConnect);
    }
}

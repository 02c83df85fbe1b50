/*
 * Holds device and push-channel identifiers and copies them into a form-encoded request body.
 * Callers fill the fields through the setters, then pass an OkHttp FormEncodingBuilder to
 * addFormBuilder, which appends one parameter for each non-empty value.
 */
package com.lormevio.data;

import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;

public class DeviceInfo {
    private String model;//手机型号
    private String os;//手机操作系统
    private String brand;//手机厂商
    private String imei;//设备标识
    private String resolution;//分辨率
    private String getuiId;//推送id
    private String xiaomiId;//小米推送id
    private String huaweiId;//华为推送id
    /**
     * Unlike the string fields, this flag has no empty state, so addFormBuilder always sends it.
     */
    private boolean isLongPkg;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getGetuiId() {
        return getuiId;
    }

    public void setGetuiId(String getuiId) {
        this.getuiId = getuiId;
    }

    public String getXiaomiId() {
        return xiaomiId;
    }

    public void setXiaomiId(String xiaomiId) {
        this.xiaomiId = xiaomiId;
    }

    public String getHuaweiId() {
        return huaweiId;
    }

    public void setHuaweiId(String huaweiId) {
        this.huaweiId = huaweiId;
    }

    public boolean isLongPkg() {
        return isLongPkg;
    }

    public void setLongPkg(boolean longPkg) {
        isLongPkg = longPkg;
    }

    /**
     * Appends the fields in a fixed order and skips any null or zero-length string, so the server
     * sees that key absent rather than blank. Example: with only model "X1" set and isLongPkg
     * false, the body gets cdevicemodel=X1 and islongpackage=0. Calling this twice on one builder
     * adds each sent key twice.
     */
    public void addFormBuilder(FormEncodingBuilder formEncodingBuilder) {
        if (!TextUtils.isEmpty(model))
            formEncodingBuilder.add("cdevicemodel", model);
        if (!TextUtils.isEmpty(os))
            formEncodingBuilder.add("cdeviceos", os);
        if (!TextUtils.isEmpty(brand))
            formEncodingBuilder.add("cdevicebrand", brand);
        if (!TextUtils.isEmpty(imei))
            formEncodingBuilder.add("cdeviceimei", imei);
        if (!TextUtils.isEmpty(resolution))
            formEncodingBuilder.add("cdeviceresolution", resolution);
        // Reads through the getter rather than the field, so a subclass that overrides getGetuiId
        // changes what is sent.
        if (!TextUtils.isEmpty(getGetuiId()))
            formEncodingBuilder.add("cgetuiid", getGetuiId());
        if (!TextUtils.isEmpty(xiaomiId))
            formEncodingBuilder.add("cxmid", xiaomiId);
        if (!TextUtils.isEmpty(huaweiId))
            formEncodingBuilder.add("chwid", huaweiId);
        formEncodingBuilder.add("islongpackage", isLongPkg ? "1" : "0");
    }
}

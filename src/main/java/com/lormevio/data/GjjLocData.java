/*
 * Holds one nearby office and is filled only by fromJson from a JSONObject. There are no setters,
 * so a fresh object returns null from every getter until fromJson runs.
 */
package com.lormevio.data;

import org.json.JSONObject;

/**
 * 附近的公积金网点 (results.list[] 中的一项): 名称、地址、电话, 以及定位成功时服务端算出的距离文字。
 */
public class GjjLocData {
    private String title;
    private String addr;
    private String phone;
    private String distance;

    /**
     * 缺少的键读作空字符串
     */
    public void fromJson(JSONObject json) {
        // Each call overwrites all four fields, so reusing an object with another JSONObject keeps
        // no old values.
        this.title = json.optString("title");
        this.addr = json.optString("addr");
        this.phone = json.optString("phone");
        this.distance = json.optString("distance");
    }

    public String getTitle() {
        return title;
    }

    public String getAddr() {
        return addr;
    }

    public String getPhone() {
        return phone;
    }

    public String getDistance() {
        return distance;
    }
}

/*
 * Parses one push message by hand from an org.json object instead of through Gson. fromJson has to
 * run before the getters are useful, because a new instance holds null strings and a type of 0.
 */
package com.lormevio.data;

import org.json.JSONObject;

/**
 * 一条推送消息 (消息列表 results.data[])。type 为 0 时 target 是网页地址, 否则是 intent URI。
 */
public class PushMessageData {
    private String title;
    private String content;
    private String pushdate;
    private int type;
    private String target;

    /**
     * 缺少的键读作空字符串或 0
     */
    public void fromJson(JSONObject json) {
        // optString without a fallback turns a missing key into an empty string, so the string
        // fields are never null after fromJson.
        this.title = json.optString("title");
        this.content = json.optString("content");
        this.pushdate = json.optString("pushdate");
        // optInt returns 0 for a missing or non-numeric type, and 0 is the web-address case.
        this.type = json.optInt("type");
        this.target = json.optString("target");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPushdate() {
        return pushdate;
    }

    public int getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }
}

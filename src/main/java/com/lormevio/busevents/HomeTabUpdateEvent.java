/*
 * Event describing one bottom tab: its version, index, title, two icon strings and a page URL. It
 * can be filled field by field or from a JSON object through fromJson.
 */
package com.lormevio.busevents;

import org.json.JSONObject;

/**
 * desc ：应用底部TabBar刷新 事件
 */
public class HomeTabUpdateEvent {
    /**
     * Both defaults are 1. fromJson never writes tabIndex, so it stays 1 unless setTabIndex is
     * called.
     */
    private int tabVersion = 1;
    private int tabIndex = 1;
    private String tabTitle;
    private String tabImgSelData;//选择图标下载url(用的base64)
    private String tabImgUnSelData;//未选择图片下载url(用的base64)
    private String tabPageUrl; //页面跳转url

    public HomeTabUpdateEvent() {

    }

    /**
     * A null object leaves every field as it was. Absent keys become 0 through optInt and an empty
     * string through optString, so JSON without "tabVersion" turns the default version of 1 into
     * 0.
     */
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            setTabVersion(jsonObject.optInt("tabVersion"));
            setTabTitle(jsonObject.optString("title"));
            setTabImgSelData(jsonObject.optString("iconSelected"));
            setTabImgUnSelData(jsonObject.optString("iconUnselected"));
            setTabPageUrl(jsonObject.optString("pageUrl"));
        }
    }

    public int getTabVersion() {
        return tabVersion;
    }

    public void setTabVersion(int tabVersion) {
        this.tabVersion = tabVersion;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public String getTabImgSelData() {
        return tabImgSelData;
    }

    public void setTabImgSelData(String tabImgSelData) {
        this.tabImgSelData = tabImgSelData;
    }

    public String getTabImgUnSelData() {
        return tabImgUnSelData;
    }

    public void setTabImgUnSelData(String tabImgUnSelData) {
        this.tabImgUnSelData = tabImgUnSelData;
    }

    public String getTabPageUrl() {
        return tabPageUrl;
    }

    public void setTabPageUrl(String tabPageUrl) {
        this.tabPageUrl = tabPageUrl;
    }
}

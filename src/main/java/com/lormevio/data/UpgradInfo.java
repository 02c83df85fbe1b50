/*
 * Gathers values from three separate JSON replies into one Serializable object. fromJson fills the
 * upgrade fields, fromConfigJson fills the entry, banner, message and chat settings, and
 * fromAdvertisingJson fills the advertising settings. Each reader sets only its own group and does
 * nothing when given null. Calling them in any order on one instance therefore builds up the
 * combined state without clearing values set earlier. Everything else is getters and setters over
 * those fields.
 */
package com.lormevio.data;

import java.io.Serializable;

import org.json.JSONObject;

public class UpgradInfo implements Serializable {
    private String mContent;
    private String mAppVersion;
    /**
     * Set from the "type" key; it is 0 when the key is missing or not numeric.
     */
    private int mType;
    private String mUpgradeUrl;

    private int mEntryVersion;
    private int mMsgControl;
    private String mEntryList;
    /**
     * mChatUrl is public and has a setter but no getter, so code reads the field directly;
     * toString leaves it out.
     */
    public String mChatUrl;

    private int mBannerVersion;
    private String mBannerList;

    private int mAdvertisingVersion;
    private int mAdvertisingDisplay;
    private String mAdvertisingList;

    /**
     * A null argument leaves every field as it was; otherwise a missing key gives "" for a string
     * and 0 for an int, because the opt getters return defaults instead of throwing.
     */
    public void fromJson(JSONObject json) {
        if (json != null) {
            setmAppVersion(json.optString("appversion"));
            setmContent(json.optString("content"));
            setmType(json.optInt("type"));
            setmUpgradeUrl(json.optString("url"));
        }
    }

    /**
     * Key names must match the reply exactly, including "quickverson" as spelled here; a mismatch
     * silently gives 0 instead of an error. The entry and banner lists are kept as the string
     * optString returns, so a nested array or object arrives as its JSON text and is not parsed
     * here.
     */
    public void fromConfigJson(JSONObject json) {
        if (json != null) {
            this.setmEntryVersion(json.optInt("quickverson"));
            this.setmMsgControl(json.optInt("msgcontrol"));
            this.setmEntryList(json.optString("quickentry"));
            this.setmBannerVersion(json.optInt("bannerversion"));
            this.setmBannerList(json.optString("banner"));
            this.setChatUrl(json.optString("websocket"));
        }
    }

    /**
     * Reads activityVersion, displayType and activityImg; a non-numeric value for either int key
     * becomes 0, and activityImg is kept unparsed like the lists in fromConfigJson.
     */
    public void fromAdvertisingJson(JSONObject json) {
        if (json != null) {
            this.setmAdvertisingVersion(json.optInt("activityVersion"));
            this.setmAdvertisingDisplay(json.optInt("displayType"));
            this.setmAdvertisingList(json.optString("activityImg"));
        }
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmAppVersion() {
        return mAppVersion;
    }

    public void setmAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmUpgradeUrl() {
        return mUpgradeUrl;
    }

    public void setmUpgradeUrl(String mUpgradeUrl) {
        this.mUpgradeUrl = mUpgradeUrl;
    }

    public int getmEntryVersion() {
        return mEntryVersion;
    }

    public void setmEntryVersion(int mEntryVersion) {
        this.mEntryVersion = mEntryVersion;
    }

    public String getmEntryList() {
        return mEntryList;
    }

    public void setmEntryList(String mEntryList) {
        this.mEntryList = mEntryList;
    }

    public int getmBannerVersion() {
        return mBannerVersion;
    }

    public void setmBannerVersion(int mBannerVersion) {
        this.mBannerVersion = mBannerVersion;
    }

    public String getmBannerList() {
        return mBannerList;
    }

    public void setmBannerList(String mBannerList) {
        this.mBannerList = mBannerList;
    }

    public int getmAdvertisingVersion() {
        return mAdvertisingVersion;
    }

    public void setmAdvertisingVersion(int mAdvertisingVersion) {
        this.mAdvertisingVersion = mAdvertisingVersion;
    }

    public int getmAdvertisingDisplay() {
        return mAdvertisingDisplay;
    }

    public void setmAdvertisingDisplay(int mAdvertisingDisplay) {
        this.mAdvertisingDisplay = mAdvertisingDisplay;
    }

    public String getmAdvertisingList() {
        return mAdvertisingList;
    }

    public void setmAdvertisingList(String mAdvertisingList) {
        this.mAdvertisingList = mAdvertisingList;
    }

    public int getmMsgControl() {
        return mMsgControl;
    }

    public void setmMsgControl(int mMsgControl) {
        this.mMsgControl = mMsgControl;
    }

    public void setChatUrl(String url) {
        mChatUrl = url;
    }

    @Override
    public String toString() {
        // Prints every field except mChatUrl, with ints unquoted, strings quoted and null strings
        // shown as 'null'.
        return "UpgradInfo{" +
                "mContent='" + mContent + '\'' +
                ", mAppVersion='" + mAppVersion + '\'' +
                ", mType=" + mType +
                ", mUpgradeUrl='" + mUpgradeUrl + '\'' +
                ", mEntryVersion=" + mEntryVersion +
                ", mMsgControl=" + mMsgControl +
                ", mEntryList='" + mEntryList + '\'' +
                ", mBannerVersion=" + mBannerVersion +
                ", mBannerList='" + mBannerList + '\'' +
                ", mAdvertisingVersion=" + mAdvertisingVersion +
                ", mAdvertisingDisplay=" + mAdvertisingDisplay +
                ", mAdvertisingList='" + mAdvertisingList + '\'' +
                '}';
    }
}

/*
 * User summary of icon, cbalance, businessType and updateddays, all kept as strings. It is filled
 * by fromJson or by the setters, and it is Serializable.
 */
package com.lormevio.data;

import java.io.Serializable;

import org.json.JSONObject;

public class GjjUserData implements Serializable {

    private String icon;
    private String cbalance;
    private String businessType;
    private String updateddays;

    /**
     * A null argument returns without touching any field. optString turns each missing key into an
     * empty string, so a cbalance of 0 arrives as "0" and an absent one as "".
     */
    public void fromJson(JSONObject json) {
        if (json == null)
            return;

        this.setCbalance(json.optString("cbalance"));
        this.setIcon(json.optString("icon"));
        this.setBusinessType(json.optString("businessType"));
        this.setUpdateddays(json.optString("updateddays"));
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCbalance(String cbalance) {
        this.cbalance = cbalance;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setUpdateddays(String updateddays) {
        this.updateddays = updateddays;
    }

    public String getIcon() {
        return icon;
    }

    public String getCbalance() {
        return cbalance;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getUpdateddays() {
        return updateddays;
    }
}

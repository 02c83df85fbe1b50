/*
 * Carries one account's summary values as strings. They are filled either through the setters or
 * in one step by fromJson from an org.json object, and the class is Serializable, so it can be
 * written with Java serialization.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;

import org.json.JSONObject;

@JsonObject
public class GjjAccountData implements Serializable {
    private String crealname;
    private String cstate;
    private String cbalance;
    private String cpay;
    private String caccount;

    /**
     * A null argument returns early and leaves every field as it was. optString turns a missing
     * key into an empty string rather than null, so a numeric cbalance such as 12.5 arrives as
     * "12.5" and an absent one as "".
     */
    public void fromJson(JSONObject json) {
        if (json == null)
            return;

        this.setCaccount(json.optString("caccount"));
        this.setCbalance(json.optString("cbalance"));
        this.setCpay(json.optString("cpay"));
        this.setCrealname(json.optString("crealname"));
        this.setCstate(json.optString("cstate"));
    }

    public void setCrealname(String crealname) {
        this.crealname = crealname;
    }

    public void setCstate(String cstate) {
        this.cstate = cstate;
    }

    public void setCbalance(String cbalance) {
        this.cbalance = cbalance;
    }

    public void setCpay(String cpay) {
        this.cpay = cpay;
    }

    public void setCaccount(String caccount) {
        this.caccount = caccount;
    }

    public String getCrealname() {
        return crealname;
    }

    public String getCstate() {
        return cstate;
    }

    public String getCbalance() {
        return cbalance;
    }

    public String getCpay() {
        return cpay;
    }

    public String getCaccount() {
        return caccount;
    }

    /**
     * Fields print inside quotes, so a null value shows as 'null' and an empty one as ''.
     */
    @Override
    public String toString() {
        return "GjjAccountData{" +
                "crealname='" + crealname + '\'' +
                ", cstate='" + cstate + '\'' +
                ", cbalance='" + cbalance + '\'' +
                ", cpay='" + cpay + '\'' +
                ", caccount='" + caccount + '\'' +
                '}';
    }
}

/*
 * User profile with mobile number, real name, icon and nickname, which fromJson fills from
 * upper-case JSON keys.
 */
package com.lormevio.data;

import org.json.JSONObject;

public class GjjUserInfo {

    private String CMOBILENO;
    private String CREALNAME;
    private String CICON;

    public void fromJson(JSONObject json) {
        // A null argument skips all four setters and leaves the earlier values in place.
        if (json != null) {
            this.setCICON(json.optString("CICON"));
            this.setCMOBILENO(json.optString("CMOBILENO"));
            this.setCREALNAME(json.optString("CREALNAME"));
            // The nickname comes from key UGCCNICKID rather than a key matching the field name,
            // and a missing key leaves it empty, not null.
            this.setUserNickName(json.optString("UGCCNICKID"));
        }
    }

    public String getUserNickName() {
        return mUserNickName;
    }

    public void setUserNickName(String mUserNickName) {
        this.mUserNickName = mUserNickName;
    }

    private String mUserNickName;

    public void setCMOBILENO(String CMOBILENO) {
        this.CMOBILENO = CMOBILENO;
    }

    public void setCREALNAME(String CREALNAME) {
        this.CREALNAME = CREALNAME;
    }

    public void setCICON(String CICON) {
        this.CICON = CICON;
    }

    public String getCMOBILENO() {
        return CMOBILENO;
    }

    public String getCREALNAME() {
        return CREALNAME;
    }

    public String getCICON() {
        return CICON;
    }
}

/*
 * Holds a summary row of one payment record. A single fromJson call fills all six fields from a
 * JSON object. The rest is plain getters and setters and a toString.
 */
package com.lormevio.data;

import org.json.JSONObject;

public class PaymentRecordData {
    private String RECORDID;

    private String AMOUNT;

    private String ADDDATE;

    private String CURRENTSTATUSNAME;

    private int ISPAYSI;

    private int ISPAYAF;

    /**
     * Uses optString and optInt, so a missing key gives "" for the text fields and 0 for the two
     * int flags, and a numeric string such as "1" is read as 1; a null json throws
     * NullPointerException on the first call.
     */
    public void fromJson(JSONObject json) {
        setRECORDID(json.optString("RECORDID"));
        setAMOUNT(json.optString("AMOUNT"));
        setADDDATE(json.optString("ADDDATE"));
        setCURRENTSTATUSNAME(json.optString("CURRENTSTATUSNAME"));
        setISPAYSI(json.optInt("ISPAYSI"));
        setISPAYAF(json.optInt("ISPAYAF"));
    }


    public String getRECORDID() {
        return RECORDID;
    }

    public void setRECORDID(String RECORDID) {
        this.RECORDID = RECORDID;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(String AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public String getADDDATE() {
        return ADDDATE;
    }

    public void setADDDATE(String ADDDATE) {
        this.ADDDATE = ADDDATE;
    }

    public String getCURRENTSTATUSNAME() {
        return CURRENTSTATUSNAME;
    }

    public void setCURRENTSTATUSNAME(String CURRENTSTATUSNAME) {
        this.CURRENTSTATUSNAME = CURRENTSTATUSNAME;
    }

    public int getISPAYSI() {
        return ISPAYSI;
    }

    public void setISPAYSI(int ISPAYSI) {
        this.ISPAYSI = ISPAYSI;
    }

    public int getISPAYAF() {
        return ISPAYAF;
    }

    public void setISPAYAF(int ISPAYAF) {
        this.ISPAYAF = ISPAYAF;
    }

    @Override
    public String toString() {
        // The two int flags print without quotes, as in ISPAYSI=1, while the text fields are
        // quoted.
        return "PaymentRecordData{" +
                "RECORDID='" + RECORDID + '\'' +
                ", AMOUNT='" + AMOUNT + '\'' +
                ", ADDDATE='" + ADDDATE + '\'' +
                ", CURRENTSTATUSNAME='" + CURRENTSTATUSNAME + '\'' +
                ", ISPAYSI=" + ISPAYSI +
                ", ISPAYAF=" + ISPAYAF +
                '}';
    }
}

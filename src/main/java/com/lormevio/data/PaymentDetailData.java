/*
 * Holds one payment record's full detail as twenty-two text fields, each with a getter and a
 * setter, plus a toString that prints them all. Nothing in the class parses input or checks
 * values. Whatever the caller sets, including null, is stored and returned unchanged, so amounts,
 * flags, month counts and the pay page address all stay strings. Unlike PaymentRecordData, it has
 * no fromJson method, so the caller must fill it field by field through the setters.
 */
package com.lormevio.data;

public class PaymentDetailData {
    /**
     * Every field starts as null and stays null until its setter runs, so a getter called before
     * that returns null, not an empty string.
     */
    private String RECORDID;

    private String DOCNO;

    private String PERSONALNAME;

    private String PERSONALIDCARDNO;

    private String PERSONALMOBILE;

    private String PERSONALCOMPANY;

    private String REGRESIDENCECITYNAME;

    private String REGRESIDENCEPROPERTY;

    private String TOCITYNAME;

    /**
     * ISPAYSI is text here, while PaymentRecordData reads a field of the same name as an int, so
     * comparing the two needs a conversion, for example "1" here against 1 there.
     */
    private String ISPAYSI;

    private String SIBASENUMBER;

    /**
     * SISTARTMONTY and SIEXCUTEMONTHS are kept as strings with no format check, so any month
     * arithmetic must parse them first; the AF start and month fields below work the same way.
     */
    private String SISTARTMONTY;

    private String SIEXCUTEMONTHS;

    private String ISPAYAF;

    private String AFBASENUMBER;

    private String AFSTARTMONTY;

    private String AFEXCUTEMONTHS;

    /**
     * AMOUNT and FEE are separate text values; the class does not add them or check that either is
     * numeric, so a value such as "12.50" must be parsed by whoever reads it.
     */
    private String AMOUNT;

    private String FEE;

    private String CURRENTSTATUSNAME;

    private String NOTIFY;

    /**
     * PAYPAGEURL is stored exactly as given, with no check that it is a well-formed address.
     */
    private String PAYPAGEURL;

    public String getRECORDID() {
        return RECORDID;
    }

    public void setRECORDID(String RECORDID) {
        this.RECORDID = RECORDID;
    }

    public String getDOCNO() {
        return DOCNO;
    }

    public void setDOCNO(String DOCNO) {
        this.DOCNO = DOCNO;
    }

    public String getPERSONALNAME() {
        return PERSONALNAME;
    }

    public void setPERSONALNAME(String PERSONALNAME) {
        this.PERSONALNAME = PERSONALNAME;
    }

    public String getPERSONALIDCARDNO() {
        return PERSONALIDCARDNO;
    }

    public void setPERSONALIDCARDNO(String PERSONALIDCARDNO) {
        this.PERSONALIDCARDNO = PERSONALIDCARDNO;
    }

    public String getPERSONALMOBILE() {
        return PERSONALMOBILE;
    }

    public void setPERSONALMOBILE(String PERSONALMOBILE) {
        this.PERSONALMOBILE = PERSONALMOBILE;
    }

    public String getPERSONALCOMPANY() {
        return PERSONALCOMPANY;
    }

    public void setPERSONALCOMPANY(String PERSONALCOMPANY) {
        this.PERSONALCOMPANY = PERSONALCOMPANY;
    }

    public String getREGRESIDENCECITYNAME() {
        return REGRESIDENCECITYNAME;
    }

    public void setREGRESIDENCECITYNAME(String REGRESIDENCECITYNAME) {
        this.REGRESIDENCECITYNAME = REGRESIDENCECITYNAME;
    }

    public String getREGRESIDENCEPROPERTY() {
        return REGRESIDENCEPROPERTY;
    }

    public void setREGRESIDENCEPROPERTY(String REGRESIDENCEPROPERTY) {
        this.REGRESIDENCEPROPERTY = REGRESIDENCEPROPERTY;
    }

    public String getTOCITYNAME() {
        return TOCITYNAME;
    }

    public void setTOCITYNAME(String TOCITYNAME) {
        this.TOCITYNAME = TOCITYNAME;
    }

    public String getISPAYSI() {
        return ISPAYSI;
    }

    /**
     * Setters store the argument directly with no trimming or validation, so an empty string and
     * null are kept as two different states.
     */
    public void setISPAYSI(String ISPAYSI) {
        this.ISPAYSI = ISPAYSI;
    }

    public String getSIBASENUMBER() {
        return SIBASENUMBER;
    }

    public void setSIBASENUMBER(String SIBASENUMBER) {
        this.SIBASENUMBER = SIBASENUMBER;
    }

    public String getSISTARTMONTY() {
        return SISTARTMONTY;
    }

    public void setSISTARTMONTY(String SISTARTMONTY) {
        this.SISTARTMONTY = SISTARTMONTY;
    }

    public String getSIEXCUTEMONTHS() {
        return SIEXCUTEMONTHS;
    }

    public void setSIEXCUTEMONTHS(String SIEXCUTEMONTHS) {
        this.SIEXCUTEMONTHS = SIEXCUTEMONTHS;
    }

    public String getISPAYAF() {
        return ISPAYAF;
    }

    public void setISPAYAF(String ISPAYAF) {
        this.ISPAYAF = ISPAYAF;
    }

    public String getAFBASENUMBER() {
        return AFBASENUMBER;
    }

    public void setAFBASENUMBER(String AFBASENUMBER) {
        this.AFBASENUMBER = AFBASENUMBER;
    }

    public String getAFSTARTMONTY() {
        return AFSTARTMONTY;
    }

    public void setAFSTARTMONTY(String AFSTARTMONTY) {
        this.AFSTARTMONTY = AFSTARTMONTY;
    }

    public String getAFEXCUTEMONTHS() {
        return AFEXCUTEMONTHS;
    }

    public void setAFEXCUTEMONTHS(String AFEXCUTEMONTHS) {
        this.AFEXCUTEMONTHS = AFEXCUTEMONTHS;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(String AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public String getFEE() {
        return FEE;
    }

    public void setFEE(String FEE) {
        this.FEE = FEE;
    }

    public String getCURRENTSTATUSNAME() {
        return CURRENTSTATUSNAME;
    }

    public void setCURRENTSTATUSNAME(String CURRENTSTATUSNAME) {
        this.CURRENTSTATUSNAME = CURRENTSTATUSNAME;
    }

    public String getNOTIFY() {
        return NOTIFY;
    }

    public void setNOTIFY(String NOTIFY) {
        this.NOTIFY = NOTIFY;
    }

    public String getPAYPAGEURL() {
        return PAYPAGEURL;
    }

    public void setPAYPAGEURL(String PAYPAGEURL) {
        this.PAYPAGEURL = PAYPAGEURL;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation in field order and wraps each value in single
        // quotes; a null field prints as the word null, so an unset RECORDID shows as
        // RECORDID='null'. The output includes the personal name, ID card number and mobile
        // exactly as stored.
        return "PaymentDetailData{" +
                "RECORDID='" + RECORDID + '\'' +
                ", DOCNO='" + DOCNO + '\'' +
                ", PERSONALNAME='" + PERSONALNAME + '\'' +
                ", PERSONALIDCARDNO='" + PERSONALIDCARDNO + '\'' +
                ", PERSONALMOBILE='" + PERSONALMOBILE + '\'' +
                ", PERSONALCOMPANY='" + PERSONALCOMPANY + '\'' +
                ", REGRESIDENCECITYNAME='" + REGRESIDENCECITYNAME + '\'' +
                ", REGRESIDENCEPROPERTY='" + REGRESIDENCEPROPERTY + '\'' +
                ", TOCITYNAME='" + TOCITYNAME + '\'' +
                ", ISPAYSI='" + ISPAYSI + '\'' +
                ", SIBASENUMBER='" + SIBASENUMBER + '\'' +
                ", SISTARTMONTY='" + SISTARTMONTY + '\'' +
                ", SIEXCUTEMONTHS='" + SIEXCUTEMONTHS + '\'' +
                ", ISPAYAF='" + ISPAYAF + '\'' +
                ", AFBASENUMBER='" + AFBASENUMBER + '\'' +
                ", AFSTARTMONTY='" + AFSTARTMONTY + '\'' +
                ", AFEXCUTEMONTHS='" + AFEXCUTEMONTHS + '\'' +
                ", AMOUNT='" + AMOUNT + '\'' +
                ", FEE='" + FEE + '\'' +
                ", CURRENTSTATUSNAME='" + CURRENTSTATUSNAME + '\'' +
                ", NOTIFY='" + NOTIFY + '\'' +
                ", PAYPAGEURL='" + PAYPAGEURL + '\'' +
                '}';
    }
}

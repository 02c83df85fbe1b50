/*
 * Holds one credit report as Gson parsed it: identity and header fields, two groups of five
 * account counts (credit cards, then loans), seven record or query counts, and twelve lists of
 * detail lines. The fields are private with getters only, so Gson fills them directly and nothing
 * in the class changes them afterwards.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

/**
 * 一份征信报告的概要与各类明细, 由应答顶层的 "report" 数组经 Gson 解析。
 * 计数都以文字给出; type0..type11 为各类明细的文字行。
 */
@JsonObject
public class CreditInquiryReportData {
    /**
     * Every field is text as received, counts included. A caller that compares or adds counts must
     * parse them itself and cope with null, which Gson leaves for any key the response omits.
     */
    private String loginName; // 登录名
    private String reportNo; // 报告编号
    private String reportDate; // 报告时间
    private String defaultNum; // 违约记录条数
    private String realName; // 姓名
    private String maritalStatus; // 婚姻状况
    private String idCard; // 证件号码
    private String creditCcNo; // 信用卡账户数
    private String creditCuNo; // 信用卡未销户账户数
    private String creditCgNo; // 信用卡担保账户数
    private String creditCoNo; // 信用卡逾期账户数
    private String creditSoNo; // 信用卡 90 天以上逾期账户数
    private String loanCcNo; // 贷款账户数
    private String loanCuNo; // 贷款未结清账户数
    private String loanCgNo; // 贷款担保账户数
    private String loanCoNo; // 贷款逾期账户数
    private String loanSoNo; // 贷款 90 天以上逾期账户数
    /**
     * These five record counts line up in order with the detail lists type7 to type11; for
     * example, itaNo goes with type7, the tax arrears lines.
     */
    private String itaNo; // 欠税记录数
    private String icjNo; // 民事判决记录数
    private String iceNo; // 强制执行记录数
    private String iapNo; // 行政处罚记录数
    private String iotNo; // 电信欠费记录数
    /**
     * imiNo and ipiNo go with the query detail lists type3 and type4 respectively.
     */
    private String imiNo; // 机构查询次数
    private String ipiNo; // 个人查询次数
    /**
     * Each detail list keeps its lines in response order. An absent key leaves the list null
     * rather than empty, so check before iterating.
     */
    private List<String> type0; // 发生过逾期的贷记卡账户明细
    private List<String> type1; // 从未逾期和透支未超过60天的准贷记卡账户明细
    private List<String> type2; // 透支超过60天的准贷记卡账户明细
    private List<String> type3; // 机构查询明细
    private List<String> type4; // 个人查询明细
    private List<String> type5; // 发生过逾期的贷款账户明细
    private List<String> type6; // 未逾期的贷款账户明细
    private List<String> type7; // 欠税记录
    private List<String> type8; // 民事判决记录
    private List<String> type9; // 强制执行记录
    private List<String> type10; // 行政处罚记录
    private List<String> type11; // 电信欠费记录

    public String getLoginName() {
        return loginName;
    }

    public String getReportNo() {
        return reportNo;
    }

    public String getReportDate() {
        return reportDate;
    }

    public String getDefaultNum() {
        return defaultNum;
    }

    public String getRealName() {
        return realName;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getCreditCcNo() {
        return creditCcNo;
    }

    public String getCreditCuNo() {
        return creditCuNo;
    }

    public String getCreditCgNo() {
        return creditCgNo;
    }

    public String getCreditCoNo() {
        return creditCoNo;
    }

    public String getCreditSoNo() {
        return creditSoNo;
    }

    public String getLoanCcNo() {
        return loanCcNo;
    }

    public String getLoanCuNo() {
        return loanCuNo;
    }

    public String getLoanCgNo() {
        return loanCgNo;
    }

    public String getLoanCoNo() {
        return loanCoNo;
    }

    public String getLoanSoNo() {
        return loanSoNo;
    }

    public String getItaNo() {
        return itaNo;
    }

    public String getIcjNo() {
        return icjNo;
    }

    public String getIceNo() {
        return iceNo;
    }

    public String getIapNo() {
        return iapNo;
    }

    public String getIotNo() {
        return iotNo;
    }

    public String getImiNo() {
        return imiNo;
    }

    public String getIpiNo() {
        return ipiNo;
    }

    /**
     * The list getters return the stored list itself, so a caller that changes it changes this
     * report's data too.
     */
    public List<String> getType0() {
        return type0;
    }

    public List<String> getType1() {
        return type1;
    }

    public List<String> getType2() {
        return type2;
    }

    public List<String> getType3() {
        return type3;
    }

    public List<String> getType4() {
        return type4;
    }

    public List<String> getType5() {
        return type5;
    }

    public List<String> getType6() {
        return type6;
    }

    public List<String> getType7() {
        return type7;
    }

    public List<String> getType8() {
        return type8;
    }

    public List<String> getType9() {
        return type9;
    }

    public List<String> getType10() {
        return type10;
    }

    public List<String> getType11() {
        return type11;
    }
}

/*
 * Carries the result of the first payment step into the second. Gson fills the availability flags,
 * base ranges and start months from the response, and then the user's own entries are attached
 * with setUserInfo. The response fields have getters only, so they are read-only after parsing,
 * while userInfo and its fields can be changed. The outer class and both nested types implement
 * Serializable, so the object can be put into an Intent as one graph.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 代缴第一步查到的缴费基本信息 (results), 由 Gson 解析; 再附上用户填写的资料 userInfo,
 * 经 Intent 交给第二步。isAFAvailable / isSIAvailable 为 1 表示可代缴公积金 / 社保,
 * 其下为缴存基数范围 (元) 与可选的起缴月份。
 */
@JsonObject
public class PaymentBasicInfoData implements Serializable {
    /**
     * Availability is an int flag rather than a boolean, and only 1 means available, so a missing
     * key leaves 0, which is not 1.
     */
    private int isAFAvailable;
    /**
     * Minimum and maximum contribution base in yuan; if the keys are missing, both stay at 0.0.
     */
    private double afMinNumber;
    private double afMaxNumber;
    /**
     * Start months are kept as the strings the response gives; Gson leaves the field null when the
     * key is absent.
     */
    private List<String> afAllowStartMonth;
    private int isSIAvailable;
    private double siMinNumber;
    private double siMaxNumber;
    private List<String> siAllowStartMonth;
    /**
     * Null after parsing unless the response has a userInfo key; the first step attaches its
     * entries with setUserInfo.
     */
    private PaymentUserInfo userInfo;

    public int getIsAFAvailable() {
        return isAFAvailable;
    }

    public double getAfMinNumber() {
        return afMinNumber;
    }

    public double getAfMaxNumber() {
        return afMaxNumber;
    }

    public List<String> getAfAllowStartMonth() {
        return afAllowStartMonth;
    }

    public int getIsSIAvailable() {
        return isSIAvailable;
    }

    public double getSiMinNumber() {
        return siMinNumber;
    }

    public double getSiMaxNumber() {
        return siMaxNumber;
    }

    public List<String> getSiAllowStartMonth() {
        return siAllowStartMonth;
    }

    public PaymentUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(PaymentUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 用户在第一步填写的资料, 以及按缴纳城市查到的公积金、社保服务期限
     */
    public static class PaymentUserInfo implements Serializable {
        private String paymentCityId;
        private String paymentCityName;
        private String userName;
        private String userIdCard;
        private String userPhone;
        private String userCompanyName;
        private String userCensusArea;   // 户籍所在地 id
        private String userCensusName;   // 户籍所在地名称
        private String userCensusType;   // 户籍属性
        /**
         * The two lists use the same item type, one for housing fund periods and one for social
         * insurance periods; each item pairs a month count with its fee.
         */
        private List<PaymentPeriodItem> paymentPeriodList;    // 公积金服务期限
        private List<PaymentPeriodItem> ssPaymentPeriodList;  // 社保服务期限

        public String getPaymentCityId() {
            return paymentCityId;
        }

        public void setPaymentCityId(String paymentCityId) {
            this.paymentCityId = paymentCityId;
        }

        public String getPaymentCityName() {
            return paymentCityName;
        }

        public void setPaymentCityName(String paymentCityName) {
            this.paymentCityName = paymentCityName;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserIdCard() {
            return userIdCard;
        }

        public void setUserIdCard(String userIdCard) {
            this.userIdCard = userIdCard;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getUserCompanyName() {
            return userCompanyName;
        }

        public void setUserCompanyName(String userCompanyName) {
            this.userCompanyName = userCompanyName;
        }

        public String getUserCensusArea() {
            return userCensusArea;
        }

        public void setUserCensusArea(String userCensusArea) {
            this.userCensusArea = userCensusArea;
        }

        public String getUserCensusName() {
            return userCensusName;
        }

        public void setUserCensusName(String userCensusName) {
            this.userCensusName = userCensusName;
        }

        public String getUserCensusType() {
            return userCensusType;
        }

        public void setUserCensusType(String userCensusType) {
            this.userCensusType = userCensusType;
        }

        public List<PaymentPeriodItem> getPaymentPeriodList() {
            return paymentPeriodList;
        }

        public void setPaymentPeriodList(List<PaymentPeriodItem> paymentPeriodList) {
            this.paymentPeriodList = paymentPeriodList;
        }

        public List<PaymentPeriodItem> getSsPaymentPeriodList() {
            return ssPaymentPeriodList;
        }

        public void setSsPaymentPeriodList(List<PaymentPeriodItem> ssPaymentPeriodList) {
            this.ssPaymentPeriodList = ssPaymentPeriodList;
        }

        /**
         * 一个服务期限 (afList[] / siList[]), 由 Gson 解析: 月数与服务费 (元)
         */
        @JsonObject
        public static class PaymentPeriodItem implements Serializable {
            /**
             * The duration is an int count of months, while the fee stays a string, so the fee is
             * kept exactly as the response spelled it, with no rounding.
             */
            private int duration;
            private String serviceFee;

            public int getDuration() {
                return duration;
            }

            public String getServiceFee() {
                return serviceFee;
            }
        }
    }
}

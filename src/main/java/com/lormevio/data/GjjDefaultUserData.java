/*
 * Mirrors the home-page balance response: a list of bound accounts, each with its own list of
 * per-kind balances. Gson fills the fields, and the outer list and each account's balList are
 * returned as stored. UserBalanceEntity has no setters, so its values change only by parsing
 * again.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

/**
 * 首页余额区的数据, 即首页接口的 results: {"accountList":[...]}, 由 Gson 解析并原样缓存在本地。
 */
@JsonObject
public class GjjDefaultUserData {

    /**
     * Left null when the response has no accountList key, so callers must handle null as well as
     * an empty list.
     */
    private List<AccountInfoEntity> accountList;

    public List<AccountInfoEntity> getAccountList() {
        return accountList;
    }

    /**
     * 一个已绑定的账户。businessType 为业务类型 (0 公积金, 1 社保);
     * type 为余额类型 (0 公积金, 1 养老, 2 医疗, 3 失业, 4 生育, 5 工伤), -1 表示没有账户。
     * balList 为该账户下各类余额, 首页按它拆成多页。
     */
    @JsonObject
    public static class AccountInfoEntity {
        private String caccount;
        private String crealName;
        private String caddressCode;
        private String caddressName;
        private String updatedate;
        /**
         * The primitive int fields (updateddays, businessType, type) read as 0 when their key is
         * missing, and 0 is also a real code for businessType and type.
         */
        private int updateddays;
        private int businessType;
        private int type;
        /**
         * A single balance kept as text, separate from the per-kind balances in balList; nothing
         * here converts it to a number.
         */
        private String cbalance;
        /**
         * Null when the key is absent.
         */
        private List<UserBalanceEntity> balList;

        public String getCaccount() {
            return caccount;
        }

        public void setCaccount(String caccount) {
            this.caccount = caccount;
        }

        public String getCrealName() {
            return crealName;
        }

        public void setCrealName(String crealName) {
            this.crealName = crealName;
        }

        public String getCaddressCode() {
            return caddressCode;
        }

        public void setCaddressCode(String caddressCode) {
            this.caddressCode = caddressCode;
        }

        public String getCaddressName() {
            return caddressName;
        }

        public void setCaddressName(String caddressName) {
            this.caddressName = caddressName;
        }

        public String getUpdatedate() {
            return updatedate;
        }

        public void setUpdatedate(String updatedate) {
            this.updatedate = updatedate;
        }

        /**
         * 距上次查询的天数
         */
        public int getUpdateddays() {
            return updateddays;
        }

        public void setUpdateddays(int updateddays) {
            this.updateddays = updateddays;
        }

        public int getBusinessType() {
            return businessType;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCbalance() {
            return cbalance;
        }

        public void setCbalance(String cbalance) {
            this.cbalance = cbalance;
        }

        public List<UserBalanceEntity> getBalList() {
            return balList;
        }
    }

    /**
     * 账户下的一类余额
     */
    @JsonObject
    public static class UserBalanceEntity {
        private int type;
        /**
         * Balance amount as text, like the account-level cbalance; neither type nor cbalance has a
         * setter.
         */
        private String cbalance;

        public int getType() {
            return type;
        }

        public String getCbalance() {
            return cbalance;
        }
    }
}

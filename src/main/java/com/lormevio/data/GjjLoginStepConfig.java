/*
 * Carries one extra login step. Gson fills results from the whole response text, the object
 * travels through an Intent as Serializable, and the receiving screen reads the title, address
 * code, business type and input fields. lparam is the only value set after parsing.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 添加账户时服务端要求的下一步登录 (应答 code 为 -4), 由 Gson 从应答原文解析,
 * 经 Intent 交给 AddAccountStepActivity。results 中 viewConfig 为这一步的输入项。
 */
@JsonObject
public class GjjLoginStepConfig implements Serializable {

    private ResultsEntity results;

    public ResultsEntity getResults() {
        return results;
    }

    @JsonObject
    public static class ResultsEntity implements Serializable {
        private String title;
        private String addressCode;
        private int businessType;
        private String lparam;
        /**
         * Reuses the input-field type of GjjLoginConfig, so a step's inputs have the same shape as
         * those of the regular login configuration.
         */
        private List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> viewConfig;

        public String getTitle() {
            return title;
        }

        public String getAddressCode() {
            return addressCode;
        }

        public int getBusinessType() {
            return businessType;
        }

        /**
         * 登录方式, 服务端不回传, 由发起登录的界面补上
         */
        public String getLparam() {
            return lparam;
        }

        public void setLparam(String lparam) {
            this.lparam = lparam;
        }

        public List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> getViewConfig() {
            return viewConfig;
        }
    }
}

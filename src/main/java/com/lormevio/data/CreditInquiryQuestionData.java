/*
 * Read-only holder for one verification question and its choices. Gson sets the private fields
 * directly, and because there are no setters, parsing is the only way values get in.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

/**
 * 征信登录验证的一道问题, 由应答顶层的 "question" 数组经 Gson 解析:
 * {"questionNo":..., "questionName":..., "options":[{"num":..., "value":...}]}。
 */
@JsonObject
public class CreditInquiryQuestionData {
    private String questionNo;
    private String questionName;
    /**
     * Stays null when the response omits "options"; Gson writes these private fields without
     * needing setters.
     */
    private List<CreditInquiryQuestionItem> options;

    public String getQuestionNo() {
        return questionNo;
    }

    public String getQuestionName() {
        return questionName;
    }

    public List<CreditInquiryQuestionItem> getOptions() {
        return options;
    }

    /**
     * 一个选项: num 为提交时的选项编号, value 为显示文字
     */
    @JsonObject
    public static class CreditInquiryQuestionItem {
        private String num;
        private String value;

        public String getNum() {
            return num;
        }

        public String getValue() {
            return value;
        }
    }
}

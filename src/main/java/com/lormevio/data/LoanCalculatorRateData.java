/*
 * Rate data model with two rate strings, lessfive and morefive, plus a list of dated rate items.
 * Each LoanCalculatorRateItem implements IListPickerItem, so the items can be passed wherever that
 * interface is taken, and each gives its date as item content.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;
import com.lormevio.ui.ListPicker.IListPickerItem;

import java.io.Serializable;
import java.util.List;

@JsonObject
public class LoanCalculatorRateData {

    /**
     * Kept as strings, so callers parse them, and nothing here catches an empty or non-numeric
     * value.
     */
    private String lessfive;
    private String morefive;
    /**
     * Null until set, and the items keep the order they were given in.
     */
    private List<LoanCalculatorRateItem> businessloan;

    public String getLessfive() {
        return lessfive;
    }

    public void setLessfive(String lessfive) {
        this.lessfive = lessfive;
    }

    public String getMorefive() {
        return morefive;
    }

    public void setMorefive(String morefive) {
        this.morefive = morefive;
    }

    public List<LoanCalculatorRateItem> getBusinessloan() {
        return businessloan;
    }

    public void setBusinessloan(List<LoanCalculatorRateItem> businessloan) {
        this.businessloan = businessloan;
    }

    @JsonObject
    public static class LoanCalculatorRateItem implements Serializable, IListPickerItem {

        private String rate;
        /**
         * Holds the text as received, with no date parsing in this class.
         */
        private String date;

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        @Override
        public String toString() {
            return "LoanCalculatorRateItem{" +
                    "rate='" + rate + '\'' +
                    ", date='" + date + '\'' +
                    '}';
        }

        /**
         * Returns the date rather than the rate, so a null date gives null content.
         */
        @Override
        public String getItemContent() {
            return getDate();
        }
    }

    @Override
    public String toString() {
        return "LoanCalculatorRateData{" +
                "lessfive='" + lessfive + '\'' +
                ", morefive='" + morefive + '\'' +
                ", businessloan=" + businessloan +
                '}';
    }
}

/*
 * Models the province-to-city tree for the payment service. Gson builds each province with its
 * list of cities. A picked city is given its province name by the interface and then travels as a
 * Serializable value, while the province wrapper is not Serializable.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 代缴服务支持的一个省份及其城市 (results[]), 由 Gson 解析。
 */
@JsonObject
public class PaymentCityData {
    private String provinceName;
    private List<PaymentCityItem> city;

    public String getProvinceName() {
        return provinceName;
    }

    public List<PaymentCityItem> getCity() {
        return city;
    }

    /**
     * 一个城市。provinceName 不在接口数据中, 选中时由界面补上, 以便显示"省+市"。
     * 选中的城市经 Intent 回传, 并以 JSON 存在本地。
     */
    @JsonObject
    public static class PaymentCityItem implements Serializable {
        private String cityId;
        private String cityName;
        /**
         * The response does not carry this field, so it gets a value only through setProvinceName.
         */
        private String provinceName;

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }
    }
}

package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

/**
 * 支持的城市的平铺列表 (results: {"list":[...]}), 由 Gson 解析, 用于判断定位到的城市是否支持。
 */
@JsonObject
public class SupportCityList {
    private List<SupportCity.ListEntity> list;

    public List<SupportCity.ListEntity> getList() {
        return list;
    }
}

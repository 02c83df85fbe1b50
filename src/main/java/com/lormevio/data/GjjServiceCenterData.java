package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

/**
 * "全部服务"中的一组入口 (results.entrys[]), 由 Gson 解析: 组标题 firsttitle 与入口列表 content。
 */
@JsonObject
public class GjjServiceCenterData {
    private String firsttitle;
    private List<GjjHomeEntryItemData> content;

    public String getFirsttitle() {
        return firsttitle;
    }

    public List<GjjHomeEntryItemData> getContent() {
        return content;
    }
}

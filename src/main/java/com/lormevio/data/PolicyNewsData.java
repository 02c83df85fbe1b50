/*
 * Read-only holder for one news or policy entry filled by Gson; the image and article fields are
 * relative paths, not full addresses.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 一条资讯或政策 (results.data[]), 由 Gson 解析。img、arcurl 为内容站上的相对路径。
 */
@JsonObject
public class PolicyNewsData {
    private String ntitle;
    private String ndate;
    private String img;
    private String arcurl;

    public String getNtitle() {
        return ntitle;
    }

    public String getNdate() {
        return ndate;
    }

    public String getImg() {
        return img;
    }

    public String getArcurl() {
        return arcurl;
    }
}

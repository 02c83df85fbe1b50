package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

/**
 * "我的回复"一页的应答 results: {"userHomeComments":[...], "page":{...}}, 由 Gson 解析。
 */
@JsonObject
public class ReplayPostListInfo {
    public List<ReplyPostInfo> userHomeComments;
    public RecordCount page;
}

package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.util.List;

/**
 * "我的帖子"一页的应答 results: {"articles":[...], "page":{...}}, 由 Gson 解析。
 */
@JsonObject
public class ForumMinePostListInfo {
    public List<ForumMinePostInfo> articles;
    public RecordCount page;
}

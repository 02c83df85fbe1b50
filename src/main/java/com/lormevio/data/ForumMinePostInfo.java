package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * "我的帖子"列表中的一个帖子, 来自 results.articles[], 由 Gson 解析。
 */
@JsonObject
public class ForumMinePostInfo {
    public String clientArticleId;              // 帖子 id, 打开详情用
    public String articleAuthorName;            // 作者昵称
    public String articleAuthorThumbnailURL20;  // 作者头像
    public String timeAgo;                      // 发帖时间的相对描述
    public String articleContent;               // 帖子内容
}

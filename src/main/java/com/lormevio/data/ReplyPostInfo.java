package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * "我的回复"列表中的一条: 我的最新评论与被评论的原文, 由 Gson 解析。
 * commentType 为 0 时原文是帖子, 为 1 时原文是 originAuthorName 的评论。
 */
@JsonObject
public class ReplyPostInfo {
    public String articleId;                 // 所属帖子 id, 打开详情用
    public ForumMinePostCommentedInfo.ArticleLatestCmt articleLatestCmt;
    public int commentType;
    public String originAuthorName;
    public String originContent;
}

package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 一条评论消息: 别人对我的帖子或评论所作的最新评论, 以及被评论的原文, 由 Gson 解析。
 * commentType 为 0 时原文是帖子, 为 1 时原文是 originAuthorName 的评论。
 */
@JsonObject
public class ForumMinePostCommentedInfo {
    public String articleId;                 // 所属帖子 id
    public ArticleLatestCmt articleLatestCmt;
    public int commentType;
    public String originAuthorName;
    public String originContent;

    /**
     * 最新的一条评论
     */
    @JsonObject
    public static class ArticleLatestCmt {
        public String commentAuthorName;
        public String commentAuthorThumbnailURL;
        public String timeAgo;
        public String commentContent;
    }
}

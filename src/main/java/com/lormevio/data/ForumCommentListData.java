/*
 * Describes one comment and, through the nested comment field, the comment it replies to. The
 * nested comment has the same shape and is built by Gson from the same fields.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 帖子详情中的一条评论, 来自 results.comments[], 由 Gson 解析。
 * comment 为这条评论所回复的评论, 直接评论楼主时为 null。
 */
@JsonObject
public class ForumCommentListData {
    private String commentId;
    private String commentAuthorName;
    private String commentAuthorAvatar;
    private String commentCreateTime;
    private String commentContent;
    /**
     * Recursive: the replied-to comment can itself carry a comment, so code that walks the chain
     * must stop at null.
     */
    private ForumCommentListData comment;

    public String getCommentId() {
        return commentId;
    }

    public String getCommentAuthorName() {
        return commentAuthorName;
    }

    public String getCommentAuthorAvatar() {
        return commentAuthorAvatar;
    }

    public String getCommentCreateTime() {
        return commentCreateTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public ForumCommentListData getComment() {
        return comment;
    }
}

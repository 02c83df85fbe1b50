/*
 * Read-only holder for a post body, filled by Gson and exposed through getters only.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 社区帖子详情的正文部分, 来自详情应答 results.article, 由 Gson 解析。
 * tags 为逗号分隔的标签。
 */
@JsonObject
public class ForumArticleData {
    private String authorName;
    private String authorAvatar;
    private String createTime;
    private String content;
    /**
     * One comma-separated string: "a,b" splits into two tags. It is null when the key is absent.
     */
    private String tags;

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getTags() {
        return tags;
    }
}

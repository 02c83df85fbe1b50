package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * 社区首页列表中的一个帖子, 来自 results.articles[], 由 Gson 解析 (也从本地缓存的同一 JSON 解析)。
 * tags 为逗号分隔的标签, stickFlag 为置顶标记。
 */
@JsonObject
public class ForumListData {
    private String articleId;
    private String content;
    private String tags;
    private String lastcmttime;
    private boolean stickFlag;

    public String getArticleId() {
        return articleId;
    }

    public String getContent() {
        return content;
    }

    public String getTags() {
        return tags;
    }

    public String getLastcmttime() {
        return lastcmttime;
    }

    public boolean isStickFlag() {
        return stickFlag;
    }
}

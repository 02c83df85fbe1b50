// Stand-in for the Meiqia customer-chat SDK (com.meiqia), which cannot be had: only what the app calls.
package com.meiqia.core.bean;

/**
 * 一条客服消息
 */
public class MQMessage {
    private long id;
    private long conversation_id;
    private String content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(long conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

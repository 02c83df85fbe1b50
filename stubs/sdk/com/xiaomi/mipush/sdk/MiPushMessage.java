// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which cannot be had: only what the app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * 小米推送的一条消息
 */
public class MiPushMessage implements Serializable {
    String content;
    String topic;
    String alias;

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", topic=" + topic + ", alias=" + alias + "}";
    }
}

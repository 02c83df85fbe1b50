// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

/**
 * 单条微博消息（老版本客户端）：只带一个网页卡片
 */
public class WeiboMessage {
    private static final String KEY_MEDIA = "weibo_message_media";

    public WebpageObject mediaObject;

    public void toBundle(Bundle bundle) {
        bundle.putSerializable(KEY_MEDIA, mediaObject);
    }

    public WeiboMessage toObject(Bundle bundle) {
        mediaObject = (WebpageObject) bundle.getSerializable(KEY_MEDIA);
        return this;
    }
}

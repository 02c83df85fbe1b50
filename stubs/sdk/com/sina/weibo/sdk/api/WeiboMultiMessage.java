// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

/**
 * 多内容微博消息：文字加图片
 */
public class WeiboMultiMessage {
    private static final String KEY_TEXT = "weibo_message_text";
    private static final String KEY_IMAGE = "weibo_message_image";

    public TextObject textObject;
    public ImageObject imageObject;

    public void toBundle(Bundle bundle) {
        bundle.putSerializable(KEY_TEXT, textObject);
        bundle.putSerializable(KEY_IMAGE, imageObject);
    }

    public WeiboMultiMessage toObject(Bundle bundle) {
        textObject = (TextObject) bundle.getSerializable(KEY_TEXT);
        imageObject = (ImageObject) bundle.getSerializable(KEY_IMAGE);
        return this;
    }
}

// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 微博分享的网页卡片
 */
public class WebpageObject implements Serializable {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        thumbData = ImageObject.toJpeg(bitmap);
    }
}

// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api;

import java.io.Serializable;

/**
 * 微博分享的文字部分
 */
public class TextObject implements Serializable {
    public String text;
}

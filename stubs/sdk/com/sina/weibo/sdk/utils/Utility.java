// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * 微博 SDK 工具
 */
public class Utility {
    /** 每个分享对象的唯一标识 */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

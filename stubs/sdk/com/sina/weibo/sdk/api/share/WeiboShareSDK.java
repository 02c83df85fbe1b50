// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

/**
 * 创建微博分享接口。本替身所在的设备上没有微博客户端，分享走网页，
 * 网页上的用户取消分享（未登录时也取消授权）。测试可用 getLastRequest() 读到交给分享接口的请求。
 */
public class WeiboShareSDK {
    static BaseRequest sLastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl();
    }

    /** 最近一次交给 sendRequest 的请求，没有时为 null */
    public static BaseRequest getLastRequest() {
        return sLastRequest;
    }
}

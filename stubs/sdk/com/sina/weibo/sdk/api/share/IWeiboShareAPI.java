// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * 微博分享接口，由 WeiboShareSDK.createWeiboAPI 创建
 */
public interface IWeiboShareAPI {
    boolean registerApp();

    /** 客户端支持的接口版本，未安装客户端时为 -1 */
    int getWeiboAppSupportAPI();

    boolean isWeiboAppInstalled();

    /** 唤起微博客户端分享 */
    boolean sendRequest(Activity activity, BaseRequest request);

    /** 没有客户端时经网页授权后分享 */
    boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener);

    /** 从 Intent 取出微博的回应交给 handler，Intent 里没有回应时返回 false */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}

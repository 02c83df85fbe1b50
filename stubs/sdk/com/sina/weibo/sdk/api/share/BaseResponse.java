// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api.share;

/**
 * 微博回给应用的结果，errCode 取 WBConstants.ErrorCode
 */
public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
}

// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api.share;

/**
 * 分享请求的结果
 */
public class SendMessageToWeiboResponse extends BaseResponse {
}

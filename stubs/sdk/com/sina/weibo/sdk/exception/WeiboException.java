// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.exception;

/**
 * 授权或分享出错
 */
public class WeiboException extends RuntimeException {
}

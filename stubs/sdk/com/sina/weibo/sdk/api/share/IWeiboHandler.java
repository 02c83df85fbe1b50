// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api.share;

/**
 * 接收微博回应的页面实现 Response
 */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}

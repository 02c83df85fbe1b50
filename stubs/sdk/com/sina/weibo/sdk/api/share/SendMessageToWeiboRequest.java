// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * 分享单条消息的请求
 */
public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        message.toBundle(bundle);
    }
}

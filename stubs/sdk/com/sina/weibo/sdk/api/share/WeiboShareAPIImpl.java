// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had: only what the app calls.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * 没有微博客户端时的分享接口：记下请求，像用户在网页上取消那样回应
 */
class WeiboShareAPIImpl implements IWeiboShareAPI {
    private static final String EXTRA_ERR_CODE = "weibo_resp_errcode";
    private static final String EXTRA_ERR_MSG = "weibo_resp_errmsg";

    @Override
    public boolean registerApp() {
        // 没有客户端可注册
        return false;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        return -1;
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return false;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        WeiboShareSDK.sLastRequest = request;
        // 唤不起客户端
        return false;
    }

    @Override
    public boolean sendRequest(final Activity activity, BaseRequest request, AuthInfo authInfo, final String token,
                               final WeiboAuthListener listener) {
        WeiboShareSDK.sLastRequest = request;
        final Intent response = new Intent();
        response.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_CANCEL);
        response.putExtra(EXTRA_ERR_MSG, "取消分享");
        // 网页关闭后结果才回到页面，所以放到主线程稍后回调
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    // 未登录：先弹授权页，用户关掉了
                    listener.onCancel();
                }
                // The response goes straight to the activity, and only when the activity
                // implements Response; in the real SDK the result comes back through the
                // activity's onNewIntent, where the app calls handleWeiboResponse itself.
                if (activity instanceof IWeiboHandler.Response) {
                    handleWeiboResponse(response, (IWeiboHandler.Response) activity);
                }
            }
        });
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (!intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        SendMessageToWeiboResponse resp = new SendMessageToWeiboResponse();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
        resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
        handler.onResponse(resp);
        return true;
    }
}

/*
 * An intermediate activity that Weibo sharing needs, because the SDK's sendRequest must be given
 * an Activity. On a first start it rebuilds the request from the bundle and class name written by
 * ShareHelper.shareToWeibo and sends it. It sends through the Weibo app when installed, otherwise
 * through web authorisation with a stored token. The Weibo response comes back through
 * onNewIntent, or through onCreate when the activity is recreated, and handleWeiboResponse passes
 * it to onResponse. onResponse turns it into an IShareCallback call and a toast, then finishes. A
 * second onResume with no response is reported as a cancel.
 */
package com.lormevio.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.lormevio.utils.Utility;
import com.gjj.xa.R;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博SDK在调用sendRequest()的时候需传入Activity对象
 * 以Activity形式启动sendRequest()
 */
public class WBShareBaseActivity extends Activity implements IWeiboHandler.Response {
        /**
         * These extra keys are written by ShareHelper.shareToWeibo and must match it.
         */
        public static final String PARAM_REQUEST = "PARAM_REQUEST";
        public static final String PARAM_REQUEST_CLASS = "PARAM_REQUEST_CLASS";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            //去掉标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_wxentry);
            // When recreated from saved state the request is not sent again; the intent is only
            // checked for a Weibo response.
            if (savedInstanceState != null) {
                IWeiboShareAPI weiboShareAPI = ShareHelper.getInstance().getWeiboShareAPI(this);
                weiboShareAPI.handleWeiboResponse(getIntent(), this);
            } else if (!handleIntent(getIntent())) {
                // An intent without a request bundle has nothing to send, so the activity closes
                // at once.
                finish();
            }
        }

        /**
         * The first onResume follows onCreate; any later one means the user came back from Weibo.
         */
        private boolean isFirstIn = true;
        @Override
        protected void onResume() {
            super.onResume();
            // Each return after the first is reported as a cancel, for example after saving a
            // draft. onResponse then finishes the activity.
            if (isFirstIn) {
                isFirstIn = false;
            } else {
                // 从微博返回（如保存草稿）时按取消处理
                BaseResponse br = new SendMessageToWeiboResponse();
                br.errCode = com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_CANCEL;
                br.errMsg = "保存草稿取消";
                onResponse(br);
            }
        }

        /**
         * 处理微博请求或者发送
         *
         * @param sourceIntent 微博请求或者发送的intent
         */
        private boolean handleIntent(Intent sourceIntent) {
            // Works on a copy of the incoming intent.
            Intent intent = new Intent(sourceIntent);
            Bundle req = intent.getBundleExtra(PARAM_REQUEST);
            if (req != null) {
                String cName = intent.getStringExtra(PARAM_REQUEST_CLASS);
                try {
                    // A null or unknown class name throws here, and the catch below closes the
                    // activity.
                    Class clasz = Class.forName(cName);
                    BaseRequest baseRequest;
                    // Only the multi-message and single-message request classes are rebuilt; any
                    // other class throws and ends in the catch.
                    if (clasz == SendMultiMessageToWeiboRequest.class) {
                        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                        // The message body and the request fields are both read from the same
                        // bundle, then the message is attached to the request.
                        weiboMessage.toObject(req);
                        request.fromBundle(req);
                        request.multiMessage = weiboMessage;
                        baseRequest = request;
                    } else if (clasz == SendMessageToWeiboRequest.class) {
                        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                        WeiboMessage weiboMessage = new WeiboMessage();
                        weiboMessage.toObject(req);
                        request.fromBundle(req);
                        request.message = weiboMessage;
                        baseRequest = request;
                    } else {
                        throw new RuntimeException("未知类型，请实现此处方法！");
                    }

                    //唤起客户端进行分享
                    sendRequest(baseRequest);
                } catch (Exception e) {
                    finish();
                }
                // Returns true whenever a request bundle was present, even if sending failed and
                // finish() was already called.
                return true;
            } else {
                return false;
            }
        }

        private void sendRequest(BaseRequest request) {
            IWeiboShareAPI weiboShareAPI = ShareHelper.getInstance().getWeiboShareAPI(this);
            // With the app installed the request goes to the client; otherwise the SDK's web path
            // needs an AuthInfo and the saved token.
            boolean isWeiboAppInstalled = weiboShareAPI.isWeiboAppInstalled();
            if (isWeiboAppInstalled) {
                weiboShareAPI.sendRequest(this, request);
            } else {
                final Context context = getApplicationContext();
                AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
                // The token is read from the SINA_WEIBO_ACCESS_TOKEN preference; onComplete stores
                // a new one under the same key for later shares.
                String token = Utility.getSpData(getApplicationContext(),"SINA_WEIBO_ACCESS_TOKEN");
                weiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
                    @Override
                    public void onWeiboException(WeiboException e) {
                        // An authorisation error is turned into an ERR_FAIL response so the caller
                        // gets onShareFailed.
                        BaseResponse br = new SendMessageToWeiboResponse();
                        br.errCode = com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_FAIL;
                        br.errMsg = e.getMessage();
                        onResponse(br);
                    }

                    @Override
                    public void onComplete(Bundle bundle) {

                        // 获取微博返回的token并保存
                        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                        Utility.setSpData(context,"SINA_WEIBO_ACCESS_TOKEN",accessToken.getToken());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // Replacing the stored intent keeps getIntent() current. handleIntent sends again only
            // if this intent carries a request bundle, and handleWeiboResponse then passes any
            // Weibo result to onResponse.
            setIntent(intent);
            handleIntent(intent);
            IWeiboShareAPI weiboShareAPI = ShareHelper.getInstance().getWeiboShareAPI(this);
            weiboShareAPI.handleWeiboResponse(intent, this);

        }

        @Override
        public void onResponse(BaseResponse baseResp) {
            if (baseResp != null) {
                // When the share type is not Weibo, the activity finishes without calling back or
                // showing a toast.
                if (ShareHelper.getInstance().getShareType() != ShareHelper.SHARE_WEIBO) {
                    finish();
                    return;
                }
                ShareHelper.IShareCallback callback = ShareHelper.getInstance().getCallback();
                // Codes other than OK, CANCEL and FAIL get no callback or toast; the activity
                // still finishes below.
                switch (baseResp.errCode) {
                    case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_OK:
                        if (callback != null) callback.onShareOk(ShareHelper.SHARE_WEIBO);
                        Toast.makeText(this.getApplicationContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                        break;
                    case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_CANCEL:
                        if (callback != null) callback.onShareCanceled(ShareHelper.SHARE_WEIBO);
                        Toast.makeText(this.getApplicationContext(), "分享取消！", Toast.LENGTH_SHORT).show();
                        break;
                    case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_FAIL:
                        if (callback != null)
                            callback.onShareFailed(ShareHelper.SHARE_WEIBO, baseResp.errMsg, null);
                        Toast.makeText(this.getApplicationContext(), "分享出错！", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            // Runs for every response, including a null one, so this activity never stays open
            // after a result.
            finish();
        }

}

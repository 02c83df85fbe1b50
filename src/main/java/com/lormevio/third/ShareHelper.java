/*
 * A process-wide singleton that starts shares to WeChat, Weibo and QQ and holds the one pending
 * result callback. Each share method stores the caller's callback as a weak reference, replacing
 * any earlier one. The result paths read it back through getCallback(): WXEntryBaseActivity for
 * WeChat, WBShareBaseActivity for Weibo, and the listeners here for QQ. Weibo shares run through
 * WBShareBaseActivity, and shareToWeibo also sets the share type that activity checks before
 * reporting. release() drops the SDK handles and the singleton itself.
 */
package com.lormevio.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.Global;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 第三方分享管理类 单例模式
 * 统一管理第三方分享入口、回调等
 */
public class ShareHelper {
    /**
     * Cleared by release(), so the next getInstance() builds a fresh helper with no callback, SDK
     * handles or share type.
     */
    private static ShareHelper instance;
    /**
     * A single slot, so starting a new share overwrites the previous callback. Being weak, it does
     * not keep the caller alive, and get() may return null once the caller is collected.
     */
    private WeakReference<IShareCallback> mCallback;
    private IWeiboShareAPI mWeiboShareAPI;
    private IWXAPI mWxApi;

    private ShareHelper() {
    }

    /**
     * Creates the helper lazily on first use and returns the same object until release().
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                instance = new ShareHelper();
            }
        }
        return instance;
    }

    /**
     * Only shareToWeibo writes this, setting it to 2 (SHARE_WEIBO). Its default of 0 equals
     * SHARE_WEIXIN.
     */
    private int mShareType;

    /**
     * Lets lint restrict annotated int parameters to the four share constants; the annotation is
     * not kept at runtime.
     */
    @IntDef({SHARE_WEIXIN, SHARE_WEIXIN_CYCLE, SHARE_WEIBO, SHARE_QQ})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SHARE_TYPE {
    }

    public static final int SHARE_WEIXIN = 0;
    public static final int SHARE_WEIXIN_CYCLE = 1;
    public static final int SHARE_WEIBO = 2;
    public static final int SHARE_QQ = 3;

    /**
     * 微信分享入口
     *
     * @param context      上下文
     * @param message      微信message信息
     * @param isWeixinQuan 是否分享至微信朋友圈 默认分享至微信好友
     * @param callback     回调
     */
    public void shareToWeixin(Context context, WXMediaMessage message, boolean isWeixinQuan, IShareCallback callback) {
        // The WeChat API is created once with the application context and registered, then reused
        // until release().
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WX_APP_ID", false);
            mWxApi.registerApp("YOUR_WX_APP_ID");

        }

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random transaction string gives each request its own id.
        req.transaction = UUID.randomUUID().toString();
        req.message = message;
        // True targets the Moments timeline; false targets a single chat.
        req.scene = isWeixinQuan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The callback is stored before sendReq so the WeChat result activity can find it when the
        // reply arrives.
        mCallback = new WeakReference<IShareCallback>(callback);
        mWxApi.sendReq(req);
    }


    /**
     * 新浪微博分享接口
     *
     * @param activity Weibo分享必须以activity形式启动SDK的sendRequest() 在当前homeActivity中设置java.lang.IllegalArgumentException报错
     * @param request  新浪后台提供的分享核心类
     * @param callback 回调
     *                 {@link #shareToWeibo(Activity, BaseRequest, IShareCallback)}为了兼容免登录分享
     *                 故加匿名Activity中间转跳 以activity形式启动sendRequest()
     */
    public void shareToWeibo(final Activity activity, BaseRequest request, IShareCallback callback) {
        // Makes sure the Weibo API exists and is registered before the intermediate activity asks
        // for it.
        getWeiboShareAPI(activity.getApplicationContext());
        mShareType = 2;
        mCallback = new WeakReference<IShareCallback>(callback);

        // The request travels as a bundle plus its class name, because WBShareBaseActivity
        // rebuilds the concrete request type from both.
        Intent intent = new Intent(activity, WBShareBaseActivity.class);
        intent.putExtra(WBShareBaseActivity.PARAM_REQUEST_CLASS, request.getClass().getName());
        Bundle bundle = new Bundle();
        request.toBundle(bundle);
        intent.putExtra(WBShareBaseActivity.PARAM_REQUEST, bundle);
        activity.startActivity(intent);
    }

    //QQ开放平台回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its onActivityResult here for the QQ SDK to deliver a
        // share result. The listener reports the same way as the one in shareToQQ.
        Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (getCallback() != null) getCallback().onShareOk(SHARE_QQ);
                Toast.makeText(Global.getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                if (getCallback() != null)
                    getCallback().onShareFailed(SHARE_QQ, uiError.errorMessage, null);
                Toast.makeText(Global.getContext(), "分享出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                if (getCallback() != null) getCallback().onShareCanceled(SHARE_QQ);
                Toast.makeText(Global.getContext(), "分享取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //QQ分享入口
    public void shareToQQ(Activity activity, Bundle bundle, IShareCallback callback) {
        // A new SDK instance is made on every QQ share; unlike WeChat and Weibo, no handle is
        // cached.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        mCallback = new WeakReference<IShareCallback>(callback);
        mTencent.shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (getCallback() != null) getCallback().onShareOk(SHARE_QQ);
                Toast.makeText(Global.getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                if (getCallback() != null)
                    getCallback().onShareFailed(SHARE_QQ, uiError.errorMessage, null);
                Toast.makeText(Global.getContext(), "分享出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                if (getCallback() != null) getCallback().onShareCanceled(SHARE_QQ);
                Toast.makeText(Global.getContext(), "分享取消", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //微博分享接口
    public IWeiboShareAPI getWeiboShareAPI(Context context) {
        // Created and registered once, then shared by this helper and WBShareBaseActivity.
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context.getApplicationContext(), "YOUR_WEIBO_APP_KEY");
            mWeiboShareAPI.registerApp();
        }

        return mWeiboShareAPI;
    }


    public int getShareType() {
        return mShareType;
    }

    public IShareCallback getCallback() {
        // Returns null when no share has started or the callback has been collected, which is why
        // every caller checks for null.
        return mCallback == null ? null : mCallback.get();
    }

    /**
     * Receives each share result tagged with one of the SHARE_* constants.
     */
    public interface IShareCallback {
        void onShareOk(@SHARE_TYPE int type);

        void onShareCanceled(@SHARE_TYPE int type);

        void onShareFailed(@SHARE_TYPE int type, String message, @Nullable Throwable e);
    }

    //释放内存
    public void release() {
        // Nulling instance means a later caller gets a new helper; anyone still holding this one
        // keeps a helper with no API handles.
        mWeiboShareAPI = null;
        mWxApi = null;
        instance = null;
    }
}

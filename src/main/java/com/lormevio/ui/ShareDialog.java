/*
 * Bottom dialog with four share buttons that each map to a share type; share builds a payload for
 * that target with a fixed title, text and link and passes it, with the host activity, to the
 * ShareHelper singleton. The activity is stored by show(Activity) and cleared by dismiss, so the
 * plain show() is blocked and throws. A successful share through the dialog dismisses it, while
 * cancel and failure leave it open. The static share overload does the same for caller-supplied
 * content without a dialog, reporting to callbacks that ignore every result.
 */
package com.lormevio.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lormevio.third.ShareHelper;
import com.gjj.xa.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class ShareDialog extends
        BottomDialog implements View.OnClickListener {

    /**
     * Passed to ShareHelper on each share; null outside a show(Activity) to dismiss span.
     */
    private Activity mActivity;

    /**
     * One shared set of empty callbacks for the static share, so results there are dropped.
     */
    static ShareHelper.IShareCallback staticShareCallback = new ShareHelper.IShareCallback() {
        @Override
        public void onShareOk(int shareType) {
        }

        @Override
        public void onShareCanceled(int shareType) {
        }

        @Override
        public void onShareFailed(int shareType, String errorStr, @Nullable Throwable extraReason) {
        }
    };

    /**
     * Only success acts: dismiss closes the dialog and clears mActivity, while cancel or failure
     * keep it open for another choice.
     */
    ShareHelper.IShareCallback shareCallback = new ShareHelper.IShareCallback() {
        @Override
        public void onShareOk(int shareType) {
            dismiss();
        }

        @Override
        public void onShareCanceled(int shareType) {

        }

        @Override
        public void onShareFailed(int shareType, String errorStr, @Nullable Throwable extraReason) {

        }
    };

    public ShareDialog(Context context) {
        super(context);
        // The layout must hold all four button ids, or findViewById returns null and the
        // constructor throws.
        setContentView(R.layout.view_share);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_pengyouquan).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Ids map to the type codes listed above share(int); any other id does nothing.
        switch (viewId) {
            case R.id.share_weibo:
                share(2);
                break;
            case R.id.share_weixin:
                share(0);
                break;
            case R.id.share_pengyouquan:
                share(1);
                break;
            case R.id.share_qq:
                share(3);
                break;
        }
    }

    public void show(Activity activity) {
        mActivity = activity;
        super.show();
    }

    @Override
    public void dismiss() {
        // Cleared before closing so the dialog no longer holds the activity.
        mActivity = null;
        super.dismiss();
    }

    @Override
    public void show() {
        // Refuses the plain call because sharing needs the activity that only show(Activity)
        // supplies.
        throw new RuntimeException("call Show(Activity)");
    }

    // 分享类型: 0 微信, 1 朋友圈, 2 微博, 3 QQ
    private void share(int shareType) {
        // The title comes from app_name while body and link are fixed here; the static overload
        // takes all three from the caller.
        String title = getContext().getResources().getString(R.string.app_name);
        String body = "向你推荐9188公积金，提供查询、提取贷款攻略、政策资讯以及其他辅助功能。";
        String shareUrl = "http://share.example/";
        switch (shareType) {
            case 0:
            case 1:
                WXMediaMessage msg = buildWeixinShareMsg(getContext(), title, body, shareUrl);
                // Types 0 and 1 share one payload; shareType == 1 is true only for type 1 and
                // selects the second target.
                ShareHelper.getInstance().shareToWeixin(mActivity, msg, shareType == 1, shareCallback);
                break;
            case 2:
                BaseRequest request = buildWeiboShareMsg(getContext(), title, body, shareUrl);
                ShareHelper.getInstance().shareToWeibo(mActivity, request, shareCallback);
                break;
            case 3:
                Bundle qqReq = buildQQShareMsg(getContext(), title, body, shareUrl);
                ShareHelper.getInstance().shareToQQ(mActivity, qqReq, shareCallback);
                break;
        }
    }

    /**
     * Same type mapping as the dialog; the activity serves both as resource source and as the
     * ShareHelper host, and other type values do nothing.
     */
    public static void share(Activity activity, int shareType, String title, String body, String link) {
        switch (shareType) {
            case 0:
            case 1:
                WXMediaMessage wxMsg = buildWeixinShareMsg(activity, title, body, link);
                ShareHelper.getInstance().shareToWeixin(activity, wxMsg, shareType == 1, staticShareCallback);
                break;
            case 2:
                BaseRequest request = buildWeiboShareMsg(activity, title, body, link);
                ShareHelper.getInstance().shareToWeibo(activity, request, staticShareCallback);
                break;
            case 3:
                Bundle qqReq = buildQQShareMsg(activity, title, body, link);
                ShareHelper.getInstance().shareToQQ(activity, qqReq, staticShareCallback);
                break;
        }
    }


    /**
     * Fills fixed key names with a req_type of 1, the caller's title, body as summary, link as
     * target URL, a fixed image URL and the app name; context only supplies resources.
     */
    private static Bundle buildQQShareMsg(Context context, String title, String body, String link) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", body);
        params.putString("targetUrl", link);
        params.putString("imageUrl", "http://share.example/image/logo.png");
        params.putString("appName", context.getResources().getString(R.string.app_name));
        return params;
    }

    private static WXMediaMessage buildWeixinShareMsg(Context context, String title, String body, String link){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
        wxMediaMessage.title = title;
        wxMediaMessage.description = body;
        // The decoded logo is needed only as bytes, so bmpToByteArray recycles it after encoding.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.gjj_share_logo);
        wxMediaMessage.thumbData = bmpToByteArray(bmp, true);
        return wxMediaMessage;
    }

    private static BaseRequest buildWeiboShareMsg(Context context, String title, String body, String link) {
        IWeiboShareAPI mWeiboShareAPI = ShareHelper.getInstance().getWeiboShareAPI(context);
        // The support level reported by the installed app picks the request form: at or above
        // 10351 a text plus image message, otherwise a single webpage object.
        int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();

        BaseRequest request;
        if (supportApi >= 10351) {
            WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            // This form carries no title; the link is appended to the body after a space.
            textObject.text = body + " " + link;
            ImageObject imageObject = new ImageObject();
            Bitmap shareImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.gjj_share_logo);
            imageObject.setImageObject(shareImg);
            weiboMultiMessage.textObject = textObject;
            weiboMultiMessage.imageObject = imageObject;

            SendMultiMessageToWeiboRequest sendMultiMessageToWeiboRequest = new SendMultiMessageToWeiboRequest();
            sendMultiMessageToWeiboRequest.multiMessage = weiboMultiMessage;
            // A UUID string has 36 characters with four dashes, so this yields a 32 hex character
            // transaction id.
            sendMultiMessageToWeiboRequest.transaction = UUID.randomUUID().toString().replace("-", "");
            request = sendMultiMessageToWeiboRequest;
        } else {

            WebpageObject mMediaObject = new WebpageObject();
            mMediaObject.identify = Utility.generateGUID();
            mMediaObject.title = title;
            mMediaObject.actionUrl = link;

            Bitmap shareImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.gjj_share_logo);
            mMediaObject.setThumbImage(shareImg);
            mMediaObject.description = context.getResources().getString(R.string.app_name);

            WeiboMessage weiboMessage = new WeiboMessage();
            weiboMessage.mediaObject = mMediaObject;
            // Set after the object is attached, which still works since weiboMessage holds the
            // same object.
            mMediaObject.defaultText = body;
            SendMessageToWeiboRequest sendMessageToWeiboRequest = new SendMessageToWeiboRequest();
            // This form uses the current time in milliseconds as its transaction id.
            sendMessageToWeiboRequest.transaction = String.valueOf(System.currentTimeMillis());
            sendMessageToWeiboRequest.message = weiboMessage;
            request = sendMessageToWeiboRequest;
        }
        return request;
    }

    /**
     * 从Bitmap生成byte
     * @param bmp 源Bitmap对象
     * @param needRecycle 是否需要回收
     * @return byte[]
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect; encoding runs before recycling, and
        // with needRecycle true the caller must not use bmp again.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}

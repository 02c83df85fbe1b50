// Stand-in for the Tencent WeChat open SDK (com.tencent.mm.sdk), which cannot be had: only what the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 创建微信接口。替身里的微信用户总是取消分享：微信像真机那样打开应用的
 * <应用 id>.wxapi.WXEntryActivity，带回 ERR_USER_CANCEL。测试可用 getLastReq() 读到交给微信的请求。
 */
public class WXAPIFactory {
    static BaseReq sLastReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context);
    }

    /** 最近一次 sendReq 的请求，没有时为 null */
    public static BaseReq getLastReq() {
        return sLastReq;
    }
}

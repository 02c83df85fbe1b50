// Stand-in for the Tencent WeChat open SDK (com.tencent.mm.sdk), which cannot be had: only what the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * 微信接口，由 WXAPIFactory 创建
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** 从微信打开 WXEntryActivity 的 Intent 里取出回应交给 handler，没有时返回 false */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

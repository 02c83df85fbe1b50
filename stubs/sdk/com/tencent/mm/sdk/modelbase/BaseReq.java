// Stand-in for the Tencent WeChat open SDK (com.tencent.mm.sdk), which cannot be had: only what the app calls.
package com.tencent.mm.sdk.modelbase;

/**
 * 应用发给微信的请求
 */
public abstract class BaseReq {
    public String transaction;

    /** ConstantsAPI 中的类型 */
    public abstract int getType();
}

// Stand-in for the Tencent WeChat open SDK (com.tencent.mm.sdk), which cannot be had: only what the app calls.
package com.tencent.mm.sdk.modelbase;

/**
 * 微信回给应用的结果
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    /** ConstantsAPI 中的类型 */
    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
    }
}

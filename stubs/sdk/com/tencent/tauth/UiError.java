// Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.open), which cannot be had: only what the app calls.
package com.tencent.tauth;

/**
 * QQ 接口出错的信息
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}

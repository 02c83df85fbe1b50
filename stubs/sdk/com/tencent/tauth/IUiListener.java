// Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.open), which cannot be had: only what the app calls.
package com.tencent.tauth;

/**
 * QQ 分享、登录的结果
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}

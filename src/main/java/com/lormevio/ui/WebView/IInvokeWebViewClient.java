/*
 * Runs GET, POST and image requests on behalf of page script, each taking the calling view and a
 * string parameter array, and exposes the stored cookie.
 */
package com.lormevio.ui.WebView;

public interface IInvokeWebViewClient {
    public String getCookie();

    void getRequest(IInvokeWebView webView, String[] paramArrayOfString, IRequestCallback callback);

    void postRequest(IInvokeWebView webView, String[] paramArrayOfString, IRequestCallback callback);

    void getVerifyCode(IInvokeWebView webView, String[] paramArrayOfString, IBitmapCallback callback);
}

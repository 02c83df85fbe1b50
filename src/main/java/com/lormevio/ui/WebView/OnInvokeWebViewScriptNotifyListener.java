/*
 * Receives page-script messages and decoded images sent through the web view's bridge.
 */
package com.lormevio.ui.WebView;

import android.graphics.Bitmap;

public interface OnInvokeWebViewScriptNotifyListener {


    void onVerifyCodeCallback(Bitmap bmp);

    void onJsCallbackJson(String msg, String json);
}

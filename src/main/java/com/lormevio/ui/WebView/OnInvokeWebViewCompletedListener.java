/*
 * Reports each finished page load with whether the main frame failed and the last recorded error.
 */
package com.lormevio.ui.WebView;

import android.webkit.WebResourceError;
import android.webkit.WebView;

public interface OnInvokeWebViewCompletedListener {
    void onPageFinished(WebView view, String url, boolean isErrorOccured, WebResourceError errorInfo);
}

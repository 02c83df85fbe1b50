/*
 * Gives request code a Context and a way to run script in the page.
 */
package com.lormevio.ui.WebView;

import android.content.Context;

public interface IInvokeWebView {
    public Context getContext();

    public void invokeScript(String script);
}

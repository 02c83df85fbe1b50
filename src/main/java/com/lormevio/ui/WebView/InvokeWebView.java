/*
 * Hosts web pages with JavaScript enabled and exposes a bridge object named "jsobj" so that page
 * script can ask native code to run HTTP requests. Script calls jsCallback with a JSON array whose
 * first element picks GET, POST or image fetch. The remaining elements become string parameters
 * for the current IInvokeWebViewClient, which answers back through invokeScript. The WebViewClient
 * tracks main-frame load errors between page start and finish and reports them to the completion
 * listener, and script alerts are confirmed without showing a dialog.
 */
package com.lormevio.ui.WebView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;

public class InvokeWebView extends WebView implements IInvokeWebView {


    public InvokeWebView(Context context) {
        super(context);
        initInvokeWebView();
    }


    public InvokeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInvokeWebView();
    }


    public InvokeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInvokeWebView();
    }

    /**
     * Handles every request sent from script. initInvokeWebView installs an InvokeWebViewClient
     * here, and setInvokeWebViewClient can replace it.
     */
    private IInvokeWebViewClient mInvokeWebViewClient;

    /**
     * Set only by a main-frame error and cleared at page start and after each finish report, so
     * one report covers one load. mErrorInfo is never reset, so it keeps the last error even while
     * this flag is false.
     */
    private boolean mIsErrorOccured = false;
    private WebResourceError mErrorInfo;
    private OnInvokeWebViewCompletedListener onInvokeWebViewCompletedListener;
    private OnInvokeWebViewScriptNotifyListener onInvokeWebViewScriptNotifyListener;

    private void initInvokeWebView() {
        WebSettings webSettings = getSettings();
        // Both the jsobj bridge and the javascript: URLs sent by invokeScript need JavaScript
        // enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportMultipleWindows(true);
        // 属性以及持久化本地存储
        webSettings.setDatabaseEnabled(true);
        // 完全开启DOM（存储）
        webSettings.setDomStorageEnabled(true);
        // 设置支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 两者结合使用，wide viewport 设定webview 的宽度为页面的宽度
        // 缩放至屏幕的大小，viewport是根据里面的内容来自适应大小的
        webSettings.setUseWideViewPort(true);
        // 加载页面中所有的图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置是否开启本地DOM
        webSettings.setDomStorageEnabled(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Resets the flag so an error left over from an earlier load is not reported for
                // this one.
                mIsErrorOccured = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (onInvokeWebViewCompletedListener != null) {
                    // The listener gets the flag together with the last recorded error object.
                    onInvokeWebViewCompletedListener.onPageFinished(view, url, mIsErrorOccured, mErrorInfo);
                }
                mIsErrorOccured = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors for subresources such as images or scripts are ignored; only a failed
                // main document marks the load as failed. This overload of onReceivedError is only
                // called on API 23 and later.
                if (request.isForMainFrame()) {
                    mIsErrorOccured = true;
                    mErrorInfo = error;
                }
            }
        });


        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Every alert is confirmed at once, and returning true means no dialog appears, so
                // the page script carries on.
                result.confirm();
                return true;
            }
        });
        // Methods of ScriptNotifyImpl marked @JavascriptInterface become callable from page script
        // as jsobj.jsCallback and jsobj.jsCallbackJson.
        addJavascriptInterface(new ScriptNotifyImpl(), "jsobj");//添加js监听 这样html就能调用客户端

        setInvokeWebViewClient(new InvokeWebViewClient());
    }

    public void invokeScript(String scriptContent) {
        // Runs the script by loading a javascript: URL. Like other WebView calls this belongs on
        // the UI thread, which is why InvokeWebViewClient posts these calls through a main-looper
        // Handler.
        loadUrl("javascript:" + scriptContent);
    }

    public IInvokeWebViewClient getInvokeWebViewClient() {
        return mInvokeWebViewClient;
    }

    public void setInvokeWebViewClient(IInvokeWebViewClient invokeWebViewClient) {
        this.mInvokeWebViewClient = invokeWebViewClient;
    }

    public void setOnInvokeWebViewCompletedListener(OnInvokeWebViewCompletedListener onInvokeWebViewCompletedListener) {
        this.onInvokeWebViewCompletedListener = onInvokeWebViewCompletedListener;
    }

    public void setOnInvokeWebViewScriptNotifyListener(OnInvokeWebViewScriptNotifyListener onInvokeWebViewScriptNotifyListener) {
        this.onInvokeWebViewScriptNotifyListener = onInvokeWebViewScriptNotifyListener;
    }

    /**
     * The bridge object exposed to page script. WebView calls its methods on a background thread,
     * not on the UI thread.
     */
    final class ScriptNotifyImpl {
        @JavascriptInterface
        public void jsCallbackJson(String msg, String json) {
            if (onInvokeWebViewScriptNotifyListener != null) {
                onInvokeWebViewScriptNotifyListener.onJsCallbackJson(msg, json);
            }
        }

        @JavascriptInterface
        public void jsCallback(String json) {
            try {
                // Example: ["post", url, "{\"a\":\"1\"}", "utf8", "cb"] gives jfun "post" and
                // params [url, "{\"a\":\"1\"}", "utf8", "cb"].
                JSONArray jArray = new JSONArray(json);
                // An empty array does nothing.
                if (jArray == null || jArray.length() <= 0) {
                    return;
                }
                String jfun = jArray.get(0).toString();
                // params stays null when the array holds only the function name.
                String[] params = null;
                if (jArray.length() > 1) {
                    params = new String[jArray.length() - 1];
                    for (int i = 1; i < jArray.length(); i++) {
                        params[i - 1] = jArray.get(i).toString();
                    }
                }

                final int get = 0;
                final int post = 1;
                final int getCode = 2;
                int type = -1;

                // Any other name leaves type at -1, and the second switch then falls to default
                // and does nothing.
                switch (jfun) {
                    case "get":
                        type = get;
                        break;
                    case "post":
                        type = post;
                        break;
                    case "getCode":
                        type = getCode;
                        break;
                }

                switch (type) {
                    case get:
                        // Passing a null callback makes the client deliver its result by calling
                        // osCallback in the page instead of calling a Java listener.
                        getInvokeWebViewClient().getRequest(InvokeWebView.this, params, null);
                        break;
                    case post:
                        getInvokeWebViewClient().postRequest(InvokeWebView.this, params, null);
                        break;
                    case getCode:
                        getInvokeWebViewClient().getVerifyCode(InvokeWebView.this, params, new IBitmapCallback() {
                            public void getVerifyBitmap(Bitmap bitmap) {
                                // The listener is only told about images that decoded; a null
                                // bitmap is dropped here.
                                if (onInvokeWebViewScriptNotifyListener != null && bitmap != null) {
                                    onInvokeWebViewScriptNotifyListener.onVerifyCodeCallback(bitmap);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
            }
        }
    }

}

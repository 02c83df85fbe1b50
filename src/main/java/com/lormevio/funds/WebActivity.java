/*
 * Shows one web page in a WebView, taking its URL, title, optional POST body and mode flags from
 * Intent extras that dealIntent reads before the view is built. onCreate sets up the WebView,
 * picks one of two WebViewClient subclasses by the WEBPAGE_IS_QQXB flag, and adds a chrome client
 * that drives the progress bar and title. It then loads the page by GET or POST. Page scripts can
 * ask for a share through the "shareobj" bridge. In the flagged mode the client watches requests
 * for two fixed result URLs; on a match it opens the payment result screen, posts a
 * PaymentStepFinishEvent and finishes on the main thread.
 */
package com.lormevio.funds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.busevents.PaymentStepFinishEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.common.log.Logger;
import com.lormevio.ui.ContentLoadingSmoothProgressBar;
import com.lormevio.ui.ShareDialog;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    /**
     * Keys of the Intent extras read by dealIntent; the static startWebActivity and
     * startQQXBWebActivity helpers fill them in.
     */
    public static final String WEBPAGE_TITLE = "WEBPAGE_TITLE";
    public static final String WEBPAGE_POST_STR = "WEBPAGE_POST_STR";
    public static final String WEBPAGE_URL = "WEBPAGE_URL";
    public static final String WEBPAGE_NEEDTOKEN = "WEBPAGE_NEEDTOKEN";
    public static final String WEBPAGE_ISFIRST_RECHARGE = "WEBPAGE_ISFIRST_RECHARGE";
    public static final String WEBPAGE_IS_SHARE = "WEBPAGE_IS_SHARE";

    public static final String WEBPAGE_IS_QQXB = "WEBPAGE_IS_QQXB";

    protected static final int ACTION_FENGKONG_SUCCESS = 0;
    protected static final int PROGRESS_FINISHED = 100;

    private static final String TAG = "WebActivity";
    public static final String MIMETYPE_APK = "application/vnd.android.package-archive";
    /**
     * Prefixes that interceptTargetUrl matches; a request URL starting with one of these and
     * containing "recordId=" ends the flow with a failure or success result.
     */
    public static final String QQXB_FAIL_PAGE_URL = "http://fundweb.example/user/qqxb_fail.go";
    public static final String QQXB_SUCCESS_PAGE_URL = "http://fundweb.example/user/qqxb_success.go";
    protected WebView mWebView;
    protected ContentLoadingSmoothProgressBar mProgressBar;
    protected String mTitle;
    private String mUrl;
    private String mPostStr;
    private MenuItem mRightLink;
    private boolean mNeedToken = false;
    private boolean mIsFromLottery;
    private boolean mIsFirstRecharge = false;
    private boolean mIsShare = false;
    private boolean mIsQQXB = false;

    private static final String RECHARGE_SUCCESS = "rechargesuccess";
    private static final String GOTO_LOGIN = "login";
    private static final String GOTO_REGISTER = "register";
    private static final String GOTO_REAL_NAME_AUTH = "realNameAuth";
    private static final String SET_SHARE = "setShare";

    /**
     * ANDing with true leaves DEBUG equal to the global flag; it gates the extra Log.i and Log.d
     * calls.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    /**
     * Bound to the main looper, so work started from WebView callbacks off the UI thread can start
     * activities and finish here safely.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only refreshes the fields from the new Intent; the page is not reloaded, but later reads
        // such as mUrl in the share bridge see the new values.
        dealIntent(intent);
    }

    @Override
    @SuppressLint("setJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // dealIntent must run before initView and the WebView setup, because the toolbar title and
        // the zoom and client choices all depend on the extras.
        dealIntent(getIntent());
        initView();
        mWebView = (WebView) findViewById(R.id.alipay_web_view);
        mProgressBar = (ContentLoadingSmoothProgressBar) findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        WebSettings webSettings = mWebView.getSettings();
//        必须
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);

        // Zoom and pinch controls are turned on only outside the flagged mode.
        if (!mIsQQXB) {
//            是否使用缩放
            webSettings.setSupportZoom(true);
//            文字缩放,屏幕捏合显示
            webSettings.setBuiltInZoomControls(true);

        }

//        数据库缓存
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.requestFocus();
        // Together with the disabled app cache, LOAD_NO_CACHE makes each load fetch from the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (mIsQQXB) {
            mWebView.setWebViewClient(new QQXBWebViewClient());
        } else {
            mWebView.setWebViewClient(new DefaultWebViewClient());
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int percent) {
                Logger.d("process:" + percent);
                // The bar hides only at exactly 100; partial progress leaves it visible.
                if (percent == PROGRESS_FINISHED) {
                    mProgressBar.hide();
                }
                super.onProgressChanged(view, percent);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (DEBUG) {
                    Log.i(TAG, "title:" + title);
                }

                // A title from the Intent takes precedence; the page title is used only when none
                // was given, and once set it stays because mTitle is no longer empty.
                if (TextUtils.isEmpty(mTitle)) {
                    mTitle = title;
                    setTitle(mTitle);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // When a page opens a new window, a child WebView is added inside the current one
                // and handed back through the transport message. Its client sends each URL it
                // would load to an ACTION_VIEW Intent instead, so such links open in another app,
                // and any exception is swallowed. Returning true reports the window as created.
                WebView newWebView = new WebView(WebActivity.this);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
                return true;
            }
        });

//        跳转(web)下载
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the app; the URL is handed to whatever activity
                // handles ACTION_VIEW for it.
                Uri uri;
                uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        setJavascriptInterface();

        String loadUrl = mUrl;
        if (mIsShare && !Boolean.parseBoolean("false")) {
            if (!TextUtils.isEmpty(loadUrl)) {
                if (loadUrl.contains("?")) {
                    loadUrl += "&v=2.0.0";
                } else {
                    loadUrl += "?v=2.0.0";
                }
            }
        }

        // With no POST string the page is fetched by GET; otherwise the string's bytes in the
        // platform default charset are sent as the POST body.
        if (TextUtils.isEmpty(mPostStr)) {
            mWebView.loadUrl(loadUrl);
        } else {
            mWebView.postUrl(loadUrl, mPostStr.getBytes());
        }
        Logger.log(Log.INFO, TAG, "user agent|" + "\n" + mWebView.getSettings().getUserAgentString());
    }

    public void setJavascriptInterface() {
//        支持网页分享
         mWebView.addJavascriptInterface(
                 new ShareScriptNotifyImpl(), "shareobj"
        );
    }

    private void initShare(){

    }
    /**
     * 处理intent, 初始化需要的数据
     */
    private void dealIntent(Intent intent) {
        // A null intent keeps the previous field values; missing extras become null strings or
        // false.
        if (intent != null) {
            mTitle = intent.getStringExtra(WEBPAGE_TITLE);
            mUrl = intent.getStringExtra(WEBPAGE_URL);
            mNeedToken = intent.getBooleanExtra(WEBPAGE_NEEDTOKEN, false);
            mIsFirstRecharge = intent.getBooleanExtra(WEBPAGE_ISFIRST_RECHARGE, false);
            mIsShare = intent.getBooleanExtra(WEBPAGE_IS_SHARE, false);
            mPostStr = intent.getStringExtra(WEBPAGE_POST_STR);
            mIsQQXB = intent.getBooleanExtra(WEBPAGE_IS_QQXB, false);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Falls back to the app name when no title extra was given; the chrome client may later
        // replace it with the page title.
        if (TextUtils.isEmpty(mTitle)) {
            setTitle(getString(R.string.app_name));
        } else {
            setTitle(mTitle);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.gjj_web_close);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回退回上一个页面
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && mWebView.canGoBack()) {
            // Back first walks the WebView history; only when there is none does the key reach the
            // activity, which then finishes.
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean shouldGotoMain() {
        // When hasActivity reports no FundHomeActivity, one is started in a new task; the return
        // value tells whether that happened.
        boolean should = !hasActivity("FundHomeActivity");
        if (should) {
            if (DEBUG) {
                Log.i(TAG, "goto home page.");
            }
            Intent intent = new Intent(this, FundHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        return should;
    }

    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        shouldGotoMain();
        super.finish();
    }


    /**
     * Each helper sets FLAG_ACTIVITY_NEW_TASK, so it can be called with a non-activity Context
     * such as an application context.
     */
    public static void startWebActivity(Context context, String title, String url, boolean isShare) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WebActivity.WEBPAGE_TITLE, title);
        intent.putExtra(WebActivity.WEBPAGE_URL, url);
        intent.putExtra(WebActivity.WEBPAGE_IS_SHARE, isShare);
        context.startActivity(intent);
    }

    /**
     * No share extra is put, so mIsShare reads as false and no version parameter is added.
     */
    public static void startWebActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WebActivity.WEBPAGE_TITLE, title);
        intent.putExtra(WebActivity.WEBPAGE_URL, url);
        context.startActivity(intent);
    }

    public static void startWebActivity(Context context, String title, String url, String postStr) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WEBPAGE_TITLE, title);
        intent.putExtra(WEBPAGE_URL, url);
        intent.putExtra(WEBPAGE_POST_STR, postStr);
        context.startActivity(intent);
    }

    /**
     * Same as the POST variant, plus the flag. In that mode postStr is also appended as a query
     * string to the first link the client overrides.
     */
    public static void startQQXBWebActivity(Context context, String title, String url, String postStr) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WEBPAGE_TITLE, title);
        intent.putExtra(WEBPAGE_URL, url);
        intent.putExtra(WEBPAGE_POST_STR, postStr);
        intent.putExtra(WEBPAGE_IS_QQXB, true);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy; after this it must not be touched
        // again.
        mWebView.destroy();
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    final class ShareScriptNotifyImpl {
        @JavascriptInterface
        public void jsCallbackJson(String jsonStr) {

            try {
                // Expects JSON such as {"platform":"wechat","title":"T","content":"C"}. optString
                // yields "" for missing keys, and platforms other than the three below share
                // nothing. Malformed JSON is ignored. The shared link is always the activity's
                // mUrl, not the page the script runs in.
                JSONObject jObj = new JSONObject(jsonStr);
                String name = jObj.optString("platform");
                String title = jObj.optString("title");
                String content = jObj.optString("content");

                switch (name) {
                    case "wechat":
                        ShareDialog.share(WebActivity.this, 0, title, content, mUrl);
                        break;
                    case "wxmoment":
                        ShareDialog.share(WebActivity.this, 1, title, content, mUrl);
                        break;
                    case "sina":
                        ShareDialog.share(WebActivity.this, 2, title, content, mUrl);
                        break;
                }
            } catch (JSONException e) {

            }

        }

    }


    /**
     * Client for the default mode: every navigation stays in this WebView.
     */
    class DefaultWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log(Log.INFO, TAG, "DefaultWebView page url: " + url);
            // tel: links go to Utility.makeCall; everything else is loaded into the same WebView.
            // Returning true means WebView does not navigate itself, so this explicit loadUrl is
            // the navigation.
            if (ExtendUtil.isTelUri(url)) {
                Utility.makeCall(WebActivity.this, url);
            } else {
                try {
                    mWebView.loadUrl(url);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.log(Log.INFO, TAG, "page finish");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; there is no way to proceed past it.
            handler.cancel();// 拒绝证书无效的网站
        }
    }

    class QQXBWebViewClient extends WebViewClient {
        /**
         * Counts overridden navigations for this client instance; only the first one gets mPostStr
         * appended.
         */
        private int linkJumpCount = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log(Log.INFO, TAG, "QQXBWebView page url: " + url);
            if (ExtendUtil.isTelUri(url)) {
                Utility.makeCall(WebActivity.this, url);
            } else {
                try {
                    linkJumpCount++;

                    if (!TextUtils.isEmpty(url) && linkJumpCount == 1) {
                        if (url.contains("?")) {
                            mWebView.loadUrl(url + "&" + mPostStr);
                        } else {
                            mWebView.loadUrl(url + "?" + mPostStr);
                        }
                    } else {
                        mWebView.loadUrl(url);
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
            return true;
        }

        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The request overload is used from API 21 on (hence the NewApi suppression); the
            // string overload below covers older versions. A match returns null, so the request
            // still loads normally, and the interception only adds side effects.
            if (request != null) {
                Uri uri = request.getUrl();
                if (uri != null) {
                    String url = uri.toString();
                    if (interceptTargetUrl(url)) {
                        return null;
                    }
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                if (interceptTargetUrl(url)) {
                    return null;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        private boolean interceptTargetUrl(String url) {
            //如果是签约失败地址
            boolean intercepted = false;
            // The id is whatever follows "recordId=". For example, ".../qqxb_fail.go?recordId=42"
            // gives split[1] = "42", while any text after it, such as "&x=1", stays in split[1].
            if (!TextUtils.isEmpty(url) && url.startsWith(QQXB_FAIL_PAGE_URL) && url.contains("recordId=")) {

                //提交失败状态
                final String[] split = url.split("recordId=");
                final Intent intent = PaymentSuccessActivity.getStartIntent(WebActivity.this, split[1], false);
                // This runs on a WebView thread, so the launch, event and finish are posted to
                // UI_HANDLER. The event goes out after the result screen starts, and finish also
                // runs shouldGotoMain.
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                        //通知提交订单跳转到失败页
                        BusProvider.getEventBus().post(new PaymentStepFinishEvent());
                        finish();
                    }
                });
                intercepted = true;
            } else if (!TextUtils.isEmpty(url) && url.startsWith(QQXB_SUCCESS_PAGE_URL) && url.contains("recordId=")) {
                //提交成功状态
                final String[] split = url.split("recordId=");
                // Before the success screen opens, "true" is stored via Utility.setSpData under
                // "LOCAL_SUCCESS_RECORD_ID_" plus the id.
                Utility.setSpData(WebActivity.this, "LOCAL_SUCCESS_RECORD_ID_" + split[1], "true");
                final Intent intent = PaymentSuccessActivity.getStartIntent(WebActivity.this, split[1], true);
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                        //通知提交订单跳转到成功页
                        BusProvider.getEventBus().post(new PaymentStepFinishEvent());
                        finish();
                    }
                });
                intercepted = true;
            }
            // True on a fail or success match; the callers return null either way, and a match
            // only skips the call to super.
            return intercepted;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (DEBUG) {
                Log.d(TAG, "page finish");
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();// 拒绝证书无效的网站
        }
    }

}

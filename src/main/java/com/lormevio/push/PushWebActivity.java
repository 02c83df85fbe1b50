/*
 * Shows the page given by a URL extra in a WebView under a toolbar. getWebIntent packs a title and
 * URL as extras, and dealIntent reads them in onCreate and again in onNewIntent, where
 * mPendingLoad makes onResume load a changed URL. Links stay inside the WebView, while pages that
 * open new windows are handed to an external app through ACTION_VIEW. The page's own title is used
 * only when the intent supplied none.
 */
package com.lormevio.push;

import com.gjj.xa.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * PUSH时打开的WEB
 *
 */
public class PushWebActivity extends AppCompatActivity {
    private static final String TAG = "PushWebActivity";
    /**
     * Read once at class load; later calls to LormevioPushManager.setPushDebug do not change it.
     */
    private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG & true;

    private static final int PROGRESS_FINISHED = 100;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    public static final String WEBPAGE_TITLE = "WEBPAGE_TITLE";

    public static final String WEBPAGE_URL = "WEBPAGE_URL";
    public static final String WEBPAGE_NEEDTOKEN = "WEBPAGE_NEEDTOKEN";
    public static final String WEBPAGE_ISFIRST_RECHARGE = "WEBPAGE_ISFIRST_RECHARGE";
    private static final String RECHARGE_SUCCESS = "rechargesuccess";
    private static final String GOTO_REAL_NAME_AUTH = "realNameAuth";//实名认证
    private static final String GOTO_REGISTER = "register";//注册
    private static final String GOTO_LOGIN = "login";//登陆
    private String mTitle;
    private String mUrl;
    private boolean mIsFromLottery;
    private boolean mPendingLoad = false;
    private boolean mNeedToken = false;
    private boolean mIsFirstRecharge = false;
    private MenuItem mRightLink;
    public static final String MIMETYPE_APK = "application/vnd.android.package-archive";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealIntent(intent);
        // Set after dealIntent so that onResume, which follows onNewIntent for a reused instance,
        // knows the extras may carry a new URL.
        mPendingLoad = true;
    }

    @Override
    @SuppressLint("setJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushweb);

        dealIntent(getIntent());

        initView();

        mWebView = (WebView) findViewById(R.id.alipay_web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        WebSettings settings = mWebView.getSettings();
        // 启用js功能
        settings.setJavaScriptEnabled(true);
        // With app cache off and LOAD_NO_CACHE below, each load is fetched from the network
        // instead of the cache.
        settings.setAppCacheEnabled(false);
        settings.setSupportZoom(true);

        settings.setBuiltInZoomControls(true);
        // Multiple-window support makes the WebView call onCreateWindow below when a page opens a
        // new window.
        settings.setSupportMultipleWindows(true);
        settings.setDatabaseEnabled(true);

        // 支持DOM存储
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.requestFocus();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new DefaultWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden only at exactly 100 and shown for any lower value, so a new load makes
                // the bar reappear.
                if (newProgress == PROGRESS_FINISHED) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (DEBUG) {
                    Log.i(TAG, "title:" + title);
                }
                // Fills only an empty title. Once set, mTitle is no longer empty, so with no title
                // extra the first page's title stays after later navigation.
                if (TextUtils.isEmpty(mTitle)) {
                    mTitle = title;
                    setTitle(title);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // The child WebView is added to the current one and returned through the transport
                // message. Its client sends each URL it is asked to load to an external
                // ACTION_VIEW activity and returns true, so the child does not load it. A failure
                // to start that activity is swallowed, and nothing opens.
                WebView newWebView = new WebView(PushWebActivity.this);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        try {
                            Intent intents = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intents);
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });

                return true;
            }
        });
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after onNewIntent, and only when the new URL differs from the one shown. A
        // repeated intent with the same URL keeps the current page and its history.
        if (mPendingLoad && !TextUtils.isEmpty(mUrl) && !mUrl.equals(mWebView.getUrl())) {
            mWebView.loadUrl(mUrl);
        }
        // Cleared on every resume so that an ordinary return to the activity does not reload.
        mPendingLoad = false;
    }

    private void initShare() {

    }

    /**
     * 处理Intent
     *
     * @param intent
     */
    private void dealIntent(Intent intent) {
        // Every field is overwritten. An extra missing from a new intent resets the title or URL
        // to null and the booleans to false.
        if (intent != null) {
            mTitle = intent.getStringExtra(WEBPAGE_TITLE);
            mUrl = intent.getStringExtra(WEBPAGE_URL);
            mNeedToken = intent.getBooleanExtra(WEBPAGE_NEEDTOKEN, false);
            mIsFirstRecharge = intent.getBooleanExtra(WEBPAGE_ISFIRST_RECHARGE, false);
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.hwpush_black));
        setSupportActionBar(toolbar);
        // Falls back to the app name; onReceivedTitle can replace it later only while mTitle is
        // empty.
        if (TextUtils.isEmpty(mTitle)) {
            setTitle(getString(R.string.app_name));
        } else {
            setTitle(mTitle);
        }
    }

    class DefaultWebViewClient extends WebViewClient {

        /**
         * 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView and returns true to mark the load as handled
            // here; a failure is only logged.
            try {
                mWebView.loadUrl(url);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return true;
        }

        /**
         * 在网页加载结束时调用
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (DEBUG) {
                Log.d(TAG, "page finish");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 结束前移除窗口中的所有视图
    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-Activity Context such as a
     * service. Only the title and URL extras are set, so the token and recharge flags read as
     * false.
     */
    public static Intent getWebIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, PushWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PushWebActivity.WEBPAGE_TITLE, title);
        intent.putExtra(PushWebActivity.WEBPAGE_URL, url);
        return intent;
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

}

/*
 * Shows a loan page in a WebView whose address comes from saved preferences, and lets that page
 * call into the app through a JavaScript bridge named FundAndroid. The origin (scheme plus
 * authority) of the configured address is kept in mTrustedOrigin, and the origin of the page being
 * loaded or shown is kept in mPageOrigin; the bridge hands out the access token only when the two
 * match. Swipe-to-refresh, login and city-change events, and tab updates from AppStart each reload
 * or replace the page. City picking starts CityChooseActivity with request code 0, and its result
 * returns through onActivityResult as a CityChangeEvent on the bus.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.LoanOrgsData;
import com.lormevio.data.SupportCity;
import com.lormevio.data.UpgradInfo;
import com.lormevio.nets.AppStart;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.WebView.ScrollWebView;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

/**
 * WebView 加载的借款页面
 */
public class LoanWebFragment extends BaseFragment implements OnFragmentFocusChangedListener,
        OnKeyDownListener, AppStart.StartCallBack {
    private static final String TAG = "LoanWebFragment";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG && true;
    protected ScrollWebView mWebView;
    private RefreshLayout mRefreshLayout;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the UI thread but read by bridge calls, which WebView runs on a separate thread,
     * hence volatile. It is null when the configured address lacks a scheme or an authority.
     */
    private volatile String mTrustedOrigin;
    /**
     * Refreshed in both onPageStarted and onPageFinished, so the token check follows redirects and
     * navigation to other hosts.
     */
    private volatile String mPageOrigin;

    public static final String LOAN_PAGE_INFO_TITLE = "LOAN_PAGE_INFO_TITLE";
    public static final String LOAN_PAGE_INFO_ICON_SEL = "LOAN_PAGE_INFO_ICON_SEL";
    public static final String LOAN_PAGE_INFO_ICON_UNSEL = "LOAN_PAGE_INFO_ICON_UNSEL";
    public static final String LOAN_PAGE_INFO_VERSION = "LOAN_PAGE_INFO_VERSION";
    public static final String LOAN_PAGE_INFO_URL = "LOAN_PAGE_INFO_URL";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loan_web, container, false);
        initView(rootView);
        String loanUrl = Utility.getSpData(getContext(), LOAN_PAGE_INFO_URL);
        // The trusted origin is set before loading so that the first page's jsGetToken call can
        // already match.
        mTrustedOrigin = originOf(loanUrl);
        mWebView.loadUrl(loanUrl);
        mRefreshLayout.setRefreshing(true);

        AppStart.addStartCallBackListener(this);
        return rootView;
    }

    private void initView(View rootView) {
        mWebView = (ScrollWebView) rootView.findViewById(R.id.loan_web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.requestFocus();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Page scripts reach LoanScriptNotifyImpl's annotated methods through the global name
        // FundAndroid.
        mWebView.addJavascriptInterface(new LoanScriptNotifyImpl(), "FundAndroid");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mPageOrigin = originOf(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mPageOrigin = originOf(url);
                mRefreshLayout.refreshComplete(null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding with it.
                handler.cancel();
            }
        });

        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setProgressViewOffset(true, Utility.dip2px(getContext(), 220) + 10, Utility.dip2px(getContext(), 220) + 11);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                mWebView.reload();
            }
        });

        // Swipe-to-refresh is turned on when the page reports reaching its top and off on other
        // scroll changes, so dragging down inside a scrolled page scrolls it rather than
        // reloading.
        mWebView.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
                LoanWebFragment.this.mRefreshLayout.setEnabled(true);
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                LoanWebFragment.this.mRefreshLayout.setEnabled(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches jsCallPickCity. A missing intent or entity, as when the picker is
        // left without choosing, posts nothing.
        if (requestCode == 0 && data != null) {
            SupportCity.ListEntity entity = (SupportCity.ListEntity) data.getSerializableExtra("entity");
            if (entity != null) {
                BusProvider.getEventBus().post(new CityChangeEvent(entity));
            }
        }
    }

    @Override
    public void onFocusChanged(int position) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and consumes the key; returning false when there is
        // no history leaves the key to the host.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event){
        mWebView.reload();
        mRefreshLayout.setRefreshing(true);
    }

    @Subscribe
    public void onCityChangeEvent(CityChangeEvent event){
        mWebView.reload();
        mRefreshLayout.setRefreshing(true);
    }

    /**
     * These methods run on a WebView thread rather than the UI thread, so work that touches the
     * WebView is posted to mHandler.
     */
    final class LoanScriptNotifyImpl {

        @JavascriptInterface
        public String jsGetToken() {
            String trusted = mTrustedOrigin;
            // A null trusted origin is refused up front, and a null page origin makes
            // equalsIgnoreCase false. For example, after the page moves from the configured host
            // to a different host, mPageOrigin changes and "" is returned instead of the token.
            if (trusted == null || !trusted.equalsIgnoreCase(mPageOrigin)) {
                return "";
            }
            return Utility.getSpData(getContext(), "accessToken");
        }

        @JavascriptInterface
        public String jsGetAppID() {
            return Utility.getSpData(getContext(), "appId");
        }

        @JavascriptInterface
        public String jsGetSource() {
            return Utility.getSource(getContext());
        }

        @JavascriptInterface
        public String jsGetAppVersion() {
            return "2.0.0";
        }

        @JavascriptInterface
        public void jsCallClose() {
        }
        @JavascriptInterface
        public void jsCallGoBack() {
            // WebView navigation has to happen on the main thread, so both the history check and
            // goBack are posted there.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsCallLogin() {
            LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
        }

        @JavascriptInterface
        public String jsCheckAppLogin() {
            // The page receives login state as the string "1" or "0".
            if (Utility.isLogined(getContext())) {
                return "1";
            } else {
                return "0";
            }
        }

        @JavascriptInterface
        public void jsCallPickCity() {
            Intent intent = new Intent(getContext(), CityChooseActivity.class);
            startActivityForResult(intent, 0);
        }

        /**
         * type 0：打开新的 WebView 页面；type 1：选中贷款产品
         * @param type 事件类型
         * @param title 新页面的标题
         * @param url 新页面的url
         */
        @JavascriptInterface
        public void callAndroidWithEnvent(String key, String type, String title, String url, String callback) {
            // A type other than "0" or "1" does nothing.
            if ("0".equals(type)) {
                // 打开一个新的WebView
                LoanWebActivity.startWebActivity(getContext(), title, url);
            } else if ("1".equals(type)) { // 选中贷款产品（key 为产品 id），进入产品介绍
                LoanIntroActivity.startLoanIntroActivity(getContext(), new LoanOrgsData(key));
            }
        }

        /**
         * 获取 cityCode
         */
        @JavascriptInterface
        public String jsGetAdcode() {
            return Utility.getCityCode(getContext());
        }
        @JavascriptInterface
        public String jsGetAdname() {
            return Utility.getCity(getContext());
        }

    }

    @Override
    public void upgradeCallBack(UpgradInfo upgradInfo) {

    }

    @Override
    public void loanTabCallBack(HomeTabUpdateEvent tabData) {
        // The tab URL becomes the new trusted origin before it is loaded, so the token follows the
        // new page. The event is posted to the bus even when the views do not exist.
        if (tabData != null) {

            if (mWebView != null && mRefreshLayout != null) {
                mTrustedOrigin = originOf(tabData.getTabPageUrl());
                mWebView.loadUrl(tabData.getTabPageUrl());
                mRefreshLayout.setRefreshing(true);
            }
            BusProvider.getEventBus().post(tabData);
        }
    }

    private static String originOf(String url) {
        // Builds scheme + "://" + authority and drops path, query and fragment, so pages on the
        // same host and port compare equal. A null input, or a URL with no scheme or authority
        // such as a relative path, gives null, which jsGetToken treats as no match.
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getAuthority() == null) {
            return null;
        }
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWebView is null when no view was ever created; otherwise the WebView is released here.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}

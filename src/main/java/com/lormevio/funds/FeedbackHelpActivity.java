/*
 * Shows an FAQ web page with an online-service button below it. onCreate takes the title, URL and
 * city details from the starting intent, falling back to a default title and FAQ page. The
 * button's handler reads the saved ONLINE_SERVICE_TYPE: it either opens the in-app chat with the
 * city details or builds a Meiqia chat intent carrying the user info, the city fields and a saved
 * routing group. Back first steps through the page history before closing the screen.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormevio.nets.AppStart;
import com.lormevio.receiver.MessageReceiver;
import com.lormevio.utils.Utility;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import java.util.HashMap;

/**
 * 帮助与反馈：显示后台的常见问题页，底部进入在线客服（自家客服聊天或美洽，见 ONLINE_SERVICE_TYPE）反馈问题。
 * 从添加账户页进入时带着城市代码、公积金中心名和页面，城市信息一并交给客服。
 */
public class FeedbackHelpActivity extends BaseActivity {

    /**
     * Extra keys for the city code and fund-centre name. startActivity(Context) sets neither, so
     * both stay null and no city fields reach the service.
     */
    private static final String CITY_CODE = "CITY_CODE";
    private static final String GJJ_LOC_NAME = "GJJ_LOC_NAME";
    /** 默认的常见问题页，相对 Config.DOMAIN */
    private static final String HELP_PAGE_PATH = "/app/material/changjianwenti.html";

    private WebView mWebView;
    private String mCityCode;
    private String mLocName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_help);
        Intent intent = getIntent();
        // Title and URL use WebActivity's extra keys. Either one missing falls back to the
        // help-center title string or to the default FAQ page built by Utility.fillUrl.
        String title = intent.getStringExtra(WebActivity.WEBPAGE_TITLE);
        String url = intent.getStringExtra(WebActivity.WEBPAGE_URL);
        mCityCode = intent.getStringExtra(CITY_CODE);
        mLocName = intent.getStringExtra(GJJ_LOC_NAME);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(TextUtils.isEmpty(title) ? getString(R.string.gjj_user_center_feedback_help) : title);

        mWebView = (WebView) findViewById(R.id.feedback_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页内链接留在本页打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(TextUtils.isEmpty(url) ? Utility.fillUrl(HELP_PAGE_PATH) : url);
        setViewClickListeners(R.id.feedback_online);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_online) {
            // start.go 的 msgcontrol 为 1 时用自家客服（CyPushService 的聊天），否则用美洽
            if ("1".equals(Utility.getSpData(this, AppStart.ONLINE_SERVICE_TYPE))) {
                // Returns here, so the Meiqia client info below is built only for the other
                // service type.
                MessageTalkActivity.startFeedbackPage(this, mCityCode, mLocName);
                return;
            }
            // 顾客信息（昵称、手机号）加上用户所在的城市，客服据此定位问题
            HashMap<String, String> clientInfo = Utility.getUserInfo(this);
            // Each city field is added only when it is non-empty, so a plain start sends just the
            // user info.
            if (!TextUtils.isEmpty(mCityCode)) {
                clientInfo.put("cityCode", mCityCode);
            }
            if (!TextUtils.isEmpty(mLocName)) {
                clientInfo.put("gjjLocName", mLocName);
            }
            // The routing group comes from the saved "mqgid" value, falling back to
            // MessageReceiver's default key.
            Intent intent = new MQIntentBuilder(this).setClientInfo(clientInfo)
                    .setScheduledGroup(Utility.getSpData(this, "mqgid", MessageReceiver.DEFAULT_MQ_GROUPKEY)).build();
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页内后退
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FeedbackHelpActivity.class));
    }
}

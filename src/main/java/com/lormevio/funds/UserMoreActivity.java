/*
 * Screen for the user centre's "more" options: it shows the installed version beside a stored
 * newer-version hint, and lets the user rate the app, open the about page, ask the server for an
 * update, or log out. onCreate sets up the toolbar, the views, the version text and the debug
 * entry in that order, then sends clicks on four views to onClick. The update check posts to the
 * start URL, and its callback opens an update dialog only when the server's version is newer than
 * the installed one. checkUpdate and its callback share mLastUpdateTime to hold back repeated
 * checks.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lormevio.busevents.LogOutEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.common.DownloadManager;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpgradInfo;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.dialog.AppUpdateDialog;
import com.lormevio.utils.AppUtil;
import com.lormevio.utils.Config;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONObject;

public class UserMoreActivity extends BaseActivity implements View.OnClickListener {

    private TextView mAppVersionTv;
    private TextView mServerVersionTv;
    /**
     * Time in milliseconds of the last update response received. It stays 0 until the first
     * response, so the first check is never held back.
     */
    private long mLastUpdateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_more);
        initToolbar();
        // initView must run before initData, because initData writes into the two TextViews that
        // initView looks up.
        initView();
        initData();
        initDeveloperOptions();
        // These ids are the cases handled by onClick below.
        setViewClickListeners(new int[]{
                R.id.usercenter_version_layout,//检查新版本
                R.id.tv_score,
                R.id.tv_about_us,
                R.id.tv_loginout,
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_user_center_more));
    }

    private void initView() {
        // The logout entry is hidden when no user is logged in, so the tv_loginout case in onClick
        // can be reached only while a user is logged in.
        if (Utility.isLogined(this)) {
            findViewById(R.id.tv_loginout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_loginout).setVisibility(View.GONE);
        }

        mAppVersionTv = (TextView) findViewById(R.id.gjj_user_center_version);
        mServerVersionTv = (TextView) findViewById(R.id.gjj_version_server);
    }

    private void initData() {

        String appVersion = AppUtil.getAppInfo(this).getVersionName();
        mAppVersionTv.setText(getString(R.string.current_version,appVersion));

        // The newer-version hint comes from the value stored under UPGRADE_VERSION, not from a
        // network call. It is shown only when AppUtil.checkAppUpdate rates it newer than the
        // installed version name; otherwise the up-to-date text is shown.
        String storeVersion = Utility.getSpData(this, "UPGRADE_VERSION");
        if (AppUtil.checkAppUpdate(appVersion,storeVersion)) {
            mServerVersionTv.setText(getString(R.string.new_version,storeVersion));
        }else {
            mServerVersionTv.setText("已是最新版本");
        }
    }

    /**
     * 为开发者提供的调试选项
     */
    private void initDeveloperOptions() {
        // The developer entry stays hidden unless the global debug flag is set. Tapping it opens
        // DebugActivity and closes this screen.
        if(LormevioFund.GLOBAL_DEBUG) {
            TextView developerTv = (TextView) findViewById(R.id.gjj_developer);
            developerTv.setVisibility(View.VISIBLE);
            developerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserMoreActivity.this, DebugActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_about_us:// 关于我们
                Intent intent = new Intent();
                intent.setClass(UserMoreActivity.this, AboutActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_score:// 给我评分
                // startActivity throws when no app can handle the market URI; the catch turns that
                // into a toast instead of a crash.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.gjj.xa"));
                    startActivity(i);
                } catch (Exception e) {
                    showToast("未安装应用市场!");
                }
                break;

            case R.id.usercenter_version_layout:// 版本管理
                checkUpdate();
                break;

            case R.id.tv_loginout: // 登出
                // Logout clears the local account state and the stored mobile number. It then
                // tells listeners through a local broadcast, an event-bus LogOutEvent and an
                // app-wide broadcast, and only then closes the screen.
                OkhttpUtils.clearAccountLocalState(this);
                LoginConfirmActivity.clearLoginedMobileNo(this);
                Utility.setSpData(this, "LOCAL_USER_MOBILENO_KEY", "");
                LocalBroadcastManager.getInstance(UserMoreActivity.this).sendBroadcast(new Intent(
                        "MSG_LOGOUT_SUCCESS"));
                BusProvider.getEventBus().post(new LogOutEvent());

                // push exit app
                Intent exitIntent = new Intent("com.lormevio.push.ACCOUT_EXIT");
                // setPackage limits the push exit broadcast to components of this app.
                exitIntent.setPackage(getPackageName());
                sendBroadcast(exitIntent);
                finish();
                break;
        }
    }

    private void checkUpdate() {
        // Holds back taps within 3000 ms of the last response. For example, with a response at
        // t=10000, a tap at 12500 gives 2500 < 3000 and is ignored, while a tap at 13000 goes
        // ahead. The timestamp is set only when a response arrives, so taps made while a request
        // is still in flight pass this check.
        if (System.currentTimeMillis() - mLastUpdateTime < 3000) {
            return;
        }
        // While the download manager is busy, the user only gets a toast and no request is sent.
        if (DownloadManager.getInstance(this).isDownloading()) {
            showToast("app正在后台更新...");
            return;
        }
        showDialog();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // The skin parameter is the home fragment type sent as a decimal string.
        formEncodingBuilder.add("skin", LormevioFund.getHomeFragmentType() + "");
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_START(), formEncodingBuilder,
                new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg msg) {
                        // The progress dialog is dismissed and the timestamp recorded on every
                        // response, failed ones included, so the 3-second hold-back also follows
                        // errors.
                        dismissDialog();
                        mLastUpdateTime = System.currentTimeMillis();
                        JSONObject resultJson = msg.getResult();
                        // A null result, a missing results object or an empty version all end with
                        // the same hint toast.
                        if (resultJson == null) {
                            showToast(R.string.gjj_user_center_upgrade_hint);
                        } else {
                            JSONObject results = resultJson.optJSONObject("results");
                            if (results == null) {
                                showToast(R.string.gjj_user_center_upgrade_hint);
                                return;
                            }
                            UpgradInfo info = new UpgradInfo();
                            info.fromJson(results.optJSONObject("app"));
                            if(StringUtil.isNullOrEmpty(info.getmAppVersion())){
                                showToast(R.string.gjj_user_center_upgrade_hint);
                                return;
                            }
                            String currentVersion = AppUtil.getAppInfo(UserMoreActivity.this).getVersionName();
                            // The server version is trimmed before the comparison; the local
                            // version name is not.
                            String versionFromServer = info.getmAppVersion().trim();
                            // 本地和服务器版本比较
                            if(AppUtil.checkAppUpdate(currentVersion,versionFromServer)){
                                // The dialog receives the whole parsed UpgradInfo, not just the
                                // version string.
                                AppUpdateDialog mAlertDialog = new AppUpdateDialog(UserMoreActivity.this, info);
                                mAlertDialog.show();
                            }else{
                                showToast(R.string.gjj_user_center_upgrade_hint);
                            }
                        }
                    }
                });
    }
}

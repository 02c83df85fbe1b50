/*
 * Downloads an app update APK on the IntentService worker thread. startUpdateAppService packs an
 * UpgradInfo into an intent with ACTION_DOWNLOAD_FILE. onCreate sets the static download directory
 * from the external cache dir. onHandleIntent validates the info and hands a request to the
 * DownloadManager singleton, registering this service as its callback. The outcome is kept in
 * shared preferences: a success flag is cleared when a download starts and set, with the version,
 * in complete().
 */
package com.lormevio.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lormevio.common.AppUpdateHelper;
import com.lormevio.common.DownloadManager;
import com.lormevio.common.log.Logger;
import com.lormevio.data.UpgradInfo;
import com.lormevio.utils.NetworkUtil;
import com.lormevio.utils.SPUtil;

public class AppUpdateService extends IntentService implements DownloadManager.DownloadCallback {

    public static final String ACTION_DOWNLOAD_FILE = "ACTION_DOWNLOAD_FILE";
    public static final int NOTIFICATION_ID_APP_UPDATE = 1024;
    /**
     * Static and written only in onCreate. It stays null when there is no external cache dir, and
     * onHandleIntent then skips the download.
     */
    public static String APK_UPDATE_PATH;

    /**
     * Replaced on each handled intent. downloadApk reads it for the notification rule and
     * complete() reads it for the stored version.
     */
    private UpgradInfo mUpgradeInfo;

    public AppUpdateService() {
        super("AppUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //文件路径放在外部缓存目录中
        if (getExternalCacheDir() != null)
            APK_UPDATE_PATH = getExternalCacheDir().getAbsolutePath();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_DOWNLOAD_FILE.equals(intent.getAction())) {
            mUpgradeInfo = (UpgradInfo) intent.getSerializableExtra("APP_DOWNLOAD_UPDATE");
            // A missing or invalid extra, or no storage path, ends the intent with no download.
            if (AppUpdateHelper.validateUpdateInfo(mUpgradeInfo) && APK_UPDATE_PATH != null) {
                downloadApk(mUpgradeInfo.getmUpgradeUrl());
            }
        }
    }

    private void downloadApk(String upgradeUrl) {
        // The manager is a shared singleton, so setting the callback replaces whichever callback
        // was registered before.
        DownloadManager downloadManager = DownloadManager.getInstance(this);
        //设置下载回调
        downloadManager.setDownloadCallback(this);
        // The file name is fixed, so every download writes to the same fund_update.apk inside the
        // cache directory.
        DownloadManager.FileDownloadRequest request = new DownloadManager.FileDownloadRequest(upgradeUrl, APK_UPDATE_PATH, "fund_update.apk");
        //类型为1或非wifi环境时显示通知
        request.showNotification(mUpgradeInfo.getmType() == 1 || !NetworkUtil.isWifiAvailable(this))
                .setNotificationId(NOTIFICATION_ID_APP_UPDATE);
        downloadManager.downloadFile(request);
        //重置下载成功标记
        SPUtil.putBoolean(this, "APK_DOWNLOAD_SUCCESS", false);
    }

    @Override
    public void complete() {
        Logger.i("新版本正在下载中");
        SPUtil.putBoolean(this, "APK_DOWNLOAD_SUCCESS", true);
        SPUtil.putString(this, "APK_DOWNLOAD_VERSION", mUpgradeInfo != null ? mUpgradeInfo.getmAppVersion() : "");
    }

    /**
     * failed, pause and downloading do nothing, so after a failure the success flag keeps the
     * false value written in downloadApk.
     */
    @Override
    public void failed() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void downloading() {

    }

    /**
     * 开启IntentService 发送下载指令
     *
     * @param context     上下文
     * @param upgradeInfo 升级信息包装类
     */
    public static void startUpdateAppService(Context context, UpgradInfo upgradeInfo) {
        // The action and the extra key must match what onHandleIntent checks, or the intent is
        // ignored.
        Intent intent = new Intent(context, AppUpdateService.class);
        intent.setAction(ACTION_DOWNLOAD_FILE);
        intent.putExtra("APP_DOWNLOAD_UPDATE", upgradeInfo);
        context.startService(intent);
    }
}

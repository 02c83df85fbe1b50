/*
 * Decides, from a server-supplied UpgradInfo, whether to prompt the user to upgrade or to download
 * the new apk in the background. Every public entry point first checks the info with
 * validateUpdateInfo. checkForceUpdate narrows this to forced updates that are newer than the
 * installed version, then hands off to checkIfShowUpdateDialog. That method limits non-forced
 * prompts to once per day using the "CHECK_UPDATE_TIME" preference. On Wi-Fi it may start
 * AppUpdateService instead, unless isApkDownloadSuccess finds a finished download already on disk.
 */
package com.lormevio.common;

import android.content.Context;

import com.lormevio.app.AppConfig;
import com.lormevio.data.UpgradInfo;
import com.lormevio.ui.dialog.AppUpdateDialog;
import com.lormevio.utils.AppUtil;
import com.lormevio.utils.DateTimeUtil;
import com.lormevio.utils.FileUtil;
import com.lormevio.utils.NetworkUtil;
import com.lormevio.utils.SPUtil;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.gjj.xa.R;

import java.io.File;
import java.util.Date;

/**
 * App版本检测及升级以及apk下载的辅助类
 */
public class AppUpdateHelper {

	public static final int NOTIFICATION_ID_APP_UPDATE =  0x00000400;

	
	/**
	 * Returns false for null info or when any of content, upgrade URL or app version is null or
	 * empty, so callers never act on incomplete data.
	 */
	public static boolean validateUpdateInfo(UpgradInfo updateInfo){
		
		if(updateInfo == null ){
			return false;
		}
		if(StringUtil.isNullOrEmpty(updateInfo.getmContent()) || StringUtil.isNullOrEmpty(updateInfo.getmUpgradeUrl()) || StringUtil.isNullOrEmpty(updateInfo.getmAppVersion())){
			return false;
		}
		return true;
	}
	
	/**
	 * 开始下载升级的apk
	 * @param context
	 * @param mUpgradeInfo
	 */
	public static void downloadUpdatedApk(Context context ,UpgradInfo mUpgradeInfo){
		if(validateUpdateInfo(mUpgradeInfo)){
			// Invalid info is silently ignored, so no download starts.
			com.lormevio.service.AppUpdateService.startUpdateAppService(context, mUpgradeInfo);
		}
	}
	
	/**
	 * 是否存在已下载的升级包
	 * @param context
	 * @return
	 */
	public static boolean isApkDownloadSuccess(Context context){
		// The apk always uses this fixed file name under the update directory.
		String mDownLoadApkPath = AppConfig.getAppUpdatePath() + File.separator + "fund_update.apk";

		boolean isSuccess = SPUtil.getBoolean(context, "APK_DOWNLOAD_SUCCESS");

		// Both the stored success flag and the file on disk are required, so a flag left over
		// after the file is deleted counts as no download.
		if(isSuccess && FileUtil.isFileExists(mDownLoadApkPath)){
			String mVersionName = AppUtil.getAppInfo(context).getVersionName();
			String newVersionName = Utility.getSpData(context, "UPGRADE_VERSION");
			// The result is whatever AppUtil.checkAppUpdate reports when comparing the installed
			// version name with the one stored under "UPGRADE_VERSION".
			boolean isNeedUpdate = AppUtil.checkAppUpdate(mVersionName, newVersionName);
			return isNeedUpdate;
		}
		return false;
	}

	/**
	 * 检查升级，当符合条件时提醒用户进行升级，或者判断是否直接下载升级包
	 * @param context
	 * @param info
     */
	public static void checkIfShowUpdateDialog(Context context , UpgradInfo info) {

		if(validateUpdateInfo(info)){
			if(context == null)
				return;
			String time_str = Utility.getSpData(context, "CHECK_UPDATE_TIME");
			boolean shouldCheckUpdate = true;
			if(!StringUtil.isNullOrEmpty(time_str)) {
				// The betweenDays result is divided by 86,400,000, the milliseconds in a day, so a
				// stored date of today gives 0 and suppresses the check.
				long days = DateTimeUtil.betweenDays("yyyy-MM-dd", time_str,
						DateTimeUtil.formatDate(new Date(), "yyyy-MM-dd")) / (3600 * 1000 * 24);
				if (days < 1) {// 一天只检查一次
					shouldCheckUpdate = false;
				}
			}
			// The dialog is built even on paths that never show it.
			AppUpdateDialog mUpdateDialog = new AppUpdateDialog(context, info);
			
			// Type 1 is a forced update: the dialog shows regardless of the once-a-day limit, and
			// the timestamp is still recorded.
			if(info.getmType() == 1){
				//强制升级
				mUpdateDialog.show();
				Utility.setSpData(context, "CHECK_UPDATE_TIME", DateTimeUtil
						.getCurrentTime(context.getString(R.string.time_fortmat_nyr)));
			}else{
				if(shouldCheckUpdate){
					// A silent download shows no dialog and leaves the timestamp unchanged, so a
					// later call on the same day can still prompt.
					if(NetworkUtil.isWifiAvailable(context) && !isApkDownloadSuccess(context)){//wifi环境，且不存在已下载的升级包，则直接下载升级包
						downloadUpdatedApk(context, info);
					}else{//非强制升级
						mUpdateDialog.show();
						Utility.setSpData(context, "CHECK_UPDATE_TIME", DateTimeUtil
								.getCurrentTime(context.getString(R.string.time_fortmat_nyr)));
					}
				}
			}
		}
	}

	/**
	 * 检查强制升级，仅在强制升级且存在新版本时进行提醒
	 * @param context
	 * @param info
     */
	public static void checkForceUpdate(Context context, UpgradInfo info) {
		if (validateUpdateInfo(info)) {
			if (info.getmType() == 1) {
				// The installed version is compared with the version in the info itself, not the
				// stored one.
				String mVersionName = AppUtil.getAppInfo(context).getVersionName();
				String newVersionName = info.getmAppVersion();
				boolean isNeedUpdate = AppUtil.checkAppUpdate(mVersionName, newVersionName);
				if (isNeedUpdate) {
					checkIfShowUpdateDialog(context, info);
				}
			}
		}
	}

}

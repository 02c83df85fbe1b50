/*
 * Builds an AlertDialog offering an app update described by an UpgradInfo. When type 1 applies the
 * update is forced: the dialog cannot be cancelled and has no cancel button. If AppUpdateHelper
 * reports the APK already downloaded, the title carries the new version and confirm installs the
 * file; otherwise confirm starts the download. The message comes from the semicolon-separated
 * content, and show avoids showing twice.
 */
package com.lormevio.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lormevio.app.AppConfig;
import com.lormevio.common.AppUpdateHelper;
import com.lormevio.data.UpgradInfo;
import com.lormevio.utils.AppUtil;
import com.lormevio.utils.FileUtil;
import com.lormevio.utils.StringUtil;
import com.gjj.xa.R;

import java.io.File;

public class AppUpdateDialog {

    private Context mContext;
    private UpgradInfo mUpgradeInfo;
    private AlertDialog mAlertDialog;

    public AppUpdateDialog(Context context, UpgradInfo upgradeInfo) {
        mContext = context;
        mUpgradeInfo = upgradeInfo;
        initDialog();
    }

    private void initDialog() {

        // Type 1 turns off builder cancel and omits the negative button; outside-touch cancel is
        // disabled for both kinds below.
        boolean isForceUpgrade = (mUpgradeInfo.getmType() == 1);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setCancelable(!isForceUpgrade);
        // Read once at construction and captured by the click listener, so a download that
        // finishes while this dialog is open still leaves it offering the download.
        final boolean mAppDownloadSuccess = AppUpdateHelper.isApkDownloadSuccess(mContext);
        if(mAppDownloadSuccess) {
            alertDialogBuilder.setTitle(mContext.getString(R.string.app_update_tip, mUpgradeInfo.getmAppVersion()));
        } else {
            alertDialogBuilder.setTitle(mContext.getString(R.string.app_update));
        }
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mAppDownloadSuccess) {
                      // Installs from AppConfig's update directory joined with the fixed file name
                      // fund_update.apk.
                      AppUtil.installApk(mContext, FileUtil.getFileByPath(AppConfig.getAppUpdatePath() + File.separator + "fund_update.apk"));
                } else {
                    AppUpdateHelper.downloadUpdatedApk(mContext, mUpgradeInfo);
                }
            }
        });

        String updateMsg=buildUpdateMsg(mAppDownloadSuccess,mUpgradeInfo);
        if (!isForceUpgrade) {
            // With a null listener the cancel button only dismisses the dialog, as AlertDialog
            // buttons do by default.
            alertDialogBuilder.setNegativeButton(mContext.getString(R.string.cancel), null);
            alertDialogBuilder.setMessage(updateMsg);
        }else{
            alertDialogBuilder.setMessage(updateMsg);
        }

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    public void show(){
        if (!mAlertDialog.isShowing()){
            mAlertDialog.show();
        }
    }

    /**
     * 拼更新消息
     * @param isDownloadSuccess   是否下载成功
     * @param upgradInfo 更新信息数据包
     * @return 更新消息
     */
    private  String buildUpdateMsg(boolean isDownloadSuccess, UpgradInfo upgradInfo){
        // Stays empty when upgradInfo is null or its content is null or empty.
        String upgradeMsg="";
        if (upgradInfo!=null&&!StringUtil.isNullOrEmpty(upgradInfo.getmContent())){
            // For example, "Fix A;Add B" becomes "Fix A\nAdd B"; String.split also drops trailing
            // empty pieces, so "A;B;" gives two lines.
            String[] tipsarray= upgradInfo.getmContent().split(";");
            if (StringUtil.isArrayEmpty(tipsarray)){
                return "";
            }
            StringBuilder updateMsgBuilder=new StringBuilder();
            if (isDownloadSuccess){
                // Only when the APK is already downloaded is a fixed notice line placed above the
                // entries.
                updateMsgBuilder.append("已在wifi状态下为你准备好新版本的安装包"+"\n");
            }
            for ( int i=0;i<tipsarray.length;i++){
                updateMsgBuilder.append(tipsarray[i]);
                // Newlines go only between entries, so the message has no trailing line break.
                if (i!=tipsarray.length-1){
                    updateMsgBuilder.append("\n");
                }
            }
            return updateMsgBuilder.toString();
        }
        return upgradeMsg;
    }
}

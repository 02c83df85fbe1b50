/*
 * Static helpers for the app's own package. They read the version name, compare dotted version
 * strings for update checks and find the current process name. They also launch the system
 * installer for an APK and open this app's details page in system settings. installApk builds its
 * FileProvider authority with getFileProviderAuthor, so the two must agree with the provider the
 * app declares.
 */
package com.lormevio.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * 应用相关工具：版本信息、版本比较、进程名、安装包安装和应用设置页。
 */
public class AppUtil {

    /**
     * 本应用的包名和版本
     */
    public static class AppInfo {
        /**
         * Both values are fixed when getAppInfo builds the object and are never changed
         * afterwards.
         */
        private final String packageName;
        private final String versionName;

        AppInfo(String packageName, String versionName) {
            this.packageName = packageName;
            this.versionName = versionName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVersionName() {
            return versionName;
        }
    }

    public static AppInfo getAppInfo(Context context) {
        String packageName = context.getPackageName();
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // If the lookup throws, versionName keeps its initial empty string rather than
            // becoming null.
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 自身包名总能查到
        }
        return new AppInfo(packageName, versionName);
    }

    /**
     * 比较点分版本号（如"2.0.0"与"2.1"），newVersion高于currentVersion时返回true；
     * newVersion为空时返回false，非数字的段按0处理。
     */
    public static boolean checkAppUpdate(String currentVersion, String newVersion) {
        if (StringUtil.isNullOrEmpty(newVersion)) {
            return false;
        }
        // A null or empty current version becomes a zero-length array, so every segment compares
        // as 0 and any non-zero newVersion segment counts as newer.
        String[] current = StringUtil.isNullOrEmpty(currentVersion) ? new String[0] : currentVersion.trim().split("\\.");
        String[] latest = newVersion.trim().split("\\.");
        // The shorter version is padded with zeros. For "1.0" against "1.0.0" all three segments
        // compare equal, so the method returns false.
        int length = Math.max(current.length, latest.length);
        for (int i = 0; i < length; i++) {
            int c = i < current.length ? NumberUtil.getInt(current[i].trim(), 0) : 0;
            int n = i < latest.length ? NumberUtil.getInt(latest[i].trim(), 0) : 0;
            // The first unequal segment decides. For "2.0.0" against "2.1", segment 0 gives 2 ==
            // 2, then segment 1 gives 0 vs 1, so the method returns true.
            if (n != c) {
                return n > c;
            }
        }
        // Reached only when every segment matched, so equal versions never count as an update.
        return false;
    }

    /**
     * 当前进程名，主进程的进程名即包名
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The running-process list can be null, which the next check handles.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        // Empty string, not null, when no entry matches this pid, so callers comparing against the
        // package name just get a mismatch.
        return "";
    }

    /**
     * FileProvider的authority：包名 + ".fileprovider"
     */
    public static String getFileProviderAuthor(Context context) {
        // This exact string is what installApk passes to FileProvider.getUriForFile.
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * 调起系统安装界面安装apk
     */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this be called with a non-Activity context such as the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(apkFile);
        } else {
            // From API 24 on, a content Uri plus a read grant is used. getUriForFile throws if the
            // authority or the file's directory is not set up for a FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, getFileProviderAuthor(context), apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 打开本应用的系统设置页（权限等）
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name selects which app's details page the
        // settings screen opens.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/*
 * Holds app-wide constants and a process-wide update path that stays null until setAppUpdatePath
 * is called; the class cannot be instantiated.
 */
package com.lormevio.app;

public class AppConfig {
    public static final String FUND_SP_NAME = "FundAppSP";
    public static final String APK_UPDATE_NAME = "fund_update.apk";
    private static String mAppUpdatePath;

    private AppConfig() {
    }

    public static String getAppUpdatePath() {
        return mAppUpdatePath;
    }

    public static void setAppUpdatePath(String appUpdatePath) {
        AppConfig.mAppUpdatePath = appUpdatePath;
    }
}

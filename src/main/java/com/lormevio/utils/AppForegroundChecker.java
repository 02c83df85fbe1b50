/*
 * Tracks whether any activity of the app is started by counting lifecycle start and stop events.
 * When the count drops to zero, it records the time, so the time spent in the background can be
 * read. init must run before either static query, since both read the single instance.
 */
package com.lormevio.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AppForegroundChecker implements Application.ActivityLifecycleCallbacks {

    private static AppForegroundChecker instance;

    private int runningCount = 0;

    private long backgroundTime;

    public static void init(Application application) {
        if (instance == null) {
            instance = new AppForegroundChecker();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static boolean isAppForeground() {
        return instance.runningCount > 0;
    }

    public static long getAppBackgroundTime() {
        // Returns the milliseconds since the app went to the background, or 0 while an activity is
        // started; for example, stopped at 1000 and queried at 4000 gives 3000.
        return instance.backgroundTime > 0
                ? (System.currentTimeMillis() - instance.backgroundTime)
                : 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++runningCount;
        //app回到前台，清除后台时间
        backgroundTime = 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When one activity replaces another, the new one starts before the old one stops, so the
        // count does not reach zero in between.
        --runningCount;
        if (runningCount <= 0) {
            //app进入后台时记录时间
            backgroundTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}

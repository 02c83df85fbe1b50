/*
 * Picks which push clients to start from the detected ROM and a long-tail flag. Callers get the
 * shared instance, set the Xiaomi id and key and the long-tail flag, then call startPush.
 * startPush reads those values at that moment, so the setters must come first. The application
 * Context sits in a static SoftReference, and startPush does nothing once it is cleared. Xiaomi
 * registration is limited to the main process, while the Huawei and igexin clients start in
 * whichever process calls startPush.
 */
package com.lormevio.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.push.utils.DeviceId;
import com.lormevio.utils.Utility;
import com.huawei.android.pushagent.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.SoftReference;
import java.util.List;

public class LormevioPushManager {
    private static final String TAG = "LormevioPushManager";
    public static boolean PUSH_DEBUG = true;
    /**
     * PUSH_DEBUG & true is simply PUSH_DEBUG; setPushDebug keeps the two in step.
     */
    private static boolean DEBUG = LormevioPushManager.PUSH_DEBUG & true;
    private static String XIAOMI_APPID;
    private static String XIAOMI_APPKEY;
    private static SoftReference<Context> mContextRef;
    private static LormevioPushManager sInstance;
    private String LEANCLOUD_APPKEY;
    private String LEANCLOUND_APPID;
    private static boolean mIsLongtailPkg;
    private Class<? extends Activity> mLeanCloudRef;
    private SoftReference<Context> mHuaweiRef;

    /**
     * 构造函数
     *
     * @param context 上下文对象
     */
    public LormevioPushManager(Context context) {
        // Keeps the application Context rather than the one passed in, and writes a static field.
        // Constructing another instance therefore replaces the reference that every instance uses.
        mContextRef = new SoftReference<Context>(context.getApplicationContext());
    }

    /**
     * 创建{@link LormevioPushManager}的实例
     *
     * @param context 上下文对象
     * @return 返回得到的{@link LormevioPushManager}实例
     */
    public static LormevioPushManager getInstance(Context context) {
        // Lazy singleton guarded by the class lock; once the instance exists, the Context passed
        // to later calls is ignored.
        synchronized (LormevioPushManager.class) {
            if (sInstance == null) {
                sInstance = new LormevioPushManager(context);
            }
        }
        return sInstance;
    }

    /**
     * 设置PUSH是否打印日志
     *
     * @param flag true:打印 false:不打印
     */
    public void setPushDebug(boolean flag) {
        // PushWebActivity copies PUSH_DEBUG into a final constant when its class loads, so
        // changing it here afterwards does not alter that activity's logging.
        PUSH_DEBUG = flag;
        DEBUG = PUSH_DEBUG & true;
    }

    /**
     * 设置小米PUSH的APPID和APPKEY
     *
     * @param appid
     * @param appkey
     */
    public void setXiaomiPushKey(String appid, String appkey) {
        XIAOMI_APPID = appid;
        XIAOMI_APPKEY = appkey;
    }

    /**
     * 是否是长尾渠道包，如果是长尾渠道包,就直接开启小米、个推PUSH
     */
    public void setLongtailPkg(boolean flag) {
        mIsLongtailPkg = flag;
    }

    /**
     * 设置leancloud的pushKey
     *
     * @param appid       应用ID
     * @param appKey      应用KEY
     * @param mainClazz   应用主Activity对应的class对象
     */
    public void setLeanCloudPushConfig(String appid, String appKey, Class<? extends Activity> mainClazz) {
        LEANCLOUD_APPKEY = appKey;
        LEANCLOUND_APPID = appid;
        mLeanCloudRef = mainClazz;
    }

    /**
     *华为SDK
     */
    public void setmHuaweiRefContext(Context ref) {
        mHuaweiRef = new SoftReference<Context>(ref);
    }

    /**
     * 开启PUSH
     */
    public void startPush() {
        autoStartPush();
    }

    /**
     * 判断当前进程是否是主进程
     *
     * @return true 是主进程 false 不是主进程
     */
    private boolean shouldInit() {
        // True only when a running process has this pid and a name equal to the package name,
        // which is the default main process. A cleared Context also gives false.
        if (mContextRef.get() != null) {
            ActivityManager am = ((ActivityManager) mContextRef.get().getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

            String mainProcessName = mContextRef.get().getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private void startAvosPush(boolean flag) {
    }

    /**
     * 根据系统判断启动哪个PUSH
     */
    private void autoStartPush() {
        // A long-tail package starts Xiaomi and igexin on any ROM. Otherwise MIUI starts only
        // Xiaomi, EMUI starts only Huawei, and any other system starts igexin and then Xiaomi. For
        // example, a long-tail build on an EMUI phone never starts the Huawei client.
        if (mContextRef.get() != null) {
            if (mIsLongtailPkg) {
                if (DEBUG) {
                    Log.d(TAG, "long tail pkg, open xiaomi!");
                }
                openXiaomiPush();
                openGetTui();
                return;
            }
            if (Utility.isOsMiui(mContextRef.get())) {
                if (DEBUG) {
                    Log.i(TAG, "open xiaomi push.");
                }
                openXiaomiPush();
                return;
            } else if (Utility.isOsEmui(mContextRef.get())) {
                if (DEBUG) {
                    Log.i(TAG, "open huawei push.");
                }
                openHuaweiPush();
                return;
            }
            openGetTui();
            openXiaomiPush();
        }
    }

    /**
     * 开启华为PUSH
     */
    private synchronized void openHuaweiPush() {
        if (DEBUG) {
            Log.d(TAG, "open huaweu push.");
        }
        // This loop only logs process names, printing the matching main process twice. Unlike
        // openXiaomiPush, it does not limit which process starts the Huawei client.
        ActivityManager am = ((ActivityManager) mContextRef.get().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

        String mainProcessName = mContextRef.get().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                Log.d(TAG, info.processName);
            }
            Log.d(TAG, info.processName);
        }
        PushManager.requestToken(mContextRef.get());
        PushManager.enableReceiveNormalMsg(mContextRef.get(), true);
        if (DEBUG) {
            Log.i(TAG, "device id:" + DeviceId.getAndroidId(mContextRef.get()));
        }

    }

    /**
     * 开启小米PUSH
     */
    private void openXiaomiPush() {
        // TextUtils.isEmpty treats null and "" alike. Both values must be set through
        // setXiaomiPushKey before startPush, or registration is skipped with an error log.
        if (TextUtils.isEmpty(XIAOMI_APPID) || TextUtils.isEmpty(XIAOMI_APPKEY)) {
            Log.e(TAG, "xiaomi push is not start.cause of app id or key null.");
            return;
        }
        // Other processes of the app skip registration and only log.
        if (shouldInit()) {
            if (DEBUG) {
                Log.i(TAG, "register xiaomi push");
            }
            MiPushClient.registerPush(mContextRef.get(), XIAOMI_APPID, XIAOMI_APPKEY);
        }else {
            Log.i(TAG, "no need register xiaomi push");
        }
    }

    /**
     * 开启个推PUSH
     */
    private void openGetTui() {
        if (DEBUG) {
            Log.i(TAG, "open getui push.");
        }
        // Starts the igexin client with no key check and no process check.
        com.igexin.sdk.PushManager.getInstance().initialize(mContextRef.get());
    }
}

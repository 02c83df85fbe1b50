/*
 * Application subclass that sets up process-wide services once at startup. attachBaseContext
 * installs MultiDex before other classes load. onCreate copies BuildConfig.DEBUG into GLOBAL_DEBUG
 * and returns at once in any process other than the main one. Otherwise it initialises the shared
 * OkHttp client before Fresco, which is built on that client, then push, analytics, logging and
 * the customer-service SDK; StrictMode and a crash handler are added only in debug builds. Two
 * jobs are deferred on the main-thread handler: channel info after two seconds, and dynamic domain
 * configuration after thirty seconds, which stores a new domain and reloads Config.
 */
package com.lormevio.funds;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.lormevio.app.AppConfig;
import com.lormevio.common.crash.CrashHandler;
import com.lormevio.common.log.Logger;
import com.lormevio.nets.AppStart;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.LormevioPushManager;
import com.lormevio.ui.WebView.InvokeWebViewClient;
import com.lormevio.utils.AppForegroundChecker;
import com.lormevio.utils.AppUtil;
import com.lormevio.utils.CPixelUtil;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;

public class LormevioFund extends Application
{
    private RefWatcher refWatcher;

    /**
     * Defaults to true, but onCreate overwrites it with BuildConfig.DEBUG, so after onCreate it is
     * true only in debug builds.
     */
    public static boolean GLOBAL_DEBUG = true;

    private static final String TAG = "LormevioFund";

    // 美洽appid
    private static final String MQ_APPID = "YOUR_MQ_APPID";
    /**
     * 30 * 1000 ms, so the dynamic-config job starts 30 seconds after launch.
     */
    private static final long DC_DELAYED_TIME = 30 * 1000;

    /**
     * Created while the Application is constructed on the main thread, so every runnable posted to
     * it runs on the main looper.
     */
    private Handler mHander = new Handler();

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // 应用分包，须在任何进程加载其他类之前完成
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned before the process check so every process sees the build's debug flag, not only
        // the main one.
        GLOBAL_DEBUG = BuildConfig.DEBUG;
        // 只在主进程中做这些初始化操作
        if (!isMainProcess())
        {
            // Any other process of the app also creates this Application, and it skips all setup
            // below.
            return;
        }

        if (LormevioFund.GLOBAL_DEBUG)
        {
            Log.i(TAG, "LormevioFund#onCreate");
        }

        // 初始化okhttp
        OkhttpUtils.initOkHttpClient(getApplicationContext());
        // 初始化WebView使用的okhttp
        InvokeWebViewClient.initInvokeWebViewOkHttpClient();
        //初始化fresco
        initFresco();
        // 初始化分享组件配置
        configShare();
        // 初始化头像地址
        UserInfoActivity.initDefaultHeadPhotoUrl(getApplicationContext());
        // 后台获取应用信息
        AppStart.initEntryInfo(getApplicationContext());
        // leakCanary
        refWatcher = RefWatcher.DISABLED;
        // 设置打印
        if (LormevioFund.GLOBAL_DEBUG && android.os.Build.VERSION.SDK_INT > 9)
        {
            // In debug builds, network calls on the main thread are logged, and a leaked SQLite
            // object kills the process because of penaltyDeath.
            StrictMode.setThreadPolicy(
                    new StrictMode.ThreadPolicy.Builder().permitDiskWrites()
                            .permitDiskReads().detectNetwork()
                            .penaltyLog().build());
            StrictMode.setVmPolicy(
                    new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                            .penaltyLog().penaltyDeath().build());
        }
        openPush();

        // 获取渠道信息
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted with a 2000 ms delay on mHander, so it runs on the main thread after
                // onCreate has returned.
                Utility.doMsgInitial(
                        LormevioFund.this.getApplicationContext(), "");
            }
        }, 2000);

        // 初始化weex
        initWeex();

        // 友盟分析平台
        initUm();

        // 初始化Logger
        Logger.init(TAG).showLog(false).hideThreadInfo().methodCount(1);

        // 动态配置
        initDC();

        // 更新更新应用的路径
        initAppConfig();

        initMq();

        // Only debug builds install the crash handler that writes to a folder on external storage;
        // release builds install none here.
        if (GLOBAL_DEBUG) {
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/000fundcrash/";
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext(), path);
        }

        // 前后台监听init
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The version check limits this to API 14 and above.
            AppForegroundChecker.init(this);
        }
    }

    private boolean isMainProcess() {
        // The main process is the one whose name equals the package name; any extra process of the
        // app runs under a different name.
        return AppUtil.getCurrentProcessName(this).equals(
                AppUtil.getAppInfo(this).getPackageName());
    }

    private void initMq() {
        // 1.初始化美洽SDK
        MQConfig.init(this, MQ_APPID, new OnInitCallback() {
            @Override
            public void onSuccess(String s) {
                // Both callbacks only log, so a failed init does not stop startup.
                Logger.d("meiqia init success");
            }

            @Override
            public void onFailure(int i, String s) {
                Logger.d("meiqia init failure");
            }
        });

        // 2.另外一些配置
        MQConfig.isShowClientAvatar = true; // 显身

        // 关闭调试模式
        MQManager.setDebugMode(false);
    }

    private void initDC() {
        Logger.d("initDC");
        // The work is posted rather than run here, so it starts DC_DELAYED_TIME after launch.
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                CPixelUtil.doInitial("/gjj/gonggao.go",
                        new CPixelUtil.CPixelUpdate() {
                            @Override
                            public void updateDomain(String domain) {
                                // 动态更新了域名，存入sp
                                Logger.d("updateDomain");
                                // The new domain is saved under "SP_DOMAIN" before Config is
                                // reloaded.
                                Utility.setSpData(getApplicationContext(), "SP_DOMAIN", domain);
                                // 更新OkHttp的请求地址
                                Config.getInstanceConfig(getApplicationContext()).reloadConfig();
                            }

                            @Override
                            public void updateError(String msg) {
                                Logger.d("updateError:" + msg);
                            }
                        });
            }
        }, DC_DELAYED_TIME);
    }

    private void initAppConfig()
    {
        // getExternalCacheDir returns null when external storage is unavailable, and in that case
        // no update path is set.
        if (getExternalCacheDir() != null)
        {
            AppConfig.setAppUpdatePath(getExternalCacheDir().getAbsolutePath());
        }

    }

    public static int getHomeFragmentType()
    {
        int curType = 0;

        try
        {
            // Parses the skin flag; for example "0" gives 0, and any value that is not an integer
            // leaves the default 0.
            curType = Integer.parseInt(BuildConfig.SKIN_TYPE);
        }
        catch (NumberFormatException ignore)
        {

        }

        return curType;
    }

    public static boolean isLoanFeatureEnabled()
    {
        return true;
    }

    /**
     * 初始化 weex
     */
    private void initWeex()
    {

    }

    private void initUm() {
        Utility.SourceMsg sm = Utility.getUmengSourceMsg(getApplicationContext());
        // The app key and channel both come from the same SourceMsg and start analytics together.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, sm.getUmengAppKey(), sm.getUmengChannel());
        MobclickAgent.startWithConfigure(config);
        if (GLOBAL_DEBUG) {
            Log.d(TAG, "sm:" + sm.toString());
        }
    }

    private void openPush()
    {
        // The push keys and the long-tail flag are set before startPush. CONFIG_LONG_TAIL "false"
        // parses to false.
        LormevioPushManager.getInstance(this).setXiaomiPushKey(
                BuildConfig.XIAOMI_APPID, BuildConfig.XIAOMI_APPKEY);
        LormevioPushManager.getInstance(this).setLongtailPkg(Boolean.parseBoolean(BuildConfig.CONFIG_LONG_TAIL));
        LormevioPushManager.getInstance(this).startPush();
    }

    public static RefWatcher getRefWatcher(Context context)
    {
        // Throws ClassCastException unless the context's application object is a LormevioFund.
        LormevioFund application = (LormevioFund) context.getApplicationContext();
        // Holds RefWatcher.DISABLED once onCreate has run in the main process. In other processes
        // it stays null, because onCreate returns before assigning it.
        return application.refWatcher;
    }


    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }

    /**
     * 配置分享组件
     */
    private void configShare()
    {
    }

    /**
     * 初始化 fresco 图片加载
     */
    private void initFresco()
    {
        // Fresco shares the client from OkhttpUtils, so initOkHttpClient must run first, as it
        // does in onCreate.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(this, OkhttpUtils.getOkHttpClient())
                .build();

        Fresco.initialize(this, config);
    }

}

package com.lormevio.funds;

import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.lormevio.common.BusProvider;
import com.lormevio.nets.AppStart;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.nets.PaymentOkHttpUtils;
import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.db.DBControl;
import com.lormevio.push.db.MessageControl;
import com.lormevio.push.db.PushControl;
import com.lormevio.stubs.BackendStub;
import com.lormevio.utils.Config;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.Utility;

import com.squareup.okhttp.Dispatcher;
import com.squareup.otto.Bus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The application under Robolectric (robolectric.properties): does the host's part before the app
 * starts, as a phone's settings would: starts a fresh backend stand-in on a loopback port and points
 * the app's address settings at it, then runs LormevioFund.onCreate whole.
 */
public class TestFund extends LormevioFund {

    public static BackendStub backend;

    @Override
    public void onCreate() {
        backend = new BackendStub();
        String base;
        try {
            base = backend.start();
            // Config is a process singleton: each test gets a new application, so a new Config.
            Field instance = Config.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            // Other process-wide state a fresh process starts without: start listeners, home data.
            Field startListeners = AppStart.class.getDeclaredField("mStartCallBackListeners");
            startListeners.setAccessible(true);
            startListeners.set(null, null);
            FundMainFragment.homeBalanceHasLoaded = false;
            NetEntryHelper.homeGjjUserData = null;
            // So are the push manager and the push database: they hold the application they were made with.
            for (Field f : new Field[] {LormevioPushManager.class.getDeclaredField("sInstance"),
                    PushControl.class.getDeclaredField("sInstance"), MessageControl.class.getDeclaredField("sInstance"),
                    DBControl.DbOpenHelper.class.getDeclaredField("mDbOpenHelper")}) {
                f.setAccessible(true);
                f.set(null, null);
            }
            // Screens that earlier tests left open still listen on the static event bus and broadcast
            // manager: each test starts without them.
            Field handlers = Bus.class.getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(BusProvider.getEventBus())).clear();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Utility.setSpData(this, "SP_DOMAIN", base);
        Utility.setSpData(this, PaymentOkHttpUtils.SP_PAYMENT_DOMAIN, base);
        Utility.setSpData(this, "SP_CMS_DOMAIN", base);
        Utility.setSpData(this, "sp_key_chat_url", String.valueOf(backend.startConfig.get("websocket"))); // CyPushService
        System.setProperty("cpixel.url", base + "/gjj/cpixel.cy");
        Config.getInstanceConfig(this).reloadConfig();
        super.onCreate();
    }

    /** Robolectric ends each test here: calls still in flight end now, so no late answer reaches the next test. */
    @Override
    public void onTerminate() {
        backend.stop();
        backend = null;
        Dispatcher calls = OkhttpUtils.getOkHttpClient().getDispatcher();
        // a real wait: Robolectric's SystemClock.sleep only moves its own clock
        for (int i = 0; i < 100 && calls.getRunningCallCount() > 0; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // the app's timers and sockets go on posting to the main looper; with the test's windows
        // closed, what they post after the test can no longer lay out its screens
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name); // null once closed with the window it belongs to
            if (root != null) {
                windows.removeView(root, true);
            }
        }
        super.onTerminate();
    }
}

// Stand-in for the Huawei push SDK (com.huawei.android.pushagent), which cannot be had: only what the app calls.
package com.huawei.android.pushagent;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 华为推送入口。requestToken 生成一个 token，以 ACTION_REGISTRATION 广播给应用的接收器；
 * 测试用 deliverMessage 交来一条透传消息，以 ACTION_RECEIVE 广播（enableReceiveNormalMsg 关掉时不送）。
 * 广播限定在本应用包内。
 */
public class PushManager {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    static final String EXTRA_TOKEN = "device_token";
    static final String EXTRA_MSG_DATA = "msg_data";

    private static boolean sReceiveNormalMsg = true;
    private static String sToken;

    public static void requestToken(Context context) {
        // The token is a random local UUID with its dashes removed, and it is broadcast at once;
        // the real SDK gets the token from Huawei's push service.
        sToken = UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_TOKEN, sToken);
        intent.putExtra("belongId", "1");
        send(context, intent);
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        sReceiveNormalMsg = enable;
    }

    /** 替身：最近一次 requestToken 发出的 token，没有时为 null */
    public static String getToken() {
        return sToken;
    }

    /** 替身入口：像华为推送服务那样把一条透传消息（UTF-8）交给应用 */
    public static void deliverMessage(Context context, String content) {
        if (!sReceiveNormalMsg) {
            return;
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.putExtra(EXTRA_MSG_DATA, content.getBytes(Charset.forName("UTF-8")));
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}

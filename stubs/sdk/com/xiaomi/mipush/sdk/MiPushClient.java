// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which cannot be had: only what the app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/**
 * 小米推送入口。registerPush 生成一个 regId，以 "register" 命令结果广播给应用的接收器；
 * 测试用 deliverMessage 交来一条透传消息，同样广播给接收器。
 * 广播 action 为 ACTION_RECEIVE_MESSAGE，限定在本应用包内。
 */
public class MiPushClient {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "mipush_message";
    static final String COMMAND_REGISTER = "register";

    private static String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
        sRegId = UUID.randomUUID().toString().replace("-", "");
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.command = COMMAND_REGISTER;
        result.commandArguments = Collections.singletonList(sRegId);
        result.resultCode = 0;
        send(context, result);
    }

    /** 注册得到的 regId，未注册时为 null */
    public static String getRegId(Context context) {
        return sRegId;
    }

    /** 替身入口：像小米推送服务那样把一条透传消息交给应用 */
    public static void deliverMessage(Context context, String content) {
        MiPushMessage message = new MiPushMessage();
        message.content = content;
        send(context, message);
    }

    private static void send(Context context, Serializable message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}

// Stand-in for the Getui push SDK (com.igexin.sdk), which cannot be had: only what the app calls.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 个推入口。initialize 生成一个 clientid，以 action 10002 广播给应用的接收器；
 * 测试用 deliverMessage 交来一条透传消息，以 action 10001 广播（extras: taskid、messageid、payload）。
 * 广播 action 为 ACTION_PUSH，限定在本应用包内。
 */
public class PushManager {
    public static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";
    private static final int GET_MSG_DATA = 10001;
    private static final int GET_CLIENTID = 10002;

    private static PushManager sInstance;
    private String mClientId;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        // The clientid is a random local UUID with its dashes removed, and it is broadcast at
        // once; the real SDK receives the clientid from Getui's servers after its push service
        // starts.
        mClientId = UUID.randomUUID().toString().replace("-", "");
        Bundle extras = new Bundle();
        extras.putInt("action", GET_CLIENTID);
        extras.putString("clientid", mClientId);
        send(context, extras);
    }

    /** 初始化得到的 clientid，未初始化时为 null */
    public String getClientid(Context context) {
        return mClientId;
    }

    /** 替身入口：像个推服务那样把一条透传消息（UTF-8）交给应用 */
    public void deliverMessage(Context context, String payload) {
        Bundle extras = new Bundle();
        extras.putInt("action", GET_MSG_DATA);
        extras.putString("taskid", UUID.randomUUID().toString());
        extras.putString("messageid", UUID.randomUUID().toString());
        extras.putByteArray("payload", payload.getBytes(Charset.forName("UTF-8")));
        send(context, extras);
    }

    private static void send(Context context, Bundle extras) {
        Intent intent = new Intent(ACTION_PUSH);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}

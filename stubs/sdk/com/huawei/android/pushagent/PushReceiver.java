// Stand-in for the Huawei push SDK (com.huawei.android.pushagent), which cannot be had: only what the app calls.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 华为推送接收器的基类：把 PushManager 发来的广播分发给 onToken / onPushMsg
 */
public abstract class PushReceiver extends BroadcastReceiver {

    /** 通知栏相关事件 */
    public enum Event {
        NOTIFICATION_OPENED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (PushManager.ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, extras.getString(PushManager.EXTRA_TOKEN), extras);
        } else if (PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
            onPushMsg(context, extras.getByteArray(PushManager.EXTRA_MSG_DATA), extras);
        }
    }

    /** 取得 token，extras 里有 "belongId" */
    public void onToken(Context context, String token, Bundle extras) {
    }

    /** 透传消息，返回是否已处理 */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}

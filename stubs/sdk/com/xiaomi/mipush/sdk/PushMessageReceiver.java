// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which cannot be had: only what the app calls.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * 应用在清单里声明的小米推送接收器的基类（action "com.xiaomi.mipush.RECEIVE_MESSAGE"）：
 * 把 MiPushClient 发来的广播分发到各回调
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
        // This stub never calls onNotificationMessageArrived or onNotificationMessageClicked,
        // unlike the Xiaomi receiver, which does so for notification messages.
        if (message instanceof MiPushMessage) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        } else if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        }
    }

    /** 透传消息 */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** 用户点了通知栏消息 */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** 通知栏消息到达 */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** 任一命令的结果 */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    /** 注册的结果 */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}

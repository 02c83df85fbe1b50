/*
 * Handles broadcasts from the Meiqia chat SDK. For a new-message broadcast it looks up the message
 * by id and checks whether the app is in the foreground and whether its top activity is stopped.
 * It posts a notification that opens the chat screen unless both checks are true. The typing and
 * conversation-transfer actions are matched but do nothing.
 */
package com.lormevio.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.lormevio.common.log.Logger;
import com.lormevio.funds.BaseActivity;
import com.lormevio.utils.AppForegroundChecker;
import com.lormevio.utils.Utility;
import com.gjj.xa.R;
import com.meiqia.core.MQMessageManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

public class MessageReceiver extends BroadcastReceiver {
    //默认的美洽分组id
    public static final String DEFAULT_MQ_GROUPKEY = "YOUR_MQ_GROUP_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action strings are compared literally, so they must match exactly what the chat SDK
        // broadcasts.
        String action = intent.getAction();
        if ("new_msg_received_action".equals(action)) {
            //接收到新信息的广播
            String msgId = intent.getStringExtra("msgId");
            MQMessageManager messageManager = MQMessageManager.getInstance(context);
            // The message is read back from the SDK's manager by the id carried in the extra, not
            // from the intent itself.
            MQMessage mqMessage = messageManager.getMQMessage(msgId);
            Logger.d("mq message:" + mqMessage.getContent());
            boolean isFront = false;
            // The foreground test depends on API level: from ICE_CREAM_SANDWICH up
            // AppForegroundChecker answers, and below that BaseActivity's own foreground flag
            // does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                isFront = AppForegroundChecker.isAppForeground();
            } else {
                isFront = BaseActivity.isAppInForeground();
            }
            //判断当前的top Activity
            boolean isStop = false;
            Activity topActivity = BaseActivity.getTopActivity();
            // A BaseActivity reports its own stopped state. Any other activity counts as stopped
            // below JELLY_BEAN_MR1, where isDestroyed() does not exist; from that level up it
            // counts as stopped only once destroyed.
            if (topActivity instanceof BaseActivity) {
                isStop = ((BaseActivity) topActivity).isStop();
            } else {
                isStop = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || topActivity.isDestroyed();
            }
            //进程不在前台或顶部Activity未停止时显示通知
            if (!isFront || !isStop) {
                // The scheduled group comes from the "mqgid" preference and falls back to
                // DEFAULT_MQ_GROUPKEY when it is unset.
                Intent intentmq = new MQIntentBuilder(context).setClientInfo(Utility.getUserInfo(context)).setScheduledGroup(Utility.getSpData(context, "mqgid", DEFAULT_MQ_GROUPKEY)).build();
                // The long conversation id is narrowed to int and used as both the PendingIntent
                // request code and the notification id under tag "mq". A later message in the same
                // conversation therefore replaces the earlier notification instead of stacking.
                int messgeid = (int) mqMessage.getConversation_id();
                PendingIntent pendingIntent = PendingIntent.getActivity(context, messgeid, intentmq, 0);
                Notification notification = Utility.getNotification(context, pendingIntent, context.getString(R.string.gjj_feedback), mqMessage.getContent());
                NotificationManagerCompat.from(context).notify("mq", messgeid, notification);
            }
        } else if("agent_inputting_action".equals(action)){
            //客服正在输入的广播
        } else if("agent_change_action".equals(action)){
            //会话转移的广播
        }

    }
}

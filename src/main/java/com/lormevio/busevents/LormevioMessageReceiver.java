/*
 * Broadcast receiver for two push actions. For a received message, it checks the top activity of
 * the most recent running task. Unless that activity is MessageTalkActivity, it posts a
 * notification that opens MessageTalkActivity and sends MessageDeliver(1) on the event bus. For
 * the unconnected action, it calls Utility.doMsgInitial with an empty string.
 */
package com.lormevio.busevents;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.common.BusProvider;
import com.lormevio.funds.LormevioFund;
import com.lormevio.funds.MessageTalkActivity;
import com.lormevio.push.data.MessageData;
import com.lormevio.push.service.CyPushService;
import com.lormevio.utils.Utility;

public class LormevioMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "LormevioMessageReceiver";
    /**
     * ANDing with true changes nothing, so this equals LormevioFund.GLOBAL_DEBUG.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.lormevio.push.ACTION_MSG_RECEVIED")) {
            Log.i(TAG, "receive msg.");
            // 不再直接打开聊天界面，首先判断聊天界面是否处于前台，如果否 显示通知
            // 如果在前台则不显示
            ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            try {
                // Both catch blocks below only log the failure. A SecurityException, or an empty
                // task list that makes get(0) throw, therefore ends handling without a
                // notification.
                ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
                if (DEBUG) {
                    Log.i(TAG, "class name:" + cn.getClassName());
                    Log.d(TAG, "short class name:" + cn.getShortClassName());
                }

                MessageData retData = (MessageData) intent.getSerializableExtra("PARAMS_SENDSTR");
                // The check uses contains on the full class name. A foreground
                // MessageTalkActivity, or any class whose name contains that name, suppresses the
                // notification. A null message or empty content also sends nothing.
                if (null != retData && !cn.getClassName().contains(MessageTalkActivity.class.getName())) {
                    if (retData != null && !TextUtils.isEmpty(retData.getContent())){
                        Intent msgIntent = new Intent(context, MessageTalkActivity.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification notification = Utility.getNotification(context, pendingIntent, "客服消息", retData.getContent());
                        // Offline messages all share one fixed notification ID, so each one
                        // replaces the previous one. Other messages use their time cast to int, so
                        // messages with different times normally get separate notifications.
                        if(retData.getType() == CyPushService.TYPE_MSG_OFFLINE){
                            NotificationManager mNotificationManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManger.notify(9, notification);
                        }else {
                            NotificationManager mNotificationManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManger.notify((int) retData.getTimemillis(), notification);
                        }

                        // 如果消息中心没在显示，则发送消息未读事件
                        BusProvider.getEventBus().post(new MessageDeliver(1));
                    }
                }
            } catch (SecurityException e) {
                Log.e(TAG, e.toString());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        } else if (intent.getAction().equals("com.lormevio.push.ACTION_MSG_UNCONNECTED")) {
            if (DEBUG) {
                Log.i(TAG, "not connected.");
            }
            com.lormevio.utils.Utility.doMsgInitial(context, "");
        }
    }
}

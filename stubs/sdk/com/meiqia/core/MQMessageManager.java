// Stand-in for the Meiqia customer-chat SDK (com.meiqia), which cannot be had: only what the app calls.
package com.meiqia.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.meiqia.core.bean.MQMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 收到的客服消息。新消息到达时发本地广播 "new_msg_received_action"（extra "msgId"），
 * 应用再用 msgId 取消息。测试用 receiveMessage 交来一条客服消息。
 */
public class MQMessageManager {
    private static MQMessageManager sInstance;

    private final Map<String, MQMessage> mMessages = new HashMap<>();
    private Context mContext;

    public static synchronized MQMessageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MQMessageManager();
        }
        // 广播发往最近一次取实例时的应用
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public MQMessage getMQMessage(String msgId) {
        return mMessages.get(msgId);
    }

    /** 替身入口：像美洽服务推来一条消息那样保存并广播 */
    public void receiveMessage(MQMessage message) {
        String msgId = String.valueOf(message.getId());
        mMessages.put(msgId, message);
        Intent intent = new Intent("new_msg_received_action");
        intent.putExtra("msgId", msgId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}

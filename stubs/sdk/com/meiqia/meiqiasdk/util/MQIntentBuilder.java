// Stand-in for the Meiqia customer-chat SDK (com.meiqia), which cannot be had: only what the app calls.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * 打开美洽对话页的 Intent。对话页属于 SDK，替身没有它：Intent 只指向它的类名并带上顾客信息和分组。
 */
public class MQIntentBuilder {
    public static final String CONVERSATION_ACTIVITY = "com.meiqia.meiqiasdk.activity.MQConversationActivity";
    public static final String EXTRA_CLIENT_INFO = "clientInfo";
    public static final String EXTRA_SCHEDULED_GROUP = "scheduledGroup";

    private final Intent mIntent;

    public MQIntentBuilder(Context context) {
        mIntent = new Intent();
        mIntent.setClassName(context, CONVERSATION_ACTIVITY);
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        mIntent.putExtra(EXTRA_CLIENT_INFO, clientInfo);
        return this;
    }

    public MQIntentBuilder setScheduledGroup(String groupId) {
        mIntent.putExtra(EXTRA_SCHEDULED_GROUP, groupId);
        return this;
    }

    public Intent build() {
        return mIntent;
    }
}

// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which cannot be had: only what the app calls.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计。不上报，只按事件名计数，测试可用 getEventCount 读取。
 */
public class MobclickAgent {
    private static UMAnalyticsConfig sConfig;
    private static final Map<String, Integer> sEventCounts = new HashMap<>();

    public static void startWithConfigure(UMAnalyticsConfig config) {
        sConfig = config;
    }

    public static synchronized void onEvent(Context context, String eventId) {
        Integer count = sEventCounts.get(eventId);
        sEventCounts.put(eventId, count == null ? 1 : count + 1);
    }

    public static synchronized int getEventCount(String eventId) {
        Integer count = sEventCounts.get(eventId);
        return count == null ? 0 : count;
    }

    /** 应用的友盟 appkey 和渠道 */
    public static class UMAnalyticsConfig {
        public final String appKey;
        public final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }
}

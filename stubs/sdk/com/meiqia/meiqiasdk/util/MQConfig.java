// Stand-in for the Meiqia customer-chat SDK (com.meiqia), which cannot be had: only what the app calls.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallback;

import java.util.UUID;

/**
 * 美洽 UI 配置与初始化。init 在主线程稍后回调 onSuccess，带一个新的顾客 id。
 */
public class MQConfig {
    /** 对话中是否显示顾客头像 */
    public static boolean isShowClientAvatar;

    public static void init(Context context, String appKey, final OnInitCallback callback) {
        final String clientId = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(clientId);
            }
        });
    }
}

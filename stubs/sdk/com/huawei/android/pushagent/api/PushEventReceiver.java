// Stand-in for the Huawei push SDK (com.huawei.android.pushagent), which cannot be had: only what the app calls.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

/**
 * 应用在清单里声明的华为推送接收器继承此类（action 见 PushManager.ACTION_REGISTRATION / ACTION_RECEIVE）
 */
public abstract class PushEventReceiver extends PushReceiver {
}

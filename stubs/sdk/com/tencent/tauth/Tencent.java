// Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.open), which cannot be had: only what the app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.utils.Global;

/**
 * QQ 开放平台入口。替身所在的设备上没有 QQ，分享走网页，网页上的用户取消分享：
 * shareToQQ 的 listener 收到 onCancel()。测试可用 getLastShareParams() 读到交给 shareToQQ 的参数。
 */
public class Tencent {
    /** QQ 分享页返回时的 requestCode */
    public static final int REQUEST_QQ_SHARE = 10103;

    private static Bundle sLastShareParams;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        Global.setContext(context.getApplicationContext());
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        sLastShareParams = params;
        // 分享页关闭后才有结果，放到主线程稍后回调
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /** 分享页经 onActivityResult 带回的结果；不是 QQ 分享的 requestCode 时返回 false */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }

    /** 最近一次 shareToQQ 的参数，没有时为 null */
    public static Bundle getLastShareParams() {
        return sLastShareParams;
    }
}

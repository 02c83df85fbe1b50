// Stand-in for the Tencent QQ open SDK (com.tencent.tauth, com.tencent.open), which cannot be had: only what the app calls.
package com.tencent.open.utils;

import android.content.Context;

/**
 * QQ SDK 保存的应用 Context，Tencent.createInstance 时设置，之前为 null
 */
public class Global {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}

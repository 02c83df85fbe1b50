/*
 * Wraps android.util.Log with a tag and a debug switch fixed at construction; d, i and e forward
 * to Log.d, Log.i and Log.e only when debug was true.
 */
package com.lormevio.push.utils;

import android.util.Log;

/**
 * 带固定 tag 的日志，debug 为 false 时不输出。
 */
public class LogUtil {

    private final boolean mDebug;
    private final String mTag;

    public LogUtil(boolean debug, String tag) {
        mDebug = debug;
        mTag = tag;
    }

    public void d(String msg) {
        if (mDebug) {
            Log.d(mTag, msg);
        }
    }

    public void i(String msg) {
        if (mDebug) {
            Log.i(mTag, msg);
        }
    }

    public void e(String msg) {
        if (mDebug) {
            Log.e(mTag, msg);
        }
    }
}

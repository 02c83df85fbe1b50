package com.lormevio.common.log;

/**
 * Logger 的配置：默认 tag、是否打印线程信息、打印几层调用方法、是否输出日志，以及日志的输出端。
 * The setters return this so they can be chained after Logger.init(tag).
 */
public final class Settings {

    private static final String DEFAULT_TAG = "Logger";
    private static final int DEFAULT_METHOD_COUNT = 2;

    private String tag = DEFAULT_TAG;
    private int methodCount = DEFAULT_METHOD_COUNT;
    private boolean showThreadInfo = true;
    private boolean showLog = true;
    private LogAdapter logAdapter;

    Settings tag(String tag) {
        this.tag = tag;
        return this;
    }

    public Settings hideThreadInfo() {
        showThreadInfo = false;
        return this;
    }

    /**
     * Number of caller stack frames printed above each message; 0 prints none.
     */
    public Settings methodCount(int methodCount) {
        this.methodCount = methodCount < 0 ? 0 : methodCount;
        return this;
    }

    /**
     * false turns every log call into a no-op.
     */
    public Settings showLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    String getTag() {
        return tag;
    }

    int getMethodCount() {
        return methodCount;
    }

    boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    boolean isShowLog() {
        return showLog;
    }

    LogAdapter getLogAdapter() {
        if (logAdapter == null) {
            logAdapter = new AndroidLogAdapter();
        }
        return logAdapter;
    }

    void reset() {
        tag = DEFAULT_TAG;
        methodCount = DEFAULT_METHOD_COUNT;
        showThreadInfo = true;
        showLog = true;
        logAdapter = null;
    }
}

package com.lormevio.common.log;

/**
 * 日志工具的静态入口，所有调用转给同一个 LoggerPrinter。
 * 在 Application 中用 Logger.init(TAG) 设定 tag 并继续链式配置。
 */
public final class Logger {

    private static final Printer printer = new LoggerPrinter();

    private Logger() {
    }

    public static Settings init(String tag) {
        return printer.init(tag);
    }

    public static void d(String message, Object... args) {
        printer.d(message, args);
    }

    public static void i(String message, Object... args) {
        printer.i(message, args);
    }

    /**
     * Logs the message under the given tag instead of the one set by init.
     */
    public static void log(int priority, String tag, String message) {
        printer.log(priority, tag, message, null);
    }
}

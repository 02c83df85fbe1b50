/*
 * Logger facade. t sets a one-off tag and method count, the level methods take format arguments,
 * json and xml take raw text, and log takes an explicit priority and throwable.
 */
package com.lormevio.common.log;

public interface Printer {

    Printer t(String tag, int methodCount);

    void d(String message, Object... args);

    void d(Object object);

    void e(String message, Object... args);

    void e(Throwable throwable, String message, Object... args);

    void w(String message, Object... args);

    void i(String message, Object... args);

    void v(String message, Object... args);

    void wtf(String message, Object... args);

    void json(String json);

    void xml(String xml);

    Settings init(String tag);

    Settings getSettings();

    void log(int priority, String tag, String message, Throwable throwable);

    void resetSettings();
}

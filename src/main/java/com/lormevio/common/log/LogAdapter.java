/*
 * Sink contract taking a tag and a message at six levels, from v up to wtf.
 */
package com.lormevio.common.log;

public interface LogAdapter {

    void v(String tag, String message);

    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);

    void wtf(String tag, String message);

}

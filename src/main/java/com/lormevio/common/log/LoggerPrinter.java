/*
 * Turns each logging call into lines for an adapter. The level methods format the message, and
 * print adds the tag and hands the result to log. Holding this printer's lock, log applies the
 * show-log switch and appends any throwable's stack trace. It then writes an optional thread line,
 * the caller's stack frames from outermost inward, and the message cut at line breaks and into
 * chunks. write sends every line to the Settings adapter by priority. json and xml pretty-print
 * first and then log through d or e. A tag from t() is consumed in print and a method count in
 * log, so a direct log call uses the count but not the tag.
 */
package com.lormevio.common.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Printer 的实现：按 Settings 给每条日志加上线程名和调用方法，再逐行交给 LogAdapter。
 * A tag and method count set with t() are used by the next call on the same thread only.
 */
class LoggerPrinter implements Printer {

    /**
     * android.util.Log cuts longer lines, so messages are sent in pieces of this many chars.
     */
    private static final int CHUNK_SIZE = 4000;
    private static final int JSON_INDENT = 2;

    /**
     * One Settings per printer; init and getSettings return this same object, so chained setters
     * change it in place.
     */
    private final Settings settings = new Settings();
    /**
     * Per-thread override from t(); print reads and removes it, so it covers one message.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<String>();
    /**
     * Read and removed in log rather than print, so a direct log call also consumes it.
     */
    private final ThreadLocal<Integer> localMethodCount = new ThreadLocal<Integer>();

    @Override
    public Printer t(String tag, int methodCount) {
        localTag.set(tag);
        localMethodCount.set(methodCount);
        return this;
    }

    @Override
    public void d(String message, Object... args) {
        print(Log.DEBUG, null, message, args);
    }

    @Override
    public void d(Object object) {
        String message;
        if (object != null && object.getClass().isArray()) {
            // Wrapping the array lets deepToString print primitive and nested arrays: int[]{1, 2}
            // gives "[[1, 2]]", and the substring strips the outer brackets to leave "[1, 2]".
            message = Arrays.deepToString(new Object[]{object});
            message = message.substring(1, message.length() - 1);
        } else {
            message = String.valueOf(object);
        }
        // No args are passed, so print never runs String.format and a % inside the text is logged
        // as is.
        print(Log.DEBUG, null, message);
    }

    @Override
    public void e(String message, Object... args) {
        e(null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        print(Log.ERROR, throwable, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        print(Log.WARN, null, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        print(Log.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        print(Log.VERBOSE, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        print(Log.ASSERT, null, message, args);
    }

    @Override
    public void json(String json) {
        // Null becomes "", which starts with neither bracket, so it is logged at error level as
        // "Invalid Json: ".
        String text = json == null ? "" : json.trim();
        try {
            if (text.startsWith("{")) {
                // Sent through d(Object), so braces or % in the JSON are never treated as a format
                // string.
                d(new JSONObject(text).toString(JSON_INDENT));
            } else if (text.startsWith("[")) {
                d(new JSONArray(text).toString(JSON_INDENT));
            } else {
                e("Invalid Json: " + text);
            }
        } catch (JSONException ex) {
            // Bad JSON logs the parser's message followed by the raw text.
            e(ex.getMessage() + "\n" + text);
        }
    }

    @Override
    public void xml(String xml) {
        if (xml == null || xml.length() == 0) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // OutputKeys.INDENT only turns indentation on; this extension key asks for a width of
            // two spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter writer = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
            // Adds a line break after the first '>', which ends the XML declaration when the
            // transformer writes one, so the root element starts on its own line.
            d(writer.toString().replaceFirst(">", ">\n"));
        } catch (TransformerException ex) {
            e(ex.getMessage() + "\n" + xml);
        }
    }

    @Override
    public Settings init(String tag) {
        return settings.tag(tag);
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public synchronized void log(int priority, String tag, String message, Throwable throwable) {
        // Returns before the per-thread method count is removed, so with logging off a count set
        // by t() stays for the thread's next call.
        if (!settings.isShowLog()) {
            return;
        }
        if (throwable != null) {
            // For example, "save" with an exception gives "save : " plus the full stack trace; a
            // null message gives the trace alone.
            message = (message == null ? "" : message + " : ") + Log.getStackTraceString(throwable);
        }
        // An empty message is replaced with a placeholder so that it still yields a visible line.
        if (message == null || message.length() == 0) {
            message = "Empty/NULL log message";
        }
        Integer localCount = localMethodCount.get();
        localMethodCount.remove();
        // A count from t() wins even when it is 0; otherwise the Settings count applies.
        int methodCount = localCount != null ? localCount : settings.getMethodCount();

        if (settings.isShowThreadInfo()) {
            write(priority, tag, "Thread: " + Thread.currentThread().getName());
        }
        // The trace is taken here, so it includes the frames of this printer and Logger, which
        // callerIndex skips.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int first = callerIndex(trace);
        StringBuilder indent = new StringBuilder();
        // 从最外层的调用者开始打印，越靠近日志调用处缩进越深
        for (int i = Math.min(first + methodCount, trace.length) - 1; i >= first; i--) {
            // i runs from the outermost requested frame down to the caller. With first 3,
            // methodCount 2 and 10 frames, frame 4 is printed unindented and then frame 3 is
            // indented three spaces. methodCount 0, or no frame outside the logger, prints
            // nothing.
            StackTraceElement element = trace[i];
            write(priority, tag, indent + simpleClassName(element.getClassName()) + "."
                    + element.getMethodName() + " (" + element.getFileName() + ":"
                    + element.getLineNumber() + ")");
            indent.append("   ");
        }
        // Splits on the platform line separator. split drops trailing empty strings, so a message
        // made only of line breaks writes no message lines.
        for (String line : message.split(System.getProperty("line.separator", "\n"))) {
            // The start == 0 test lets an empty line still be written once; a 9000-char line is
            // written as chars 0-4000, 4000-8000 and 8000-9000.
            for (int start = 0; start < line.length() || start == 0; start += CHUNK_SIZE) {
                write(priority, tag, line.substring(start, Math.min(line.length(), start + CHUNK_SIZE)));
            }
        }
    }

    @Override
    public void resetSettings() {
        settings.reset();
    }

    private void print(int priority, Throwable throwable, String message, Object... args) {
        String tag = localTag.get();
        localTag.remove();
        // Formats only when args are present, so "100%" logged without args is not passed to
        // String.format.
        String text = message != null && args != null && args.length > 0
                ? String.format(message, args) : message;
        log(priority, tag != null ? tag : settings.getTag(), text, throwable);
    }

    private void write(int priority, String tag, String line) {
        LogAdapter adapter = settings.getLogAdapter();
        switch (priority) {
            case Log.VERBOSE:
                adapter.v(tag, line);
                break;
            case Log.DEBUG:
                adapter.d(tag, line);
                break;
            case Log.INFO:
                adapter.i(tag, line);
                break;
            case Log.WARN:
                adapter.w(tag, line);
                break;
            case Log.ASSERT:
                adapter.wtf(tag, line);
                break;
            // Log.ERROR and any unknown priority fall to this default and go to adapter.e.
            default:
                adapter.e(tag, line);
                break;
        }
    }

    /**
     * Index of the first stack frame outside the logger classes and the Thread.getStackTrace
     * frames, that is the code that called Logger.
     */
    private static int callerIndex(StackTraceElement[] trace) {
        // The trailing dot keeps packages whose names merely start the same way from matching,
        // while still matching this package's subpackages.
        String pkg = LoggerPrinter.class.getPackage().getName() + ".";
        int i = 0;
        // Skips the frames before the logger, such as those of Thread.getStackTrace itself.
        while (i < trace.length && !trace[i].getClassName().startsWith(pkg)) {
            i++;
        }
        // Skips every consecutive logger frame; if no frame follows them, the result is
        // trace.length.
        while (i < trace.length && trace[i].getClassName().startsWith(pkg)) {
            i++;
        }
        return i;
    }

    private static String simpleClassName(String name) {
        // With no dot, -1 + 1 = 0 keeps the whole name; "a.b.Outer$Inner" gives "Outer$Inner".
        return name.substring(name.lastIndexOf('.') + 1);
    }
}

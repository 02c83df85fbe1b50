/*
 * Becomes the process-wide default uncaught exception handler once init is called. On a crash it
 * writes one log file with time, app version, device and stack trace. It then passes the same
 * thread and exception to the handler that was the default before init. The single INSTANCE holds
 * that earlier handler, the application context and the target directory set by init.
 */
package com.lormevio.common.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息（时间、版本、设备、堆栈）写到指定目录下的文件里，
 * 然后交给系统默认的处理器继续处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private String mPath;
    /**
     * The handler that was the default before init; null when there was none, and then nothing
     * more is done after the file is written.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Installs this handler for all threads. Crash files go to the directory path.
     */
    public void init(Context context, String path) {
        mContext = context.getApplicationContext();
        mPath = path;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // init 多次调用时不把自己当作默认处理器，否则会无限递归
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure to write the file is only logged, so the previous handler is still called with
        // the original exception.
        try {
            writeCrashFile(thread, ex);
        } catch (IOException e) {
            Log.e(TAG, "write crash file failed", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeCrashFile(Thread thread, Throwable ex) throws IOException {
        File dir = new File(mPath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Date now = new Date();
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(now);
        // Locale.US keeps the digits ASCII on any device locale, and the millisecond suffix
        // separates two crashes within the same second.
        File file = new File(dir, "crash-" + time + "-" + now.getTime() + ".log");
        // Only creating the file can throw IOException here; PrintWriter records later write
        // errors instead of throwing them.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            writer.println("time: " + time);
            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                writer.println("app: " + info.packageName + " " + info.versionName + " (" + info.versionCode + ")");
            } catch (PackageManager.NameNotFoundException e) {
                writer.println("app: " + mContext.getPackageName());
            }
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL);
            writer.println("android: " + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")");
            writer.println("thread: " + thread.getName());
            writer.println();
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
        Log.e(TAG, "crash saved to " + file.getAbsolutePath());
    }
}

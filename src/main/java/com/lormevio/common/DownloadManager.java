/*
 * Downloads one file at a time over HTTP on a background thread. downloadFile claims the
 * mDownloading flag under the instance lock, and the worker thread clears it when download returns
 * or throws. download checks the network, streams the body into the temporary file while updating
 * the progress notification, then renames the file into place. The outcome is reported by posting
 * complete or failed to the main thread. A request's notification id is reused for progress and
 * end, so the end message replaces the progress bar.
 */
package com.lormevio.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载（用于下载升级安装包）：一次只下载一个文件，可在通知栏显示进度。
 * It downloads on a new thread and returns at once (the update service clears its success flag
 * after starting it). The file is written under a temporary name and renamed when complete, so a
 * file with the final name is always whole. No network and a failed download are reported in the
 * notification bar even when progress is not shown.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    /**
     * Channel id for every notification; notificationManager creates it on demand on API 26 and
     * above.
     */
    private static final String NOTIFICATION_CHANNEL = "download";

    /**
     * 下载状态回调：complete、failed 在主线程上调用，downloading 在下载线程上调用。
     */
    public interface DownloadCallback {
        /** The file is saved under its final name. */
        void complete();

        /** The request failed or the file could not be written. */
        void failed();

        /** Not called by this manager: a download is never paused. */
        void pause();

        /** The server answered and the file is being written. */
        void downloading();
    }

    /**
     * 一次下载的参数：地址、保存目录、文件名，以及是否在通知栏显示进度。
     */
    public static class FileDownloadRequest {

        private final String mUrl;
        private final String mDirPath;
        private final String mFileName;
        private boolean mShowNotification;
        /**
         * Defaults to 0 when setNotificationId is not called; progress and end notifications share
         * it, so each one replaces the one before.
         */
        private int mNotificationId;

        public FileDownloadRequest(String url, String dirPath, String fileName) {
            mUrl = url;
            mDirPath = dirPath;
            mFileName = fileName;
        }

        public FileDownloadRequest showNotification(boolean show) {
            mShowNotification = show;
            return this;
        }

        public FileDownloadRequest setNotificationId(int notificationId) {
            mNotificationId = notificationId;
            return this;
        }
    }

    private static DownloadManager sInstance;

    private final Context mContext;
    /**
     * One client for all downloads; a call that exceeds the timeouts set in the constructor fails
     * with an IOException and is reported as a failure.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private DownloadCallback mDownloadCallback;
    /**
     * Guarded by this instance's lock; true from the moment downloadFile accepts a request until
     * its thread finishes.
     */
    private boolean mDownloading;

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext();
        mClient.setConnectTimeout(30, TimeUnit.SECONDS);
        mClient.setReadTimeout(60, TimeUnit.SECONDS);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    public void setDownloadCallback(DownloadCallback callback) {
        mDownloadCallback = callback;
    }

    public synchronized boolean isDownloading() {
        return mDownloading;
    }

    /**
     * Starts the download; ignored while another download is running.
     */
    public void downloadFile(final FileDownloadRequest request) {
        // Checking and setting the flag in one locked block means two callers at once cannot both
        // start a download; the second request is dropped without any report.
        synchronized (this) {
            if (mDownloading) {
                return;
            }
            mDownloading = true;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    download(request);
                } finally {
                    synchronized (DownloadManager.this) {
                        mDownloading = false;
                    }
                }
            }
        };
        new Thread(task, TAG).start();
    }

    private void download(FileDownloadRequest request) {
        // Read once, so a callback set while this download runs applies only to the next one.
        final DownloadCallback callback = mDownloadCallback;
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no connected network the failure is shown and reported before any file is touched.
        if (network == null || !network.isConnected()) {
            notifyEnd(request, "网络不可用，下载失败");
            post(callback, false);
            return;
        }
        File file = new File(request.mDirPath, request.mFileName);
        // E.g. app.apk is written as app.apk.tmp and renamed only after the last byte arrives.
        File tmpFile = new File(request.mDirPath, request.mFileName + ".tmp");
        // Shows the bar at 0% before the request, so the download appears while the connection is
        // being made.
        notifyProgress(request, 0);
        try {
            Response response = mClient.newCall(new Request.Builder().url(request.mUrl).build()).execute();
            // A non-2xx answer closes the body to free the connection and joins the common failure
            // path below.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("HTTP " + response.code());
            }
            if (callback != null) {
                callback.downloading();
            }
            long total;
            InputStream in;
            OutputStream out;
            try {
                File dir = tmpFile.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                // contentLength is -1 when the server sends no length, and percent then stays 0 in
                // the loop.
                total = response.body().contentLength();
                in = response.body().byteStream();
                out = new FileOutputStream(tmpFile);
            } catch (IOException e) {
                response.body().close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Integer percent of bytes written; e.g. 3,000,000 of 12,000,000 gives 25.
                    // Notifying only on a change keeps updates to about one per percent.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyProgress(request, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // An old file with the final name is deleted first, then the rename runs; either step
            // failing counts as a failed download.
            if ((file.exists() && !file.delete()) || !tmpFile.renameTo(file)) {
                throw new IOException("cannot rename " + tmpFile + " to " + file);
            }
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + request.mUrl, e);
            // Removes any partly written temporary file.
            tmpFile.delete();
            notifyEnd(request, "下载失败");
            post(callback, false);
            return;
        }
        // Unlike a failure, success shows an end notification only when progress was shown.
        if (request.mShowNotification) {
            notifyEnd(request, "下载完成");
        }
        post(callback, true);
    }

    private void post(final DownloadCallback callback, final boolean complete) {
        if (callback == null) {
            return;
        }
        // The handler is bound to the main looper, since the download thread has none; complete
        // and failed therefore run on the main thread and may touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    callback.complete();
                } else {
                    callback.failed();
                }
            }
        });
    }

    private void notifyProgress(FileDownloadRequest request, int percent) {
        if (!request.mShowNotification) {
            return;
        }
        // Ongoing keeps the bar from being swiped away, and onlyAlertOnce stops the repeated
        // updates of the same id from sounding or vibrating again.
        NotificationCompat.Builder builder = newNotification()
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentText("正在下载 " + percent + "%")
                .setProgress(100, percent, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        notificationManager().notify(request.mNotificationId, builder.build());
    }

    private void notifyEnd(FileDownloadRequest request, String text) {
        // Not ongoing and auto-cancelled, so it replaces the bar and can be dismissed with a tap.
        NotificationCompat.Builder builder = newNotification()
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentText(text)
                .setAutoCancel(true);
        notificationManager().notify(request.mNotificationId, builder.build());
    }

    private NotificationCompat.Builder newNotification() {
        // The title is the app's label, read from the package manager.
        return new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL)
                .setContentTitle(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
    }

    private NotificationManager notificationManager() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notifications on API 26 and above need a channel; creating one whose id already
            // exists adds no duplicate, so doing it before each notify is harmless.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }
}

/*
 * Exercises app update against routes that UpdateRoutes adds to the backend TestFund started for
 * this test. offer sets what a check is answered with, cut breaks the package download, fetched
 * counts package downloads and apk holds the bytes served. Each test launches home through
 * HomeTest.launch and waits for the update AlertDialog. Robolectric only records a started
 * service, so runService finds the AppUpdateService intent and runs it. Results are read from the
 * package file, the APK_DOWNLOAD_SUCCESS preference and the text of the update notification.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.gjj.xa.R;
import com.lormevio.app.AppConfig;
import com.lormevio.common.DownloadManager;
import com.lormevio.service.AppUpdateService;
import com.lormevio.stubs.UpdateRoutes;
import com.lormevio.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** App update: the check at start and on the more screen, the dialog, the download service. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Initialized after app, so the application, and with it TestFund.backend, exists when
     * UpdateRoutes.of reads it.
     */
    private final UpdateRoutes updates = UpdateRoutes.of(TestFund.backend);
    private final File apk = new File(AppConfig.getAppUpdatePath(), AppConfig.APK_UPDATE_NAME);

    @Before
    public void freshProcess() throws Exception {
        // the download manager is a process singleton holding the application it was made with
        Field instance = DownloadManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aNewerVersionAtStartIsOfferedAndConfirmingDownloadsThePackageWithProgress() throws Exception {
        updates.offer("9.0.0", 0, "新增功能;修复问题");
        FundHomeActivity home = HomeTest.launch();
        AlertDialog dialog = updateDialog();
        // The notes given with ';' between items show one per line.
        assertEquals("新增功能\n修复问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        confirm(dialog);
        // Success is read from the preference the download sets, so the bytes are compared only
        // after it.
        Wait.until(() -> SPUtil.getBoolean(app, "APK_DOWNLOAD_SUCCESS"));
        assertArrayEquals(updates.apk, Files.readAllBytes(apk.toPath()));
        assertEquals("下载完成", notificationText()); // not on wifi: the progress is shown
    }

    @Test
    public void onWifiTheStartFetchesThePackageOnceAndTheMoreScreenOffersToInstallIt() {
        // Set before launch so the start-time check already sees wifi.
        network(ConnectivityManager.TYPE_WIFI);
        updates.offer("9.0.0", 0, "新增功能");
        FundHomeActivity home = HomeTest.launch();
        // No confirm here: on wifi the start itself starts the download service, which this runs.
        runService();
        Wait.until(() -> SPUtil.getBoolean(app, "APK_DOWNLOAD_SUCCESS"));

        Activity more = openMore(home);
        more.findViewById(R.id.usercenter_version_layout).performClick();
        AlertDialog dialog = updateDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("已在wifi状态下为你准备好新版本的安装包"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> shadowOf(more).peekNextStartedActivity() != null);
        Intent install = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // One fetch in all: the install offer reuses the package fetched at start.
        assertEquals(1, updates.fetched);
    }

    @Test
    public void aVersionThatIsNotNewerIsNotOffered() {
        FundHomeActivity home = HomeTest.launch();
        Activity more = openMore(home);
        assertEquals("已是最新版本", ((TextView) more.findViewById(R.id.gjj_version_server)).getText().toString());
        more.findViewById(R.id.usercenter_version_layout).performClick();
        Wait.until(() -> app.getString(R.string.gjj_user_center_upgrade_hint).equals(ShadowToast.getTextOfLatestToast()));
        // Either no dialog was shown or the latest one is not an update AlertDialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
    }

    @Test
    public void anInterruptedDownloadLeavesNoPackageAndIsReported() {
        updates.cut = true;
        updates.offer("9.0.0", 0, "新增功能");
        HomeTest.launch();
        confirm(updateDialog());
        Wait.until(() -> "下载失败".equals(notificationText()));
        // Neither the package nor its .tmp file may remain after the cut.
        assertFalse(apk.exists());
        assertFalse(new File(apk.getPath() + ".tmp").exists());
        assertFalse(SPUtil.getBoolean(app, "APK_DOWNLOAD_SUCCESS"));
    }

    @Test
    public void withoutNetworkTheDownloadIsReportedAndNothingFetched() {
        updates.offer("9.0.0", 0, "新增功能");
        HomeTest.launch();
        AlertDialog dialog = updateDialog();
        // The network goes away only after the start-time check has shown the dialog, so it is the
        // download that meets no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        confirm(dialog);
        Wait.until(() -> "网络不可用，下载失败".equals(notificationText()));
        assertEquals(0, updates.fetched);
    }

    private AlertDialog updateDialog() {
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's confirm, which starts the download service; runs the service as the system would. */
    private void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runService();
    }

    private void runService() {
        Intent[] update = new Intent[1];
        Wait.until(() -> {
            // Drains the started-service queue until the AppUpdateService intent turns up,
            // dropping any other intent. The one-slot array carries the match out of the lambda,
            // which cannot assign a local.
            for (Intent i; update[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                update[0] = AppUpdateService.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return update[0] != null;
        });
        // Robolectric only records startService, so onCreate and onStartCommand (flags 0, start id
        // 1) are run here on this thread.
        Robolectric.buildService(AppUpdateService.class, update[0]).create().startCommand(0, 1);
    }

    private Activity openMore(FundHomeActivity home) {
        home.findViewById(R.id.gjj_mine_layout).performClick();
        // The mine tab's views may appear only after the click is handled, so the more button is
        // waited for.
        Wait.until(() -> home.findViewById(R.id.tv_user_center_more) != null);
        home.findViewById(R.id.tv_user_center_more).performClick();
        return StartTest.followTo(home, UserMoreActivity.class);
    }

    private void network(int type) {
        // A connected, available network of the given type with subtype 0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String notificationText() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(AppUpdateService.NOTIFICATION_ID_APP_UPDATE);
        // null when no update notification is posted; a posted one without text gives the string
        // "null" through String.valueOf.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}

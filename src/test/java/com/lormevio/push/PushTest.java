/*
 * Robolectric tests of push. The app is expected to store the Getui and Xiaomi registration keys.
 * Payloads are delivered through the Xiaomi, Huawei and Getui push managers, and each should give
 * a notification, a PushRecord in the database and the right screen when opened. A repeated
 * pushid, a pushid of 0 and a body that is not JSON should show nothing. payload builds the JSON
 * body that every delivery uses.
 */
package com.lormevio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.lormevio.funds.MyMessageActivity;
import com.lormevio.funds.R;
import com.lormevio.funds.Wait;
import com.lormevio.push.data.PushRecord;
import com.lormevio.push.db.PushControl;
import com.lormevio.utils.Utility;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Push: the channels the app starts, a message through each SDK stand-in, stored, notified and opened. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void theAppStartsGetuiAndXiaomiPushAndKeepsTheirKeys() {
        // Waits until both stored keys are non-empty, then expects each to equal the id its SDK
        // reports.
        Wait.until(() -> !Utility.getGetuiPushKey(app).isEmpty() && !Utility.getXiaomiPushKey(app).isEmpty());
        assertEquals(com.igexin.sdk.PushManager.getInstance().getClientid(app), Utility.getGetuiPushKey(app));
        assertEquals(MiPushClient.getRegId(app), Utility.getXiaomiPushKey(app));
    }

    @Test
    public void aMessageThroughEachChannelIsStoredNotifiedAndOpensItsPage() throws Exception {
        // Type 0 with a path or URL target is expected to open a web page; type 1 with an intent:
        // URI is expected to open an app screen, as the checks below show.
        MiPushClient.deliverMessage(app, payload(7001, "公积金新政", 0, "/news/7001.html"));
        // The intent names the package pkg, yet the check below expects the app's own package on
        // the opened screen.
        com.huawei.android.pushagent.PushManager.deliverMessage(app, payload(7002, "您有新消息", 1,
                "intent:#Intent;component=pkg/" + MyMessageActivity.class.getName() + ";end"));
        com.igexin.sdk.PushManager.getInstance().deliverMessage(app, payload(7003, "贷款利率调整", 0, "http://127.0.0.1:9/rate"));
        // Three distinct pushids through three channels are expected to give three notifications.
        Wait.until(() -> notifications.getActiveNotifications().length == 3);

        for (long id : new long[] {7001, 7002, 7003}) {
            // A PushRecord holding only the pushid is enough for existsInDb to find the stored
            // message.
            PushRecord rec = new PushRecord();
            rec.fromJson(new JSONObject().put("pushid", id));
            Wait.until(() -> PushControl.getInstance(app).existsInDb(rec));
        }
        Notification news = shadowOf(notifications).getNotification(7001);
        assertEquals("公积金新政", news.extras.getString(Notification.EXTRA_TITLE));
        // The text is the payload's desc, which payload builds as the title followed by 的内容.
        assertEquals("公积金新政的内容", news.extras.getString(Notification.EXTRA_TEXT));

        // a web target opens the push web page on the backend's address
        ActivityController<PushWebActivity> shown = Robolectric.buildActivity(PushWebActivity.class,
                shadowOf(news.contentIntent).getSavedIntent()).setup();
        // The web screen is expected to take its title from the push title.
        PushWebActivity web = shown.get();
        assertEquals("公积金新政", web.getTitle().toString());
        WebView view = web.findViewById(R.id.alipay_web_view);
        // /news/7001.html is relative, so the page should load it expanded by Utility.fillUrl onto
        // the backend address.
        assertEquals(Utility.fillUrl("/news/7001.html"), shadowOf(view).getLastLoadedUrl());
        // a link followed in the page is still shown when the screen comes back
        view.loadUrl(Utility.fillUrl("/news/7002.html"));
        // Pausing and resuming must not reload the push target over the page the user had moved on
        // to.
        shown.pause().resume();
        assertEquals(Utility.fillUrl("/news/7002.html"), shadowOf(view).getLastLoadedUrl());
        // an intent target opens the app's own page
        Intent page = shadowOf(shadowOf(notifications).getNotification(7002).contentIntent).getSavedIntent();
        assertEquals(MyMessageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(app.getPackageName(), page.getComponent().getPackageName());
    }

    @Test
    public void aRepeatedPushOrOneWithoutIdOrJsonIsNotShownAgain() throws Exception {
        // After this first delivery of 7101, each later delivery in this test must add no
        // notification.
        MiPushClient.deliverMessage(app, payload(7101, "只提醒一次", 0, "/a.html"));
        Wait.until(() -> notifications.getActiveNotifications().length == 1);
        com.igexin.sdk.PushManager.getInstance().deliverMessage(app, payload(7101, "只提醒一次", 0, "/a.html"));
        com.huawei.android.pushagent.PushManager.deliverMessage(app, payload(0, "没有编号", 0, "/b.html"));
        MiPushClient.deliverMessage(app, "not json");
        // Idles the looper once so whatever the three deliveries queued has run before the
        // notifications are counted.
        Wait.until(() -> true);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        PushRecord none = new PushRecord();
        none.fromJson(new JSONObject().put("pushid", 0));
        // A pushid of 0 is expected not to be stored at all.
        assertFalse(PushControl.getInstance(app).existsInDb(none));
        assertNotNull(shadowOf(notifications).getNotification(7101));
        assertTrue(all.get(0).extras.getString(Notification.EXTRA_TITLE).contains("只提醒一次"));
    }

    /**
     * Builds the JSON body with title, desc (the title plus 的内容), type, target and pushid, the
     * fields the tests check in notifications and records.
     */
    private static String payload(long pushid, String title, int type, String target) throws Exception {
        return new JSONObject().put("title", title).put("desc", title + "的内容").put("type", type)
                .put("target", target).put("pushid", pushid).toString();
    }
}

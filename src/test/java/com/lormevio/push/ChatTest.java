/*
 * Robolectric tests of customer chat from the user's side to the desk's side. The @Before step
 * sets start.go's msgcontrol to 1, builds FundHomeActivity and starts CyPushService from the
 * intent the home screen asked for. Each test signs its own phone number in through openTalk,
 * which clicks from the mine tab through help and feedback to MessageTalkActivity and waits until
 * ChatStub reports that user online. Messages go out through send and are read back through shown.
 * ChatStub's said, say, online and dropAll act for the desk, and queries by phone only see the
 * test's own user.
 */
package com.lormevio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.funds.FeedbackHelpActivity;
import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.MessageTalkActivity;
import com.lormevio.funds.R;
import com.lormevio.funds.TestFund;
import com.lormevio.funds.UserMoreActivity;
import com.lormevio.funds.Wait;
import com.lormevio.push.service.CyPushService;
import com.lormevio.stubs.ChatStub;
import com.lormevio.stubs.MessageRoutes;
import com.meiqia.core.MQMessageManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Customer chat: the talk page, CyPushService's WebSocket connection and the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The chat routes of TestFund.backend, fetched again before each test.
     */
    private ChatStub chat;
    /**
     * Home screen built before each test; openTalk starts from it, and the notification test reads
     * its mine-tab hint.
     */
    private FundHomeActivity home;

    @Before
    public void signedInOnTheHomeScreen() {
        chat = MessageRoutes.of(TestFund.backend).chat;
        TestFund.backend.startConfig.put("msgcontrol", 1); // the app's own chat, not Meiqia
        home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        // the home screen starts CyPushService with start.go's chat address; the system creates it
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        // getNextStartedService removes the intent from Robolectric's queue, unlike the peek used
        // while waiting.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CyPushService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not create started services on its own, so the test builds
        // CyPushService from the captured intent and runs onCreate, then onStartCommand with flags
        // 0 and start id 1.
        Robolectric.buildService(CyPushService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void aMessageWithEmojiGoesToTheDeskAndTheDesksAnswerShowsInTheTalk() throws Exception {
        MessageTalkActivity talk = openTalk("13800000101");
        // The text ends in a surrogate pair (an emoji), so the check covers characters outside the
        // basic plane surviving the trip to the desk.
        send(talk, "公积金怎么提取？\uD83D\uDE00");
        Wait.until(() -> chat.said("13800000101").contains("公积金怎么提取？\uD83D\uDE00"));
        // Once the desk has the message, the talk list must also show the user's own copy.
        assertTrue(shown(talk).contains("公积金怎么提取？\uD83D\uDE00"));

        // say reports whether the message reached the user; it is expected to succeed because
        // openTalk waited for the user to be online.
        assertTrue(chat.say("13800000101", "您好，请带身份证到网点办理"));
        Wait.until(() -> shown(talk).contains("您好，请带身份证到网点办理"));
    }

    @Test
    public void afterALostConnectionTheServiceReconnectsAndTheTalkGoesOn() throws Exception {
        MessageTalkActivity talk = openTalk("13800000102");
        send(talk, "在吗");
        Wait.until(() -> chat.said("13800000102").contains("在吗"));
        // dropAll cuts every connection, so a message said now is expected not to be delivered.
        chat.dropAll();
        assertFalse(chat.say("13800000102", "断线时说的话"));
        // CyPushService tries again a minute after the connection is lost
        Wait.until(() -> {
            // Each poll moves the main looper's clock 61 seconds ahead and runs what falls due,
            // passing the one-minute reconnect delay; the loop repeats until ChatStub sees the
            // user again.
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            return chat.online("13800000102");
        });
        assertTrue(chat.say("13800000102", "重新连上了"));
        Wait.until(() -> shown(talk).contains("重新连上了"));
        // Sending after the reconnect checks that the new connection carries outgoing messages
        // too, not only incoming ones.
        send(talk, "好的");
        Wait.until(() -> chat.said("13800000102").contains("好的"));
    }

    @Test
    public void aUserWhoSignedOutGetsNoMoreMessages() throws Exception {
        openTalk("13800000103");
        Activity more = Robolectric.buildActivity(UserMoreActivity.class).setup().get();
        // Signing out from UserMoreActivity is expected to close this user's chat connection.
        more.findViewById(R.id.tv_loginout).performClick();
        Wait.until(() -> !chat.online("13800000103"));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS); // the reconnect finds no user
        // Runs any work the 61-second jump queued, so a reconnect attempt would have happened
        // before the user is checked to be still offline.
        Wait.until(() -> true);
        assertFalse(chat.online("13800000103"));
        assertFalse(chat.say("13800000103", "您还在吗"));
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        MessageTalkActivity talk = openTalk("13800000104");
        // A text of spaces only counts as empty: the test expects the gjj_msg_null toast, nothing
        // at the desk and nothing in the list.
        send(talk, "   ");
        assertEquals(talk.getString(R.string.gjj_msg_null), ShadowToast.getTextOfLatestToast());
        assertTrue(chat.said("13800000104").isEmpty());
        assertTrue(shown(talk).isEmpty());
    }

    @Test
    public void aDeskMessageWhileAwayRaisesANotificationAndTheMineTabHintUntilTheTalkOpens() throws Exception {
        openTalk("13800000105").finish(); // the user asked, left the talk and went back to the home tab
        home.findViewById(R.id.gjj_home_layout).performClick();
        // Makes ActivityManager report the home screen as the top task, so the app should see that
        // the talk page is not in front and raise a notification instead.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        assertTrue(chat.say("13800000105", "您的提取申请已受理"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for exactly one active notification before reading its title and text from the
        // extras.
        Wait.until(() -> nm.getActiveNotifications().length == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("客服消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的提取申请已受理", n.extras.getString(Notification.EXTRA_TEXT));
        // msg_hint is searched for within the parent of gjj_mine_layout, the mine tab's container.
        View hint = ((View) home.findViewById(R.id.gjj_mine_layout).getParent()).findViewById(R.id.msg_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // Builds the talk page from the notification's saved content intent, as a tap would.
        // Opening it must hide the hint, and the desk's message must be in the list.
        MessageTalkActivity talk = Robolectric.buildActivity(MessageTalkActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(shown(talk).contains("您的提取申请已受理"));
    }

    @Test
    public void aMeiqiaMessageRaisesANotificationThatOpensTheMeiqiaTalk() {
        // Signs in only; no talk page is opened on this path.
        TestFund.backend.signIn(app, "13800000106");
        MQMessage m = new MQMessage();
        m.setId(1);
        m.setConversation_id(42);
        m.setContent("美洽客服：您好");
        // Hands the message straight to MQMessageManager, as if the Meiqia SDK had received it.
        MQMessageManager.getInstance(home).receiveMessage(m);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by tag mq and id 42, which is the conversation id set
        // above.
        Wait.until(() -> shadowOf(nm).getNotification("mq", 42) != null);
        Notification n = shadowOf(nm).getNotification("mq", 42);
        assertEquals("美洽客服：您好", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MQIntentBuilder.CONVERSATION_ACTIVITY,
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Signed in, mine tab, help and feedback, online service: the talk page, connected. */
    private MessageTalkActivity openTalk(String phone) {
        TestFund.backend.signIn(app, phone);
        home.findViewById(R.id.gjj_mine_layout).performClick();
        // The mine tab's content appears after the click, so the test waits for tv_online_service
        // before clicking it.
        Wait.until(() -> home.findViewById(R.id.tv_online_service) != null);
        home.findViewById(R.id.tv_online_service).performClick();
        FeedbackHelpActivity help = follow(home, FeedbackHelpActivity.class);
        help.findViewById(R.id.feedback_online).performClick();
        MessageTalkActivity talk = follow(help, MessageTalkActivity.class);
        // Returns only once ChatStub sees the phone online, so callers can expect say to succeed.
        Wait.until(() -> chat.online(phone));
        return talk;
    }

    private static void send(MessageTalkActivity talk, String text) {
        ((EditText) talk.findViewById(R.id.input)).setText(text);
        talk.findViewById(R.id.send).performClick();
        // Idles the main looper once, so the click's posted work has run before the caller checks
        // anything.
        Wait.until(() -> true);
    }

    /** The texts the talk list shows, user's and desk's. */
    private static List<String> shown(MessageTalkActivity talk) {
        RecyclerView list = talk.findViewById(R.id.recylerview);
        // Measuring and laying out at 1080 x 1920 makes the RecyclerView bind child rows for its
        // current data; rows beyond that height are not children and are not counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is searched for both a user bubble and a desk bubble; whichever is missing
            // gives null and is skipped, so list order is kept.
            for (int id : new int[] {R.id.msg_user, R.id.msg_server}) {
                TextView t = list.getChildAt(i).findViewById(id);
                if (t != null) {
                    texts.add(t.getText().toString());
                }
            }
        }
        return texts;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next activity the source asked to start, checks its class and builds it from
        // that same intent, so its extras arrive as the app sent them.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }
}

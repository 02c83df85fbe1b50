/*
 * Robolectric tests of MyMessageActivity. openMessages builds the home screen and posts a
 * ForumMessageEvent with an unread comment count on the event bus. It then clicks the toolbar
 * message button and builds the activity from the started intent. Pushes are seeded through
 * MessageRoutes.push, and the helpers read the ListView through its adapter, leaving out the
 * load-more footer.
 */
package com.lormevio.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.busevents.ForumMessageEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.MyMessageActivity;
import com.lormevio.funds.R;
import com.lormevio.funds.TestFund;
import com.lormevio.funds.Wait;
import com.lormevio.funds.WebActivity;
import com.lormevio.stubs.MessageRoutes;
import com.lormevio.ui.customview.BadgeTextView;
import com.lormevio.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My messages: the push messages the backend sent me, paged, and the unread comment badge. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myPushMessagesShowNewestFirstPageByPageAndOpenTheirPage() throws Exception {
        TestFund.backend.signIn(app, "13800000201");
        MessageRoutes messages = MessageRoutes.of(TestFund.backend);
        // Seventeen pushes for this user and one for another. The first page is expected to hold
        // this user's newest 15 and the second the last 2, so the totals of 15 and 17 also show
        // the other user's push is left out.
        for (int i = 1; i <= 17; i++) {
            messages.push("13800000201", "消息" + i, "第" + i + "条推送", 0, "/push/" + i + ".html");
        }
        messages.push("13800000299", "别人的", "别人的推送", 0, "/other.html");
        MyMessageActivity my = openMessages(7);
        // the unread comment count the home toolbar had
        ViewGroup commentTab = (ViewGroup) my.findViewById(R.id.ll_forum_unread_msg_hint).getParent();
        // The badge is taken as the last child of the container that holds
        // ll_forum_unread_msg_hint; it should show the 7 that openMessages posted.
        BadgeTextView badge = (BadgeTextView) commentTab.getChildAt(commentTab.getChildCount() - 1);
        assertEquals("7", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        ListView list = my.findViewById(R.id.list);
        Wait.until(() -> rows(list) == 15);
        assertEquals("第17条推送", content(list, 0));
        // Pushes are shown under the sender name 系统消息.
        assertEquals("系统消息", ((TextView) row(list, 0).findViewById(R.id.push_msg_username)).getText().toString());
        // the footer loads the next page
        ListAdapter adapter = list.getAdapter();
        // The footer is the adapter's last item; building its view and clicking it asks for the
        // next page.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        Wait.until(() -> rows(list) == 17);
        // TestFund.backend.last keeps the latest form fields per path, so this reads pn from the
        // most recent messages.go request.
        assertEquals("2", TestFund.backend.last.get("/user/messages.go").get("pn"));
        // Row 16 holds push 1, the oldest, because the list stays newest first across both pages.
        assertEquals("第1条推送", content(list, 16));

        row(list, 0).findViewById(R.id.push_msg_content).performClick();
        Intent web = shadowOf(my).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The relative target /push/17.html is expected to reach WebActivity expanded by
        // Utility.fillUrl.
        assertEquals(Utility.fillUrl("/push/17.html"), web.getStringExtra(WebActivity.WEBPAGE_URL));
    }

    @Test
    public void anExpiredSessionShowsTheServersWordAndNoMessages() throws Exception {
        TestFund.backend.signIn(app, "13800000202");
        MessageRoutes.of(TestFund.backend).push("13800000202", "消息", "一条推送", 0, "/p.html");
        // Clearing the sessions leaves the signed-in user's session unknown. The test expects the
        // server's expired-login wording as a toast and an empty list.
        TestFund.backend.sessions.clear();
        MyMessageActivity my = openMessages(0);
        Wait.until(() -> ShadowToast.showedToast("登录已过期，请重新登录"));
        assertEquals(0, rows(my.findViewById(R.id.list)));
    }

    /** Home toolbar's message button, after the home screen learnt of unread comments. */
    private MyMessageActivity openMessages(int unreadComments) {
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        // The count is posted before the message button is clicked; the test expects it to be
        // handed on to MyMessageActivity's badge.
        BusProvider.getEventBus().post(new ForumMessageEvent(unreadComments));
        home.findViewById(R.id.toolbar_message).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MyMessageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MyMessageActivity.class, next).setup().get();
    }

    private static int rows(ListView list) {
        // Subtracts the footer so only message rows are counted.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // Builds a new view for position i without a recycled view, so rows outside the visible
        // area can be read too.
        return list.getAdapter().getView(i, null, list);
    }

    private static String content(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.push_msg_content)).getText().toString();
    }
}

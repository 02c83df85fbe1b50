/*
 * Robolectric tests that drive the home screen the way a user would. Each test seeds the shared
 * stub backend with accounts, start config, activity data or forum posts. The backend is
 * TestFund.backend, reached here through the HomeRoutes and ForumRoutes views. Seeding happens
 * before launch(), which goes through the intro screen and builds the home from the intent that
 * the intro started. The tests then click views by their shown text and check which activity was
 * started, which toast or dialog appeared, or which URL a web page loaded. launch,
 * launchController, click and texts are package-level static helpers, so other test classes can
 * reuse them.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.stubs.ForumRoutes;
import com.lormevio.stubs.HomeRoutes;
import com.lormevio.ui.AdvertisingDialog;
import com.lormevio.utils.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home tab: balance banner, entry grid, banners, toolbar, advertising dialog (news: PagesTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Application context from the Robolectric runtime, used both to sign in on the backend and to
     * look up the strings that the toasts are compared against.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * HomeRoutes view over the shared backend; its accounts map is keyed by the signed-in phone
     * number.
     */
    private final HomeRoutes backend = HomeRoutes.of(TestFund.backend);

    /**
     * Two accounts holding one and two balances give three pages, so the banner counts balances
     * rather than accounts, and it has one dot per page.
     */
    @Test
    public void theBalanceBannerHasOnePagePerBalanceOfTheUsersAccounts() throws Exception {
        // Signing in before launch makes the home ask the backend for this number's accounts while
        // it starts.
        TestFund.backend.signIn(app, "13800000001");
        // The first account has businessType 0 with one balance (type 0). The second has
        // businessType 1 with two balances (types 1 and 2), which gives the three tips checked
        // below in that order.
        backend.accounts.put("13800000001", new JSONArray()
                .put(account("6101001", 0, balance(0, "12345.60")))
                .put(account("S61002", 1, balance(1, "800"), balance(2, "300.50"))));
        FundHomeActivity home = launch();

        ViewPager pages = home.findViewById(R.id.gjj_top_content);
        // The accounts arrive after setup, so the adapter starts with fewer pages and the test
        // waits until it reports 3.
        Wait.until(() -> pages.getAdapter().getCount() == 3);
        // texts walks only the views currently attached under the pager, collecting the tip texts
        // in child order.
        assertEquals(List.of("公积金余额/元", "养老保险余额/元", "医疗保险余额/元"), texts(pages, R.id.gjj_home_balance_tip));
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.gjj_top_banner_dots)).getChildCount());

        // with a social-security account, its entry opens the account's details instead of adding one
        click(home.findViewById(R.id.gjj_entry), "查社保");
        // getNextStartedActivity takes the latest started intent, so this checks that the entry
        // click itself opened GjjQueryActivity.
        assertEquals(GjjQueryActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With nobody signed in, the pager shows a single placeholder page, and its query button shows
     * the not-logged-in toast and then a dialog.
     */
    @Test
    public void signedOutTheBannerHasOnePlaceholderPageThatAsksToSignIn() {
        FundHomeActivity home = launch();
        ViewPager pages = home.findViewById(R.id.gjj_top_content);
        assertEquals(1, pages.getAdapter().getCount());

        pages.findViewById(R.id.gjj_home_querygjj).performClick();
        assertEquals(app.getString(R.string.not_login_notice), ShadowToast.getTextOfLatestToast());
        // The dialog is awaited rather than asserted at once, because it is shown after the click
        // returns.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * With no backend override, the entry grid shows its eight seeded items, and the loan
     * calculator entry starts LoanCalculatorActivity.
     */
    @Test
    public void theSeededEntriesOpenTheirScreens() {
        FundHomeActivity home = launch();
        RecyclerView grid = home.findViewById(R.id.gjj_entry);
        assertEquals(8, grid.getAdapter().getItemCount());
        click(grid, "房贷计算器");
        assertEquals(LoanCalculatorActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEntryThatNeedsSignInAsksForItWhileSignedOut() {
        FundHomeActivity home = launch();
        // An entry that needs a sign-in shows the after-login toast and starts nothing (checked
        // with assertNull); a dialog follows later.
        click(home.findViewById(R.id.gjj_entry), "查征信");
        assertEquals(app.getString(R.string.gjj_oprate_afterlogin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Start config carries entries and banners, each with a version. PAGE targets load under
     * Config.DOMAIN in WebActivity, and native_ targets name a local activity.
     */
    @Test
    public void newerEntriesAndBannersFromTheBackendReplaceTheSeededOnesAndOpenPagesOfThisMachine() throws Exception {
        // The test expects version 12 to count as newer than the seeded entries, so the grid ends
        // with exactly the two entries below in place of the eight seeded ones.
        TestFund.backend.startConfig.put("quickverson", 12);
        TestFund.backend.startConfig.put("quickentry", new JSONArray()
                .put(HomeRoutes.entry(0, 0, "公积金百科", "res://gjj_externs", HomeRoutes.PAGE + "?t=baike"))
                .put(HomeRoutes.entry(1, 0, "最新政策", "res://gjj_extract", HomeRoutes.native_("PolicyNewsActivity")))
                .toString());
        TestFund.backend.startConfig.put("bannerversion", 12);
        TestFund.backend.startConfig.put("banner", new JSONArray()
                .put(HomeRoutes.entry(0, 0, "活动", "res://gjj_banner_loan", HomeRoutes.PAGE + "?t=banner")).toString());
        FundHomeActivity home = launch();
        RecyclerView grid = home.findViewById(R.id.gjj_entry);
        // The grid is replaced after the start config is fetched, so the test waits for the count
        // to drop to 2.
        Wait.until(() -> grid.getAdapter().getItemCount() == 2);

        click(grid, "公积金百科");
        WebActivity web = StartTest.followTo(home, WebActivity.class);
        // The entry's relative PAGE path is expected to be loaded with Config.DOMAIN in front of
        // it.
        assertEquals(Config.DOMAIN + HomeRoutes.PAGE + "?t=baike",
                PagesTest.loaded(web));

        ViewPager banners = home.findViewById(R.id.gjj_banner);
        assertEquals(1, banners.getAdapter().getCount());
        // The single banner page is the pager's first child, and clicking it opens its PAGE target
        // in a new WebActivity.
        banners.getChildAt(0).performClick();
        web = StartTest.followTo(home, WebActivity.class);
        assertEquals(Config.DOMAIN + HomeRoutes.PAGE + "?t=banner",
                PagesTest.loaded(web));
    }

    /**
     * Activity data with version 2 and displayType 1 makes the home show an AdvertisingDialog.
     * Clicking its image closes the dialog and starts the native target, ServiceCenterActivity.
     */
    @Test
    public void aNewAdvertisingListIsShownAsADialogWhoseImageOpensItsTarget() throws Exception {
        TestFund.backend.startActivity.put("activityVersion", 2);
        TestFund.backend.startActivity.put("displayType", 1);
        TestFund.backend.startActivity.put("activityImg", new JSONArray()
                .put(HomeRoutes.entry(1, 0, "全部服务", "res://gjj_externs", HomeRoutes.native_("ServiceCenterActivity")))
                .toString());
        FundHomeActivity home = launch();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AdvertisingDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewPager pages = dialog.findViewById(R.id.content_pager);
        pages.getChildAt(0).performClick();
        // The dialog must already be dismissed when the click returns, before the started activity
        // is followed.
        assertTrue(!dialog.isShowing());
        StartTest.followTo(home, ServiceCenterActivity.class);
    }

    /**
     * Three comments from another number on the user's own post should show as the count 3 in the
     * toolbar after the user leaves the home tab and comes back to it.
     */
    @Test
    public void theToolbarCountsUnreadCommentsWhenTheHomeTabIsShownAgain() {
        TestFund.backend.signIn(app, "13800000001");
        ForumRoutes forum = ForumRoutes.of(TestFund.backend);
        ForumRoutes.Post mine = forum.addPost("13800000001", "我的帖子：公积金可以提取来还房贷吗", "西安,提取");
        for (int i = 1; i <= 3; i++) {
            forum.addComment("13900000002", mine, null, "别人的第" + i + "条评论");
        }
        FundHomeActivity home = launch();
        // The order matters: the count is expected to be refreshed when the home tab is shown
        // again, so the mine tab is selected first.
        home.findViewById(R.id.gjj_mine_layout).performClick();
        home.findViewById(R.id.gjj_home_layout).performClick();
        TextView message = home.findViewById(R.id.toolbar_message);
        // Id 0 collects every text under the message view's parent. contains("3") needs one text
        // to be exactly "3", not merely to include the digit.
        Wait.until(() -> texts((ViewGroup) message.getParent(), 0).contains("3"));
    }

    /** From the launcher to the four-tab home, as StartTest does. */
    static FundHomeActivity launch() {
        // Returns the built, set-up activity; callers that need to drive the lifecycle use
        // launchController instead.
        return launchController().get();
    }

    /**
     * Grants location first, so the home's permission request succeeds without a prompt. The start
     * button is clicked only after the intro pager has been moved to its last page. The home is
     * built from the intent the intro started, and the method returns once the backend has
     * recorded a /gjj/news.go request, which marks that the home has begun its startup loading.
     */
    static ActivityController<FundHomeActivity> launchController() {
        // the user allows location when the home asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pages = intro.findViewById(R.id.intro_pager);
        // smoothScroll false switches pages at once; the start button only becomes visible on the
        // last page, which the next line waits for.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        Wait.until(() -> intro.findViewById(R.id.intro_start_btn).getVisibility() == View.VISIBLE);
        intro.findViewById(R.id.intro_start_btn).performClick();
        ActivityController<FundHomeActivity> home = Robolectric.buildActivity(FundHomeActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup();
        // backend.last is keyed by request path; the controller is returned only after this path
        // appears in it.
        Wait.until(() -> TestFund.backend.last.containsKey("/gjj/news.go"));
        return home;
    }

    /** Clicks the text shown in the list, as a finger would: the clickable view that holds it. */
    static void click(ViewGroup list, String text) {
        // Only touchable views that also have click listeners are tried. A TextView matches on its
        // own text, and a ViewGroup matches if any text under it equals the wanted text. The first
        // match is clicked and the search stops; if nothing matches, an AssertionError is thrown.
        for (View v : list.getTouchables()) {
            if (v.hasOnClickListeners() && (v instanceof TextView ? List.of(((TextView) v).getText().toString())
                    : v instanceof ViewGroup ? texts((ViewGroup) v, 0) : List.of()).contains(text)) {
                v.performClick();
                // The condition is already true, so this only passes through Wait once after the
                // click.
                Wait.until(() -> true);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The texts of the TextViews with the id (0: all) under the view, in order. */
    static List<String> texts(ViewGroup root, int id) {
        // Depth-first, in child order. With id 0 every TextView counts, including subclasses such
        // as buttons and edit texts. For example, a row holding "3" and "条" under nested layouts
        // yields ["3", "条"].
        List<String> found = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView && (id == 0 || v.getId() == id)) {
                found.add(((TextView) v).getText().toString());
            } else if (v instanceof ViewGroup) {
                found.addAll(texts((ViewGroup) v, id));
            }
        }
        return found;
    }

    /**
     * Builds one account record in the shape the home reads, with its balances as balList.
     */
    private static JSONObject account(String caccount, int businessType, JSONObject... balances) throws Exception {
        return new JSONObject().put("caccount", caccount).put("crealName", "张三").put("caddressName", "西安")
                .put("businessType", businessType).put("balList", new JSONArray(List.of(balances)));
    }

    /**
     * One balance entry: its type picks the tip text and cbalance is the amount as a string.
     */
    private static JSONObject balance(int type, String cbalance) throws Exception {
        return new JSONObject().put("type", type).put("cbalance", cbalance);
    }
}

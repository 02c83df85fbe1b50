/*
 * Robolectric tests that drive the fund and social-security account screens end to end against
 * TestFund.backend. They cover adding an account, viewing and refreshing its history, switching
 * accounts, finding an account number, listing nearby branches and refusing bad input. Each screen
 * is launched through start, which records its controller in opened so that settle can close it
 * afterwards; next and started follow the intent one screen launches into the next. until pumps
 * the main looper until a condition holds, and findHint and visible skip views that are not shown
 * because pager pages repeat ids.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lormevio.utils.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Fund and social-security accounts: add one for a centre, query it, nearby branches. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The signed-in user's phone; the tests read that user's accounts from
     * TestFund.backend.accounts under it.
     */
    private static final String PHONE = "13800000001";
    private static final String YZM_KEY = "yzm:" + PHONE + ":029:0";
    /**
     * Holds controllers in reverse start order, since start inserts at the front, so settle closes
     * the newest screen first.
     */
    private final List<ActivityController<?>> opened = new java.util.ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Runs before each test with PHONE, so the later lookups in TestFund.backend.accounts use
        // the same user.
        TestFund.backend.signIn(app, PHONE);
    }

    /** Lets the screens' delayed work end on this test's stand-in, then closes the screens. */
    @After
    public void settle() {
        // Three simulated seconds let delayed posts run, then idle drains whatever those posts
        // queued, all before any screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> c : opened) {
            try {
                // A controller may already be past these states, for instance after its activity
                // finished itself; the errors are ignored so the remaining screens still close.
                c.pause().stop().destroy();
            } catch (RuntimeException | AssertionError e) {
                // already closed
            }
        }
    }

    @Test
    public void addAnAccountFromTheHomeBalanceThroughCityChoiceAndATwoStepSignIn() {
        FundHomeActivity home = start(FundHomeActivity.class, null);
        // Waits for both the button and FundMainFragment.homeBalanceHasLoaded, so the click
        // happens only after the home data is in.
        until(() -> find(home.getWindow().getDecorView(), R.id.gjj_home_querygjj) != null && FundMainFragment.homeBalanceHasLoaded);
        find(home.getWindow().getDecorView(), R.id.gjj_home_querygjj).performClick();
        // The click must start AddAccountActivity; next waits for that intent and then builds the
        // activity from it.
        AddAccountActivity add = next(home, AddAccountActivity.class);
        chooseCentre(add, "北京公积金中心");
        assertTrue("the first field takes the focus", findHint(add.findViewById(R.id.pager), "请输入姓名").isFocused());
        // Enters name, ID number and password, then completes the SMS step, and gets back the
        // intent for the query screen.
        Intent query = signInTwoSteps(add, "张三", "110101199001011234", "pw1");

        // The first stored account of PHONE must carry the ID number as caccount and the password
        // as entered.
        JSONObject account = TestFund.backend.accounts.get(PHONE).get(0);
        assertEquals("110101199001011234", account.optString("caccount"));
        assertEquals("pw1", account.optJSONObject("entered").optString("pwd"));
        assertTrue(ShadowToast.showedToast("账户绑定成功"));
        assertNotNull(query);
    }

    @Test
    public void queryShowsTheAccountsHistoryRefreshesAndSwitchesAccounts() {
        // Adds the social-security account (type 1) first, so the query screen opened with the
        // fund account has two accounts to switch between.
        addAccount(1, "张三", "110101199001011234");
        GjjQueryActivity query = start(GjjQueryActivity.class, addAccount(0, "张三", "110101199001011234"));
        // Expected figures come from the records TestFund.backend holds rather than from literals,
        // so the checks follow whatever history it keeps.
        JSONObject gjj = account(0);
        TextView balance = query.findViewById(R.id.gjj_balance);
        until(() -> balance.getText().toString().contains(gjj.optString("balance")));
        assertEquals("公积金明细", title(query));
        ExpandableListView history = (ExpandableListView) visible(query.findViewById(R.id.pager), R.id.list);
        // One expandable group per distinct year in the records, with the first group open.
        assertEquals(gjj.optInt("years"), history.getExpandableListAdapter().getGroupCount());
        assertTrue(history.isGroupExpanded(0));

        // pulled down: reloaded; the second load shows the refresh guide
        ((com.lormevio.ui.RefreshLayout) query.findViewById(R.id.refresh_layout)).autoRefresh();
        // Only the second load shows this guide, so the wait times out if autoRefresh did not
        // cause a reload.
        until(() -> findText(query.getWindow().getDecorView(), "点击“刷新”，获取最新的账户数据") != null);

        // forced refresh: the centre's deposit of this month comes in
        query.findViewById(R.id.gjj_detail_refresh).performClick();
        until(() -> ShadowToast.showedToast("刷新成功"));
        JSONObject refreshed = account(0);
        // The refresh adds exactly one record, and the balance then includes its amount.
        assertEquals(gjj.optInt("records") + 1, refreshed.optInt("records"));
        until(() -> balance.getText().toString().contains(refreshed.optString("balance")));

        // the account list switches the screen to the social-security account
        query.findViewById(R.id.gjj_account_manage).performClick();
        AccountListActivity list = next(query, AccountListActivity.class);
        // The list is laid out on each poll because its rows exist only after a measure and layout
        // pass.
        until(() -> {
            layout(list);
            return findText(list.findViewById(R.id.list), "北京 社保") != null;
        });
        android.widget.ListView rows = list.findViewById(R.id.list);
        View row = findText(rows, "北京 社保");
        // performItemClick needs the row's adapter position and id, not just the view.
        int at = rows.getPositionForView(row);
        rows.performItemClick(row, at, rows.getItemIdAtPosition(at));
        // Choosing an account closes the list at once, and the query screen then reloads for the
        // chosen account.
        assertTrue(list.isFinishing());
        until(() -> balance.getText().toString().contains(account(1).optString("balance")));
        assertEquals("社保明细", title(query));
    }

    @Test
    public void socialSecurityHistoryShowsMonthsBasesAndPersonalParts() throws Exception {
        GjjQueryActivity query = start(GjjQueryActivity.class, addAccount(1, "张三", "110101199001011234"));
        TextView balance = query.findViewById(R.id.gjj_balance);
        until(() -> balance.getText().toString().contains(account(1).optString("balance")));
        assertEquals("社保明细", title(query));
        ViewGroup head = query.findViewById(R.id.ss_header_layout);
        assertEquals(List.of("月份", "缴费基数", "个人缴纳"), HomeTest.texts(head, 0));
        ExpandableListView history = (ExpandableListView) visible(query.findViewById(R.id.pager), R.id.list);
        // Builds the first child row straight from the adapter, with no convertView, so its texts
        // can be read without scrolling.
        View row = history.getExpandableListAdapter().getChildView(0, 0, false, null, history);
        int pay = TestFund.backend.accounts.get(PHONE).get(0).getInt("cpay");
        // The first row is the previous month, in the yy年MM月 pattern.
        assertEquals(java.time.YearMonth.now().minusMonths(1).format(java.time.format.DateTimeFormatter.ofPattern("yy年MM月")),
                ((TextView) row.findViewById(R.id.item_time)).getText().toString());
        // The base shown is cpay * 25 / 2 in integer arithmetic; with cpay 200 the texts are
        // "2500.00元" and "200.00元".
        assertEquals(pay * 25 / 2 + ".00元", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals(pay + ".00元", ((TextView) row.findViewById(R.id.item_money)).getText().toString());
    }

    /**
     * Reads the support Toolbar's title; String.valueOf turns a null title into "null" instead of
     * throwing.
     */
    private static String title(Activity a) {
        return String.valueOf(((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void theSignInHelpLeadsToFindingTheAccountNumberByNameAndIdAfterAnSmsCheck() {
        // A 15-digit ID number, which the lookup later reports back as the account number.
        addAccount(0, "王五", "110101900101123");
        AddAccountActivity add = open(0);
        visible(add.findViewById(R.id.pager), R.id.gjj_login_help).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "忘记公积金账号");
        QueryCountActivity find = next(add, QueryCountActivity.class);
        input(find, R.id.include_name).setText("王五");
        input(find, R.id.include_certificate).setText("110101900101123");
        input(find, R.id.include_phone).setText("13900000009");
        find.findViewById(R.id.rl_choose_org).performClick();
        // The organisation dialog is laid out so that its rows exist before clickText searches
        // them.
        layout(ShadowDialog.getLatestDialog());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "住房公积金管理中心");
        find.findViewById(R.id.tv_confirm).performClick();
        // The PIN row appears only after the first confirm; its send button then requests the SMS
        // code.
        until(() -> find.findViewById(R.id.btn_item_input) != null && find.findViewById(R.id.btn_item_input).isShown());
        View pinRow = (View) find.findViewById(R.id.btn_item_input).getParent();
        find.findViewById(R.id.btn_item_input).performClick();
        // The code is read from TestFund.backend under queryAccount plus the reserved phone once
        // the send request has reached it.
        until(() -> TestFund.backend.code("queryAccount:13900000009") != null);
        ((EditText) pinRow.findViewById(R.id.et_item_input)).setText(TestFund.backend.code("queryAccount:13900000009"));
        find.findViewById(R.id.tv_confirm).performClick();
        // Success reports the account number in a toast and closes the screen.
        until(() -> ShadowToast.showedToast("您的公积金账号为110101900101123"));
        assertTrue(find.isFinishing());
    }

    /**
     * Each row is an include holding its own et_item_input, so the row id picks which field is
     * returned.
     */
    private static EditText input(Activity a, int row) {
        return a.findViewById(row).findViewById(R.id.et_item_input);
    }

    @Test
    public void nearbyBranchesOfTheCityAreListedNearestFirstFromTheLocatedPosition() throws Exception {
        // Fixes the device position and city before the home screen starts locating; finally
        // clears it so later tests see none.
        com.baidu.location.LocationClient.setTestLocation(34.26, 108.95, "西安市");
        Utility.setSpData(app, "PARAMS_USER_CITYCODE", "029");
        // Home quick-entry config: one entry of type 1 whose intent target names
        // GjjCityBranchActivity, with pkg written where the package name goes.
        TestFund.backend.startConfig.put("quickverson", 12);
        TestFund.backend.startConfig.put("quickentry", new org.json.JSONArray().put(new JSONObject().put("title", "附近网点")
                .put("type", 1).put("target", "intent:#Intent;component=pkg/" + GjjCityBranchActivity.class.getName() + ";end")).toString());
        try {
            FundHomeActivity home = start(FundHomeActivity.class, null);
            until(() -> findText(home.getWindow().getDecorView(), "附近网点") != null);
            clickText(home.getWindow().getDecorView(), "附近网点");
            GjjCityBranchActivity branches = next(home, GjjCityBranchActivity.class);
            android.widget.ListView list = branches.findViewById(R.id.list);
            until(() -> {
                layout(branches);
                return findText(list, "西安公积金高新网点") != null;
            });
            // The first row is the nearest branch, 0.0km from the fixed position.
            assertEquals("西安公积金钟楼网点", ((TextView) list.getChildAt(0).findViewById(R.id.gjj_nb_title)).getText().toString());
            assertEquals("0.0km", ((TextView) list.getChildAt(0).findViewById(R.id.gjj_nb_distance)).getText().toString());
            // The branches request carried the longitude with seven decimals.
            assertEquals("108.9500000", TestFund.backend.last.get("/gjj/branches.go").get("clongitude"));
        } finally {
            com.baidu.location.LocationClient.clearTestLocation();
        }
    }

    @Test
    public void anEmptyRequiredInputKeepsTheSubmitOffAndABlankOneIsRefused() {
        AddAccountActivity add = open(0);
        View form = add.findViewById(R.id.pager);
        findHint(form, "请输入身份证号").setText("110101199001011234");
        findHint(form, "请输入密码").setText("pw");
        // While the name field is still empty, the submit button stays unclickable.
        assertFalse(visible(form, R.id.gjj_login_submit).isClickable());
        // Whitespace counts as filled for enabling the button, but the submit then refuses it with
        // a toast and stores nothing.
        findHint(form, "请输入姓名").setText("  ");
        assertTrue(visible(form, R.id.gjj_login_submit).isClickable());
        visible(form, R.id.gjj_login_submit).performClick();
        until(() -> ShadowToast.showedToast("请输入姓名"));
        assertEquals(null, TestFund.backend.accounts.get(PHONE));
    }

    @Test
    public void aWrongImageCodeIsRefused() {
        // Area 029 with business type 0, whose form has an image code field, checked by the wait
        // below.
        AddAccountActivity add = start(AddAccountActivity.class, AddAccountActivity.getIntent(app, "029", 0, -1));
        View form = add.findViewById(R.id.pager);
        until(() -> findHint(form, "请输入验证码") != null);
        findHint(form, "请输入姓名").setText("李四");
        findHint(form, "请输入账号").setText("6101001");
        findHint(form, "请输入密码").setText("pw");
        findHint(form, "请输入验证码").setText("x");
        visible(form, R.id.gjj_login_submit).performClick();
        // A wrong code ends with this toast and no account stored for PHONE.
        until(() -> ShadowToast.showedToast("验证码错误"));
        assertEquals(null, TestFund.backend.accounts.get(PHONE));
    }

    @Test
    public void aCentreUnderMaintenanceShowsItsHintInsteadOfTheFormAndTakesANotifyRequest() {
        // Marks area 010 as under maintenance before the screen loads.
        TestFund.backend.maintaining.add("010");
        AddAccountActivity add = start(AddAccountActivity.class, AddAccountActivity.getIntent(app, "010", 0, -1));
        View page = add.findViewById(R.id.pager);
        until(() -> findText(page, "北京公积金中心官网维护中") != null);
        // visible returns null when no shown view has the id, so this asserts the form is absent.
        assertEquals("no sign-in form", null, visible(page, R.id.gjj_login_submit));
        TextView notify = (TextView) visible(page, R.id.tv_notify_service);
        assertEquals("恢复后通知我", notify.getText().toString());
        notify.performClick();
        // The notify request is confirmed only by the label changing.
        until(() -> "已设置通知".equals(notify.getText().toString()));
    }

    @Test
    public void aRefreshThatFailsLeavesTheAccountAsItWas() {
        GjjQueryActivity query = start(GjjQueryActivity.class, addAccount(0, "张三", "110101199001011234"));
        TextView balance = query.findViewById(R.id.gjj_balance);
        until(() -> balance.getText().toString().contains(account(0).optString("balance")));
        // Maintenance is switched on only after the first load, so it affects the forced refresh
        // alone.
        TestFund.backend.maintaining.add("010");
        int records = account(0).optInt("records");
        query.findViewById(R.id.gjj_detail_refresh).performClick();
        until(() -> ShadowToast.showedToast("北京中心官网维护中，请稍后刷新"));
        assertEquals(records, account(0).optInt("records"));
    }

    /** The add screen for 北京 on the page of that business type, as the account list opens it. */
    private AddAccountActivity open(int type) {
        // Waits for the password hint, which appears once the form on the page for that type is
        // shown.
        AddAccountActivity add = start(AddAccountActivity.class, AddAccountActivity.getIntent(app, "010", type, -1));
        until(() -> findHint(add.findViewById(R.id.pager), "请输入密码") != null);
        return add;
    }

    private Intent addAccount(int type, String name, String cardNo) {
        // The password is "pw" plus the type, so each stored password shows which form it came
        // from: pw0 or pw1.
        return signInTwoSteps(open(type), name, cardNo, "pw" + type);
    }

    /** What the stand-in keeps of the user's account of that type: balance, records and years. */
    private static JSONObject account(int type) {
        // Recomputes what the screens should show: balance is the sum of each record's item3
        // rounded to whole units, records is the count, and years is the number of distinct first
        // four characters of item1.
        try {
            for (JSONObject a : TestFund.backend.accounts.get(PHONE)) {
                if (a.optInt("businessType") == type) {
                    org.json.JSONArray rs = a.getJSONArray("records");
                    java.util.Set<String> years = new java.util.HashSet<>();
                    long sum = 0;
                    for (int i = 0; i < rs.length(); i++) {
                        years.add(rs.getJSONObject(i).getString("item1").substring(0, 4));
                        // Rounded per record: 120.4 and 80.6 give 120 + 81 = 201, shown as
                        // "201.00".
                        sum += Math.round(Double.parseDouble(rs.getJSONObject(i).getString("item3")));
                    }
                    return new JSONObject().put("balance", sum + ".00").put("records", rs.length()).put("years", years.size());
                }
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        // Reached only when none of PHONE's accounts has the type.
        throw new AssertionError("no account of type " + type);
    }

    /** Opens the centre list from the add screen and picks the centre shown as name. */
    private void chooseCentre(AddAccountActivity add, String name) {
        add.findViewById(R.id.gjj_account_loc).performClick();
        // The chooser is built by hand from the intent the add screen asked for, so the same
        // intent can be paired with its result below.
        Intent choose = shadowOf(add).getNextStartedActivity();
        GjjOrgsChooseActivity orgs = start(GjjOrgsChooseActivity.class, choose);
        ExpandableListView groups = orgs.findViewById(R.id.list);
        until(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
        // Every group is expanded so that the centre's row exists, whichever group holds it.
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
            groups.expandGroup(i);
        }
        layout(orgs);
        clickText(groups, name);
        assertTrue(orgs.isFinishing());
        // Activities built as separate controllers do not pass results to each other, so the
        // chooser's result is delivered to the add screen by hand.
        shadowOf(add).receiveResult(choose, shadowOf(orgs).getResultCode(), shadowOf(orgs).getResultIntent());
        until(() -> findHint(add.findViewById(R.id.pager), "请输入密码") != null);
    }

    /** 北京: name, ID number and password, then the SMS step; gives the query screen it opens. */
    private Intent signInTwoSteps(AddAccountActivity add, String name, String cardNo, String pwd) {
        View form = add.findViewById(R.id.pager);
        findHint(form, "请输入姓名").setText(name);
        findHint(form, "请输入身份证号").setText(cardNo);
        findHint(form, "请输入密码").setText(pwd);
        visible(form, R.id.gjj_login_submit).performClick();
        AddAccountStepActivity step = next(add, AddAccountStepActivity.class);
        View inputs = step.findViewById(R.id.gjj_login_inputs);
        findHint(inputs, "请输入预留手机号").setText("13900000009");
        // The previous code is remembered so the wait below needs a newly sent one, not a code
        // left from an earlier sign-in.
        String before = TestFund.backend.code("suf:" + PHONE);
        step.findViewById(R.id.input_sendbtn).performClick();
        until(() -> TestFund.backend.code("suf:" + PHONE) != null && !TestFund.backend.code("suf:" + PHONE).equals(before));
        findHint(inputs, "请输入短信验证码").setText(TestFund.backend.code("suf:" + PHONE));
        step.findViewById(R.id.gjj_login_submit).performClick();
        // Returns the query screen's intent without starting it; callers start it only when they
        // need the screen.
        return started(step, GjjQueryActivity.class);
    }

    // ---- helpers ----

    private static void until(BooleanSupplier cond) {
        // A 15-second wall-clock limit; each round advances the main looper by 100 ms of simulated
        // time and sleeps 10 ms to let background threads run.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) {
                // The failure message lists the keys of TestFund.backend.last and the latest
                // toast, showing where the flow stopped.
                throw new AssertionError("timed out waiting; asked " + TestFund.backend.last.keySet() + " toast " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until from starts an activity of that type (skipping others it started), and starts it. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        return start(type, started(from, type));
    }

    /** Starts a screen as the system would; it is closed after the test. */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity from create through resume and makes its window visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, c);
        return c.get();
    }

    private static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        until(() -> {
            // Drains the activity's queue of started intents and drops those for other classes, so
            // a skipped intent is gone for later calls.
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        return found[0];
    }

    private static void layout(Activity a) {
        layout(a.getWindow().getDecorView());
    }

    private static void layout(android.app.Dialog d) {
        layout(d.getWindow().getDecorView());
    }

    private static void layout(View root) {
        // A fixed exact measure of 1080 x 1920 px, so lists create their rows even though nothing
        // is drawn on a screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static EditText findHint(View v, String hint) {
        // Only shown fields match, so a hint repeated on a hidden pager page is skipped; the
        // search is depth-first and returns the first match.
        if (v instanceof EditText && ((EditText) v).getHint() != null && hint.equals(((EditText) v).getHint().toString())
                && v.isShown()) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText t = findHint(((ViewGroup) v).getChildAt(i), hint);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The shown view of that id (pages of a pager repeat ids). */
    private static View visible(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = visible(((ViewGroup) v).getChildAt(i), id);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static View find(View root, int id) {
        return root.findViewById(id);
    }

    private static TextView findText(View v, String text) {
        // Unlike findHint and visible, this ignores visibility and matches the whole text of the
        // first TextView found depth-first.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing text, or the nearest parent that listens for clicks. */
    private static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("shown: " + text, v);
        // Walks up while the view has no click listener, stopping at the top view; the last view
        // reached is clicked even if it has no listener.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}

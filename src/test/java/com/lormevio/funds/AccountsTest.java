package com.lormevio.funds;

import static com.lormevio.funds.StartTest.followTo;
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

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Fund and social-security accounts: add one for a centre, query it, nearby branches. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static final String PHONE = "13800000001";
    private static final String YZM_KEY = "yzm:" + PHONE + ":610100:0";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        TestFund.backend.signIn(app, PHONE);
    }

    @Test
    public void addAnAccountFromTheHomeBalanceThroughCityChoiceAndATwoStepSignIn() {
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        until(() -> find(home.getWindow().getDecorView(), R.id.gjj_home_querygjj) != null);
        find(home.getWindow().getDecorView(), R.id.gjj_home_querygjj).performClick();
        AddAccountActivity add = followTo(home, AddAccountActivity.class);
        chooseCentre(add, "北京公积金中心");
        GjjQueryActivity query = signInTwoSteps(add, "张三", "110101199001011234", "pw1");

        JSONObject account = TestFund.backend.accounts.get(PHONE).get(0);
        assertEquals("110101199001011234", account.optString("caccount"));
        assertEquals("pw1", account.optJSONObject("entered").optString("pwd"));
        assertEquals("账户绑定成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(query);
    }

    /** Opens the centre list from the add screen and picks the centre shown as name. */
    private void chooseCentre(AddAccountActivity add, String name) {
        add.findViewById(R.id.gjj_account_loc).performClick();
        Intent choose = shadowOf(add).getNextStartedActivity();
        GjjOrgsChooseActivity orgs = Robolectric.buildActivity(GjjOrgsChooseActivity.class, choose).setup().get();
        ExpandableListView groups = orgs.findViewById(R.id.list);
        until(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
            groups.expandGroup(i);
        }
        layout(orgs);
        clickText(groups, name);
        assertTrue(orgs.isFinishing());
        shadowOf(add).receiveResult(choose, shadowOf(orgs).getResultCode(), shadowOf(orgs).getResultIntent());
        until(() -> findHint(add.findViewById(R.id.pager), "请输入密码") != null);
    }

    /** 北京: name, ID number and password, then the SMS step; ends on the query screen. */
    private GjjQueryActivity signInTwoSteps(AddAccountActivity add, String name, String cardNo, String pwd) {
        View form = add.findViewById(R.id.pager);
        findHint(form, "请输入姓名").setText(name);
        findHint(form, "请输入身份证号").setText(cardNo);
        findHint(form, "请输入密码").setText(pwd);
        visible(form, R.id.gjj_login_submit).performClick();
        AddAccountStepActivity step = next(add, AddAccountStepActivity.class);
        View inputs = step.findViewById(R.id.gjj_login_inputs);
        findHint(inputs, "请输入预留手机号").setText("13900000009");
        step.findViewById(R.id.input_sendbtn).performClick();
        until(() -> TestFund.backend.code("suf:" + PHONE) != null);
        findHint(inputs, "请输入短信验证码").setText(TestFund.backend.code("suf:" + PHONE));
        step.findViewById(R.id.gjj_login_submit).performClick();
        return next(step, GjjQueryActivity.class);
    }

    // ---- helpers ----

    private static void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) {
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
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        until(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static EditText findHint(View v, String hint) {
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
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}

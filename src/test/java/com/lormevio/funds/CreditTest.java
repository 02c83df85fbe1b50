/*
 * Drives the credit-report screens end to end under Robolectric against the backend object in
 * TestFund.backend, which records each request's parameters in last and keeps each issued code
 * under a key such as "credit-sms-" plus a phone. Each test moves through the screens as a user
 * would: helpers type into fields, tap buttons that must be clickable, and next waits for the
 * screen a server answer starts, then opens it through StartTest.followTo. Image, SMS and identity
 * codes are read back from the backend by key, so each read must come after the step that issues
 * that code. The @Before hook signs the app user in first.
 */
package com.lormevio.funds;

import static com.lormevio.funds.StartTest.followTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lormevio.stubs.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The credit report: register, sign in (questions or SMS check, then the identity code), the report, recovery. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

    static final String PHONE = "13800000001"; // the app user
    static final String MOBILE = "13912345678"; // the credit account's phone
    /**
     * Account values reused across steps: register types them, answer derives the expected
     * question answers from MOBILE, ID and EMAIL, and the identity-code key is built from NAME.
     */
    static final String NAME = "zhangsan01";
    static final String ID = "11010519491231002X";
    static final String EMAIL = "zs@example.com";

    /**
     * Tests read issued codes from this object and inspect the last recorded parameters per
     * request path through its last map.
     */
    BackendStub backend;

    /**
     * Runs before each test so the credit entry passes its app sign-in check; PHONE is also what
     * imageCode builds its "credit-img-" key from.
     */
    @Before
    public void signedInToTheApp() {
        backend = TestFund.backend;
        backend.signIn(RuntimeEnvironment.getApplication(), PHONE); // the home entry checks the app sign-in
    }

    /**
     * Registration must leave the sign-in screen filled with NAME and abc123 and must have sent
     * EMAIL to /credit/register.go.
     */
    @Test
    public void registerWithNameIdNumberAndSmsCodeFillsTheSignIn() {
        CreditInquiryLogin1Activity login = register();
        assertEquals(NAME, text(login, R.id.credit_login_name));
        assertEquals("abc123", text(login, R.id.credit_login_pwd));
        assertEquals(EMAIL, backend.last.get("/credit/register.go").get("email"));
    }

    /**
     * The whole path: register, sign in, answer all three questions right, submit the identity
     * code, then read the report and its query-record detail.
     */
    @Test
    public void signInByQuestionsAndIdentityCodeThenReadTheReportAndItsDetail() {
        CreditInquiryLogin1Activity login = register();
        CreditInquiryLogin2Activity questions = signIn(login, "abc123");
        answer(questions, true);
        CreditInquiryLogin3Activity step3 = next(questions, CreditInquiryLogin3Activity.class);
        CreditInquiryReportActivity report = submitIdentityCode(step3);

        // The report is filled in after a server answer, so the name is polled rather than read at
        // once; the remaining fields are set by the same answer.
        Wait.until(() -> "张三".equals(text(report, R.id.credit_report_name)));
        assertEquals(ID, text(report, R.id.credit_report_idcard));
        assertEquals("1", text(report, R.id.credit_personal_query_number));
        report.findViewById(R.id.credit_query_records_layout).performClick();
        CreditInquiryReportDetailActivity detail = followTo(report, CreditInquiryReportDetailActivity.class);
        // allText flattens every TextView under the detail layout, so this finds the query-type
        // text wherever it sits in the row layout.
        assertTrue(allText(detail.findViewById(R.id.report_detail_layout)).contains("本人查询"));

        // the report is kept: the home entry now opens it directly
        CreditInquiryActivity again = chooser();
        // peek is not enough here: the chooser is expected to have started the report screen
        // itself, and getNextStartedActivity consumes that intent.
        assertEquals(CreditInquiryReportActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * After one wrong answer, the next sign-in lands on the same questions screen class but with
     * the SMS-code field visible instead.
     */
    @Test
    public void aWrongAnswerTurnsTheNextSignInToTheSmsCheck() {
        CreditInquiryLogin1Activity login = register();
        CreditInquiryLogin2Activity questions = signIn(login, "abc123");
        answer(questions, false);
        // The tip appears only after the server rejects the answers, hence the wait.
        Wait.until(() -> "问题回答错误".equals(text(questions, R.id.credit_error_tip)));

        questions.finish(); // back, and sign in again
        click(login, R.id.credit_account_login);
        // Same screen class as the questions step; the visible yzm layout below is what marks it
        // as the SMS-check mode.
        CreditInquiryLogin2Activity check = next(login, CreditInquiryLogin2Activity.class);
        Wait.until(() -> check.findViewById(R.id.credit_login_yzm_layout).getVisibility() == View.VISIBLE);
        type(check, R.id.credit_login_yzm, backend.code("credit-sms-" + MOBILE));
        click(check, R.id.credit_account_login);
        CreditInquiryLogin3Activity step3 = next(check, CreditInquiryLogin3Activity.class);

        // Picks a code sure to differ from the issued one: if the issued code is "000000" it types
        // "111111", otherwise "000000", so the server always answers with the wrong-code tip.
        type(step3, R.id.credit_login_yzm, "000000".equals(backend.code("credit-idcode-" + NAME)) ? "111111" : "000000");
        click(step3, R.id.credit_account_login);
        Wait.until(() -> "验证码错误".equals(text(step3, R.id.credit_error_tip)));
        // A wrong identity code does not leave the step, so the right code can still be submitted
        // on the same screen.
        submitIdentityCode(step3);
    }

    @Test
    public void theSmsCheckScreenShowsItsFieldsSendsAndChecksTheCode() {
        // Nothing in the app opens this screen (the questions screen does the SMS check in place): its own factory does.
        CreditInquiryLogin2Activity questions = signIn(register(), "abc123");
        // Built from its own getIntent factory, with NAME and MOBILE passed in, because no other
        // screen starts it.
        CreditInquiryLogin2LevelActivity level = Robolectric.buildActivity(CreditInquiryLogin2LevelActivity.class,
                CreditInquiryLogin2LevelActivity.getIntent(questions, NAME, MOBILE)).setup().get();
        assertEquals(MOBILE, text(level, R.id.credit_login_phone));
        assertTrue(level.findViewById(R.id.credit_account_login).isShown());
        // Registration already issued an SMS code for MOBILE; keeping it lets the wait below tell
        // when the resend button has produced a new one.
        String registerCode = backend.code("credit-sms-" + MOBILE);
        click(level, R.id.credit_login_yzm_btn);
        Wait.until(() -> backend.code("credit-sms-" + MOBILE) != registerCode);
        type(level, R.id.credit_login_yzm, backend.code("credit-sms-" + MOBILE));
        click(level, R.id.credit_account_login);
        submitIdentityCode(next(level, CreditInquiryLogin3Activity.class));
    }

    /**
     * Resets the password through name, real name, ID and image code, then an SMS code, then the
     * security questions, and finally signs in with the new password.
     */
    @Test
    public void forgottenPasswordIsResetBySmsCodeAndQuestions() {
        CreditInquiryLogin1Activity login = register();
        login.findViewById(R.id.credit_forget_pwd_btn).performClick();
        CreditInquiryForgetPwd1Activity step1 = followTo(login, CreditInquiryForgetPwd1Activity.class);
        // The image code must be fetched before submitting, since the form sends it with the other
        // fields.
        String img = imageCode(step1, R.id.credit_forget_yzm_img);
        type(step1, R.id.credit_forget_name, NAME);
        type(step1, R.id.credit_forget_idname, "张三");
        type(step1, R.id.credit_forget_idcard, ID);
        type(step1, R.id.credit_forget_yzm, img);
        click(step1, R.id.credit_account_forget);
        CreditInquiryForgetPwd2Activity step2 = next(step1, CreditInquiryForgetPwd2Activity.class);
        // The second step shows the phone registered for the account, which is MOBILE, not the app
        // user's PHONE.
        assertEquals(MOBILE, text(step2, R.id.credit_forget_phone));

        String registerCode = backend.code("credit-sms-" + MOBILE);
        click(step2, R.id.credit_forget_yzm_btn);
        Wait.until(() -> backend.code("credit-sms-" + MOBILE) != registerCode);
        type(step2, R.id.credit_forget_pwd, "xyz789");
        // The repeat differs from xyz789 by one character, so submitting must stop on the repeat
        // error.
        type(step2, R.id.credit_forget_repwd, "xyz780");
        type(step2, R.id.credit_forget_yzm, backend.code("credit-sms-" + MOBILE));
        click(step2, R.id.credit_account_forget);
        // Checked right after the click, with no wait, so the mismatch is reported on the screen
        // itself.
        assertEquals(step2.getString(R.string.gjj_input_pwd_repeat_error), text(step2, R.id.credit_error_tip));
        type(step2, R.id.credit_forget_repwd, "xyz789");
        click(step2, R.id.credit_account_forget);
        CreditInquiryLogin2Activity questions = next(step2, CreditInquiryLogin2Activity.class);
        answer(questions, true);
        // The success dialog comes only after the server accepts the answers.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("密码已重置，请用新密码登录", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CreditInquiryLogin1Activity again = next(questions, CreditInquiryLogin1Activity.class);
        // Reaching the questions screen with xyz789 proves the new password took effect.
        signIn(again, "xyz789");
    }

    @Test
    public void forgottenUserNameIsToldForTheNameAndIdNumber() {
        CreditInquiryLogin1Activity login = register();
        login.findViewById(R.id.credit_forget_name_btn).performClick();
        CreditInquiryForgetUsernameActivity forget = followTo(login, CreditInquiryForgetUsernameActivity.class);
        String img = imageCode(forget, R.id.credit_forget_yzm_img);
        type(forget, R.id.credit_forget_idname, "张三");
        // Typed with a lowercase x to check that the field normalises it.
        type(forget, R.id.credit_forget_idcard, "11010519491231002x");
        // The field groups the ID 6-4-4-4 and upper-cases the last character: "11010519491231002x"
        // shows as "110105 1949 1231 002X".
        assertEquals("110105 1949 1231 002X", text(forget, R.id.credit_forget_idcard));
        type(forget, R.id.credit_forget_yzm, img);
        click(forget, R.id.credit_account_forget);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("您的登录名是 " + NAME, dialogMessage());
    }

    /**
     * Checks the two client-side refusals in registration: a bad ID number and a repeat password
     * that differs, each before the matching request is sent.
     */
    @Test
    public void registerRejectsAnEmptyFieldAnIdNumberTheCodeRejectsAndPasswordsThatDiffer() {
        CreditInquiryActivity chooser = chooser();
        chooser.findViewById(R.id.credit_account_register).performClick();
        CreditInquiryRegister1Activity step1 = followTo(chooser, CreditInquiryRegister1Activity.class);
        String img = imageCode(step1, R.id.credit_register_yzm_img);
        type(step1, R.id.credit_register_name, "张三");
        // An ID number the app's own check rejects; the null check below confirms no
        // /credit/checkIdcard.go request went out.
        type(step1, R.id.credit_register_idcard, "110105194912310021");
        assertFalse(step1.findViewById(R.id.credit_account_register).isClickable()); // no image code yet
        type(step1, R.id.credit_register_yzm, img);
        click(step1, R.id.credit_account_register);
        assertEquals(step1.getString(R.string.gjj_input_idcard_format_error), text(step1, R.id.credit_error_tip));
        assertNull(backend.last.get("/credit/checkIdcard.go"));

        type(step1, R.id.credit_register_idcard, ID);
        click(step1, R.id.credit_account_register);
        CreditInquiryRegister2Activity step2 = next(step1, CreditInquiryRegister2Activity.class);
        // abc124 against the password abc123 gives the repeat error on submit.
        fillRegister2(step2, "abc124");
        click(step2, R.id.credit_account_register);
        assertEquals(step2.getString(R.string.gjj_input_pwd_repeat_error), text(step2, R.id.credit_error_tip));
        assertNull(backend.last.get("/credit/register.go"));
    }

    /**
     * A wrong image code gets its own tip and a fresh image; a right code with a wrong password
     * gets the credentials tip and starts no screen.
     */
    @Test
    public void signInRejectsAWrongImageCodeOrPassword() {
        CreditInquiryLogin1Activity login = register();
        String img = imageCode(login, R.id.credit_login_yzm_img);
        // Same trick as the identity code: "1111" if the real code is "0000", otherwise "0000", so
        // it never matches.
        type(login, R.id.credit_login_yzm, "0000".equals(img) ? "1111" : "0000");
        click(login, R.id.credit_account_login);
        Wait.until(() -> "图片验证码错误".equals(text(login, R.id.credit_error_tip)));
        Wait.until(() -> backend.code("credit-img-" + PHONE) != img); // the image is fetched anew
        type(login, R.id.credit_login_pwd, "abc999");
        // Uses the code of the newly fetched image, since the rejected one is no longer current.
        type(login, R.id.credit_login_yzm, backend.code("credit-img-" + PHONE));
        click(login, R.id.credit_account_login);
        Wait.until(() -> "登录名或密码错误".equals(text(login, R.id.credit_error_tip)));
        // Null means the failed sign-in started no further screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- steps ----

    /** The home entry "查征信" opens this chooser. */
    CreditInquiryActivity chooser() {
        // Built and fully set up straight from an explicit intent, the way the home entry would
        // start it.
        return Robolectric.buildActivity(CreditInquiryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreditInquiryActivity.class)).setup().get();
    }

    /** Registers 张三 as NAME / abc123 through both steps; returns the sign-in screen it opens. */
    CreditInquiryLogin1Activity register() {
        CreditInquiryActivity chooser = chooser();
        chooser.findViewById(R.id.credit_account_register).performClick();
        CreditInquiryRegister1Activity step1 = followTo(chooser, CreditInquiryRegister1Activity.class);
        // Fetched before typing so the register button becomes clickable once the code field is
        // filled.
        String img = imageCode(step1, R.id.credit_register_yzm_img);
        type(step1, R.id.credit_register_name, "张三");
        type(step1, R.id.credit_register_idcard, ID);
        type(step1, R.id.credit_register_yzm, img);
        click(step1, R.id.credit_account_register);
        CreditInquiryRegister2Activity step2 = next(step1, CreditInquiryRegister2Activity.class);
        // The repeat matches here, so the only thing left before submitting is the real SMS code.
        fillRegister2(step2, "abc123");
        click(step2, R.id.credit_register_yzm_btn);
        // The send button issues the SMS asynchronously; waiting for a non-null code avoids typing
        // before it exists.
        Wait.until(() -> backend.code("credit-sms-" + MOBILE) != null);
        type(step2, R.id.credit_register_yzm, backend.code("credit-sms-" + MOBILE));
        click(step2, R.id.credit_account_register);
        return next(step2, CreditInquiryLogin1Activity.class);
    }

    /**
     * Fills every field of the second registration step; the repeat password is a parameter so
     * tests can force a mismatch. The code field gets 123456, which register overwrites with the
     * issued SMS code before submitting.
     */
    void fillRegister2(CreditInquiryRegister2Activity step2, String repeat) {
        type(step2, R.id.credit_register_name, NAME);
        type(step2, R.id.credit_register_pwd, "abc123");
        type(step2, R.id.credit_register_repwd, repeat);
        type(step2, R.id.credit_register_email, EMAIL);
        type(step2, R.id.credit_register_phone, MOBILE);
        type(step2, R.id.credit_register_yzm, "123456");
    }

    /** Signs in with NAME and the password; returns the questions screen. */
    CreditInquiryLogin2Activity signIn(CreditInquiryLogin1Activity login, String pwd) {
        // Each sign-in needs a current image code, so one is fetched first.
        String img = imageCode(login, R.id.credit_login_yzm_img);
        type(login, R.id.credit_login_name, NAME);
        type(login, R.id.credit_login_pwd, pwd);
        type(login, R.id.credit_login_yzm, img);
        click(login, R.id.credit_account_login);
        return next(login, CreditInquiryLogin2Activity.class);
    }

    /** Picks for each question the option that matches the account (or, if not right, a wrong one), then submits. */
    void answer(CreditInquiryLogin2Activity questions, boolean right) {
        // Questions are added after a server answer; the loop below assumes exactly three rows.
        ViewGroup list = questions.findViewById(R.id.credit_login_questions_layout);
        Wait.until(() -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            String q = ((TextView) list.getChildAt(i).findViewById(R.id.credit_question_desc)).getText().toString();
            // The expected answer is chosen by the question text: a phone question wants the last
            // four of MOBILE ("5678"), an ID question the last four of ID ("002X"), anything else
            // EMAIL.
            String fact = q.contains("手机") ? MOBILE.substring(7) : q.contains("身份证") ? ID.substring(14) : EMAIL;
            RadioGroup group = list.getChildAt(i).findViewById(R.id.credit_question_radio_group);
            for (int j = 0; j < group.getChildCount(); j++) {
                RadioButton option = (RadioButton) group.getChildAt(j);
                // With right true this clicks the matching option; with false, the first option
                // that does not match; if none qualifies the question is left unanswered.
                if (fact.equals(option.getText().toString()) == right) {
                    option.performClick();
                    break;
                }
            }
        }
        click(questions, R.id.credit_account_login);
    }

    CreditInquiryReportActivity submitIdentityCode(CreditInquiryLogin3Activity step3) {
        // The identity code is kept under NAME, the credit login name, not under a phone.
        type(step3, R.id.credit_login_yzm, backend.code("credit-idcode-" + NAME));
        click(step3, R.id.credit_account_login);
        return next(step3, CreditInquiryReportActivity.class);
    }

    /**
     * The code a user reads off the captcha image: Fresco fetches the image from the stand-in, which keeps
     * the code. Under Robolectric the drawee's drawable stays hidden after the window shows (the platform's
     * aggregated-visibility pass doesn't reach it), so that pass is made here; the fetch follows.
     */
    String imageCode(Activity a, int img) {
        // The image is fetched for the app user's phone, so the backend keys the code with PHONE
        // whichever screen shows it.
        String key = "credit-img-" + PHONE;
        String before = backend.code(key);
        // Triggers the drawee's visibility pass by hand; without it the image request is never
        // sent and the wait below never ends.
        a.findViewById(img).onVisibilityAggregated(true);
        // Comparing with the previous code makes the wait end only when a new image has been
        // issued.
        Wait.until(() -> backend.code(key) != before);
        return backend.code(key);
    }

    /** Waits for the screen that {@code a} starts after a server answer, and opens it. */
    static <T extends Activity> T next(Activity a, Class<T> type) {
        // peek leaves the intent in place so followTo can still take it.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return followTo(a, type);
    }

    /**
     * setText runs the field's text watchers, so input formatting and button enabling react as
     * they would to typing.
     */
    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Taps a button, which must be enabled. */
    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("enabled", v.isClickable());
        v.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        // Reads the message view of the most recent dialog, so it must be called after the wait
        // that shows that dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first text of every TextView under v, each followed by a newline; a TextView's own
     * children are not searched, and any other non-group view adds nothing. A layout holding two
     * TextViews "A" and "B" gives "A\nB\n".
     */
    static String allText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(allText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}

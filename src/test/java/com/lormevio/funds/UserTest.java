/*
 * Drives sign-in, sign-out and the account screens through the mine tab against the backend
 * TestFund starts. It reads what that backend issued: codes under "sms:" or "img:" plus the phone,
 * its token-to-phone sessions, and the last parameters sent to each path. mineTab registers this
 * test on the event bus and a local broadcast receiver before the home activity is built, and
 * stopListening unregisters it after each test. The sign-in steps are DialogFragments found by
 * tag, and the helpers enterPhone, typeCode, signInBySms, setPassword and signOut chain them into
 * whole flows.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.busevents.LogOutEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Sign-in, sign-out and the user's own screens, reached from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /**
     * Shown signed in as 138****0001: the first three and last four digits are kept.
     */
    private static final String PHONE = "13800000001";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Bus events in the order delivered; tests read index 0, the first one after mineTab
     * registered.
     */
    private final List<Object> events = new ArrayList<>();
    private final List<String> broadcasts = new ArrayList<>();

    /**
     * Otto picks this handler by its parameter type; it receives only while registered, from
     * mineTab until stopListening.
     */
    @Subscribe
    public void on(LoginSuccessEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(LogOutEvent e) {
        events.add(e);
    }

    @After
    public void stopListening() {
        // Every test here calls mineTab, and otto's unregister throws for an object that was never
        // registered.
        BusProvider.getEventBus().unregister(this);
    }

    /** The home screen on its mine tab, with the bus events and local broadcasts of sign-in/out recorded. */
    private FundHomeActivity mineTab() {
        // Registered before the home activity is built so events it posts while starting are
        // recorded too.
        BusProvider.getEventBus().register(this);
        IntentFilter filter = new IntentFilter("MSG_LOGIN_SUCCESS");
        filter.addAction("MSG_LOGOUT_SUCCESS");
        // The receiver stays on this LocalBroadcastManager instance, which TestFund drops when the
        // next test's application starts.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        home.findViewById(R.id.gjj_mine_layout).performClick();
        return home;
    }

    /** The sign-in dialog now showing under tag, once its view is up. */
    private static View dialog(FundHomeActivity home, String tag) {
        // All four must hold: the fragment exists under the tag, has its view and a dialog, and
        // that dialog is showing.
        Wait.until(() -> {
            DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        userPause();
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** The second or so a person takes to read and type (the dialogs raise the keyboard after a delay). */
    private static void userPause() {
        // Runs the main looper tasks that come due within one second of Robolectric's clock; no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean gone(FundHomeActivity home, String tag) {
        DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment, one without a dialog, and a hidden dialog all count as gone.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing();
    }

    /** Types one character into each of the dialog's code boxes. */
    private static void typeCode(View dialog, String code) {
        LinearLayout boxes = dialog.findViewById(R.id.phone_yzm_linear);
        // Character i goes into child i, so "482913" fills boxes 0 to 5 with one digit each; a
        // code longer than the boxes fails on a null child.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /** Mine tab head -> sign-in dialog -> phone number -> the dialog the backend chooses. */
    private static void enterPhone(FundHomeActivity home, String phone) {
        // While signed out, the head opens the sign-in box dialog.
        home.findViewById(R.id.usercenter_head_layout).performClick();
        View box = dialog(home, "LoginBoxFragment");
        ((EditText) box.findViewById(R.id.login_phone)).setText(phone);
        // The dialog that follows depends on the backend's answer: SMS code, image code or
        // password.
        box.findViewById(R.id.login_submit).performClick();
    }

    private static String nickname(FundHomeActivity home) {
        return ((TextView) home.findViewById(R.id.user_nickname)).getText().toString();
    }

    @Test
    public void signInWithAnSmsCodeFromTheMineTab() {
        FundHomeActivity home = mineTab();
        // The signed-out placeholder, checked again after sign-out.
        assertEquals("登录后享受更多服务", nickname(home));
        enterPhone(home, PHONE);

        View sms = dialog(home, "LoginYzmFragment");
        TextView resend = sms.findViewById(R.id.phone_yzmcount);
        assertFalse("resend waits for the countdown", resend.isEnabled());
        // The resend label is a count of seconds followed by a fixed suffix.
        assertTrue(resend.getText().toString().matches("\\d+秒后重发"));
        Wait.until(() -> ShadowToast.showedToast("验证码发送成功!"));
        // Cleared so the next showedToast can only match the toast of the resend.
        ShadowToast.reset();
        // Sixty seconds of looper time run the countdown out, enabling resend and restoring its
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        assertEquals(app.getString(R.string.gjj_login_sendcode_text), resend.getText().toString());
        resend.performClick();
        assertFalse(resend.isEnabled());
        Wait.until(() -> ShadowToast.showedToast("验证码发送成功!"));
        // After the resend this is the latest code the backend keeps for the phone.
        typeCode(sms, TestFund.backend.code("sms:" + PHONE));

        // a new user is signed in, then asked to set a password
        dialog(home, "LoginSetpwdFragment");
        // The app keeps the token under accessToken, and the backend's sessions map it back to the
        // phone.
        String token = Utility.getSpData(app, "accessToken");
        assertEquals(PHONE, TestFund.backend.sessions.get(token));
        assertTrue(events.get(0) instanceof LoginSuccessEvent);
        Wait.until(() -> broadcasts.contains("MSG_LOGIN_SUCCESS"));
        // The nickname changes only after sign-in is handled, so it is waited for.
        Wait.until(() -> "138****0001".equals(nickname(home)));

        // a password sent, and the dialog closed before the answer comes back
        View set = dialog(home, "LoginSetpwdFragment");
        ((EditText) set.findViewById(R.id.login_pwd)).setText("abc123");
        // Submit and close happen back to back, so the dialog is gone before setPwd answers.
        set.findViewById(R.id.login_submit).performClick();
        set.findViewById(R.id.dialog_close).performClick();
        // A zero running-call count marks the setPwd request finished; the pause then lets its
        // answer be handled.
        Wait.until(() -> OkhttpUtils.getOkHttpClient().getDispatcher().getRunningCallCount() == 0);
        userPause();
        // backend.last holds the parameters of the latest request to each path.
        assertEquals("abc123", TestFund.backend.last.get("/user/setPwd.go").get("newPwd"));
    }

    @Test
    public void aCodePastedIntoTheLastBoxSignsInWithThatCode() {
        FundHomeActivity home = mineTab();
        enterPhone(home, PHONE);
        View sms = dialog(home, "LoginYzmFragment");
        Wait.until(() -> TestFund.backend.code("sms:" + PHONE) != null);
        String code = TestFund.backend.code("sms:" + PHONE);
        // Child 5 is the sixth and last box.
        EditText last = (EditText) ((LinearLayout) sms.findViewById(R.id.phone_yzm_linear)).getChildAt(5);
        last.setText(code);
        // The box keeps only the code's sixth character, so code 482913 leaves 3 there, while the
        // whole code still signs in.
        assertEquals(code.substring(5), last.getText().toString());
        dialog(home, "LoginSetpwdFragment");
        assertTrue(Utility.isLogined(app));
    }

    /** Phone -> the SMS code the backend sent -> signed in. */
    private static void signInBySms(FundHomeActivity home, String phone) {
        enterPhone(home, phone);
        View sms = dialog(home, "LoginYzmFragment");
        // The code request may still be in flight when the dialog shows.
        Wait.until(() -> TestFund.backend.code("sms:" + phone) != null);
        typeCode(sms, TestFund.backend.code("sms:" + phone));
    }

    private void setPassword(FundHomeActivity home, String tag, String password) {
        View set = dialog(home, tag);
        ((EditText) set.findViewById(R.id.login_pwd)).setText(password);
        set.findViewById(R.id.login_submit).performClick();
        // Returns only once the dialog under tag is gone.
        Wait.until(() -> gone(home, tag));
    }

    /** Mine tab -> more -> sign out. */
    private static void signOut(FundHomeActivity home) {
        home.findViewById(R.id.tv_user_center_more).performClick();
        UserMoreActivity more = StartTest.followTo(home, UserMoreActivity.class);
        more.findViewById(R.id.tv_loginout).performClick();
        // Sign-out finishes the more screen.
        assertTrue(more.isFinishing());
    }

    @Test
    public void setAPasswordThenRetrieveItWhenForgottenAndSignInWithIt() {
        FundHomeActivity home = mineTab();
        signInBySms(home, PHONE);
        setPassword(home, "LoginSetpwdFragment", "abc123");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.gjj_pwd_success)));
        signOut(home);

        // the same user comes back: the backend asks for the password now
        enterPhone(home, PHONE);
        // With a password now set, the backend answers the same phone with the password dialog.
        View pwd = dialog(home, "LoginWithPwdFragment");
        ((EditText) pwd.findViewById(R.id.login_pwd)).setText("abc999");
        pwd.findViewById(R.id.login_submit).performClick();
        // abc999 is not the password set above, so sign-in is refused.
        Wait.until(() -> ShadowToast.showedToast("手机号或密码错误"));
        assertFalse(Utility.isLogined(app));
        userPause();

        // forgotten: an SMS code to the phone, then a new password, then sign in with it
        pwd.findViewById(R.id.login_forgetpwd).performClick();
        View sms = dialog(home, "LoginYzmFragment");
        typeCode(sms, TestFund.backend.code("sms:" + PHONE));
        // The forgotten-password path ends in the same set-password dialog, then asks for the
        // password again.
        setPassword(home, "LoginSetpwdFragment", "new456");
        View again = dialog(home, "LoginWithPwdFragment");
        ((EditText) again.findViewById(R.id.login_pwd)).setText("new456");
        again.findViewById(R.id.login_submit).performClick();
        Wait.until(() -> Utility.isLogined(app));
        // The new token maps to the same phone.
        assertEquals(PHONE, TestFund.backend.sessions.get(Utility.getSpData(app, "accessToken")));
        Wait.until(() -> "138****0001".equals(nickname(home)));
    }

    @Test
    public void aSecondCodeRequestAsksForTheImageCodeFirstAndWrongCodesAreRefused() {
        FundHomeActivity home = mineTab();
        enterPhone(home, PHONE);
        // Closing the first SMS dialog leaves a code already sent, so the next request for the
        // same phone needs the image code.
        dialog(home, "LoginYzmFragment").findViewById(R.id.dialog_close).performClick();
        enterPhone(home, PHONE);

        View img = dialog(home, "LoginImgyzmFragment");
        // on a phone the window shows the code image; Robolectric does not tell Fresco's drawable it is visible
        ((SimpleDraweeView) img.findViewById(R.id.login_imgyzm)).getTopLevelDrawable().setVisible(true, false);
        Wait.until(() -> TestFund.backend.code("img:" + PHONE) != null);
        // The first SMS code, kept to show that a wrong image code sends no new one.
        String sent = TestFund.backend.code("sms:" + PHONE);
        String right = TestFund.backend.code("img:" + PHONE);
        // A four-character code sure to differ from the right one: right 0000 gives 1111, anything
        // else gives 0000.
        typeCode(img, right.equals("0000") ? "1111" : "0000");
        Wait.until(() -> ShadowToast.showedToast("图形验证码错误"));
        userPause();
        assertEquals(sent, TestFund.backend.code("sms:" + PHONE));
        typeCode(img, right);

        View sms = dialog(home, "LoginYzmFragment");
        // The right image code makes the backend issue a new SMS code.
        Wait.until(() -> !TestFund.backend.code("sms:" + PHONE).equals(sent));
        String code = TestFund.backend.code("sms:" + PHONE);
        // The same choice with six characters makes a sure wrong SMS code.
        typeCode(sms, code.equals("000000") ? "111111" : "000000");
        Wait.until(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(Utility.isLogined(app));
        userPause();
        typeCode(sms, code);
        Wait.until(() -> Utility.isLogined(app));
    }

    @Test
    public void aPhoneNumberTheCodeRejectsIsNotSent() {
        FundHomeActivity home = mineTab();
        home.findViewById(R.id.usercenter_head_layout).performClick();
        View box = dialog(home, "LoginBoxFragment");
        ((EditText) box.findViewById(R.id.login_phone)).setText("12800000001");
        // The submit button stays unclickable for a number starting 12, yet a click still shows
        // the phone error.
        assertFalse(box.findViewById(R.id.login_submit).isClickable());
        box.findViewById(R.id.login_submit).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.gjj_login_phone_error)));
        // No sign-in request reached the backend.
        assertNull(TestFund.backend.last.get("/user/loginLogic.go"));
    }

    @Test
    public void theMineTabShowsTheUserAndSignOutReturnsItToSignedOut() {
        // Signed in before the home activity exists, so the mine tab starts signed in.
        TestFund.backend.signIn(app, PHONE);
        FundHomeActivity home = mineTab();
        Wait.until(() -> "138****0001".equals(nickname(home)));

        signOut(home);
        assertFalse(Utility.isLogined(app));
        // The stored phone number is cleared to an empty string.
        assertEquals("", Utility.getSpData(app, "LOCAL_USER_MOBILENO_KEY"));
        assertTrue(events.get(0) instanceof LogOutEvent);
        Wait.until(() -> broadcasts.contains("MSG_LOGOUT_SUCCESS"));
        // Besides the local broadcast, a normal broadcast with this action is sent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lormevio.push.ACCOUT_EXIT".equals(i.getAction())));
        assertEquals("登录后享受更多服务", nickname(home));
        home.findViewById(R.id.usercenter_head_layout).performClick();
        dialog(home, "LoginBoxFragment");
    }

    @Test
    public void anExpiredSignInIsClearedAndTheSignInDialogOpens() {
        TestFund.backend.signIn(app, PHONE);
        // The app keeps its token but the backend no longer knows it, so the session looks
        // expired.
        TestFund.backend.sessions.clear();
        FundHomeActivity home = mineTab();
        // The sign-in box opens without a click.
        dialog(home, "LoginBoxFragment");
        assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"));
        assertFalse(Utility.isLogined(app));
        Wait.until(() -> broadcasts.contains("MSG_LOGOUT_SUCCESS"));
    }

    @Test
    public void userInfoChangesTheNicknameAndTheHeadPhoto() {
        TestFund.backend.signIn(app, PHONE);
        FundHomeActivity home = mineTab();
        Wait.until(() -> "138****0001".equals(nickname(home)));
        home.findViewById(R.id.usercenter_head_layout).performClick();
        UserInfoActivity info = StartTest.followTo(home, UserInfoActivity.class);
        // Here the phone number is shown in full, not masked.
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.user_info_mobile)).getText().toString());

        info.findViewById(R.id.user_info_nickname_layout).performClick();
        UserNicknameActivity edit = StartTest.followTo(info, UserNicknameActivity.class);
        ((EditText) edit.findViewById(R.id.nickname)).setText("公积金达人");
        edit.findViewById(R.id.confirm).performClick();
        // The nickname screen finishes after a confirmed save.
        Wait.until(edit::isFinishing);
        assertEquals("公积金达人", ((TextView) info.findViewById(R.id.user_info_nickname)).getText().toString());
        // The mine tab under it shows the new nickname too.
        assertEquals("公积金达人", nickname(home));

        // a photo from the camera app is uploaded, and the mine tab asks the backend for the user again
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        // Registers an activity for ACTION_IMAGE_CAPTURE so a lookup for the camera intent finds
        // one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        info.findViewById(R.id.user_info_photo_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_camero).performClick();
        // The capture intent started for a result, answered below with an 8 by 8 bitmap under
        // data.
        Intent shot = shadowOf(info).getNextStartedActivityForResult().intent;
        // Removed so the wait below proves a fresh user-info request after the upload.
        TestFund.backend.last.remove("/user/info.go");
        shadowOf(info).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Wait.until(() -> ShadowToast.showedToast("头像修改成功"));
        // The stored photo path now points at the backend's photo route.
        assertTrue(Utility.getSpData(app, "LOCAL_USER_INFO_PHOTO_KEY").startsWith("/user/photo.go"));
        Wait.until(() -> TestFund.backend.last.containsKey("/user/info.go"));
    }

    @Test
    public void moreOpensAboutAndChecksForUpdatesAndTheMineTabOpensFeedback() {
        TestFund.backend.signIn(app, PHONE);
        FundHomeActivity home = mineTab();
        home.findViewById(R.id.tv_online_service).performClick();
        // Only the started class is checked for the help and about screens.
        StartTest.followTo(home, FeedbackHelpActivity.class);
        home.findViewById(R.id.tv_user_center_more).performClick();
        UserMoreActivity more = StartTest.followTo(home, UserMoreActivity.class);
        more.findViewById(R.id.tv_about_us).performClick();
        StartTest.followTo(more, AboutActivity.class);

        // the backend offers a newer version
        TestFund.backend.startApp.put("appversion", "99.0.0");
        // The raised version makes the more screen's check offer an update.
        more.findViewById(R.id.usercenter_version_layout).performClick();
        String title = app.getString(R.string.app_update);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog is recognized by its title, the app_update string.
        assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void helpAndFeedbackShowsTheBackendsHelpPage() throws Exception {
        TestFund.backend.signIn(app, PHONE);
        FundHomeActivity home = mineTab();
        home.findViewById(R.id.tv_online_service).performClick();
        FeedbackHelpActivity help = StartTest.followTo(home, FeedbackHelpActivity.class);
        // The web view is asked to load the help page relative to Config.DOMAIN.
        String url = shadowOf((WebView) help.findViewById(R.id.feedback_web_view)).getLastLoadedUrl();
        assertEquals(Config.DOMAIN + "/app/material/changjianwenti.html", url);
        // The same address is fetched over HTTP to show the backend serves that page.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>常见问题</h1>"));
    }

    @Test
    public void theDeveloperOptionSwitchesTheHostAndSignsOut() {
        // Turned on before the more screen is built, so its developer entry is there to click.
        LormevioFund.GLOBAL_DEBUG = true; // a debug build
        TestFund.backend.signIn(app, PHONE);
        FundHomeActivity home = mineTab();
        home.findViewById(R.id.tv_user_center_more).performClick();
        UserMoreActivity more = StartTest.followTo(home, UserMoreActivity.class);
        more.findViewById(R.id.gjj_developer).performClick();
        DebugActivity debug = StartTest.followTo(more, DebugActivity.class);
        assertTrue(Utility.isLogined(app));

        String host = Config.DOMAIN.replace("127.0.0.1", "localhost");
        ((EditText) debug.findViewById(R.id.tv_auto)).setText(host);
        debug.findViewById(R.id.btn_host_confirm).performClick();
        // Confirming applies the typed host at once and signs out.
        assertEquals(host, Config.DOMAIN);
        assertFalse(Utility.isLogined(app));
        assertTrue(ShadowToast.showedToast("请重新登录"));
        assertEquals("登录后享受更多服务", nickname(home));

        // going back to the built-in host signs out too
        TestFund.backend.signIn(app, PHONE);
        // The sign-in just before makes the reset's sign-out observable.
        debug.findViewById(R.id.btn_host_reset).performClick();
        assertFalse(Utility.isLogined(app));
    }
}

package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.busevents.LogOutEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Sign-in, sign-out and the user's own screens, reached from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private static final String PHONE = "13800000001";
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();
    private final List<String> broadcasts = new ArrayList<>();

    @Subscribe
    public void on(LoginSuccessEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(LogOutEvent e) {
        events.add(e);
    }

    /** The home screen on its mine tab, with the bus events and local broadcasts of sign-in/out recorded. */
    private FundHomeActivity mineTab() {
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class).setup().get();
        home.findViewById(R.id.gjj_mine_layout).performClick();
        Wait.until(() -> home.findViewById(R.id.usercenter_head_layout) != null);
        BusProvider.getEventBus().register(this);
        IntentFilter filter = new IntentFilter("MSG_LOGIN_SUCCESS");
        filter.addAction("MSG_LOGOUT_SUCCESS");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        return home;
    }

    /** The sign-in dialog now showing under tag, once its view is up. */
    private static View dialog(FundHomeActivity home, String tag) {
        Wait.until(() -> {
            DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static boolean gone(FundHomeActivity home, String tag) {
        DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing();
    }

    /** Types one character into each of the dialog's code boxes. */
    private static void typeCode(View dialog, String code) {
        LinearLayout boxes = dialog.findViewById(R.id.phone_yzm_linear);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    /** Mine tab head -> sign-in dialog -> phone number -> the dialog the backend chooses. */
    private static void enterPhone(FundHomeActivity home, String phone) {
        home.findViewById(R.id.usercenter_head_layout).performClick();
        View box = dialog(home, "LoginBoxFragment");
        ((EditText) box.findViewById(R.id.login_phone)).setText(phone);
        box.findViewById(R.id.login_submit).performClick();
    }

    private static String nickname(FundHomeActivity home) {
        return ((TextView) home.findViewById(R.id.user_nickname)).getText().toString();
    }

    @Test
    public void signInWithAnSmsCodeFromTheMineTab() {
        FundHomeActivity home = mineTab();
        assertEquals("登录后享受更多服务", nickname(home));
        enterPhone(home, PHONE);

        View sms = dialog(home, "LoginYzmFragment");
        TextView resend = sms.findViewById(R.id.phone_yzmcount);
        assertFalse("resend waits for the countdown", resend.isEnabled());
        assertEquals(app.getString(R.string.counting_down_text, 60L), resend.getText().toString());
        Wait.until(() -> TestFund.backend.code("sms:" + PHONE) != null);
        typeCode(sms, TestFund.backend.code("sms:" + PHONE));

        // a new user is signed in, then asked to set a password
        dialog(home, "LoginSetpwdFragment");
        String token = Utility.getSpData(app, "accessToken");
        assertEquals(PHONE, TestFund.backend.sessions.get(token));
        assertTrue(events.get(0) instanceof LoginSuccessEvent);
        assertTrue(broadcasts.contains("MSG_LOGIN_SUCCESS"));
        Wait.until(() -> "138****0001".equals(nickname(home)));
    }
}

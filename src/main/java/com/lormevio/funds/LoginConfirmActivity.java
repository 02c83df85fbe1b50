/*
 * Runs the second login step: the user types the SMS code sent to a phone number passed in by
 * intent, and the screen posts it with device details and push IDs to the login-confirm endpoint.
 * On success it saves appId, accessToken and the phone in shared preferences, announces the login
 * by local broadcast and event bus, opens FundHomeActivity and finishes. A Timer thread ticks once
 * a second and posts message 10002 to a main-thread Handler, which counts mReverseCount down from
 * 60 and keeps the resend button disabled until it reaches zero. A successful resend restarts that
 * countdown.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.utils.DeviceId;
import com.lormevio.utils.Utility;
import com.lormevio.utils.Config;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Phone number from the PARAM_PHONE_KEY extra; it is sent with both the code check and the
     * resend request, and is null if the extra was absent.
     */
    private String mPhone;
    private EditText mSecurityCode;
    private TextView mLoginConfirm;
    private TextView mReSendBtn;
    private Timer mTimer;
    /**
     * Seconds left before resend is allowed; the Handler decrements it, initCountingVlidate resets
     * it to 60, and refreshRepeatButton treats 0 or less as resend enabled.
     */
    private int mReverseCount = 60;
    public static final String PARAM_PHONE_KEY = "PARAM_PHONE_KEY";
    public static final String PARAM_YZM = "PARAM_YZM";
    public static final String LOCAL_USER_MOBILENO_KEY = "LOCAL_USER_MOBILENO_KEY";

    /**
     * Created on the main thread with no Looper argument, so it is bound to the main looper and
     * may touch views; the Timer thread only posts messages to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002:
                    // The first tick comes at delay 0, so the count reads 59 at once; ticks at 0 s
                    // through 59 s take it from 60 to 0, and the 60th tick ends the countdown.
                    mReverseCount--;
                    if (0 >= mReverseCount) {
                        // Stops further ticks; clamping to 0 keeps refreshRepeatButton on the
                        // enabled branch even if an already queued tick arrives after this one.
                        mTimer.cancel();
                        mReverseCount = 0;
                        mReSendBtn.setText(getString(R.string.gjj_login_sendcode_text));
                    } else {
                        // Shows the remaining seconds, e.g. 42 followed by a seconds suffix.
                        mReSendBtn.setText(mReverseCount + "秒");
                    }
                    // Called on every tick so the button's clickability and colours follow the
                    // count.
                    refreshRepeatButton();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private static final String TAG = "LoginConfirmActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_confirm);
        // The phone is read before the view is built; the countdown starts right away, so resend
        // stays disabled for the first minute after the screen opens.
        dealIntent(getIntent());
        initView();
        initCountingVlidate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for a new intent, replacing mPhone; the running countdown and the
        // typed code are left as they are.
        dealIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer and dropping queued ticks keeps the Handler from updating views after
        // the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandler.removeMessages(10002);
        super.onDestroy();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_login_title));

        mSecurityCode = (EditText) findViewById(R.id.login_securitycode);

        mLoginConfirm = (TextView) findViewById(R.id.login_confirm);
        mLoginConfirm.setOnClickListener(this);

        mReSendBtn = (TextView) findViewById(R.id.resend_btn);
        mReSendBtn.setOnClickListener(this);

        mSecurityCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the confirm button only once the trimmed code has at least 4 characters;
                // e.g. " 123 " trims to 3 and stays disabled, while "1234" enables it.
                if (s.toString().trim().length() > 3) {
                    mLoginConfirm.setClickable(true);
                    mLoginConfirm.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                    mLoginConfirm.setTextColor(ContextCompat.getColor(LoginConfirmActivity.this, R.color.gjj_white));
                } else {
                    mLoginConfirm.setClickable(false);
                    mLoginConfirm.setTextColor(ContextCompat.getColor(LoginConfirmActivity.this, R.color.gjj_login_submit_disabled_color));
                    mLoginConfirm.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                }
            }
        });

        findViewById(R.id.login_protocol).setOnClickListener(this);
    }

    /**
     * A null intent leaves mPhone unchanged; an intent without the extra sets it to null.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            mPhone = intent.getStringExtra(PARAM_PHONE_KEY);
        }
    }

    /**
     * Dispatches by view id for the three views registered in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resend_btn:
                doSendYzm();
                break;
            case R.id.login_protocol:
                // Opens the user agreement in WebActivity, passing the page title and address as
                // these two extras.
                Intent it = new Intent(LoginConfirmActivity.this, WebActivity.class);
                it.putExtra("WEBPAGE_TITLE", "用户协议");
                it.putExtra("WEBPAGE_URL", "http://cms.example/gongjijinwenzhang/2016/0117/673.html");
                startActivity(it);
                break;
            case R.id.login_confirm:
                doCheckYzm();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when isNetConneted() is false; otherwise validates the code and posts the
     * login-confirm request asynchronously, with the outcome handled in postResult.
     */
    private void doCheckYzm() {
        if (isNetConneted()) {
            final String yzm = mSecurityCode.getText().toString().trim();
            // Only an empty code is rejected here; shorter codes are held back by the confirm
            // button being unclickable below 4 characters.
            if (TextUtils.isEmpty(yzm)) {
                showToast(R.string.please_input_pin);
                mSecurityCode.setError(getString(R.string.please_input_pin));
            } else {
                showDialog();
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                formEncodingBuilder.add("yzm", yzm);
                formEncodingBuilder.add("mobileNo", mPhone);
                formEncodingBuilder.add("cdevicemodel", android.os.Build.MODEL);
                formEncodingBuilder.add("cdeviceos", android.os.Build.VERSION.RELEASE);
                formEncodingBuilder.add("cdevicebrand", android.os.Build.BRAND);
                formEncodingBuilder.add("cdeviceimei", DeviceId.getIMEI(this));
                // Screen size in pixels as width*height, e.g. "1080*1920".
                formEncodingBuilder.add("cdeviceresolution", getResources().getDisplayMetrics().widthPixels + "*" + getResources().getDisplayMetrics().heightPixels);
                // The three push registration IDs are read through Utility and sent along with the
                // login.
                formEncodingBuilder.add("cgetuiid", Utility.getGetuiPushKey(this));
                formEncodingBuilder.add("cxmid", Utility.getXiaomiPushKey(this));
                formEncodingBuilder.add("chwid", Utility.getHuaweiPushKey(this));
                // Boolean.parseBoolean("false") is false, so this field is always "0".
                formEncodingBuilder.add("islongpackage", Boolean.parseBoolean("false") ? "1" : "0");

                showDialog();

                String url = Config.getInstanceConfig(this).getURL_LOGIN_CONFIRM();
                OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg result) {
                        // Closes the progress dialog before branching, so it is dismissed on
                        // success, on a server error code and when JSON parsing throws.
                        dismissDialog();
                        try {
                            // Code 1 is the success value here, the same check doSendYzm uses.
                            if (result.getCode() == 1) {
                                // getJSONObject throws JSONException when "results" is missing,
                                // which skips every step below and only logs; optString returns ""
                                // for a missing appId or accessToken.
                                JSONObject tokenid = result.getResult().getJSONObject("results");
                                String appId = tokenid.optString("appId");
                                String accessToken = tokenid.optString("accessToken");
                                // Credentials and the phone are saved before the broadcast, the
                                // home screen and the bus event, so anything those trigger can
                                // already read them from shared preferences.
                                com.lormevio.utils.Utility.setSpData(getApplicationContext(), "appId", appId);
                                com.lormevio.utils.Utility.setSpData(getApplicationContext(), "accessToken", accessToken);
                                com.lormevio.utils.Utility.setSpData(getApplicationContext(), "LOCAL_USER_INFO_MOBILENO_KEY", mPhone);
                                // Also recorded under LOCAL_USER_MOBILENO_KEY, the key
                                // getLoginedMobileNo reads, separately from the
                                // LOCAL_USER_INFO_MOBILENO_KEY entry above.
                                setLoginedMobileNo(LoginConfirmActivity.this, mPhone);
                                LocalBroadcastManager.getInstance(LoginConfirmActivity.this).sendBroadcast(new Intent("MSG_LOGIN_SUCCESS"));
                                showToast(getString(R.string.gjj_login_success));
                                Intent it = new Intent(LoginConfirmActivity.this, FundHomeActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is set on the home-screen intent; this
                                // activity then finishes after posting the bus event.
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(it);
                                BusProvider.getEventBus().post(new LoginSuccessEvent());
                                com.lormevio.utils.Utility.doMsgInitial(getApplicationContext(), "");
                                finish();
                            } else {
                                // A refused code keeps the screen open with the typed code; the
                                // server description and a fallback string resource are both
                                // passed to showToast.
                                showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Static so other screens can read and change the stored login phone without an instance of
     * this activity.
     */
    public static void setLoginedMobileNo(Context context, String mobileNo) {
        com.lormevio.utils.Utility.setSpData(context, LOCAL_USER_MOBILENO_KEY, mobileNo);
    }

    public static String getLoginedMobileNo(Context context) {
        // Returns "" when no phone is stored.
        return com.lormevio.utils.Utility.getSpData(context, LOCAL_USER_MOBILENO_KEY, "");
    }

    /**
     * Writes "" instead of removing the entry, so after clearing getLoginedMobileNo returns ""
     * just as when nothing was ever saved.
     */
    public static void clearLoginedMobileNo(Context context) {
        com.lormevio.utils.Utility.setSpData(context, LOCAL_USER_MOBILENO_KEY, "");
    }

    /**
     * 获得验证码
     */
    private void doSendYzm() {
        // Requests a new SMS code; without a network connection nothing happens.
        if (isNetConneted()) {
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("mobileNo", mPhone);
            // The sign key is sent as a form field and is also the last part of the signed string.
            formEncodingBuilder.add("key", "YOUR_SIGN_KEY");
            final long time = System.currentTimeMillis();
            // The signed string is "mobileNo=<phone>&timestamp=<ms>&key=<key>"; e.g. phone 123 and
            // time 1000 give "mobileNo=123&timestamp=1000&key=YOUR_SIGN_KEY", whose MD5 goes in
            // signMsg.
            StringBuilder sb = new StringBuilder();
            sb.append("mobileNo").append("=").append(mPhone).append("&");
            sb.append("timestamp").append("=").append(time).append("&");
            sb.append("key").append("=").append("YOUR_SIGN_KEY");
            String key = com.lormevio.utils.Utility.getMd5(sb.toString(), true);
            formEncodingBuilder.add("signMsg", key);
            // The same time value goes into the signature and this field, so the two agree;
            // reading the clock twice could make them differ.
            formEncodingBuilder.add("timestamp", String.valueOf(time));
            showDialog();
            String url = Config.getInstanceConfig(this).getURL_GETYZM_CODE();

            OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    dismissDialog();
                    if (result.getCode() == 1) {
                        showToast(result.getDesc(), R.string.send_pin_success);
                        // Only a successful send restarts the 60-second lock; on failure the
                        // button stays clickable because the count is already 0.
                        initCountingVlidate();
                    } else {
                        showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });

        }
    }

    /**
     * Resets the count and replaces any running Timer, so this method leaves at most one timer
     * ticking; a cancelled Timer cannot be rescheduled, hence a new one each time.
     */
    private void initCountingVlidate() {
        mReverseCount = 60;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        TimerTask task = new TimerTask() {
            // Runs on the Timer's own background thread, which must not touch views, so it only
            // posts message 10002 to the Handler.
            public void run() {
                PowerManager.WakeLock lock = null;
                try {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // A partial wake lock keeps the CPU awake while the message is posted and is
                    // released in finally even if posting throws.
                    lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    lock.acquire();
                    Message msg = mHandler.obtainMessage(10002);
                    mHandler.sendMessage(msg);
                } finally {
                    if (lock != null) {
                        lock.release();
                    }
                }

            }
        };
        mTimer = new Timer();
        // Starts at once and repeats every 1000 ms until the Handler or onDestroy cancels it.
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * Resend is clickable with the green style only at 0 or below; otherwise it is unclickable and
     * greyed.
     */
    private void refreshRepeatButton() {
        if (0 >= mReverseCount) {
            mReSendBtn.setClickable(true);
            mReSendBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            mReSendBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        } else {
            mReSendBtn.setClickable(false);
            mReSendBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mReSendBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        }
    }
}

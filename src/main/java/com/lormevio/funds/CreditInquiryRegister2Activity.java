/*
 * Collects a login name, a password typed twice, an email, a phone number and an SMS code, then
 * posts them to the credit register endpoint. Text watchers on all six fields call refreshSubmit,
 * so the submit button is enabled only while every field has text. The code button runs doSendYzm,
 * which posts the phone number and, on success, starts a countdown. During the countdown a Timer
 * thread posts message 10002 to mHandler once a second, and mHandler lowers mReverseCount, updates
 * the button label and re-enables the button at zero. onDestroy stops the timer and drops queued
 * ticks. A successful registration stores a login flag and the new credentials, then opens
 * CreditInquiryLogin1Activity.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class CreditInquiryRegister2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Also used as the wake-lock tag in the countdown task.
     */
    private static final String TAG = "CreditInquiryRegister2Activity";

    private TextView mRegisterName;
    private TextView mRegisterPwd;
    private TextView mRegisterRepwd;
    private TextView mRegisterEmail;
    private TextView mRegisterPhone;
    private TextView mRegisterYzm;
    private TextView mRegisterBtn;
    private TextView mRegisterYzmBtn;
    /**
     * Seconds left before another code can be requested. initCountingVlidate sets it to 60, each
     * tick lowers it, and 0 means the send button is usable.
     */
    private int mReverseCount = 60;


    /**
     * Login name must be 6 to 16 characters taken from letters, digits, '/', '_' and '-'.
     */
    public static final Pattern USER_NAME_PATTERN = Pattern.compile("^[A-Z/a-z0-9_-]{6,16}$");
    /**
     * Password must be 6 to 20 letters and digits and cannot be all digits or all letters;
     * "abc123" matches, while "123456" and "abcdef" do not.
     */
    public static final Pattern USER_PWD_PATTERN = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
    public static final Pattern USER_EMAIL_PATTERN = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-])+");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry_register2);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread and removes ticks already queued, so mHandler never updates the
        // button after the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandler.removeMessages(10002);
        super.onDestroy();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));
        mRegisterName = (TextView) findViewById(R.id.credit_register_name);
        mRegisterPwd = (TextView) findViewById(R.id.credit_register_pwd);
        mRegisterRepwd = (TextView) findViewById(R.id.credit_register_repwd);
        mRegisterEmail = (TextView) findViewById(R.id.credit_register_email);
        mRegisterPhone = (TextView) findViewById(R.id.credit_register_phone);
        mRegisterYzm = (TextView) findViewById(R.id.credit_register_yzm);
        mRegisterYzmBtn = (TextView) findViewById(R.id.credit_register_yzm_btn);
        mRegisterYzmBtn.setOnClickListener(this);
        mRegisterBtn = (TextView) findViewById(R.id.credit_account_register);
        mRegisterBtn.setOnClickListener(this);
        // Disabled after the listener is set, because setOnClickListener makes the view clickable.
        mRegisterBtn.setClickable(false);
        mRegisterName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmit();
            }
        });
        mRegisterPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmit();
            }
        });
        mRegisterRepwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmit();
            }
        });
        mRegisterEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmit();
            }
        });
        mRegisterPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmit();
            }
        });
        mRegisterYzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmit();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.credit_account_register:
                submitData();
                break;
            case R.id.credit_register_yzm_btn:
                doSendYzm();
                break;
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, showing its message and
     * focusing that field. The SMS code itself only has to be non-empty, which refreshSubmit
     * enforces.
     */
    private void submitData() {
        String name = mRegisterName.getText().toString().trim();
        if (!USER_NAME_PATTERN.matcher(name).matches()) {
            setErrorTip(getString(R.string.gjj_credit_username_format_error));
            mRegisterName.requestFocus();
            return;
        }
        String pwd = mRegisterPwd.getText().toString().trim();
        if (!USER_PWD_PATTERN.matcher(pwd).matches()) {
            setErrorTip(getString(R.string.gjj_credit_userpwd_format_error));
            mRegisterPwd.requestFocus();
            return;
        }
        String repwd = mRegisterRepwd.getText().toString().trim();
        // The repeat is format-checked before the equality test, so a malformed repeat reports a
        // format error rather than a mismatch.
        if (!USER_PWD_PATTERN.matcher(repwd).matches()) {
            setErrorTip(getString(R.string.gjj_credit_userpwd_format_error));
            mRegisterRepwd.requestFocus();
            return;
        }
        if (!pwd.equals(repwd)) {
            setErrorTip(getString(R.string.gjj_input_pwd_repeat_error));
            mRegisterRepwd.requestFocus();
            return;
        }
        String email = mRegisterEmail.getText().toString().trim();
        if (!Utility.checkIsEmailAddress(email)) {
            setErrorTip(getString(R.string.gjj_input_email_format_error));
            mRegisterEmail.requestFocus();
            return;
        }
        String phone = mRegisterPhone.getText().toString().trim();
        if (!Utility.checkIsPhoneNumber(phone)) {
            setErrorTip(getString(R.string.gjj_input_phone_format_error));
            mRegisterPhone.requestFocus();
            return;
        }
        String yzm = mRegisterYzm.getText().toString().trim();
        setErrorTip("");
        showDialog();

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("loginName", name);
        builder.add("password", pwd);
        // Both copies of the password are sent, as password and repass.
        builder.add("repass", repwd);
        builder.add("email", email);
        builder.add("mobileNo", phone);
        builder.add("yzm", yzm);
        String url = Config.getInstanceConfig(this).getURL_CREDIT_REGISTER();
        OkhttpUtils.postRequest(CreditInquiryRegister2Activity.this, url
                , builder, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                // On code 1 the CREDIT_INQUIRY_LOGIN_IS_SUCCESS flag is stored as "true" and the
                // server message is toasted. The name and password are passed to
                // CreditInquiryLogin1Activity, and that screen is opened with
                // PARAM_IS_INIT_USER_INPUT set to true before this one finishes. Any other code
                // shows the server message or a fallback and leaves the form filled.
                if (result.getCode() == 1) {
                    setErrorTip("");
                    Utility.setSpData(CreditInquiryRegister2Activity.this, "CREDIT_INQUIRY_LOGIN_IS_SUCCESS", "true");
                    showToast(result.getDesc());
                    CreditInquiryLogin1Activity.setCreditLoginDefaultUserInfo(CreditInquiryRegister2Activity.this, name, pwd);
                    Intent intent = new Intent(CreditInquiryRegister2Activity.this, CreditInquiryLogin1Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("PARAM_IS_INIT_USER_INPUT", true);
                    startActivity(intent);
                    finish();
                } else {
                    if (TextUtils.isEmpty(result.getDesc())) {
                        setErrorTip(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        setErrorTip(result.getDesc());
                    }
                }
            }
        });
    }

    /**
     * Needs a non-empty, valid phone number before any request: an empty field shows a fixed
     * prompt, and an invalid one shows the format message. The request carries itype 1 and is sent
     * only when isNetConneted returns true; otherwise the method ends after clearing the tip.
     */
    private void doSendYzm() {
        String phone = mRegisterPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            setErrorTip("请输入手机号");
            mRegisterPhone.requestFocus();
            return;
        }
        if(!Utility.checkIsPhoneNumber(phone)){
            setErrorTip(getString(R.string.gjj_input_phone_format_error));
            mRegisterPhone.requestFocus();
            return;
        }
        setErrorTip("");
        if (isNetConneted()) {// 获取验证码
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("itype", "1");
            builder.add("mobileNo", phone);
            showDialog();
            String url = Config.getInstanceConfig(this).getURL_CREDIT_SEND_YZM();
            OkhttpUtils.postRequest(CreditInquiryRegister2Activity.this, url
                    , builder, new CyHttpInterface() {

                @Override
                public void postResult(RequestMsg result) {
                    dismissDialog();
                    if (result.getCode() == 1) {
                        setErrorTip("");
                        if (!TextUtils.isEmpty(result.getDesc())) {
                            showToast(result.getDesc());
                        } else {
                            showToast("验证码发送成功");
                        }
                        // The countdown starts only after the server reports success, so a failed
                        // send leaves the button clickable for a retry.
                        initCountingVlidate();
                    } else {
                        if (TextUtils.isEmpty(result.getDesc())) {
                            setErrorTip(getString(R.string.gjj_friendly_error_toast));
                        } else {
                            setErrorTip(result.getDesc());
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the countdown ticks on its own thread. It is replaced on each successful send and
     * cancelled at zero or in onDestroy.
     */
    private Timer mTimer;
    /**
     * Created on the main thread during field initialization, so its messages run on the UI thread
     * where the button can be changed. Each 10002 tick lowers the count by one. Starting from 60,
     * the first tick shows 59 with the seconds suffix, and the 60th tick reaches 0, cancels the
     * timer, clamps the count at 0 and restores the send label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002:
                    mReverseCount--;
                    if (mReverseCount <= 0) {
                        mTimer.cancel();
                        mReverseCount = 0;
                        mRegisterYzmBtn.setText(getString(R.string.gjj_login_sendcode_text));
                    } else {
                        mRegisterYzmBtn.setText(mReverseCount + "秒");
                    }
                    // Runs on every tick, so the button stays disabled while the count is positive
                    // and becomes clickable on the tick that reaches zero.
                    refreshRepeatButton();
                    break;
            }
        }
    };


    /**
     * Resets the count to 60 and cancels any running timer first, so a repeated send never leaves
     * two timers lowering the same count. The task runs at once and then every 1000 ms, so zero is
     * reached about 59 seconds after the send.
     */
    private void initCountingVlidate() {
        mReverseCount = 60;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A partial wake lock is held only while the tick is posted, and the finally block
                // releases it even if posting throws.
                PowerManager.WakeLock wakeLock = null;
                try {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    wakeLock.acquire();
                    Message msg = mHandler.obtainMessage(10002);
                    mHandler.sendMessage(msg);
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
        };

        mTimer = new Timer();
        mTimer.schedule(timerTask, 0, 1000);

    }

    private void refreshRepeatButton() {
        if (mReverseCount <= 0) {
            mRegisterYzmBtn.setClickable(true);
            mRegisterYzmBtn.setTextColor(ContextCompat.getColor(CreditInquiryRegister2Activity.this, R.color.gjj_text_blue_2));
            mRegisterYzmBtn.setBackgroundResource(R.drawable.gjj_rectangle_blue_border_selector);
        } else {
            mRegisterYzmBtn.setClickable(false);
            mRegisterYzmBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mRegisterYzmBtn.setTextColor(ContextCompat.getColor(CreditInquiryRegister2Activity.this, R.color.gjj_login_sendcode_disabled_color));
        }
    }

    private void setErrorTip(String warning) {
        TextView error = (TextView) findViewById(R.id.credit_error_tip);
        if (TextUtils.isEmpty(warning)) {
            error.setText("");
            error.setVisibility(View.GONE);
        } else {
            error.setText(warning);
            error.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fields are trimmed first, so whitespace-only input keeps the button disabled; the pattern
     * and format checks happen only in submitData.
     */
    private void refreshSubmit() {
        if (!TextUtils.isEmpty(mRegisterName.getText().toString().trim())
                && !TextUtils.isEmpty(mRegisterPwd.getText().toString().trim())
                && !TextUtils.isEmpty(mRegisterRepwd.getText().toString().trim())
                && !TextUtils.isEmpty(mRegisterEmail.getText().toString().trim())
                && !TextUtils.isEmpty(mRegisterPhone.getText().toString().trim())
                && !TextUtils.isEmpty(mRegisterYzm.getText().toString().trim())) {
            mRegisterBtn.setClickable(true);
            mRegisterBtn.setTextColor(ContextCompat.getColor(CreditInquiryRegister2Activity.this, R.color.gjj_white));
            mRegisterBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        } else {
            mRegisterBtn.setClickable(false);
            mRegisterBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mRegisterBtn.setTextColor(ContextCompat.getColor(CreditInquiryRegister2Activity.this, R.color.gjj_login_sendcode_disabled_color));
        }
    }

}

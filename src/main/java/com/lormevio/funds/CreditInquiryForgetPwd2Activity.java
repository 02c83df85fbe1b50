/*
 * Runs the second step of resetting the credit-inquiry password. The user types a new password
 * twice plus the yzm value, which the send button requests for the phone number carried in the
 * launching Intent. dealIntent reads that number from the extra that getIntent writes. After a
 * successful send, initCountingVlidate starts a one-second Timer whose task posts message 10002 to
 * mHandler. The handler counts mReverseCount down on the main thread and toggles the send button
 * through refreshRepeatButton. Watchers on the three inputs call refreshSubmit to gate submission,
 * and a successful submit hands the server's question array to CreditInquiryLogin2Activity and
 * finishes.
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
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * 
 * 征信重置查询密码第二步
 * 
 *
 */
public class CreditInquiryForgetPwd2Activity  extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key written by getIntent and read by dealIntent, so both sides must use this same
     * constant.
     */
    private static final String PARAM_FORGET_PWD_PHONE_NUM = "PARAM_FORGET_PWD_PHONE_NUM";  // 电话号码

    /**
     * Also serves as the wake lock tag in the countdown task.
     */
    private static final String TAG = "CreditInquiryForgetPwd2Activity";
    /**
     * Phone number from the launching Intent, or null when the extra is absent; it is shown in
     * mForgetPhone and posted as mobileNo by doSendYzm.
     */
    private String mPhoneNum;

    private TextView mForgetPwd;
    private TextView mForgetRepwd;
    private TextView mForgetPhone;
    private TextView mForgetYzm;
    private TextView mForgetYzmBtn;
    private TextView mForgetBtn;

    //重发倒计时
    private int mReverseCount = 120;
    /**
     * At most one Timer runs at a time: initCountingVlidate cancels the old one before creating
     * another, the handler cancels it when the count runs out, and onDestroy cancels it too.
     */
    private Timer mTimer;

    /**
     * Built on the main thread, so ticks posted from the Timer's background thread are handled
     * here where views may be touched. Trace: after a send, the first tick drops 120 to 119 and
     * shows 119秒; after 119 ticks the count is 0, the timer stops and the send label returns.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002:  //按倒计时刷新验证码
                    mReverseCount--;
                    // Clamping to 0 leaves the count at the value refreshRepeatButton treats as
                    // re-enabling the button.
                    if (mReverseCount <= 0) {
                        mTimer.cancel();  //取消定时器
                        mReverseCount = 0;
                        mForgetYzmBtn.setText(getString(R.string.gjj_login_sendcode_text));
                    } else {
                        mForgetYzmBtn.setText(mReverseCount + "秒");
                    }
                    refreshRepeatButton();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initView, because initView copies mPhoneNum into mForgetPhone.
        dealIntent(getIntent());
        setContentView(R.layout.activity_credit_inquiry_forget_pwd2);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new number here, and the next doSendYzm posts it.
        dealIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // mTimer stays null if no send ever succeeded.
        if (mTimer != null) {
            mTimer.cancel();  //取消定时器
        }
        // Drops ticks already queued, so none update views after the activity is destroyed.
        mHandler.removeMessages(10002);
        super.onDestroy();
    }

    private void dealIntent(Intent intent) {
        if (intent != null) {
            mPhoneNum = intent.getStringExtra(PARAM_FORGET_PWD_PHONE_NUM);
        }
    }

    /**
     * Builds the launch Intent carrying the phone number; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity Context start it.
     */
    public static Intent getIntent(Context context, String phoneNum) {
        Intent intent = new Intent(context, CreditInquiryForgetPwd2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_FORGET_PWD_PHONE_NUM, phoneNum);
        return intent;
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_forget_pwd));

        mForgetPwd = findViewById(R.id.credit_forget_pwd);
        mForgetRepwd = findViewById(R.id.credit_forget_repwd);
        mForgetPhone = findViewById(R.id.credit_forget_phone);
        mForgetPhone.setText(mPhoneNum);
        mForgetYzmBtn = findViewById(R.id.credit_forget_yzm_btn);
        mForgetYzmBtn.setOnClickListener(this);
        mForgetYzm = findViewById(R.id.credit_forget_yzm);
        mForgetBtn = findViewById(R.id.credit_account_forget);
        mForgetBtn.setOnClickListener(this);
        // Must come after setOnClickListener, which makes the view clickable; the button stays
        // inert until refreshSubmit finds all three fields filled.
        mForgetBtn.setClickable(false);

        // Each of the three watchers re-evaluates the submit button after every edit.
        mForgetPwd.addTextChangedListener(new TextWatcher() {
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
        mForgetRepwd.addTextChangedListener(new TextWatcher() {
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
        mForgetYzm.addTextChangedListener(new TextWatcher() {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_account_forget:
                submitData();
                break;
            case R.id.credit_forget_yzm_btn:
                doSendYzm();
                break;
            default:
                break;
        }
    }

    private void submitData() {
        // Both values are trimmed before the comparison, so surrounding spaces do not cause a
        // mismatch, and the trimmed values are what gets posted.
        String pwd = mForgetPwd.getText().toString().trim();
        String repwd = mForgetRepwd.getText().toString().trim();
        if(!pwd.equals(repwd)) {
            setErrorTip(getString(R.string.gjj_input_pwd_repeat_error));
            mForgetRepwd.requestFocus();
            return;
        }
        String yzm = mForgetYzm.getText().toString().trim();

        // Clears any earlier error before the request starts.
        setErrorTip("");

        showDialog();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("password", pwd);
        formEncodingBuilder.add("repass", repwd);
        formEncodingBuilder.add("yzm", yzm);
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CREDIT_FORGET_PWD_QUESTIONS(), formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();

                // Any code other than 1 is a failure; the server's desc is shown when present,
                // otherwise the generic friendly message.
                if (result.getCode() != 1) {
                    if (TextUtils.isEmpty(result.getDesc())) {
                        setErrorTip(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        setErrorTip(result.getDesc());
                    }
                } else {
                    setErrorTip("");  //清空错误提示
                    String quesStr = "";
                    // optJSONArray returns null when question is missing or not an array; quesStr
                    // then stays empty and the next screen still opens.
                    JSONArray quesJsonArr = result.getResult().optJSONArray("question");
                    if (quesJsonArr != null) {
                        quesStr = quesJsonArr.toString();
                    }

                    Intent intent = CreditInquiryLogin2Activity.getIntent(CreditInquiryForgetPwd2Activity.this, true, quesStr);
                    startActivity(intent);
                    // Finishing removes this step, so going back does not return to it.
                    finish();
                }
            }
        });
    }

    private void doSendYzm() {
        // Nothing is sent and no dialog appears unless isNetConneted reports a connection.
        if(isNetConneted()) {
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("itype", "2");
            // The number comes from the Intent, not from anything the user edits on this screen.
            formEncodingBuilder.add("mobileNo", mPhoneNum);

            showDialog();

            String url = Config.getInstanceConfig(this).getURL_CREDIT_SEND_YZM();
            OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    dismissDialog();
                    if (result.getCode() == 1) {
                        setErrorTip("");  //清空错误提示
                        if (!TextUtils.isEmpty(result.getDesc())) {
                            showToast(result.getDesc());
                        } else {
                            showToast("验证码发送成功");
                        }
                        // The countdown starts only after the server confirms the send, so after a
                        // failed send the button stays usable.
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


    //初始化手机验证码定时器
    private void initCountingVlidate() {
        // Reset first so that a resend restarts from the full 120.
        mReverseCount = 120;
        // Cancelling the previous Timer stops two tasks from both posting ticks, which would drop
        // the count twice per second.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick holds a partial wake lock only while posting the message; the finally
                // block releases it even if posting throws.
                PowerManager.WakeLock wakeLock = null;
                try {
                    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    wakeLock.acquire();  //获取唤醒锁

                    Message msg = mHandler.obtainMessage(10002);
                    mHandler.sendMessage(msg);
                } finally {
                    if (wakeLock != null) {
                        //不论怎样，都要释放锁
                        wakeLock.release();
                    }
                }

            }
        };
        mTimer = new Timer();
        // A delay of 0 runs the first tick at once, so the label shows 119秒 immediately, then one
        // tick follows per second.
        mTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Empty or null text hides the tip with GONE so it takes no space; any other text shows it.
     */
    private void setErrorTip(String text) {
        TextView tipView = (TextView)findViewById(R.id.credit_error_tip);
        if (TextUtils.isEmpty(text)) {
            tipView.setText("");
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setText(text);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after every tick: only a count of 0 or below makes the send button clickable with the
     * blue style; otherwise it gets the disabled style.
     */
    private void refreshRepeatButton() {
        if (mReverseCount <= 0) {
            mForgetYzmBtn.setClickable(true);
            mForgetYzmBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_blue_2));
            mForgetYzmBtn.setBackgroundResource(R.drawable.gjj_rectangle_blue_border_selector);
        } else {
            //按钮不能点击
            mForgetYzmBtn.setClickable(false);
            mForgetYzmBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mForgetYzmBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        }
    }

    /**
     * Enables submission only when the password, repeat and yzm fields are all non-empty after
     * trimming; submitData checks that the passwords match.
     */
    private void refreshSubmit() {
        if (TextUtils.isEmpty(mForgetPwd.getText().toString().trim()) || TextUtils.isEmpty(mForgetRepwd.getText().toString().trim())
                || TextUtils.isEmpty(mForgetYzm.getText().toString().trim())) {
            mForgetBtn.setClickable(false);
            mForgetBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mForgetBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        } else {
            mForgetBtn.setClickable(true);
            mForgetBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            mForgetBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }
    }
}

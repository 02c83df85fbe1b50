/*
 * Runs the second step of the credit inquiry login. It shows the phone number from the launching
 * intent, lets the user request an SMS code for that number and submit the code they type, and on
 * success opens CreditInquiryLogin3Activity with the login name and finishes. Sending a code
 * starts a java.util.Timer that ticks once a second on its own thread. Each tick only posts
 * message 10002 to mHandler, which decrements mReverseCount on the main thread and updates the
 * resend button's label and enabled look. A TextWatcher calls refreshSubmit on every edit, so the
 * submit button is enabled only while the code field holds non-blank text.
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

/*
* 信用信息查询-登录第二步
 */
public class CreditInquiryLogin2LevelActivity extends BaseActivity {

    /**
     * Extra keys used by both getIntent, which writes them, and dealIntent, which reads them, so
     * the two stay in step.
     */
    private static final String PARAM_CREDIT_LOGIN_PHONE_NUM="PARAM_CREDIT_LOGIN_PHONE_NUM";
    private static final String PARAM_CURRENT_LOGIN_NAME="PARAM_CURRENT_LOGIN_NAME";

    private String mPhoneNum;
    /**
     * At most one countdown runs at a time: initCountingVlidate cancels the old timer before
     * creating a new one, and onDestroy cancels the current one.
     */
    private Timer mTimer;
    /**
     * Seconds left before another code may be requested. It is set to 120 on each successful send,
     * decremented only on the main thread by mHandler, and clamped to 0 when the countdown ends.
     */
    private int mReverseCount =120;
    private String mCurrentLoginName;
    private TextView mLoginYzm;
    private TextView mLoginBtn;
    private TextView mLoginYzmBtn;
    private TextView mLoginPhone;
    private static final String TAG="CreditInquiryLogin2LevelActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before initView so the phone number is already set when it is written
        // into mLoginPhone.
        dealIntent(getIntent());
        setContentView(R.layout.activity_credit_inquiry_login2_level);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the fields are updated here; mLoginPhone keeps the number shown when the activity
        // was created.
        dealIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and then removing queued 10002 messages keeps ticks that were
        // already posted from updating views after the activity is destroyed.
        if (mTimer!=null){
            mTimer.cancel();
        }
        mHandler.removeMessages(10002);
        super.onDestroy();
    }

    /**
     * A null intent leaves both fields unchanged. A missing extra sets its field to null.
     */
    private void dealIntent(Intent intent) {
        if (intent!=null){
            mPhoneNum = intent.getStringExtra(PARAM_CREDIT_LOGIN_PHONE_NUM);
            mCurrentLoginName=intent.getStringExtra(PARAM_CURRENT_LOGIN_NAME);
        }
    }

    public static Intent getIntent(Context context,String loginName,String phoneNum){
        Intent intent=new Intent(context,CreditInquiryLogin2LevelActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_CREDIT_LOGIN_PHONE_NUM,phoneNum);
        intent.putExtra(PARAM_CURRENT_LOGIN_NAME,loginName);
        return intent;
    }

    private void initView() {

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));

        mLoginPhone = (TextView) findViewById(R.id.credit_login_phone);
        mLoginPhone.setText(mPhoneNum);

        mLoginYzmBtn = (TextView) findViewById(R.id.credit_login_yzm_btn);
        mLoginYzmBtn.setOnClickListener(this);

        mLoginYzm = (TextView) findViewById(R.id.credit_login_yzm);
        mLoginBtn = (TextView) findViewById(R.id.credit_account_login);
        mLoginBtn.setOnClickListener(this);
        // Submit starts disabled and changes only when refreshSubmit runs after an edit to the
        // code field.
        mLoginBtn.setClickable(false);

        mLoginYzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checking after every edit also disables submit again when the field is
                // cleared.
                refreshSubmit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.credit_account_login:
                submitData();
                break;
            case R.id.credit_login_yzm_btn:
                doSendYzm();
                break;
        }
    }

    private void submitData() {
        // Trimming means a code of only spaces is sent as an empty string. The same trim in
        // refreshSubmit keeps the button disabled for such input.
        String yzm=mLoginYzm.getText().toString().trim();

        // Hides any earlier error before the request so a stale message is not shown while
        // loading.
        setErrorTip("");
        showDialog();
        FormEncodingBuilder formEncodingBuilder=new FormEncodingBuilder();
        formEncodingBuilder.add("yzm",yzm);
        // Only the entered code is sent, as "yzm". A result code of 1 counts as success. Any other
        // code shows the server's description, or the generic error text when that description is
        // empty.
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CREDIT_FORGET_PWD_QUESTIONS(), formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                if (result.getCode()!=1){
                    if (TextUtils.isEmpty(result.getDesc())){
                        setErrorTip(getString(R.string.gjj_friendly_error_toast));
                    }
                    else{
                        setErrorTip(result.getDesc());
                    }
                }else{
                    setErrorTip("");
                    // Only the login name is carried forward. finish() removes this step from the
                    // back stack.
                    Intent intent=CreditInquiryLogin3Activity.getIntent(CreditInquiryLogin2LevelActivity.this,mCurrentLoginName);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void doSendYzm() {
        // With no connection it returns before showing the loading dialog or building a request.
        if (!isNetConneted()) return;
        FormEncodingBuilder formEncodingBuilder=new FormEncodingBuilder();
        // The form holds a fixed itype value and the phone number that came from the intent.
        formEncodingBuilder.add("itype","2");
        formEncodingBuilder.add("mobileNo", mPhoneNum);

        showDialog();
        String url= Config.getInstanceConfig(this).getURL_CREDIT_SEND_YZM();
        OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                if (result.getCode()==1){
                    setErrorTip("");
                    if (!TextUtils.isEmpty(result.getDesc())){
                        showToast(result.getDesc());
                    }else{
                        showToast("验证码发送成功");
                    }

                    // The countdown starts only after the server confirms the send. On failure the
                    // resend button stays as it was.
                    initCountingVlidate();
                }else{
                    if (TextUtils.isEmpty(result.getDesc())){
                        setErrorTip(getString(R.string.gjj_friendly_error_toast));
                    }
                    else{
                        setErrorTip(result.getDesc());
                    }
                }
            }
        });
    }


    private void initCountingVlidate() {
        // Resetting to 120 and cancelling the previous timer make a resend restart the full
        // countdown. Without the cancel, two timers would decrement the count twice a second.
        mReverseCount =120;
        if (mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                PowerManager.WakeLock wakeLock=null;
                try {
                    PowerManager powerManager= (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // A partial wake lock is held just long enough to post the tick. The finally
                    // block releases it even if posting throws.
                    wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    wakeLock.acquire();
                    Message message=mHandler.obtainMessage(10002);
                    mHandler.sendMessage(message);
                }finally {
                    if (wakeLock!=null){
                        wakeLock.release();
                    }
                }
            }
        };
        mTimer=new Timer();
        // With no initial delay the first tick fires at once. Tracing from 120: the tick at 0 s
        // shows "119秒", the tick at k seconds leaves 119 − k, and the count reaches 0 at about 119
        // s, when the handler stops the timer.
        mTimer.schedule(timerTask,0,1000);
    }

    /**
     * The handler is created while the activity is constructed, so it binds to that thread's
     * looper. Timer-thread messages therefore run here, where views may be touched.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10002:
                    mReverseCount--;
                    // Using <= together with the clamp covers a tick already queued when the timer
                    // was cancelled. That tick takes the count to −1, comes back here and is set
                    // to 0.
                    if (mReverseCount <=0){
                        mTimer.cancel();
                        mReverseCount =0;
                        mLoginYzmBtn.setText(getString(R.string.gjj_login_sendcode_text));
                    }else {
                        mLoginYzmBtn.setText(mReverseCount +"秒");
                    }
                    // Runs on every tick. The resend button becomes clickable again only once the
                    // count is 0.
                    refreshRepeatButton();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Empty or null text hides the tip with GONE so it takes no layout space. The view is looked
     * up again on each call.
     */
    private void setErrorTip(String text){
        TextView mErrorTip= (TextView) findViewById(R.id.credit_error_tip);
        if (TextUtils.isEmpty(text)){
            mErrorTip.setText("");
            mErrorTip.setVisibility(View.GONE);
        }else{
            mErrorTip.setText(text);
            mErrorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clickability and styling always change together, so a disabled resend button also looks
     * disabled.
     */
    private void refreshRepeatButton() {
        if (mReverseCount <=0){
            mLoginYzmBtn.setClickable(true);
            mLoginYzmBtn.setTextColor(ContextCompat.getColor(this,R.color.gjj_text_blue_2));
            mLoginYzmBtn.setBackgroundResource(R.drawable.gjj_rectangle_blue_border_selector);
        }else{
            mLoginYzmBtn.setClickable(false);
            mLoginYzmBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mLoginYzmBtn.setTextColor(ContextCompat.getColor(this,R.color.gjj_login_sendcode_disabled_color));
        }
    }

    /**
     * Mirrors refreshRepeatButton's enabled and disabled styling for the submit button, based on
     * whether the trimmed code is empty.
     */
    private void refreshSubmit() {
        String yzm=mLoginYzm.getText().toString().trim();
        if (TextUtils.isEmpty(yzm)){
            mLoginBtn.setClickable(false);
            mLoginBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mLoginBtn.setTextColor(ContextCompat.getColor(this,R.color.gjj_login_sendcode_disabled_color));
        }
        else{
            mLoginBtn.setClickable(true);
            mLoginBtn.setTextColor(ContextCompat.getColor(this,R.color.gjj_white));
            mLoginBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }
    }
}

/*
 * Runs the third step of the credit inquiry login. The user types the SMS code and submits it, and
 * on success the activity opens CreditInquiryReportActivity and finishes. The submit button is
 * enabled only while the code field holds non-blank text. A resend link opens a confirmation
 * dialog. Its positive button returns to CreditInquiryLogin2Activity with the login name and
 * closes this screen, and its negative button only dismisses the dialog. The login name is the
 * only state read from the intent, and it is used only for that return trip.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

import java.text.SimpleDateFormat;
import java.util.Date;

/*
* 信用信息查询-登录第三步（输入短信验证码）
 */
public class CreditInquiryLogin3Activity extends BaseActivity implements View.OnClickListener{

    /**
     * Read by dealIntent and written by getIntent. CreditInquiryLogin2LevelActivity declares its
     * own private key with the same string.
     */
    public static final String PARAM_CURRENT_LOGIN_NAME="PARAM_CURRENT_LOGIN_NAME";

    private String mCurrentLoginName;

    private TextView mLoginBtn;
    private TextView mLoginYzm;
    private TextView mYzmRedoBtn;
    private AlertDialog mYzmRedoDialog;
    /**
     * Static, so every instance shares one handler bound to the main looper. It is used only to
     * defer navigation out of the dialog's click callback.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dealIntent(getIntent());
        setContentView(R.layout.activity_credit_inquiry_login3);
        initView();

        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(getString(R.string.time_fortmat));
        String beginTime=simpleDateFormat.format(new Date());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the login name when the activity receives a new intent. A later return to step
        // two then uses the newest name.
        dealIntent(intent);
    }

    private void dealIntent(Intent intent) {
        if (intent!=null){
            mCurrentLoginName=intent.getStringExtra(PARAM_CURRENT_LOGIN_NAME);
        }
    }

    public static Intent getIntent(Context context,String currentLoginName){
        Intent intent=new Intent(context,CreditInquiryLogin3Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK lets a caller start this screen from a Context that is not an
        // Activity.
        intent.putExtra(PARAM_CURRENT_LOGIN_NAME,currentLoginName);
        return intent;
    }

    private void initView() {

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));

        mLoginYzm = (TextView) findViewById(R.id.credit_login_yzm);
        mYzmRedoBtn = (TextView) findViewById(R.id.credit_get_yzm_redo);
        mYzmRedoBtn.setOnClickListener(this);
        mLoginBtn = (TextView) findViewById(R.id.credit_account_login);
        mLoginBtn.setOnClickListener(this);
        // Stays disabled until refreshSubmit sees non-blank text in the code field.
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
                refreshSubmit();
            }
        });
    }

    private void submitData() {
        String yzm=mLoginYzm.getText().toString().trim();
        FormEncodingBuilder formEncodingBuilder=new FormEncodingBuilder();
        formEncodingBuilder.add("yzm",yzm);
        showDialog();
        // Only the trimmed code is posted, as "yzm". A result code of 1 counts as success. Any
        // other code shows the server's description, or the generic error text when that
        // description is empty.
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CREDIT_LOGIN_SUBMIT_YZM(), formEncodingBuilder, new CyHttpInterface() {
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
                    // On success the server's description is shown as a toast before leaving this
                    // screen.
                    showToast(result.getDesc());
                    // The report screen is started without extras. finish() keeps Back from
                    // returning to code entry.
                    Intent intent=new Intent(CreditInquiryLogin3Activity.this,CreditInquiryReportActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.credit_account_login:
                submitData();
                break;
            case R.id.credit_get_yzm_redo:
                // The dialog is built once and reused on later taps. The title and message are set
                // again before each show.
                if (mYzmRedoDialog==null){
                    AlertDialog.Builder builder=new AlertDialog.Builder(this)
                            .setPositiveButton("重新获取", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Posting runs the navigation on the main thread after the
                                    // dialog's click handling has returned.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Step two gets the current login name and a true
                                            // flag. Finishing this activity means step two
                                            // replaces it rather than stacking on top of it.
                                            Intent intent=CreditInquiryLogin2Activity.getIntent(CreditInquiryLogin3Activity.this,mCurrentLoginName,true);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }
                            });
                    builder.setNegativeButton("继续等待", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The field is assigned by builder.create() before the dialog can ever
                            // be shown, so it is set when this runs.
                            mYzmRedoDialog.cancel();
                        }
                    });
                    // A cancelable dialog also closes on Back, with the same effect as the
                    // negative button.
                    builder.setCancelable(true);
                    mYzmRedoDialog=builder.create();
                }
                mYzmRedoDialog.setTitle("");
                mYzmRedoDialog.setMessage(getString(R.string.gjj_credit_redo_yzm_tip));
                mYzmRedoDialog.show();
                break;
        }
    }

    /**
     * Empty or null text hides the tip with GONE. Any other text shows it. The view is looked up
     * again on each call.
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
     * Trimming means a code of only spaces keeps submit disabled. Clickability and styling are
     * switched together.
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

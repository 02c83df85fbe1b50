/*
 * First login step: the user enters a phone number and asks for a verification code. A text
 * watcher enables and restyles the submit button only while the field holds a valid phone number.
 * A click checks the trimmed number again and posts it with a timestamp and an MD5 signature to
 * the code URL from Config. On result code 1 it opens LoginConfirmActivity with the number and
 * finishes; any other code shows the server message.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * 登录1
 * 第一步输入手机号
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUserPhone;
    private TextView mLoginSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gjj_login_title));
        setSupportActionBar(toolbar);

        mUserPhone = (EditText) findViewById(R.id.login_phone);
        mLoginSubmit = (TextView) findViewById(R.id.gjj_login_submit);
        mLoginSubmit.setOnClickListener(this);
        // Runs on every edit against the untrimmed text. Clickability, background and text colour
        // are switched together so the look matches whether taps go through.
        mUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Utility.checkIsPhoneNumber(s.toString())) {
                    mLoginSubmit.setClickable(true);
                    mLoginSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                    mLoginSubmit.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.gjj_white));
                } else {
                    mLoginSubmit.setClickable(false);
                    mLoginSubmit.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.gjj_login_submit_disabled_color));
                    mLoginSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                }
            }
        });
        mUserPhone.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_login_submit:
                doSendCode();
                break;
            default:
                break;
        }
    }

    private void doSendCode() {
        // Without a network connection this method does nothing further.
        if (isNetConneted()) {
            String num = mUserPhone.getText().toString().trim();
            // The number is trimmed and checked again before any request is built.
            if (!Utility.checkIsPhoneNumber(num)) {
                showToast(getString(R.string.gjj_login_phone_error));
            } else {
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                formEncodingBuilder.add("mobileNo", num);
                formEncodingBuilder.add("key", "SIGN_KEY_PLACEHOLDER");
                long time = System.currentTimeMillis();
                // The signed text has the fixed form mobileNo=N&timestamp=T&key=K. It uses the
                // same number, the time T in milliseconds and the key also sent as a form field,
                // and its MD5 is sent as signMsg. The timestamp field carries the same T, so the
                // signature and the submitted fields match.
                StringBuilder sb = new StringBuilder();
                sb.append("mobileNo").append("=").append(num).append("&");
                sb.append("timestamp").append("=").append(time).append("&");
                sb.append("key").append("=").append("SIGN_KEY_PLACEHOLDER");
                String key = Utility.getMd5(sb.toString(), true);
                formEncodingBuilder.add("signMsg", key);
                formEncodingBuilder.add("timestamp", String.valueOf(time));
                // Shows the progress dialog; postResult dismisses it before branching on the
                // result code.
                showDialog();
                String url = Config.getInstanceConfig(this).getURL_GETYZM_CODE();
                OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg result) {
                        dismissDialog();
                        if (result.getCode() == 1) {
                            Intent intent = new Intent(LoginActivity.this, LoginConfirmActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The number is read from the field again, trimmed the same way as
                            // num.
                            String phone = mUserPhone.getText().toString().trim();
                            intent.putExtra("PARAM_PHONE_KEY", phone);
                            startActivity(intent);
                            // Finishing removes this step, so going back from the confirmation
                            // screen does not return here.
                            finish();
                        } else {
                            showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                        }
                    }
                });
            }
        }
    }

    /**
     * Launches this screen from any context without extra parameters.
     */
    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}

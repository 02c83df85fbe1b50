/*
 * Collects a login name, a real name, an ID card number and an image captcha for the first step of
 * resetting a credit query password. Each field's watcher calls refreshSubmit, which enables the
 * button only when all four fields are non-blank, and the ID field also reformats itself as the
 * user types. submitData validates the ID and posts the form. On success it opens the second step
 * with the returned mobile number and finishes; on failure it shows the error and loads a new
 * captcha image.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;

public class CreditInquiryForgetPwd1Activity extends BaseActivity implements View.OnClickListener {

    private TextView mForgetName;
    private TextView mForgetIdName;
    private TextView mForgetIdCard;
    private TextView mForgetYzm;
    private TextView mForgetBtn;
    private SimpleDraweeView mForgetYzmImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry_forget_pwd1);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_forget_pwd));
        mForgetName = (TextView) findViewById(R.id.credit_forget_name);
        mForgetIdName = (TextView) findViewById(R.id.credit_forget_idname);
        mForgetIdCard = (TextView) findViewById(R.id.credit_forget_idcard);
        mForgetYzm = (TextView) findViewById(R.id.credit_forget_yzm);
        mForgetYzmImg = (SimpleDraweeView) findViewById(R.id.credit_forget_yzm_img);
        mForgetYzmImg.setOnClickListener(this);
        mForgetBtn = (TextView) findViewById(R.id.credit_account_forget);
        mForgetBtn.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so the button is disabled after it; it
        // stays disabled until refreshSubmit sees all four fields filled.
        mForgetBtn.setClickable(false);
        mForgetName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshSubmit();

            }
        });
        mForgetIdName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshSubmit();

            }
        });
        mForgetIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the text from digits and X only, upper-casing x and dropping everything
                // else, including typed spaces; a space goes in when the built text reaches 6, 11
                // or 16 characters, so "11010519900307123x" becomes "110105 1990 0307 123X".
                StringBuilder sb = new StringBuilder();
                for (char chr : s.toString().toCharArray()) {
                    if (sb.length() == 6 || sb.length() == 11 || sb.length() == 16) {
                        sb.append(' ');
                    }
                    if ((chr >= '0' && chr <= '9') || (chr == 'x' || chr == 'X')) {
                        if (chr == 'x') {
                            sb.append('X');
                        } else {
                            sb.append(chr);
                        }
                    }
                }
                // A trailing space is left when the last kept character closes a group; for
                // example, deleting back to "110105 " yields "110105".
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
                    sb.deleteCharAt(sb.length() - 1);
                }

                // Replacing the text calls afterTextChanged again; the second pass rebuilds the
                // same text, so the replacement stops there.
                if (!s.toString().equals(sb.toString())) {
                    s.replace(0, s.length(), sb);
                }
                refreshSubmit();

            }
        });
        mForgetYzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshSubmit();

            }
        });

        refreshYzm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_forget_yzm_img:
                refreshYzm();
                break;
            case R.id.credit_account_forget:
                submitData();
                break;
            default:
                break;
        }
    }

    /**
     * The captcha URL carries appId and accessToken, with '+' written as %2b; the random rn value
     * makes each URL distinct, so a cached image is not reused.
     */
    private void refreshYzm() {
        if (mForgetYzmImg != null) {
            String appid = Utility.getSpData(getApplicationContext(), "appId");
            String token = Utility.getSpData(getApplicationContext(), "accessToken");
            String yzmUrl = Config.getInstanceConfig(this).getURL_CREDIT_YZM_IMG();
            String tokenValue = token.replaceAll("\\+", "%2b");
            String rn = "&rn=" + Math.random();
            String url = yzmUrl + "?appId=" + appid + "&accessToken=" + tokenValue + "&itype=3" + rn;
            mForgetYzmImg.setImageURI(Uri.parse(url));
        }
    }

    private void submitData() {
        String loginName = mForgetName.getText().toString().trim();
        String realName = mForgetIdName.getText().toString().trim();
        // The formatting spaces are stripped before the ID is validated and sent.
        String idCard = mForgetIdCard.getText().toString().replace(" ", "");
        // An invalid ID sends nothing; it shows the error tip and moves focus to the ID field.
        if (!Utility.checkIDcard(idCard)) {
            setErrorTip(getString(R.string.gjj_input_idcard_format_error));
            mForgetIdCard.requestFocus();
            return;
        }
        String yzm = mForgetYzm.getText().toString().trim();

        // Clears any earlier error before the new request.
        setErrorTip("");
        showDialog();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("loginName", loginName);
        builder.add("realName", realName);
        builder.add("idCard", idCard);
        builder.add("yzm", yzm);

        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CREDIT_FORGET_PWD_1(), builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                if (result.getCode() != 1) {
                    // An empty server description falls back to the generic friendly message.
                    if (TextUtils.isEmpty(result.getDesc())) {
                        setErrorTip(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        setErrorTip(result.getDesc());
                    }
                    // 刷新验证码
                    refreshYzm();
                } else {
                    setErrorTip("");
                    // 拿到动态验证码发送手机号
                    String phoneNum = result.getResult().optString("mobileNo");
                    Intent intent = CreditInquiryForgetPwd2Activity.getIntent(CreditInquiryForgetPwd1Activity.this, phoneNum);
                    startActivity(intent);
                    // Finishing means Back from the second step does not return to this form.
                    finish();
                }
            }
        });
    }

    /**
     * An empty or null tip hides the view entirely instead of leaving a blank line.
     */
    private void setErrorTip(String tip) {
        TextView textView = (TextView) findViewById(R.id.credit_error_tip);
        if (TextUtils.isEmpty(tip)) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(tip);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trimming makes fields that contain only whitespace count as empty.
     */
    private void refreshSubmit() {
        boolean gray = TextUtils.isEmpty(mForgetName.getText().toString().trim())
                || TextUtils.isEmpty(mForgetIdName.getText().toString().trim()) || TextUtils.isEmpty(mForgetIdCard.getText().toString().trim()) || TextUtils.isEmpty(mForgetYzm.getText().toString().trim());
        if (gray) {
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

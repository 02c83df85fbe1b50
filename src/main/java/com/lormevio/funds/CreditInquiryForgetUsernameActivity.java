/*
 * Recovers the credit-inquiry username. The user enters a name, an ID card number and the yzm text
 * shown in an image that refreshYzm loads from the server. The ID card watcher reformats input as
 * it is typed, and all three watchers call refreshSubmit to gate the submit button. submitData
 * strips the display spaces, validates the number with Utility.checkIDcard and posts the form. On
 * failure it shows the error and loads a fresh image; on success it shows the server's message in
 * a dialog whose button opens CreditInquiryLogin1Activity and closes this screen.
 */
package com.lormevio.funds;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * 
 * 重置征信查询用户名
 * 
 *
 */
public class CreditInquiryForgetUsernameActivity extends BaseActivity implements View.OnClickListener {
    private TextView mForgetName;
    private TextView mForgetIdCard;
    private TextView mForgetYzm;
    /**
     * Tapping the image asks refreshYzm for a new one.
     */
    private SimpleDraweeView mForgetYzmImg;
    private TextView mForgetBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry_forget_username);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_forget_username));

        mForgetName = findViewById(R.id.credit_forget_idname);
        mForgetIdCard = findViewById(R.id.credit_forget_idcard);
        mForgetYzm = findViewById(R.id.credit_forget_yzm);
        mForgetYzmImg = findViewById(R.id.credit_forget_yzm_img);
        mForgetYzmImg.setOnClickListener(this);
        mForgetBtn = findViewById(R.id.credit_account_forget);
        mForgetBtn.setOnClickListener(this);
        // Must follow setOnClickListener, which makes the view clickable; refreshSubmit enables it
        // once all fields are filled.
        mForgetBtn.setClickable(false);

        mForgetName.addTextChangedListener(new TextWatcher() {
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

        mForgetIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the text keeping only digits and X, with lowercase x upper-cased, and
                // inserts a space whenever the kept text reaches 6, 11 or 16 characters. Example:
                // 110101199003071234 becomes 110101 1990 0307 1234.
                StringBuilder stringBuilder = new StringBuilder();
                for (char c: s.toString().toCharArray()) {

                    // The check runs before every input character, including ones about to be
                    // dropped, so existing spaces are discarded and regenerated at the same
                    // places.
                    if(stringBuilder.length() == 6 || stringBuilder.length() == 11 || stringBuilder.length() == 16){
                        stringBuilder.append(' ');
                    }
                    if (c >= '0' && c <= '9' || c == 'x' || c == 'X') {
                        if (c=='x'){
                            stringBuilder.append('X');
                        }else
                        stringBuilder.append(c);
                    }
                }
                // A dropped character at a boundary leaves a dangling space; for example 110101a
                // gives 110101 plus a space, which is trimmed here.
                if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == ' ') {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }

                // replace fires this watcher again, and the second pass yields identical text, so
                // this comparison ends the recursion.
                if (!s.toString().equals(stringBuilder.toString())) {
                    s.replace(0, s.length(), stringBuilder);
                }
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

        refreshYzm();
    }

    private void refreshYzm(){
        if (mForgetYzmImg != null) {
            String appid = Utility.getSpData(getApplicationContext(), "appId");
            String token = Utility.getSpData(getApplicationContext(), "accessToken");
            String url = Config.getInstanceConfig(CreditInquiryForgetUsernameActivity.this).getURL_CREDIT_YZM_IMG();
            // A plus in the token would be decoded as a space in a query string, so it is escaped
            // as %2b.
            token = token.replaceAll("\\+","%2b");
            // The random rn value makes every URL distinct, so the view loads a new image instead
            // of treating it as the one already shown.
            String rn = "&rn="+Math.random();
            mForgetYzmImg.setImageURI(Uri.parse(url + "?appId=" + appid + "&accessToken=" + token + "&itype=4"+ rn));
        }
    }

    private void submitData()
    {
        String name = mForgetName.getText().toString().trim();
        // Only the spaces are removed, so the value that is checked and posted is the bare digits
        // and X.
        String idcard = mForgetIdCard.getText().toString().replace(" ", "");
        if(!Utility.checkIDcard(idcard)) {
            setErrorTip(getString(R.string.gjj_input_idcard_format_error));
            mForgetIdCard.requestFocus();
            return;
        }
        String yzm = mForgetYzm.getText().toString().trim();

        setErrorTip("");

        showDialog();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("realName", name);
        formEncodingBuilder.add("idCard", idcard);
        formEncodingBuilder.add("yzm", yzm);
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CREDIT_FORGET_USERNAME(), formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();

                // Code other than 1 is a failure: the desc or the friendly fallback is shown, and
                // a new image is requested, so the next attempt uses a fresh yzm.
                if (result.getCode() != 1) {
                    if (TextUtils.isEmpty(result.getDesc())) {
                        setErrorTip(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        setErrorTip(result.getDesc());
                    }
                    //刷新图片验证码
                    refreshYzm();
                } else {
                    setErrorTip("");  //清空错误提示
                    //展示提示信息
                    new AlertDialog.Builder(CreditInquiryForgetUsernameActivity.this)
                            .setMessage(result.getDesc())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // The dialog cannot be cancelled, so this button is the only
                                    // way out; it opens the login screen and finishes this one.
                                    Intent intent = new Intent(CreditInquiryForgetUsernameActivity.this, CreditInquiryLogin1Activity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setCancelable(false)
                            .show();
                }
            }
        });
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
     * Empty or null text hides the tip with GONE; any other text shows it.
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
     * Checks only for emptiness; the ID card format is checked in submitData. The watcher never
     * keeps a bare space, so the ID field cannot look filled with spaces alone.
     */
    private void refreshSubmit() {
        if (TextUtils.isEmpty(mForgetName.getText().toString().trim()) || TextUtils.isEmpty(mForgetIdCard.getText().toString().trim())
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

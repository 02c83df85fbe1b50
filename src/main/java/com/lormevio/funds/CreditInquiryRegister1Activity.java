/*
 * Collects a real name, an ID card number and an image captcha, and posts them to the credit
 * ID-check endpoint. initView attaches text watchers that call refreshSubmit after every edit, so
 * the submit button is enabled only while all three fields have text. It also loads the first
 * captcha image through refreshYzm. Tapping the image reloads the captcha, and tapping the enabled
 * button runs submitData, which checks the ID number locally, shows a progress dialog and posts
 * the form. On code 1 it opens CreditInquiryRegister2Activity and finishes; otherwise it shows the
 * server message or a fallback and reloads the captcha.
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

public class CreditInquiryRegister1Activity extends BaseActivity implements View.OnClickListener {

    private TextView mRegisterName;
    private TextView mRegisterIdCard;
    private TextView mRegisterYzm;
    private SimpleDraweeView mRegisterYzmImg;
    private TextView mRegisterBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry_register1);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));
        mRegisterName = (TextView) findViewById(R.id.credit_register_name);
        mRegisterIdCard = (TextView) findViewById(R.id.credit_register_idcard);
        mRegisterYzm = (TextView) findViewById(R.id.credit_register_yzm);
        mRegisterYzmImg = (SimpleDraweeView) findViewById(R.id.credit_register_yzm_img);
        // setOnClickListener makes a view clickable, so the button is disabled after its listener
        // is attached; refreshSubmit enables it once every field has text.
        mRegisterYzmImg.setOnClickListener(this);
        mRegisterBtn = (TextView) findViewById(R.id.credit_account_register);
        mRegisterBtn.setOnClickListener(this);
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
        mRegisterIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the text from digits and x/X only, with x turned into X, and puts a
                // space before the 7th, 11th and 15th kept characters. For example, 18 digits
                // "123456789012345678" become "123456 7890 1234 5678". Any other character,
                // including a space the user typed, is dropped.
                StringBuilder sb = new StringBuilder();
                for(char c:s.toString().toCharArray()){
                    int len = sb.length();
                    // The length test runs before c is checked, so a space is added even when the
                    // current character is then dropped.
                    if(len == 6||len==11||len==16){
                        sb.append(" ");
                    }
                    if((c>='0'&&c<='9')||c=='x'||c=='X'){
                        if(c=='x'){
                            sb.append('X');
                        }else{
                            sb.append(c);
                        }
                    }
                }
                // A trailing space appears when a dropped character follows a full group, e.g.
                // "123456a" builds "123456 ", which is trimmed to "123456".
                if(sb.length()>0&&sb.charAt(sb.length()-1)==' ')
                    sb.deleteCharAt(sb.length()-1);
                // Editable.replace fires this watcher again, and on that pass the text is already
                // formatted, so this check stops it from replacing again and looping.
                if(!s.toString().equals(sb.toString())) {

                    s.replace(0, s.length(), sb);
                }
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
        refreshYzm();
    }

    /**
     * Builds the captcha URL from the stored appId and accessToken with itype=2. Each '+' in the
     * token is encoded as %2b so the query does not read it as a space. The random rn value gives
     * every load a distinct URI, so the image view fetches a new captcha rather than reusing a
     * cached one.
     */
    private void refreshYzm() {
        if (mRegisterYzmImg != null) {
            String appid = Utility.getSpData(getApplicationContext(), "appId");
            String token = Utility.getSpData(getApplicationContext(), "accessToken");
            String url = Config.getInstanceConfig(this).getURL_CREDIT_YZM_IMG();
            String token_url = token.replaceAll("\\+", "%2b");
            String rn_url = "&rn=" + Math.random();
            mRegisterYzmImg.setImageURI(Uri.parse(url+"?appId="+appid+"&accessToken="+token_url+"&itype=2"+rn_url));
        }
    }

    /**
     * Only the ID number is validated here; the name and code only need to be non-empty, which
     * refreshSubmit already requires before the button can be tapped. The spaces added by the
     * formatter are removed before the check and before posting.
     */
    private void submitData() {
        String realname = mRegisterName.getText().toString().trim();
        String idcard = mRegisterIdCard.getText().toString().replace(" ","");
        if (!Utility.checkIDcard(idcard)) {
            setErrorTip(getString(R.string.gjj_input_idcard_format_error));
            mRegisterIdCard.requestFocus();
            return;
        }
        String yzm = mRegisterYzm.getText().toString().trim();

        setErrorTip("");
        showDialog();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("realName", realname);
        builder.add("idCard", idcard);
        builder.add("yzm", yzm);
        // 网络请求
        String url = Config.getInstanceConfig(this).getURL_CREDIT_CHECK_IDCARD();

        OkhttpUtils.postRequest(CreditInquiryRegister1Activity.this, url
                , builder, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                // Code 1 means success; any other code keeps the user on this screen with the
                // entered values.
                if (result.getCode() == 1) {
                    setErrorTip("");
                    Intent intent = new Intent(CreditInquiryRegister1Activity.this, CreditInquiryRegister2Activity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (TextUtils.isEmpty(result.getDesc())) {
                        setErrorTip(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        setErrorTip(result.getDesc());
                    }
                    // A new captcha is loaded after every failed check so the next attempt uses a
                    // fresh image.
                    refreshYzm();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.credit_account_register:
                submitData();
                break;
            case R.id.credit_register_yzm_img:
                refreshYzm();
                break;
        }
    }

    /**
     * A null or empty warning hides the tip with GONE so it takes no space; any other text is
     * shown.
     */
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
     * Fields are trimmed first, so whitespace-only input keeps the button disabled; format checks
     * are left to submitData.
     */
    private void refreshSubmit() {
        if (!TextUtils.isEmpty(mRegisterName.getText().toString().trim())
                && !TextUtils.isEmpty(mRegisterIdCard.getText().toString().trim())
                && !TextUtils.isEmpty(mRegisterYzm.getText().toString().trim())) {
            mRegisterBtn.setClickable(true);
            mRegisterBtn.setTextColor(ContextCompat.getColor(CreditInquiryRegister1Activity.this, R.color.gjj_white));
            mRegisterBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        } else {
            mRegisterBtn.setClickable(false);
            mRegisterBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mRegisterBtn.setTextColor(ContextCompat.getColor(CreditInquiryRegister1Activity.this, R.color.gjj_login_sendcode_disabled_color));
        }
    }
}

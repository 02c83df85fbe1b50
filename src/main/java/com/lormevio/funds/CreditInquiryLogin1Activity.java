/*
 * Runs the credit-inquiry login screen. If a report already succeeded, it forwards straight to the
 * report screen; otherwise it restores the saved name and password and loads an image code. It
 * enables the login button only when name, password and code are all non-empty. Submitting starts
 * a worker thread that sends a login request and, if the login succeeds, a questions request,
 * waiting on a shared AsyncToken after each one. The request callbacks set the token's result,
 * show error tips and open the next login step, while the worker only dismisses the progress
 * dialog; onDestroy cancels the token and saves the inputs.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;

public class CreditInquiryLogin1Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared-preference keys for the remembered name and password. setCreditLoginDefaultUserInfo
     * and saveBasicInfoToLocal write them, and initBasicInfoFromLocal reads them back into the
     * fields.
     */
    private static final String LOCAL_CREDIT_USERNAME_KEY = "LOCAL_CREDIT_USERNAME_KEY";
    private static final String LOCAL_CREDIT_PWD_KEY = "LOCAL_CREDIT_PWD_KEY";
    /**
     * Boolean intent extra checked in onNewIntent; when it is true, the saved name and password
     * are reloaded into the fields.
     */
    public static final String PARAM_IS_INIT_USER_INPUT = "PARAM_IS_INIT_USER_INPUT";
    /**
     * Holds the string "true" once a login response returns code 1 or 2; getLoginIsSuccess
     * compares against exactly that string.
     */
    public static final String CREDIT_INQUIRY_LOGIN_IS_SUCCESS = "CREDIT_INQUIRY_LOGIN_IS_SUCCESS";
    public static final String CREDIT_INQUIRY_LAST_LOGIN_NAME = "CREDIT_INQUIRY_LAST_LOGIN_NAME";

    private TextView mLoginName;
    private TextView mLoginPwd;
    private TextView mLoginYzm;
    private SimpleDraweeView mLoginYzmImg;
    private TextView mLoginBtn;
    private TextView mForgetNameBtn;
    private TextView mForgetPwdBtn;
    /**
     * Bound to the main looper so the worker thread in doSubmitAction can post dismissDialog back
     * to the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry_login1);
        // When a report already succeeded, initView is never called and all view fields stay null;
        // saveBasicInfoToLocal checks for null for this reason.
        if(CreditInquiryReportActivity.getReportIsSuccess(this)){
            Intent intent = new Intent(this,CreditInquiryReportActivity.class);
            startActivity(intent);
            finish();
        }else{
            initView();
        }

    }

    /**
     * 设置本地的默认用户名和密码
     * @param context
     * @param userName
     * @param pwd
     */
    public static void setCreditLoginDefaultUserInfo(Context context,String userName,String pwd){
        Utility.setSpData(context,LOCAL_CREDIT_USERNAME_KEY,userName);
        Utility.setSpData(context,LOCAL_CREDIT_PWD_KEY,pwd);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null) {
            // The extra defaults to false, so an intent without it only refreshes the image code.
            boolean isNeedInitUser = intent.getBooleanExtra(PARAM_IS_INIT_USER_INPUT,false);
            if(isNeedInitUser){
                initBasicInfoFromLocal();
            }
            refreshYzm();
        }
    }

    public static boolean getLoginIsSuccess(Context context){
        String res = Utility.getSpData(context,CREDIT_INQUIRY_LOGIN_IS_SUCCESS);
        // A missing value or any text other than exactly "true" gives false.
        return "true".equals(res);
    }

    public static String getLastLoginName(Context context) {
        // Returns an empty string when no name has been stored yet.
        return Utility.getSpData(context, CREDIT_INQUIRY_LAST_LOGIN_NAME,"");
    }

    private void initBasicInfoFromLocal() {
        String userName = Utility.getSpData(this,LOCAL_CREDIT_USERNAME_KEY);
        mLoginName.setText(userName);
        // Puts the cursor after the restored text; the cast relies on the layout declaring these
        // views as EditText.
        if(!TextUtils.isEmpty(userName))
            ((EditText) mLoginName).setSelection(userName.length());
        String pwd = Utility.getSpData(this,LOCAL_CREDIT_PWD_KEY);
        mLoginPwd.setText(pwd);
        if(!TextUtils.isEmpty(pwd))
            ((EditText) mLoginPwd).setSelection(pwd.length());

        // Re-evaluates the login button now that both restored values are in place.
        refreshSubmit();
    }

    private void saveBasicInfoToLocal(){
        if(mLoginName!=null){
            // Values are trimmed before saving, so leading and trailing spaces are not kept.
            String uName = mLoginName.getText().toString().trim();
            Utility.setSpData(this,LOCAL_CREDIT_USERNAME_KEY,uName);
        }
        if(mLoginPwd!=null){
            String ppwd = mLoginPwd.getText().toString().trim();
            Utility.setSpData(this,LOCAL_CREDIT_PWD_KEY,ppwd);
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));

        mLoginName = (TextView) findViewById(R.id.credit_login_name);
        mLoginPwd = (TextView) findViewById(R.id.credit_login_pwd);
        mLoginYzm = (TextView) findViewById(R.id.credit_login_yzm);
        mLoginYzmImg = (SimpleDraweeView) findViewById(R.id.credit_login_yzm_img);
        mLoginYzmImg.setOnClickListener(this);
        mLoginBtn = (TextView) findViewById(R.id.credit_account_login);
        mLoginBtn.setOnClickListener(this);
        // The button starts unclickable; only refreshSubmit turns it on, once all three inputs
        // have text.
        mLoginBtn.setClickable(false);
        mForgetNameBtn = (TextView) findViewById(R.id.credit_forget_name_btn);
        mForgetNameBtn.setOnClickListener(this);
        mForgetPwdBtn = (TextView) findViewById(R.id.credit_forget_pwd_btn);
        mForgetPwdBtn.setOnClickListener(this);
        findViewById(R.id.credit_register_account_btn).setOnClickListener(this);

        mLoginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each of the three watchers re-runs the same all-fields-filled check after every
                // edit.
                refreshSubmit();
            }
        });
        mLoginPwd.addTextChangedListener(new TextWatcher() {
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
        // Restoring runs after the watchers are attached, so restored text goes through the same
        // button check as typed text.
        initBasicInfoFromLocal();
        refreshYzm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_account_login:
                doSubmitAction();
                break;
            case R.id.credit_login_yzm_img:
                refreshYzm();
                break;
            case R.id.credit_forget_name_btn:
                Intent intent1 = new Intent(this, CreditInquiryForgetUsernameActivity.class);
                startActivity(intent1);
                break;
            case R.id.credit_forget_pwd_btn:
                Intent intent2 = new Intent(this, CreditInquiryForgetPwd1Activity.class);
                startActivity(intent2);
                break;
            case R.id.credit_register_account_btn:
                Intent intent3 = new Intent(this, CreditInquiryRegister1Activity.class);
                startActivity(intent3);
                break;
        }
    }

    private void refreshYzm() {
        if (mLoginYzmImg != null) {
            // appId and accessToken come from shared preferences and are sent as query parameters
            // of the image URL.
            String appId = Utility.getSpData(getApplicationContext(),"appId");
            String accessToken = Utility.getSpData(getApplicationContext(),"accessToken");
            String url = Config.getInstanceConfig(this).getURL_CREDIT_YZM_IMG();
            // Each '+' becomes "%2b" so a plus in the token reaches the server as a literal plus
            // rather than being decoded as a space in the query string.
            accessToken = accessToken.replaceAll("\\+", "%2b");
            // The random rn value makes every call produce a different URL, so the image view
            // loads a fresh image each time instead of reusing the previous one.
            String t = "&rn="+Math.random();
            mLoginYzmImg.setImageURI(Uri.parse(url+"?appId="+appId+"&accessToken="+accessToken+"&itype=1"+t));
        }
    }

    /**
     * Token for the submission in progress; each submit replaces it, and onDestroy cancels it.
     */
    private AsyncToken<Integer> mAsyncToken;

    /**
     * 开始登陆的逻辑,两个请求.1 登陆,2,获取问题,然后跳页面
     */
    private void doSubmitAction() {
        final String name = mLoginName.getText().toString().trim();
        final String pwd = mLoginPwd.getText().toString().trim();
        final String yzm = mLoginYzm.getText().toString().trim();
        // Cancelling the previous token makes its callbacks ignore their results, and its worker
        // only dismisses the dialog once it sees the cancellation.
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
        mAsyncToken = new AsyncToken<>();
        // The thread keeps a final local copy, so it goes on using its own token even after the
        // field is replaced or set to null.
        final AsyncToken<Integer> token = mAsyncToken;
        showDialog();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request is sent while this thread holds the token's monitor, and wait
                // releases that monitor. The thread continues only after the monitor is notified
                // or the thread is interrupted.
                synchronized (token) {
                    submitData(token,name,pwd,yzm);
                    try {
                        token.wait();
                    } catch (InterruptedException e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });
                        return;
                    }
                }
                // A token cancelled during the wait ends the flow; only the dialog is dismissed.
                if (token.isCanceled()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    });
                    return;
                }
                // Login codes 1 and 2 count as success, the same codes for which the callback
                // stores the success flag. Any other code falls to the final else branch, where
                // the callback has already shown the error tip.
                if (token.getResult() == 1 || token.getResult() == 2) {// 登录成功了
                    synchronized (token) {
                        // The questions request reuses the same token, so its result code
                        // overwrites the login code that was read above.
                        loadQuestionsData(token,name);
                        try {
                            token.wait();
                        } catch (InterruptedException e) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                }
                            });
                            return;
                        }
                    }
                    if (token.isCanceled()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });
                        return;
                    }else{
                        // Whatever the questions code is, the worker only dismisses the dialog
                        // here; navigation and error tips happen in loadQuestionsData's callback.
                        if(token.getResult() == 1 || token.getResult() == 2||token.getResult() == 3){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                }
                            });
                        }else{
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                }
                            });
                        }
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    });
                }
            }
        });
        t.start();
    }

    private void submitData(final AsyncToken<Integer> token, final String name, String pwd, String yzm) {
        // Sends the trimmed name, password and image code as form fields to the login URL from
        // Config.
        FormEncodingBuilder fb = new FormEncodingBuilder();
        fb.add("loginName", name);
        fb.add("password", pwd);
        fb.add("yzm", yzm);
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CREDIT_LOGIN(), fb, new CyHttpInterface() {

            @Override
            public void postResult(RequestMsg result) {
                // For a cancelled token the response is dropped with no UI change.
                if (token.isCanceled()) {
                } else {
                    // The code is stored on the token first, because the worker thread reads it
                    // through getResult to decide whether to load the questions.
                    token.setResult(result.getCode());
                    // For example, code 0 with an empty description shows the generic friendly
                    // error and requests a new image.
                    if (result.getCode() != 1 && result.getCode() != 2) {
                        if(TextUtils.isEmpty(result.getDesc())){
                            setErrorTip(getString(R.string.gjj_friendly_error_toast));
                        }else{
                            setErrorTip(result.getDesc());
                        }
                        refreshYzm();
                    }else{
                        setErrorTip("");
                        // Stores the success flag and the login name, which getLoginIsSuccess and
                        // getLastLoginName read back later.
                        Utility.setSpData(CreditInquiryLogin1Activity.this,CREDIT_INQUIRY_LOGIN_IS_SUCCESS,"true");
                        Utility.setSpData(CreditInquiryLogin1Activity.this,CREDIT_INQUIRY_LAST_LOGIN_NAME,name);
                    }
                }
            }
        });
    }

    private void loadQuestionsData(final AsyncToken<Integer> token, final String name) {
        FormEncodingBuilder fb = new FormEncodingBuilder();
        // The only field sent is itype with the value "0".
        fb.add("itype", "0");
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CREDIT_QUESTIONS(), fb, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (token.isCanceled()) {

                } else {
                    token.setResult(result.getCode());
                    // Routing by code: 1 or 3 opens CreditInquiryLogin2Activity with the name and
                    // false, 2 opens CreditInquiryLogin3Activity with the name, and any other code
                    // shows an error and requests a new image.
                    if (result.getCode() == 1 || result.getCode() == 3) {
                        setErrorTip("");
                        Intent intent = CreditInquiryLogin2Activity.getIntent(CreditInquiryLogin1Activity.this, name, false);
                        startActivity(intent);
                    } else if (result.getCode() == 2) {
                        setErrorTip("");
                        Intent intent = CreditInquiryLogin3Activity.getIntent(CreditInquiryLogin1Activity.this, name);
                        startActivity(intent);
                    }else {
                        if(TextUtils.isEmpty(result.getDesc())){
                            setErrorTip(getString(R.string.gjj_friendly_error_toast));
                        }else{
                            setErrorTip(result.getDesc());
                        }
                        refreshYzm();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here makes pending callbacks drop their results, so they do not open another
        // screen after this one is gone.
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
        // The inputs are saved only while no report has succeeded, so the last typed values come
        // back next time.
        if(!CreditInquiryReportActivity.getReportIsSuccess(CreditInquiryLogin1Activity.this)){
            saveBasicInfoToLocal();
        }

    }

    private void setErrorTip(String value) {
        // The tip view is looked up on every call; an empty or null value clears and hides it
        // instead of leaving an empty gap.
        TextView tv = (TextView) findViewById(R.id.credit_error_tip);
        if(TextUtils.isEmpty(value)){
            tv.setText("");
            tv.setVisibility(View.GONE);
        }else{
            tv.setText(value);
            tv.setVisibility(View.VISIBLE);
        }
    }

    private void refreshSubmit() {
        // Each field is trimmed before the check, so a field with only spaces counts as empty. For
        // example, name "a", password " " and code "12" keep the button disabled.
        if (TextUtils.isEmpty(mLoginName.getText().toString().trim()) ||
                TextUtils.isEmpty(mLoginPwd.getText().toString().trim())
                ||TextUtils.isEmpty(mLoginYzm.getText().toString().trim())) {
            mLoginBtn.setClickable(false);
            mLoginBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mLoginBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        } else {
            mLoginBtn.setClickable(true);
            mLoginBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            mLoginBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }
    }
}

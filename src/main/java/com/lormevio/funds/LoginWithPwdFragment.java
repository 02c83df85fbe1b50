/*
 * Shows a dialog where a user with a preset phone number logs in with a password or starts
 * password recovery. showDialog records the caller's state in a static field, removes any fragment
 * tagged "LoginBoxFragment", and shows a new instance with the phone number in its arguments.
 * onCreateView puts that number in a disabled field. doLogin validates the password and phone,
 * then posts a signed form with device details. On code 1 it stores appId, accessToken and the
 * phone number, notifies listeners, and may go on to the set-password page. The back button
 * returns to the normal login box, and the forget link asks the server which verification page to
 * open.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.utils.DeviceId;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithPwdFragment extends BaseLoginFragment implements View.OnClickListener {

    /**
     * Used only as the log tag in doLogin's exception handlers.
     */
    private static final String TAG = "LoginBoxFragment";

    private EditText mPwdInput;
    private TextView mSubmit;
    private TextView mPhoneNum;
    private String mPhoneNumber;
    /**
     * Static and shared by all instances; showDialog sets it, and the login success path reads it
     * to decide whether to continue to SET_PWD.
     */
    private static LoginHelper.LoginState mFormerState;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter);
        View view = inflater.inflate(R.layout.login_withpwd, null);
        mPhoneNum = (TextView) view.findViewById(R.id.login_phone);


        mSubmit = (TextView) view.findViewById(R.id.login_submit);
        mSubmit.setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.login_forgetpwd).setOnClickListener(this);
        view.findViewById(R.id.dialog_back).setOnClickListener(this);

        mPwdInput = (EditText) view.findViewById(R.id.login_pwd);

        // If the arguments are absent or the number is empty, the phone field stays blank and
        // mPhoneNumber may be null.
        if ((getArguments() != null)) {
            mPhoneNumber = getArguments().getString("PARAM_PHONE");
            if (!TextUtils.isEmpty(mPhoneNumber))
                mPhoneNum.setText(mPhoneNumber);
        }

        mPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Utility.checkIsPwdCorrect(s.toString())) {
                    mSubmit.setClickable(true);
                    mSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                    mSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
                } else {
                    mSubmit.setClickable(false);
                    mSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_submit_disabled_color));
                    mSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                }
            }
        });

        // Disabled so the number cannot be edited; doLogin still reads this field's text as the
        // number to send.
        mPhoneNum.setEnabled(false);

        // Focus is taken at once, but the keyboard is shown 500 ms later so that the dialog window
        // has time to appear.
        mPwdInput.requestFocus();
        mPhoneNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.showInputMethod(mPwdInput.getContext(), mPwdInput);
            }
        }, 500);

        return view;
    }

    public static void showDialog(FragmentManager fragmentManager, String phoneNumber, LoginHelper.LoginState currentState) {
        mFormerState = currentState;
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("LoginBoxFragment");

        if (prev != null) {
            ft.remove(prev);
        }

        LoginWithPwdFragment dialogFragment = new LoginWithPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_PHONE", phoneNumber);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(ft, "LoginWithPwdFragment");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();

                break;
            case R.id.login_submit:

                doLogin();
                break;
            case R.id.dialog_back:
                dismiss();

                // Returns to the normal login box for the same number, with no former state.
                LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, mPhoneNumber, null, false);
                break;

            case R.id.login_forgetpwd:

                doForgetPwd();
                break;
        }
    }

    private void doLogin() {
        final String pwd = mPwdInput.getText().toString().trim();
        if (!Utility.checkIsPwdCorrect(pwd)) {
            showToast(getString(R.string.gjj_pwd_errorhint));
            mPwdInput.setError(getString(R.string.gjj_pwd_errorhint));
        } else {

            // Reads the displayed field rather than mPhoneNumber, which doForgetPwd uses instead.
            final String phoneNumber = mPhoneNum.getText().toString().trim();

            if (!Utility.checkIsPhoneNumber(phoneNumber)) {
                showToast(getString(R.string.gjj_login_phone_error));
                mPhoneNum.setError(getString(R.string.gjj_login_phone_error));
            } else {
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                formEncodingBuilder.add("mobileNo", phoneNumber);
                // The password is sent only as an MD5 of the trimmed text with a fixed string
                // appended.
                formEncodingBuilder.add("pwd", Utility.getMd5((pwd.trim() + "http://www.funds.example/"), false));

                formEncodingBuilder.add("merchantacctId", "YOUR_MERCHANT_ACCT_ID");  // 必填客户商户号
                formEncodingBuilder.add("signType", "1"); // 必填签名方式
                // Recomputes the same hash sent as pwd, so the signed string matches the posted
                // field.
                String md5 = Utility.getMd5((pwd.trim() + "http://www.funds.example/"), false);
                // request signature over the fixed parameters plus the signing key
                String encodekey = Utility.getMd5("signType=1&merchantacctId=YOUR_MERCHANT_ACCT_ID&mobileNo=" + phoneNumber + "&pwd=" + md5 + "&key=" + "YOUR_SIGN_KEY", true);
                // The signed string lists signType, merchantacctId, mobileNo and pwd in that
                // order, followed by the key, so it must agree with the values added above.
                formEncodingBuilder.add("signMsg", encodekey);

                // Device details go with every login: model, OS release, brand and IMEI.
                formEncodingBuilder.add("cdevicemodel", Build.MODEL);
                formEncodingBuilder.add("cdeviceos", Build.VERSION.RELEASE);
                formEncodingBuilder.add("cdevicebrand", Build.BRAND);
                formEncodingBuilder.add("cdeviceimei", DeviceId.getIMEI(getContext()));
                // Sent as width*height in pixels, for example 1080*1920.
                formEncodingBuilder.add("cdeviceresolution", getResources().getDisplayMetrics().widthPixels + "*" + getResources().getDisplayMetrics().heightPixels);
                // Three push-service identifiers are sent so the server can link this login to the
                // device's push registrations.
                formEncodingBuilder.add("cgetuiid", com.lormevio.utils.Utility.getGetuiPushKey(getContext()));
                formEncodingBuilder.add("cxmid", com.lormevio.utils.Utility.getXiaomiPushKey(getContext()));
                formEncodingBuilder.add("chwid", com.lormevio.utils.Utility.getHuaweiPushKey(getContext()));

                OkhttpUtils.postRequest(getContext(), Config.getInstanceConfig(getContext()).getURL_LOGIN_WITHPWD(), formEncodingBuilder, new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg result) {
                        try {
                            // On code 1 the token fields come from the "results" object. If that
                            // object is missing, getJSONObject throws, and nothing is stored or
                            // dismissed.
                            if (result.getCode() == 1) {
                                JSONObject tokenid = result.getResult().getJSONObject("results");
                                String appId = tokenid.optString("appId");
                                String accessToken = tokenid.optString("accessToken");
                                //存入sp
                                Utility.setSpData(getContext(), "appId", appId);
                                Utility.setSpData(getContext(), "accessToken", accessToken);

                                Utility.setSpData(getContext(), "LOCAL_USER_INFO_MOBILENO_KEY", phoneNumber);

                                Utility.setSpData(getContext(), "LOCAL_USER_MOBILENO_KEY", phoneNumber);

                                // Login success is announced twice: as a local broadcast and as a
                                // LoginSuccessEvent on the event bus.
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("MSG_LOGIN_SUCCESS"));

                                dismiss();
                                showToast(getString(R.string.gjj_login_success));

                                BusProvider.getEventBus().post(new LoginSuccessEvent());

                                Utility.doMsgInitial(getContext(),"");

                                // Only logins that started from SMS_HINT_PWD or
                                // IMGYZM_AND_HINT_PWD go on to SET_PWD, with the former state
                                // passed along; other logins simply end here.
                                if (mFormerState == LoginHelper.LoginState.SMS_HINT_PWD || mFormerState == LoginHelper.LoginState.IMGYZM_AND_HINT_PWD) {
                                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.SET_PWD, mPhoneNumber, mFormerState, false);
                                }
                            } else {

                                if (TextUtils.isEmpty(result.getDesc())) {
                                    showToast(getString(R.string.gjj_friendly_error_toast));
                                } else {
                                    showToast(result.getDesc());

                                }
                            }
                        } catch (JSONException e) {
                            // Any exception in the callback is only logged, so the dialog stays
                            // open and no message is shown.
                            Log.e(TAG, e.toString());
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });

            }

        }
    }

    /**
     * Asks whether a verification code of yzmType 1 was already sent for mPhoneNumber. Code 1
     * opens the SMS page and code 0 opens the image-code page, both with FORGET_PWD as the former
     * state.
     */
    private void doForgetPwd() {

        String url = Config.getInstanceConfig(getContext()).getURL_LOGIN_ISSENDEDYZM();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();

        formEncodingBuilder.add("mobileNo", mPhoneNumber);
        formEncodingBuilder.add("yzmType", "1");

        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // The dialog may have been closed while the request was pending.
                if (!isAdded()) {
                    return;
                }

                if (result.getCode() == 1) {
                    LoginHelper.switchLoginPage(getFragmentManager()
                            , LoginHelper.LoginState.NORMAL_SENDSMS
                            , mPhoneNumber
                            , LoginHelper.LoginState.FORGET_PWD
                            , false);
                    // Here the next page is requested before the dialog is dismissed, the reverse
                    // of the back-button order.
                    dismiss();
                }
                else if (result.getCode() == 0) {
                    LoginHelper.switchLoginPage(getFragmentManager()
                            , LoginHelper.LoginState.IMG_YZM
                            , mPhoneNumber
                            , LoginHelper.LoginState.FORGET_PWD
                            , false);
                    dismiss();
                }
               else if (result.getCode() == 1011) {
                    // Code 1011 keeps the dialog open and shows the server text both as an error
                    // on the password field and as a toast.
                    mPwdInput.setError(result.getDesc());
                    showToast(result.getDesc());
                } else {
                    if (TextUtils.isEmpty(result.getDesc())) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showToast(result.getDesc());
                    }
                }

            }
        });
    }
}

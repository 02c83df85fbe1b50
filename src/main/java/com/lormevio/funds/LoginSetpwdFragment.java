/*
 * Lets the user enter a new password for the phone number held in the fragment arguments and
 * submits it to one of two endpoints. The static showDialog records the caller's login state in a
 * static field, removes any fragment tagged "LoginBoxFragment", and shows a new instance that
 * carries the phone number. A text watcher enables the submit button only while the text passes
 * Utility.checkIsPwdCorrect, and doSetPwd repeats that check on the trimmed text before posting.
 * If the recorded state is FORGET_PWD, the phone number is sent along and success opens the
 * PASSWORD page; otherwise only the new password is posted.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

public class LoginSetpwdFragment extends BaseLoginFragment implements View.OnClickListener {
    private EditText mPwdInput;
    private TextView mSubmit;
    private String mPhoneNumber;
    /**
     * Static, so every instance shares it; showDialog must set it before the dialog is shown, and
     * doSetPwd reads it to choose the endpoint and the follow-up page.
     */
    private static LoginHelper.LoginState mFormerState;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // getDialog() is used without a null check, so the fragment has to be shown through
        // show(), as showDialog does.
        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter);
        View view = inflater.inflate(R.layout.login_setpwd, null);
        mPwdInput = (EditText) view.findViewById(R.id.login_pwd);

        mSubmit = (TextView) view.findViewById(R.id.login_submit);
        mSubmit.setOnClickListener(this);

        // getArguments() is not null-checked, so the fragment must be created by showDialog, which
        // always puts PARAM_PHONE.
        mPhoneNumber = getArguments().getString("PARAM_PHONE");

        mPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher tests the raw text while doSetPwd tests the trimmed text, so the
                // click handler cannot rely on this state alone.
                if (Utility.checkIsPwdCorrect(s.toString())) {
                    mSubmit.setClickable(true);
                    mSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                    mSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
                } else {
                    // setOnClickListener made the button clickable, so before the first edit it
                    // still accepts clicks; doSetPwd validates again for that reason.
                    mSubmit.setClickable(false);

                    mSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_submit_disabled_color));
                    mSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                }
            }
        });

        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers showing the keyboard until the view is attached and laid out, so the
        // EditText can take input focus.
        mSubmit.post(new Runnable() {
            @Override
            public void run() {
                Utility.showInputMethod(mPwdInput.getContext(), mPwdInput);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.login_submit:
                doSetPwd();
                break;
        }
    }

    /**
     * Validates the trimmed password, then posts it as newPwd. On the forgot-password path the URL
     * is the set-new-password one and mobileNo is added; otherwise the plain set-password URL is
     * used.
     */
    private void doSetPwd() {
        final String pwd = mPwdInput.getText().toString().trim();
        if (!Utility.checkIsPwdCorrect(pwd)) {
            showToast(getString(R.string.gjj_pwd_errorhint));
            mPwdInput.setError(getString(R.string.gjj_pwd_errorhint));
        } else {
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("newPwd", pwd);

            if (mFormerState == LoginHelper.LoginState.FORGET_PWD) {
                String url = Config.getInstanceConfig(getContext()).getURL_SETNEWPWD();
                formEncodingBuilder.add("mobileNo", mPhoneNumber);
                OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg result) {
                        // The dialog may have been closed while the request was pending.
                        if (!isAdded()) {
                            return;
                        }
                        // Only code 1 counts as success; any other code shows the server
                        // description, or a generic message when that description is empty.
                        if (result.getCode() == 1) {
                            showToast(getString(R.string.gjj_pwd_success));
                            dismiss();
                            // The dialog is dismissed first, then the PASSWORD page is opened for
                            // the same number with the former state passed along.
                            LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.PASSWORD, mPhoneNumber, mFormerState, false);
                        } else {
                            if (TextUtils.isEmpty(result.getDesc())) {
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            } else {
                                showToast(result.getDesc());
                            }
                        }
                    }
                });
            } else {
                String url = Config.getInstanceConfig(getContext()).getURL_SETPWD();
                OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg result) {
                        // The dialog may have been closed while the request was pending.
                        if (!isAdded()) {
                            return;
                        }
                        if (result.getCode() == 1) {
                            showToast(getString(R.string.gjj_pwd_success));
                            dismiss();
                        } else if (result.getCode() == -1000) {

                            dismiss();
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
    }

    public static void showDialog(FragmentManager fragmentManager, LoginHelper.LoginState currentState, String phoneNumber) {

        // Stored before the transaction so the new instance sees the caller's state when doSetPwd
        // runs.
        mFormerState = currentState;

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // The removal and the new dialog go into one transaction, which show(ft, tag) commits.
        Fragment prev = fragmentManager.findFragmentByTag("LoginBoxFragment");

        if (prev != null) {

            ft.remove(prev);
        }


        LoginSetpwdFragment dialogFragment = new LoginSetpwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_PHONE", phoneNumber);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(ft, "LoginSetpwdFragment");
    }

}

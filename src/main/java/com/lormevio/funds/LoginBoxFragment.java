/*
 * Dialog version of the login entry, with a single phone field bound to a GjjSubmitButton. The
 * field is prefilled with the last number saved in preferences, then replaced by the PARAM_PHONE
 * argument when that is not empty. Submitting saves the number, posts it to the login-logic URL
 * and turns the reply code into a LoginState. ERROR shows the server message; any other state goes
 * to LoginHelper.switchLoginPage together with the state stored by showDialog.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.GjjSubmitButton;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

/**
 * 登录的对话框模式
 */
public class LoginBoxFragment extends BaseLoginFragment implements View.OnClickListener {

    private static final String LOCAL_LOGIN_BOX_PHONE_KEY = "LOCAL_LOGIN_BOX_PHONE_KEY";
    private EditText mPhoneNum;
    private GjjSubmitButton mSubmit;
    /**
     * Static, so every instance shares it. Each showDialog call overwrites it, and the state
     * passed on is whatever the latest call set.
     */
    private static LoginHelper.LoginState mFormerState;
    private String mPhoneNumber;

    public LoginBoxFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter);
        View view = inflater.inflate(R.layout.login_box, null);

        mPhoneNum = (EditText) view.findViewById(R.id.login_phone);
        mSubmit = (GjjSubmitButton) view.findViewById(R.id.login_submit);

        mSubmit.bindEditText(mPhoneNum, true);
        mSubmit.setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        String lastPhone = Utility.getSpData(getContext(), LOCAL_LOGIN_BOX_PHONE_KEY);
        if (!TextUtils.isEmpty(lastPhone)) {
            mPhoneNum.setText(lastPhone);
            mPhoneNum.setSelection(lastPhone.length());
        }

        // An argument phone replaces the saved one; a null or empty argument keeps the saved value
        // in the field.
        if (getArguments() != null) {
            mPhoneNumber = getArguments().getString("PARAM_PHONE");
            if (!TextUtils.isEmpty(mPhoneNumber)) {
                mPhoneNum.setText(mPhoneNumber);
                mPhoneNum.setSelection(mPhoneNumber.length());
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the keyboard is requested only after the field is attached to the window.
        mPhoneNum.post(new Runnable() {
            @Override
            public void run() {
                Utility.showInputMethod(mPhoneNum.getContext(), mPhoneNum);
            }
        });
    }

    public static void showDialog(FragmentManager fragmentManager, String phoneNumber, LoginHelper.LoginState fState) {
        mFormerState = fState;
        // A box already shown under the same tag is removed in the same transaction that shows the
        // new one, so only one login box stays on screen.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("LoginBoxFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        LoginBoxFragment dialogFragment = new LoginBoxFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_PHONE", phoneNumber);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(ft, "LoginBoxFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                getDialog().dismiss();
                break;
            case R.id.login_submit:
                getLoginConfig();
                break;
            default:
                break;
        }
    }

    /**
     * 获取登录的配置
     */
    private void getLoginConfig() {
        if (isNetConneted()) {
            // Unlike LoginActivity, the text is validated without trimming.
            final String phoneNumber = mPhoneNum.getText().toString();
            if (!Utility.checkIsPhoneNumber(phoneNumber)) {
                showToast(getString(R.string.gjj_login_phone_error));
            } else {
                // Saved before the request is sent, so the number is prefilled next time even if
                // the request fails.
                Utility.setSpData(getContext(), LOCAL_LOGIN_BOX_PHONE_KEY, phoneNumber);
                String url = Config.getInstanceConfig(getContext()).getURL_LOGIN_LOGIC();
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                formEncodingBuilder.add("mobileNo", phoneNumber);

                showDialog();

                OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg result) {
                        // The dialog may have been closed while the request was pending.
                        if (!isAdded()) {
                            return;
                        }
                        dismissDialog();
                        // The progress dialog is closed first, then this login box, before the
                        // next step is chosen.
                        dismiss();
                        // The reply code decides the next step: ERROR stays as a toast, and every
                        // other state opens its page with the entered phone number and
                        // mFormerState.
                        LoginHelper.LoginState state = LoginHelper.LoginState.valueOf(result.getCode());
                        if(state == LoginHelper.LoginState.ERROR) {
                            showToast(result.getDesc());
                        } else {
                            LoginHelper.switchLoginPage(getFragmentManager(), state, phoneNumber, mFormerState,false);
                        }
                    }
                });
            }
        }
    }
}

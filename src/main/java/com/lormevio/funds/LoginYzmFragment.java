/*
 * Shows a dialog where the user types a six-digit code sent to a phone number, then either
 * verifies it for a password reset or logs in with it. showDialog records the previous login state
 * in a static field and passes the phone number in the arguments. onCreateView reads both, starts
 * the 60-second resend countdown and may request a code at once. Six single-digit boxes move focus
 * forward on input and back on delete, and filling the last box joins them and calls doCheckYzm.
 * doSendCode and doCheckYzm post forms and react in callbacks that update the fragment's views.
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
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.common.CountDownHelper;
import com.lormevio.common.TextWatcherAdapter;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.utils.DeviceId;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.LoginHelper.LoginState;
import com.lormevio.utils.Patterns;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************************
 * 功能描述： 详细输端口，网络token请求dialogFragment
 **********************************************************************/
public class LoginYzmFragment extends BaseLoginFragment implements View.OnClickListener{
    /**
     * Preference key under which the phone number is saved after a successful login; it is public,
     * so it can be read outside this class.
     */
    public static final String LOCAL_USER_MOBILENO_KEY = "LOCAL_USER_MOBILENO_KEY";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    private static final String TAG="LoginYzmFragment";

    /**
     * Number of digit boxes built in onCreateView; YZM_SIZE - 1 is the index of the last box, and
     * input in that box triggers the check.
     */
    private static final int YZM_SIZE = 6;
    /**
     * Static, so every instance shares it. showDialog sets it before the dialog is shown, and
     * onCreateView, doSendCode and doCheckYzm read it to choose request fields and the next page.
     */
    private static LoginState mFormerState;
    private CountDownHelper mCountDownHelper;
    private LinearLayout mYzmLinear;
    private TextView mPhoneTxt;
    /**
     * Boxes in layout order, so a box's index here equals the pos captured by its listeners.
     */
    private ArrayList<EditText> mInputList = new ArrayList<>();
    private String mPhoneNumber;  //手机号码
    private TextView mReSendBtn;
    private TextView mVoiceYzmTv;
    /**
     * Read from the arguments; when true, onCreateView starts the countdown without sending a code
     * itself.
     */
    private boolean mIsFromImgyzm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter);
        View view = inflater.inflate(R.layout.login_smsyzm,null);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.dialog_back).setOnClickListener(this);
        // Both values come from the Bundle built in showDialog, so the fragment expects to be
        // opened through that method.
        mPhoneNumber = getArguments().getString("PARAM_PHONE");
        mIsFromImgyzm = getArguments().getBoolean("PARAM_FROMIMGYZM");
        mPhoneTxt = (TextView) view.findViewById(R.id.phone_number);
        if(!TextUtils.isEmpty(mPhoneNumber)){
            mPhoneTxt.setText(mPhoneNumber);
        }
        mReSendBtn = (TextView) view.findViewById(R.id.phone_yzmcount);
        mReSendBtn.setOnClickListener(this);
        // Counts 60 steps of 1 on the resend button using the counting string, then shows the
        // finished text and runs the listener below.
        mCountDownHelper = new CountDownHelper.Builder(getContext(),mReSendBtn).setIntervalStep(1)
                .setMaxDuration(60).setStringRes(R.string.counting_down_text).setFinishedText(getString(R.string.gjj_login_sendcode_text)).setOnFinishedListener(
                new CountDownHelper.onCountDownFinishedListener() {
                    @Override
                    public void onCountDownFinished() {
                        // When the countdown ends, the resend button gets its enabled colours
                        // back, and the voice option is enabled and made visible.
                        changeSendSMSBtnBg(true);
                        mVoiceYzmTv.setEnabled(true);
                        if (mVoiceYzmTv != null && !mVoiceYzmTv.isShown()) {
                            mVoiceYzmTv.setVisibility(View.VISIBLE);
                        }
                    }
                }
        ).build();


        mYzmLinear = (LinearLayout) view.findViewById(R.id.phone_yzm_linear);
        // For these former states, or when opened from the image-check step, only the countdown
        // starts. Otherwise the countdown starts and a type 0 code is requested right away.
        if (mFormerState == LoginState.IMGYZM_AND_HINT_PWD || LoginState.IMG_YZM == mFormerState || mFormerState == LoginState.FORGET_PWD ||
                mIsFromImgyzm) {
            startCountDown();
        } else {
            startCountDown();
            doSendCode(0);
        }

        // Builds the digit boxes in code; each listener captures its own pos so it knows which
        // neighbours to move to.
        for (int i = 0; i < YZM_SIZE; i++) {
            final int pos = i;
            final EditText yzmInput = new EditText(getContext());
            // Width 0 with weight 1 splits the row evenly among the six boxes; each box is 40dp
            // high with a 10dp right margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Utility.dip2px(getContext(), 40));
            params.weight = 1;
            params.setMargins(0, 0, Utility.dip2px(getContext(), 10), 0);
            yzmInput.setLayoutParams(params);
            params.gravity = Gravity.CENTER;
            yzmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            yzmInput.setBackgroundResource(R.drawable.gjj_edit_bg);
            yzmInput.setGravity(Gravity.CENTER);
            yzmInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            yzmInput.setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_item_title));
            yzmInput.addTextChangedListener(new TextWatcherAdapter() {


                @Override
                public void afterTextChanged(Editable editable) {
                    if (DEBUG) {
                        Log.d(TAG, editable.toString());
                    }

                    // If the whole text in a box matches YZM_LIMIT, its characters are spread one
                    // per box, character j into box j. Each setText fires that box's own watcher,
                    // and the return skips the rest of this box's handling.
                    if (Patterns.YZM_LIMIT.matcher(editable.toString()).matches()) {
                        char[] datas = editable.toString().toCharArray();
                        for (int j = 0; j < mInputList.size(); ++j) {
                            mInputList.get(j).setText(datas[j] + "");
                        }
                        return;
                    }

                    // Each box holds at most one character, and extra input is cut back to the
                    // first character.
                    int maxLen = 1;
                    int len = editable.length();
                    int selEndIndex;
                    if (len > maxLen) {
                        selEndIndex = Selection.getSelectionEnd(editable);
                        // Example: a box holding "7" receives "3" at the end, giving "73" with the
                        // caret at 2. The text becomes "7" and the caret is clamped from 2 to 1.
                        SpannableStringBuilder str = new SpannableStringBuilder(editable.toString().substring(0, maxLen));
                        yzmInput.setText(str.toString());
                        // setText replaces the box's content, so the Editable is fetched again
                        // before the caret is placed on it.
                        editable = yzmInput.getText();
                        int newLen = editable.length();
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                    }
                    // A box with exactly one character passes focus to the next box, or submits if
                    // it is the last one.
                    if (editable.length() == 1) {
                        udpateInputBox(pos);
                    }
                }
            });

            yzmInput.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.d(TAG, "OnKeyListener" + keyCode);
                    boolean result = false;
                    //删除按键
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (DEBUG) Log.d(TAG, "删除键.");
                        // Delete clears this box and then, through updateDeleteBox, clears and
                        // focuses the previous one; returning true consumes the key event.
                        mInputList.get(pos).setText("");
                        updateDeleteBox(pos);
                        result = true;
                    }
                    return result;

                }
            });
            mYzmLinear.addView(yzmInput);
            mInputList.add(yzmInput);
        }

        mVoiceYzmTv = (TextView) view.findViewById(R.id.tv_voice_yzm);
        // The string resource is parsed as HTML so that markup in it is rendered in the view.
        mVoiceYzmTv.setText(Html.fromHtml(getString(R.string.voice_yzm)));
        mVoiceYzmTv.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the countdown when the view goes away so that it no longer updates the resend
        // button.
        if(mCountDownHelper!=null){
            mCountDownHelper.stop();
        }
    }

    /**
     * pos > 0 leaves the first box alone because it has no previous box; the size check keeps pos
     * - 1 inside the list.
     */
    private void updateDeleteBox(int pos) {
        if (pos > 0 && mInputList.size() > pos) {
            mInputList.get(pos - 1).setText("");
            mInputList.get(pos - 1).requestFocus();
        }
    }

    /**
     * For pos 0 to 4, focus moves to the next box. At pos 5 the text of all boxes is joined in
     * order and sent to doCheckYzm, so 1,2,3,4,5,6 gives "123456".
     */
    private void udpateInputBox(int pos) {
        if (pos < (YZM_SIZE-1) ) {
            mInputList.get(pos + 1).requestFocus();
        } else {
            StringBuilder sb = new StringBuilder();
            for (EditText editText : mInputList) {
                sb.append(editText.getText().toString());
            }
            if (DEBUG) Log.i("LoginYzmFragment", "yzm:" + sb.toString());
            doCheckYzm(sb.toString());
        }
    }

    /**
     * Opens a fresh instance of this dialog; a null manager or a null transaction opens nothing.
     */
    public static void showDialog(FragmentManager fragmentManager, String phoneNumber, LoginState formerState,
            boolean isFroImgYzm) {
        if (fragmentManager != null) {
            // Stored before show so the new instance reads this state when its view is created.
            mFormerState = formerState;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null) {
                // Any dialog already shown under TAG is removed in the same transaction, so only
                // one instance stays on screen.
                Fragment fragment = fragmentManager.findFragmentByTag(TAG);
                if (fragment != null) {
                    ft.remove(fragment);
                }
                LoginYzmFragment dialogFragment = new LoginYzmFragment();
                Bundle bundle = new Bundle();
                bundle.putString("PARAM_PHONE", phoneNumber);
                dialogFragment.setArguments(bundle);
                bundle.putBoolean("PARAM_FROMIMGYZM", isFroImgYzm);
                dialogFragment.show(ft, TAG);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.dialog_back:
                // Back closes this dialog and switches to the normal login page, passing the same
                // phone number.
                dismiss();
                LoginHelper.switchLoginPage(getFragmentManager(), LoginState.NORMAL_LOGIN_BOX, mPhoneNumber, null, false);
                break;
            case R.id.phone_yzmcount:
                // Resend requests a new type 0 code, restarts the countdown, clears every box and
                // puts the caret in the first one.
                doSendCode(0);
                startCountDown();
                for (EditText yzmInput :mInputList) {
                    yzmInput.setText("");
                }
                mInputList.get(0).requestFocus();
                break;
            case R.id.tv_voice_yzm:
                // The voice request uses channel type 1. The voice option stays disabled until the
                // countdown-finished listener enables it again.
                doSendCode(1);
                startCountDown();
                mVoiceYzmTv.setEnabled(false);
                break;
            default:
                break;
        }
    }

    private void doSendCode(int pinType) {
        // With no network the method returns without sending anything, though callers still start
        // the countdown.
        if (!isNetConneted()) {
            return;
        }
        if (!Utility.checkIsPhoneNumber(mPhoneNumber)) {
            showToast(getString(R.string.gjj_login_phone_error));
            return;
        }
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("mobileNo", mPhoneNumber);
        // The password-reset flow sends yzmType 1 and every other flow sends 0; doCheckYzm sends
        // the same 1 for the reset check.
        if (mFormerState == LoginState.FORGET_PWD) {
            formEncodingBuilder.add("yzmType", "1");
        } else {
            formEncodingBuilder.add("yzmType", "0");
        }
        formEncodingBuilder.add("key", "SIGN_KEY_PLACEHOLDER");
        // Sent as 0 for the first request and for resend, and as 1 for the voice request.
        formEncodingBuilder.add("yzmChannelType", ""+pinType);

        // The time is read once so the timestamp field and the signed string carry the same value.
        long time = System.currentTimeMillis();
        formEncodingBuilder.add("timestamp", String.valueOf(time));
        // MD5 of mobileNo, timestamp and key joined in that order. For phone P and time T the
        // input is "mobileNo=P&timestamp=T&key=" followed by the key; yzmType and yzmChannelType
        // are not part of it.
        formEncodingBuilder.add("signMsg", Utility.getMd5("mobileNo=" + mPhoneNumber + "&timestamp=" + time + "&key=SIGN_KEY_PLACEHOLDER", true));
        String url = Config.getInstanceConfig(getContext()).getURL_GETYZM_CODE();
        showDialog();
        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // The dialog may have been closed while the request was pending.
                if (!isAdded()) {
                    return;
                }
                // Closes what showDialog() opened before the request was posted.
                dismissDialog();
                // Code 1 means success. Otherwise the server's desc is shown, or a generic message
                // when desc is empty.
                if(result.getCode()==1){
                    showToast("验证码发送成功!");
                    mInputList.get(0).requestFocus();
                }else{
                    if(TextUtils.isEmpty(result.getDesc())){
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }else{
                        showToast(result.getDesc());
                    }
                }
            }
        });
    }


    private void startCountDown() {
        // Each start also greys out the resend button, and the finished listener restores it.
        mCountDownHelper.start();
        changeSendSMSBtnBg(false);
    }

    private void changeSendSMSBtnBg(boolean enable) {
        // true gives white text on the green selector; false gives the disabled colour and
        // background.
        mReSendBtn.setTextColor(ContextCompat.getColor(getContext(),enable?R.color.gjj_white:R.color.gjj_login_sendcode_disabled_color));
        mReSendBtn.setBackgroundResource(enable?R.drawable.gjj_login_submit_green_selector:R.drawable.gjj_login_sendcode_disabled);
    }

    private void doCheckYzm(String yzm) {
        if (!isNetConneted()) {
            return;
        }
        // An empty string is refused with a toast before any request is made.
        if (TextUtils.isEmpty(yzm)) {
            showToast("请输入验证码!");
            return;
        }
        showDialog();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // For password reset the code is only verified; every other former state logs in with it
        // in the branch below.
        if (mFormerState == LoginState.FORGET_PWD) {
            formEncodingBuilder.add("yzm", yzm);
            formEncodingBuilder.add("yzmType", "1");
            formEncodingBuilder.add("mobileNo", mPhoneNumber);
            String url = Config.getInstanceConfig(getContext()).getURL_YZM_CHECK();
            OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    // The dialog may have been closed while the request was pending.
                    if (!isAdded()) {
                        return;
                    }
                    dismissDialog();
                    if(result.getCode()==1){
                        // On success the password-setting page opens with the former state passed
                        // on, and then this dialog closes.
                        LoginHelper.switchLoginPage(getFragmentManager(), LoginState.SET_PWD, mPhoneNumber, mFormerState, false);
                        dismiss();
                    }else{
                        if(TextUtils.isEmpty(result.getDesc())){
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }else{
                            showToast(result.getDesc());
                        }
                        // On failure all boxes are cleared and the caret returns to the first box.
                        // The keyboard is shown 200 ms later through a task posted on that box.
                        for (EditText yzmInput : mInputList) {
                            yzmInput.setText("");
                        }
                        mInputList.get(0).requestFocus();
                        mInputList.get(0).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showInputMethod(mInputList.get(0).getContext(),mInputList.get(0));
                            }
                        },200);
                    }
                }
            });

        } else {
            // The login request sends the code and phone together with device details and push
            // keys read from helper methods.
            formEncodingBuilder.add("yzm", yzm);
            formEncodingBuilder.add("mobileNo", mPhoneNumber);
            //设备信息
            formEncodingBuilder.add("cdevicemodel", Build.MODEL);
            formEncodingBuilder.add("cdeviceos", Build.VERSION.RELEASE);
            formEncodingBuilder.add("cdevicebrand", Build.BRAND);
            formEncodingBuilder.add("cdeviceimei", DeviceId.getIMEI(getContext()));
            // Screen size as width*height in pixels, for example "1080*1920".
            formEncodingBuilder.add("cdeviceresolution", getResources().getDisplayMetrics().widthPixels + "*" + getResources().getDisplayMetrics().heightPixels);
            //推送信息
            formEncodingBuilder.add("cgetuiid", com.lormevio.utils.Utility.getGetuiPushKey(getContext()));
            formEncodingBuilder.add("cxmid", com.lormevio.utils.Utility.getXiaomiPushKey(getContext()));
            formEncodingBuilder.add("chwid", com.lormevio.utils.Utility.getHuaweiPushKey(getContext()));
            // Boolean.parseBoolean("false") is false, so this field is sent as "0".
            formEncodingBuilder.add("islongpackage", Boolean.parseBoolean("false")?"1":"0");
            String url = Config.getInstanceConfig(getContext()).getURL_LOGIN_CONFIRM();
            OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    dismissDialog();
                    try {
                        if(result.getCode()==1){
                            if(DEBUG) Log.i("LoginYzmFragment", "phone number:" + mPhoneNumber);
                            // getJSONObject throws JSONException when "results" is missing or is
                            // not an object, and the catch only logs it, so nothing is stored and
                            // no toast appears. optString returns "" for a missing key.
                            JSONObject jo = result.getResult().getJSONObject("results");
                            String appId = jo.optString("appId");
                            String accessToken = jo.optString("accessToken");
                            Utility.setSpData(getContext(), "appId", appId);
                            Utility.setSpData(getContext(), "accessToken", accessToken);
                            // The phone number is saved under two keys: the public constant and a
                            // literal one.
                            Utility.setSpData(getContext(), LOCAL_USER_MOBILENO_KEY, mPhoneNumber);
                            Utility.setSpData(getContext(), "LOCAL_USER_INFO_MOBILENO_KEY", mPhoneNumber);
                            if(DEBUG){
                                Log.e(TAG,"tel:"+ Utility.getSpData(getContext(), LOCAL_USER_MOBILENO_KEY));
                            }
                            // Login success is announced here by a local broadcast with action
                            // MSG_LOGIN_SUCCESS, and below by a LoginSuccessEvent posted on the
                            // event bus.
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("MSG_LOGIN_SUCCESS"));
                            dismiss();
                            showToast(getString(R.string.gjj_login_success));
                            BusProvider.getEventBus().post(new LoginSuccessEvent());
                            Utility.doMsgInitial(getContext(),"");
                            // Only the SMS_HINT_PWD and IMGYZM_AND_HINT_PWD flows go on to the
                            // password-setting page after login; the others end with the dialog
                            // closed.
                            if (mFormerState == LoginState.SMS_HINT_PWD || mFormerState == LoginState.IMGYZM_AND_HINT_PWD) {
                                //如果来自验证码登录，并且需设置密码，则跳转至设置密码框
                                LoginHelper.switchLoginPage(getFragmentManager(), LoginState.SET_PWD, mPhoneNumber, mFormerState, false);
                            }

                        }else{
                            if(TextUtils.isEmpty(result.getDesc())){
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            }else{
                                showToast(result.getDesc());
                            }
                        }

                    } catch (JSONException e) {
                        Log.e(TAG,e.toString());
                    }
                }
            });
        }

    }

}

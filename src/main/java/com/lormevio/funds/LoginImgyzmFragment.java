/*
 * Shows a dialog with a captcha image for a phone number and four single-digit boxes built in
 * code; typing a digit moves focus forward and filling the last box sends the joined code for
 * checking. Delete clears the current and previous boxes and steps focus back. The check posts
 * phone, code and an MD5 signature of phone, timestamp and key; on success LoginHelper switches to
 * the NORMAL_SENDSMS page and the dialog closes, while on failure the boxes are cleared or, for
 * error code 1002, the dialog closes. The static showDialog opens it, setting both the phone
 * argument and the shared login state.
 */
package com.lormevio.funds;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;

public class LoginImgyzmFragment extends BaseLoginFragment implements View.OnClickListener {
    private static final String TAG = "LoginImgyzmFragment";
    private LinearLayout mYzmLinear;
    /**
     * Static, so it is shared by every instance and set by showDialog before the fragment is
     * created; the result handler reads whichever state was set last.
     */
    private static LoginHelper.LoginState mLoginState;

    /**
     * Server code on which a failed check closes the dialog instead of letting the user retry.
     */
    private final static int SMS_YZM_LIMIT_ERROR_CODE = 1002;
    private final static int YZM_ERROR_CODE = -1001;
    /**
     * Number of digit boxes created in onCreateView.
     */
    private final static int YZM_SIZE = 4;
    private SimpleDraweeView mYzm;
    /**
     * Combines the global debug switch with true, so logging follows LormevioFund.GLOBAL_DEBUG alone.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    /**
     * Boxes in screen order; index i is the box created on loop pass i, which its listeners
     * capture as pos.
     */
    private ArrayList<EditText> mInputList = new ArrayList<>();
    private String mPhoneNumber;
    private TextView mYzmRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() and getArguments() are used without null checks, so this relies on the
        // fragment being shown as a dialog through showDialog.
        getDialog().getWindow().setWindowAnimations(R.style.dialogEnter);
        mPhoneNumber = getArguments().getString("PARAM_PHONE");
        View view = inflater.inflate(R.layout.login_imgyzm, null);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        mYzmRefresh = (TextView) view.findViewById(R.id.yzm_refresh);
        mYzmRefresh.setText(Html.fromHtml(getString(R.string.gjj_yzm_refresh)));
        mYzmRefresh.setOnClickListener(this);
        mYzm = (SimpleDraweeView) view.findViewById(R.id.login_imgyzm);
        // Math.random() in the rn parameter gives each load a distinct URI, so the image loader
        // fetches a new captcha instead of reusing a cached one.
        mYzm.setImageURI(Uri.parse(Config.getInstanceConfig(getContext()).getURL_LOGIN_IMGYZM() + "?rn=" + Math.random() + "&mobileNo=" + mPhoneNumber));
        mYzmLinear = (LinearLayout) view.findViewById(R.id.phone_yzm_linear);
        for (int i = 0; i < YZM_SIZE; i++) {
            final EditText yzmInput = new EditText(getContext());
            // Width 0 with weight 1 splits the row evenly among the four boxes; each is 40 dp high
            // with a 10 dp right margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, Utility.dip2px(getContext(), 40));
            layoutParams.weight = 1;
            layoutParams.setMargins(0, 0, Utility.dip2px(getContext(), 10), 0);
            yzmInput.setLayoutParams(layoutParams);
            // Set after setLayoutParams but on the same params object, so it still takes effect.
            layoutParams.gravity = Gravity.CENTER;
            yzmInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            yzmInput.setBackgroundResource(R.drawable.gjj_edit_bg);
            yzmInput.setGravity(Gravity.CENTER);
            yzmInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            yzmInput.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_item_title));
            // Final copy of i for the listeners below.
            final int pos = i;
            yzmInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Keeps at most one character per box: if "57" is pasted, the text becomes "5"
                    // and a cursor end of 2 is clamped to 1.
                    int max = 1;
                    int len = editable.length();
                    if (len > max) {
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        String newStr = str.substring(0, max);
                        // setText re-enters this watcher with a one-character text, so that nested
                        // call also reaches the advance check below.
                        yzmInput.setText(newStr);
                        editable = yzmInput.getText();

                        int newLen = editable.length();
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                    }
                    // Only a box holding exactly one character advances; clearing a box to "" does
                    // not.
                    if (editable.length() == 1) {
                        udpateInputBox(pos);
                    }
                }
            });

            yzmInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    Log.d(TAG, "OnKeyListener" + keyCode);
                    boolean bret = false;
                    // On key-down, delete clears this box and the one before it, moves focus
                    // back, and consumes the event.
                    if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (DEBUG) Log.d(TAG, "删除键.");
                        // get(pos) is this same box.
                        mInputList.get(pos).setText("");
                        updateDeleteBox(pos);
                        bret = true;
                    }
                    return bret;
                }
            });

            mYzmLinear.addView(yzmInput);
            mInputList.add(yzmInput);
        }
        return view;
    }

    /**
     * For any box but the first, also clears the previous box and moves focus there; e.g. delete
     * in box 2 empties boxes 2 and 1 and focuses box 1, while box 0 is only emptied.
     */
    private void updateDeleteBox(int pos) {
        if (pos > 0 && mInputList.size() > pos) {//不是第一个输入框，就把之前的输入框清空，并获取焦点
            mInputList.get(pos - 1).setText("");
            mInputList.get(pos - 1).requestFocus();
        }
    }

    private void udpateInputBox(int pos) {
        // 3 is the last index for YZM_SIZE boxes; earlier boxes pass focus on, the last one
        // submits.
        if (pos < 3) {//不是最后一个输入框，就移动到下一个获取焦点
            mInputList.get(pos + 1).requestFocus();
        } else {//是最后一个输入框，就拼接字符串，发起校验请求
            // Joins all boxes in order; an empty box contributes nothing, so the joined code can
            // be shorter than four digits, and doCheckYzm rejects only an empty result.
            StringBuilder sb = new StringBuilder();
            for (EditText editText : mInputList) {
                sb.append(editText.getText().toString());
            }
            if (DEBUG) Log.i(TAG, "yzm:" + sb.toString());
            doCheckYzm(sb.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the keyboard on the first box 200 ms after resume, posted through the row view
        // rather than called directly.
        mYzmLinear.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.showInputMethod(mInputList.get(0).getContext(), mInputList.get(0));
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                // Closes without sending anything.
                dismiss();
                break;
            case R.id.yzm_refresh://刷新图形验证码
                // Loads a fresh captcha with a new random rn and empties every box; focus returns
                // to the first box and the keyboard is shown again.
                mYzm.setImageURI(Uri.parse(Config.getInstanceConfig(getContext()).getURL_LOGIN_IMGYZM() + "?rn=" + Math.random() + "&mobileNo=" + mPhoneNumber));
                for (EditText text : mInputList) {
                    text.setText("");
                    mInputList.get(0).requestFocus();
                    mYzmLinear.post(new Runnable() {
                        @Override
                        public void run() {
                            Utility.showInputMethod(mInputList.get(0).getContext(), mInputList.get(0));
                        }
                    });
                }
                break;
        }
    }

    /**
     * 发起校验图形验证码的请求
     *
     * @param yzm
     */
    private void doCheckYzm(String yzm) {
        // Does nothing offline; an empty code only shows a toast.
        if (isNetConneted()) {
            if (TextUtils.isEmpty(yzm)) {
                showToast("请输入验证码");
            } else {
                // Posts to the same endpoint the SMS resend uses, adding imgYzm to the phone and
                // signature fields.
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                formEncodingBuilder.add("mobileNo", mPhoneNumber);
                formEncodingBuilder.add("imgYzm", yzm);
                // Sign uses the same "mobileNo=…&timestamp=…&key=…" string as the SMS request;
                // imgYzm is sent but not part of the signature.
                formEncodingBuilder.add("key", "YOUR_SIGN_KEY");
                final long time = System.currentTimeMillis();
                StringBuilder sb = new StringBuilder();
                sb.append("mobileNo").append("=").append(mPhoneNumber).append("&");
                sb.append("timestamp").append("=").append(time).append("&");
                sb.append("key").append("=").append("YOUR_SIGN_KEY");
                String key = Utility.getMd5(sb.toString(), true);
                formEncodingBuilder.add("signMsg", key);
                formEncodingBuilder.add("timestamp", String.valueOf(time));
                String url = Config.getInstanceConfig(getContext()).getURL_GETYZM_CODE();

                showDialog();
                OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg result) {
                        // The dialog may have been closed while the request was pending.
                        if (!isAdded()) {
                            return;
                        }
                        // dismissDialog closes the progress indicator; dismiss() later closes this
                        // fragment itself.
                        dismissDialog();
                        if (result.getCode() == 1) {
                            if (DEBUG) Log.i(TAG, "img yzm check ok.");
                            //进入手机验证码验证页面
                            if (mLoginState == LoginHelper.LoginState.IMG_YZM) {
                                // All three branches make the same call, so the next page is
                                // NORMAL_SENDSMS whatever mLoginState holds; the current state is
                                // passed along with it.
                                LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_SENDSMS, mPhoneNumber, mLoginState, true);
                            } else if (mLoginState == LoginHelper.LoginState.IMGYZM_AND_HINT_PWD) {
                                LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_SENDSMS, mPhoneNumber, mLoginState, true);
                            } else {
                                LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_SENDSMS, mPhoneNumber, mLoginState, true);
                            }
                            // The page switch is requested before this dialog closes.
                            dismiss();
                        } else {
                            // With no server description the boxes keep their digits and a generic
                            // toast is shown.
                            if (TextUtils.isEmpty(result.getDesc())) {
                                showToast(getString(R.string.gjj_friendly_error_toast));//失败提示
                            } else {
                                // Code 1002 closes the dialog; any other code clears the boxes,
                                // refocuses the first and reopens the keyboard after 200 ms so the
                                // user can retry. The server's description is shown in both cases.
                                if (result.getCode() == SMS_YZM_LIMIT_ERROR_CODE) {
                                    dismiss();
                                } else {
                                    for (EditText text : mInputList) {
                                        text.setText("");
                                    }
                                    mInputList.get(0).requestFocus();
                                    mInputList.get(0).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utility.showInputMethod(mInputList.get(0).getContext(), mInputList.get(0));
                                        }
                                    }, 200);
                                }
                                showToast(result.getDesc());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 显示弹窗
     *
     * @param fragmentManager
     * @param phoneNumber
     * @param state
     */
    public static void showDialog(FragmentManager fragmentManager, String phoneNumber, LoginHelper.LoginState state) {
        // Stored before the fragment exists; a later call replaces it for any instance still open.
        mLoginState = state;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Removing the fragment tagged "LoginBoxFragment" in the same transaction that shows this
        // dialog makes the swap happen in one commit.
        Fragment fragment = fragmentManager.findFragmentByTag("LoginBoxFragment");
        if (fragment != null) {
            ft.remove(fragment);
        }
        LoginImgyzmFragment dialogFragment = new LoginImgyzmFragment();
        Bundle bundle = new Bundle();
        // The phone travels in the arguments bundle, which onCreateView reads as PARAM_PHONE.
        bundle.putString("PARAM_PHONE", phoneNumber);
        dialogFragment.setArguments(bundle);
        // Tagged with TAG, so findFragmentByTag("LoginImgyzmFragment") finds it.
        dialogFragment.show(ft, TAG);
    }
}

/*
 * Runs the carrier-login step of a loan application so the server can collect the applicant's call
 * records, all keyed by the apply id taken from the launching intent. On start it posts a
 * pre-login request, and the reply fills in the phone number and may reveal SMS and image pin
 * fields from view stubs. The next-step button first posts a login with the service password and
 * any pins. Once that succeeds, the same button requests the call details, then confirms the loan
 * and opens the order list. OkHttp replies arrive off the main thread and reach the UI as messages
 * to mHandler, and the pin EditTexts stay null until their stubs are inflated.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.common.CountDownHelper;
import com.lormevio.data.DetailCallResponseInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.customview.DrawableEditText;
import com.lormevio.ui.customview.FormInputView;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.GlobalConstants;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class LoanDetailCallActivity extends LoanBaseActivity {

    /**
     * Message codes for DetailCallHandler. The SUCCESS codes only mean a response body arrived;
     * the handler still checks for a decoded object with code 1 before treating it as success.
     */
    private final int MSG_WHAT_PRE_LOGIN_SUCCESS = 1;
    private final int MSG_WHAT_PRE_LOGIN_FAILED = 2;
    private final int MSG_WHAT_LOGIN_SUCCESS = 3;
    private final int MSG_WHAT_LOGIN_FAILED = 4;

    private TextView mNextStepTv;
    private FormInputView mPhoneNumberForm;
    private FormInputView mServicePinForm;
    private EditText mImageYzmEt;
    private EditText mSmsYzmEt;
    private TextView mGetYzmTv;

    /**
     * Replaced in getIntentData by the LOAN_APPLY_ID extra, which getStringExtra returns as null
     * when the extra is absent; every request sends it as applyId.
     */
    private String mLoanApplyId = "";
    /**
     * Built only when the SMS stub is inflated, so it stays null when the server never asks for an
     * SMS pin; the null checks in onDestroy and requestPinCode rely on this.
     */
    private CountDownHelper mCountDownHelper;
    /**
     * Set only in the login-success branch of the handler; it decides whether the next-step button
     * logs in or fetches the call details.
     */
    private boolean mDetailCallLoginSuccess = false;

    private Handler mHandler = new DetailCallHandler();

    @Override
    public int getContentLayout() {
        return R.layout.activity_detail_call;
    }

    @Override
    protected void getIntentData(Intent intent) {
        super.getIntentData(intent);
        mLoanApplyId = intent.getStringExtra("LOAN_APPLY_ID");
    }

    @Override
    protected int getActivityTitle() {
        return R.string.fill_information;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the SMS countdown started by the get-pin button so it does not keep running after
        // the screen is gone.
        if (null != mCountDownHelper) {
            mCountDownHelper.stop();
        }
    }

    @Override
    protected void initView() {
        mPhoneNumberForm = (FormInputView) findViewById(R.id.form_phone_number);
        mPhoneNumberForm.setInputType(0)
                .setTitle(R.string.phone_number);

        mServicePinForm = (FormInputView) findViewById(R.id.form_service_code);
        mServicePinForm.setInputType(1)
                .setTitle("服务密码：")
                .setHintContent("手机号运营商网上营业厅服务密码")
                .setRightDrawable(R.drawable.icon_alert)
                .setDrawableRightListener(new DrawableEditText.DrawableRightListener() {
                    @Override
                    public void onDrawableRightClick(View view) {
                        // 服务密码提示
                        showHintDialog("若忘记服务密码请到运营商网上营业厅进行找回操作。");
                    }
                });
        // Passes a limit of 6 to ExtendUtil's number-length filter on the service password field.
        ExtendUtil.filterNumberLengthInput(mServicePinForm.getFormEditText(), 6);

        mNextStepTv = (TextView) findViewById(R.id.tv_next_step);
        mNextStepTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap logs in; after a successful login every tap goes on to the call
                // details and loan confirmation, and the service password form is hidden by then.
                if (mDetailCallLoginSuccess) {
                    requestDetailCalls();
                } else {
                    requestCallLogin();
                }
            }
        });
    }

    @Override
    protected void initData() {
        requestPerCallLogin();
    }

    /**
     * Called after both the pre-login and the login replies. A flag of 1 reveals a pin field, and
     * any other value leaves it as it is, so fields already shown are never hidden again.
     */
    private void populateData(DetailCallResponseInfo responseInfo) {
        if (null == responseInfo) {
            return;
        }

        mPhoneNumberForm.setContentText(responseInfo.mobileNo);
        if (responseInfo.verifyCode == 1) {
            // On a second call the stub has already been replaced by its inflated layout, so
            // showSmsPinForm finds no stub and skips inflating twice.
            showSmsPinForm();
        }

        if (responseInfo.picCode == 1) {
            showImagePinForm();
        }
    }

    /**
     * Shows the loading dialog here; the handler dismisses it. The OkHttp callbacks run on a
     * background thread, so they only post messages and never touch views.
     */
    private void requestPerCallLogin() {
        showLoadingDialog(false);

        String url = Config.getInstanceConfig(this).perCallLogin();
        FormEncodingBuilder body = new FormEncodingBuilder();
        body.add("applyId", mLoanApplyId);
        Request request = OkhttpUtils.buildRequest(this, url, body);
        OkhttpUtils.getOkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Sent only on IOException. An HTTP error status still reaches onResponse; a body
                // that fails to decode arrives there as a null obj, and the handler treats it, or
                // a code other than 1, the same as this failure.
                mHandler.sendEmptyMessage(MSG_WHAT_PRE_LOGIN_FAILED);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                DetailCallResponseInfo responseInfo = JsonUtil.decode(result, DetailCallResponseInfo.class);
                Message msg = Message.obtain();
                msg.what = MSG_WHAT_PRE_LOGIN_SUCCESS;
                msg.obj = responseInfo;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The pin type is sent as the itype string; the image view sends 3 and the SMS button sends 4.
     */
    private void requestPinCode(@GlobalConstants.PIN_TYPE int pinType) {
        showLoadingDialog(false);
        String url = Config.getInstanceConfig(this).getCallYzm();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("applyId", mLoanApplyId);
        formEncodingBuilder.add("itype", pinType + "");
        OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissLoadingDialog();
                if (result.getCode() == 1) {
                    showToast(result.getDesc(), R.string.send_mobile_pin_success);
                } else {
                    // Stops the countdown the SMS button started just before this request,
                    // whichever pin type failed, if the SMS form exists.
                    if (null != mCountDownHelper) {
                        mCountDownHelper.stop();
                    }
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Pin fields that were never inflated are sent as empty strings. For example, with only SMS
     * required the body carries applyId, mobilePwd, the trimmed SMS pin and picCode "".
     */
    private void requestCallLogin() {
        showLoadingDialog(false);

        String url = Config.getInstanceConfig(this).callLogin();
        FormEncodingBuilder body = new FormEncodingBuilder();
        body.add("applyId", mLoanApplyId);
        body.add("mobilePwd", mServicePinForm.getContent());
        body.add("verifyCode", (mSmsYzmEt != null ? mSmsYzmEt.getText().toString().trim() : ""));
        body.add("picCode", (null != mImageYzmEt ? mImageYzmEt.getText().toString().trim() : ""));
        Request request = OkhttpUtils.buildRequest(this, url, body);
        OkhttpUtils.getOkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                mHandler.sendEmptyMessage(MSG_WHAT_LOGIN_FAILED);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                DetailCallResponseInfo responseInfo = JsonUtil.decode(result, DetailCallResponseInfo.class);
                Message msg = Message.obtain();
                msg.what = MSG_WHAT_LOGIN_SUCCESS;
                msg.obj = responseInfo;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs only after a successful login, so it sends no service password, only the apply id and
     * the same pin fields. A code of 1 chains straight into requestConfirmLoan.
     */
    private void requestDetailCalls() {
        showLoadingDialog(false);

        String url = Config.getInstanceConfig(this).getCallGetCollect();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("applyId", mLoanApplyId);
        formEncodingBuilder.add("verifyCode", (null != mSmsYzmEt ? mSmsYzmEt.getText().toString().trim() : ""));
        formEncodingBuilder.add("picCode", (null != mImageYzmEt ? mImageYzmEt.getText().toString().trim() : ""));
        OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissLoadingDialog();
                if (result.getCode() == 1) {
                    requestConfirmLoan();
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Final step of the chain; on code 1 it opens the order list. Otherwise the user stays here
     * and can tap next again, which repeats the detail request.
     */
    private void requestConfirmLoan() {
        showLoadingDialog(false);

        String url = Config.getInstanceConfig(this).confirmLoan();
        FormEncodingBuilder body = new FormEncodingBuilder();
        body.add("applyId", mLoanApplyId);
        OkhttpUtils.postRequest(this, url, body, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissLoadingDialog();
                if (result.getCode() == 1) {
                    LoanOrderListActivity.startLoanOrderListActivity(LoanDetailCallActivity.this);
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Reveals the divider before the stub is checked, so a repeated call shows the divider again
     * without inflating a second form.
     */
    private void showImagePinForm() {
        findViewById(R.id.pic_divided).setVisibility(View.VISIBLE);
        ViewStub yzmViewStub = (ViewStub) findViewById(R.id.stub_image_yzm);
        if (null != yzmViewStub) {
            View yzmView = yzmViewStub.inflate();
            if (null != yzmView) {
                ((TextView) yzmView.findViewById(R.id.tv_item_title)).setText(R.string.form_image_pin);
                mImageYzmEt = ((EditText) yzmView.findViewById(R.id.et_item_input));
                SimpleDraweeView imageView = ((SimpleDraweeView) yzmView.findViewById(R.id.image_item_input));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the image asks the server for an image pin of type 3.
                        requestPinCode(3);
                    }
                });
            }
        }
    }

    /**
     * The click listener reads mCountDownHelper, which is assigned further down in this same
     * method. No tap can come before the method returns, so the helper is never null when start
     * runs.
     */
    private void showSmsPinForm() {
        ViewStub smsViewStub = (ViewStub) findViewById(R.id.stub_sms_yzm);
        if (null != smsViewStub) {
            View smsView = smsViewStub.inflate();
            if (null != smsView) {
                ((TextView) smsView.findViewById(R.id.tv_item_title)).setText(R.string.form_title_sms_yzm);
                mSmsYzmEt = ((EditText) smsView.findViewById(R.id.et_item_input));
                ExtendUtil.filterNumberLengthInput(mSmsYzmEt, 6);
                mGetYzmTv = ((TextView) smsView.findViewById(R.id.btn_item_input));
                mGetYzmTv.setText(R.string.get_yzm);
                mGetYzmTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 发送手机短信验证码
                        if (!StringUtil.isNullOrEmpty(mPhoneNumberForm.getContent())) {
                            // Started before the request so that a failed reply can stop it in
                            // requestPinCode.
                            mCountDownHelper.start();
                            requestPinCode(4);
                        }
                    }
                });

                // Counts down from 60 in steps of 1, shows the counting_down_time_left text on the
                // button while running, and then puts back the get-pin text.
                mCountDownHelper = new CountDownHelper.Builder(this, mGetYzmTv)
                        .setMaxDuration(60)
                        .setIntervalStep(1)
                        .setStringRes(R.string.counting_down_time_left)
                        .setFinishedText(getString(R.string.get_yzm))
                        .build();
            }
        }
    }

    /**
     * A null or empty message shows nothing. Touching outside does not close the dialog, so the
     * user must press confirm or back.
     */
    private void showHintDialog(String msg) {
        if (!StringUtil.isNullOrEmpty(msg)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(R.string.confirm_text, null)
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Called once the carrier login succeeds, because the later requests never read the service
     * password.
     */
    private void hideServiceCodeForm() {
        findViewById(R.id.service_form_divided).setVisibility(View.GONE);
        mServicePinForm.setVisibility(View.GONE);
    }

    /**
     * Entry point for callers: it stores the apply id under the key that getIntentData reads back.
     */
    public static void startLoanDetailCallActivity(Context context, String applyId) {
        Intent intent = new Intent(context, LoanDetailCallActivity.class);
        intent.putExtra("LOAN_APPLY_ID", applyId);
        context.startActivity(intent);
    }

    /**
     * Created with the activity on the main thread, so it handles messages there; each case first
     * dismisses the loading dialog that the request showed.
     */
    private class DetailCallHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_PRE_LOGIN_SUCCESS:
                    dismissLoadingDialog();

                    // Null when the body could not be decoded into DetailCallResponseInfo, and
                    // that case is treated like a failed call.
                    DetailCallResponseInfo mDetailCallResponseInfo = (DetailCallResponseInfo) (msg.obj);
                    if (null != mDetailCallResponseInfo && mDetailCallResponseInfo.code == 1) {
                        populateData(mDetailCallResponseInfo);
                    } else {
                        showToast(R.string.gjj_friendly_error_toast);
                    }
                    break;
                case MSG_WHAT_PRE_LOGIN_FAILED:
                    dismissLoadingDialog();
                    showToast(R.string.gjj_friendly_error_toast);
                    break;
                case MSG_WHAT_LOGIN_SUCCESS:
                    dismissLoadingDialog();

                    // A null result (the body did not decode) or a code other than 1 leaves the flag
                    // false, so the next tap retries the login rather than moving on to the call
                    // details.
                    DetailCallResponseInfo responseInfo = (DetailCallResponseInfo) msg.obj;
                    if (null != responseInfo && responseInfo.code == 1) {
                        // Populates again because the login reply may ask for pins that the
                        // pre-login reply did not, and those fields appear now.
                        populateData(responseInfo);
                        hideServiceCodeForm();
                        mDetailCallLoginSuccess = true;
                    } else {
                        showToast(R.string.gjj_friendly_error_toast);
                    }
                    break;
                case MSG_WHAT_LOGIN_FAILED:
                    dismissLoadingDialog();
                    showToast(R.string.gjj_friendly_error_toast);
                    break;
            }
        }
    }
}

/*
 * Runs the loan step where the applicant binds a bank card. Bank and account area come back from
 * two picker screens through onActivityResult, while the card number, phone and SMS code are typed
 * in. The applicant's real name is loaded by apply id when the screen starts. Two posts go to the
 * same submitPersonInfo URL: itype 5 asks for the SMS code and itype 2 submits the binding.
 * mBankInfo, mProvinceName and mLoanApplyId are shared by both posts, and initView must run before
 * initData because the countdown is built on the button that initView finds.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.common.CountDownHelper;
import com.lormevio.data.BankInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.customview.FormInputView;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.StringUtil;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONObject;

public class LoanBankCardActivity extends LoanBaseActivity {
    /**
     * Request codes that tell onActivityResult which picker is returning; each picker launcher
     * passes its own code.
     */
    private final int REQ_CODE_BANK = 1;
    private final int REQ_CODE_AREA = 2;

    /**
     * Sent as applyId in every request; it keeps the empty default until getIntentData copies the
     * intent extra.
     */
    private String mLoanApplyId = "";

    private FormInputView mBankNameForm;
    private FormInputView mAccountCityForm;
    private FormInputView mAccountNameForm;
    private FormInputView mBankNumberForm;
    private FormInputView mYzmForm;
    private EditText mPhoneNumberEt;
    private TextView mGetCodeTv;

    /**
     * Null until the bank picker returns a result; while null, the requests send an empty
     * cbankCode.
     */
    private BankInfo mBankInfo;

    /**
     * Filled only by the area picker and never shown on screen; it is posted as cprovince next to
     * the visible city.
     */
    private String mProvinceName = "";

    /**
     * Built in initData, so it is null before that call; onDestroy checks for null before stopping
     * it.
     */
    private CountDownHelper mCountDownHelper;

    /**
     * Kept so the anonymous HTTP callbacks can hand the activity to
     * startLoanFillDetailInfoActivity, since this inside them is the callback.
     */
    private Context mContext;

    @Override
    public int getContentLayout() {
        return R.layout.activity_loan_bank_card;
    }

    @Override
    protected int getActivityTitle() {
        return R.string.loan_bank;
    }

    @Override
    protected void initInitialData() {
        super.initInitialData();

        mContext = this;
    }

    @Override
    protected void getIntentData(Intent intent) {
        super.getIntentData(intent);
        // This can be null if the extra is absent; startLoanBankCardActivity always puts a
        // non-empty value.
        mLoanApplyId = intent.getStringExtra("LOAN_APPLY_ID");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown when the screen is torn down.
        if (mCountDownHelper != null) {
            mCountDownHelper.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result with no data keeps the earlier selection and text.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_BANK:
                mBankInfo = (BankInfo) data.getSerializableExtra("LOAN_BANK");
                // The bank is stored even when its name is empty, but the label only changes for a
                // non-empty name.
                if (mBankInfo != null && !StringUtil.isNullOrEmpty(mBankInfo.cbankName)) {
                    mBankNameForm.setContentText(mBankInfo.cbankName);
                }
                break;
            case REQ_CODE_AREA:
                // The province is replaced on every area result, while the city label changes only
                // for a non-empty city, so an empty city keeps the old label next to the new
                // province.
                mProvinceName = data.getStringExtra("BANK_PROVINCE");
                String city = data.getStringExtra("BANK_CITY");
                if (!StringUtil.isNullOrEmpty(city)) {
                    mAccountCityForm.setContentText(city);
                }
                break;
        }
    }

    @Override
    protected void initView() {
        // input type 0: not editable, 1: digits only
        mBankNameForm = (FormInputView) findViewById(R.id.form_bank_name);
        // Input type 0 fields take no typing here; tapping their content opens a picker instead.
        mBankNameForm.setInputType(0)
                .setTitle("银行名称：").setHintContent(R.string.hint_choose_bank)
                .setRightDrawable(R.drawable.gjj_accout_arrow)
                .setContentBackgroundResource(R.drawable.form_item_selector)
                .setOnContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startChooseBankActivityForResult();
                    }
                });

        mAccountCityForm = (FormInputView) findViewById(R.id.form_account_area);
        mAccountCityForm.setInputType(0)
                .setTitle("开户地区：").setHintContent(R.string.hint_account_area)
                .setRightDrawable(R.drawable.gjj_accout_arrow)
                .setContentBackgroundResource(R.drawable.form_item_selector)
                .setOnContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startChooseBankAreaActivityForResult();
                    }
                });

        mAccountNameForm = (FormInputView) findViewById(R.id.form_account_name);
        // Not editable; requestLoanDetailInfo fills it with the applicant's real name.
        mAccountNameForm.setInputType(0)
                .setTitle("开户姓名：");

        mBankNumberForm = (FormInputView) findViewById(R.id.form_bank_number);
        mBankNumberForm.setInputType(1)
                .setTitle("银行卡号：").setHintContent(R.string.hint_bank_account_number);
        // Passes 25 as the length limit for the card number.
        ExtendUtil.filterNumberLengthInput(mBankNumberForm.getFormEditText(), 25);

        View phoneNumberView = findViewById(R.id.include_phone_number);
        TextView titleTv = (TextView) phoneNumberView.findViewById(R.id.tv_item_title);
        titleTv.setText("预留手机号：");
        mPhoneNumberEt = (EditText) phoneNumberView.findViewById(R.id.et_item_input);
        mPhoneNumberEt.setHint("手机号");
        ExtendUtil.filterMobileNumberInput(mPhoneNumberEt);

        mGetCodeTv = (TextView) phoneNumberView.findViewById(R.id.btn_item_input);
        mGetCodeTv.setText(R.string.get_yzm);
        mGetCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that the phone is non-empty; the format check happens later in
                // validate. The countdown starts at once, before any response, and requestYzm
                // stops it if the reply has an error code.
                if (!StringUtil.isNullOrEmpty(mPhoneNumberEt.getText().toString())) {
                    requestYzm();
                    mCountDownHelper.start();
                } else {
                    showToast(R.string.please_input_pin);
                }
            }
        });

        mYzmForm = (FormInputView) findViewById(R.id.form_yzm_input);
        mYzmForm.setInputType(1)
                .setTitle("验证码：");
        // Passes 6 as the length limit for the SMS code.
        ExtendUtil.filterNumberLengthInput(mYzmForm.getFormEditText(), 6);

        TextView mNextStep = (TextView) findViewById(R.id.tv_next_step);
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The binding request is sent only after validate passes every check in its order.
                if (validate()) {
                    authRequest();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Built here rather than in initView because it needs mGetCodeTv, which initView assigns
        // first. It runs from 60 in steps of 1, then shows the get-code text again.
        mCountDownHelper = new CountDownHelper.
                Builder(this, mGetCodeTv).setMaxDuration(60).
                setIntervalStep(1).
                setStringRes(R.string.counting_down_time_left).
                setFinishedText(getString(R.string.get_yzm)).build();
        // Fills the account-name field from the server; nothing is sent when the apply id is null
        // or empty.
        requestLoanDetailInfo(mLoanApplyId);
    }

    /**
     * Posts the same card fields as authRequest, but with itype 5 and without ccardYzm, to ask for
     * the SMS code.
     */
    private void requestYzm() {
        showLoadingDialog(false);
        String url = Config.getInstanceConfig(this).submitPersonInfo();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("applyId", mLoanApplyId);
        formEncodingBuilder.add("itype", "5");
        // An empty string stands in for the code when no bank has been picked yet.
        formEncodingBuilder.add("cbankCode", mBankInfo != null ? mBankInfo.cbankCode : "");
        formEncodingBuilder.add("cbankName", mBankNameForm.getContent());
        formEncodingBuilder.add("cprovince", mProvinceName);
        formEncodingBuilder.add("ccityName", mAccountCityForm.getContent());
        formEncodingBuilder.add("ccardMobile", mPhoneNumberEt.getText().toString().trim());
        formEncodingBuilder.add("cbankCard", mBankNumberForm.getContent());
        OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissLoadingDialog();
                // Code 1 leaves the countdown running. Code 0 goes straight on to the binding
                // request without a typed code. Any other code stops the countdown so the button
                // can be tapped again.
                if (result.getCode() == 1) {
                    //请求验证码成功
                    showToast(result.getDesc(), R.string.send_mobile_pin_success);
                } else if (result.getCode() == 0) {
                    //账号已被绑定
                    showToast("您的账号已经绑定银行卡,系统将自动跳转下个页面");
                    // The loading dialog was just dismissed above; authRequest shows it again for
                    // the second post.
                    authRequest();
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                    mCountDownHelper.stop();
                }
            }
        });
    }

    /**
     * Submits the binding with itype 2 and the typed SMS code. On success it opens the detail-info
     * step and leaves this screen in the back stack.
     */
    private void authRequest() {
        showLoadingDialog(false);
        String url = Config.getInstanceConfig(this).submitPersonInfo();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("applyId", mLoanApplyId);
        formEncodingBuilder.add("itype", "2");
        formEncodingBuilder.add("cbankCode", mBankInfo != null ? mBankInfo.cbankCode : "");
        formEncodingBuilder.add("cbankName", mBankNameForm.getContent());
        formEncodingBuilder.add("cprovince", mProvinceName);
        formEncodingBuilder.add("ccityName", mAccountCityForm.getContent());
        formEncodingBuilder.add("ccardMobile", mPhoneNumberEt.getText().toString().trim());
        formEncodingBuilder.add("ccardYzm", mYzmForm.getContent());
        formEncodingBuilder.add("cbankCard", mBankNumberForm.getContent());
        OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissLoadingDialog();
                if (result.getCode() == 1) {
                    //验证成功进入填写用户信息页面
                    LoanFillDetailInfoActivity.startLoanFillDetailInfoActivity(mContext, mLoanApplyId);
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Asks queryPersonInfo with itype 1 for the applicant record of this apply id.
     */
    private void requestLoanDetailInfo(String applyId) {
        if (!StringUtil.isNullOrEmpty(applyId)) {
            showLoadingDialog(false);
            String url = Config.getInstanceConfig(this).queryPersonInfo();
            FormEncodingBuilder body = new FormEncodingBuilder();
            body.add("applyId", applyId);
            body.add("itype", "1");
            OkhttpUtils.postRequest(this, url, body, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    dismissLoadingDialog();
                    if (result.getCode() == 1) {
                        //加载申请人信息成功
                        try {
                            // A missing results object throws and lands in the catch with a
                            // generic toast. A missing crealName gives an empty string from
                            // optString, so the field shows blank.
                            JSONObject jsonObject = result.getResult().getJSONObject("results");
                            String loanPersonName = jsonObject.optString("crealName");
                            mAccountNameForm.setContentText(loanPersonName);
                        } catch (Exception e) {
                            showToast(R.string.gjj_friendly_error_toast);
                        }
                    } else {
                        showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }

    /**
     * Checks the fields top to bottom and toasts the hint for the first one that fails. For
     * example, with bank and area filled but the card number empty, it toasts
     * hint_bank_account_number and returns false without checking the phone.
     */
    private boolean validate() {
        boolean isValid = false;
        if (StringUtil.isNullOrEmpty(mBankNameForm.getContent())) {
            showToast(R.string.hint_choose_bank);
        } else if (StringUtil.isNullOrEmpty(mAccountCityForm.getContent())) {
            showToast(R.string.hint_account_area);
        } else if (StringUtil.isNullOrEmpty(mBankNumberForm.getContent())) {
            showToast(R.string.hint_bank_account_number);
        } else if (StringUtil.isNullOrEmpty(mPhoneNumberEt.getText().toString().trim())) {
            showToast(R.string.empty_mobile_number_hint);
        } else if (!ExtendUtil.isValidMobileNumber(mPhoneNumberEt.getText().toString().trim())) {
            showToast(R.string.invalid_mobile_number_hint);
        } else {
            isValid = true;
        }
        return isValid;
    }

    public static void startLoanBankCardActivity(Context context, String applyId) {
        // Returns silently without starting anything when there is no context or the apply id is
        // empty.
        if (context == null || StringUtil.isNullOrEmpty(applyId)) return;
        Intent intent = new Intent(context, LoanBankCardActivity.class);
        intent.putExtra("LOAN_APPLY_ID", applyId);
        context.startActivity(intent);
    }

    private void startChooseBankActivityForResult() {
        Intent intent = new Intent(this, ChooseBankActivity.class);
        // The result comes back in onActivityResult under REQ_CODE_BANK.
        startActivityForResult(intent, REQ_CODE_BANK);
    }

    private void startChooseBankAreaActivityForResult() {
        Intent intent = new Intent(this, ChooseBankAreaActivity.class);
        // The result comes back in onActivityResult under REQ_CODE_AREA, carrying BANK_PROVINCE
        // and BANK_CITY.
        startActivityForResult(intent, REQ_CODE_AREA);
    }
}

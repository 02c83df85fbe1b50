/*
 * Collects a loan applicant's home area, detailed address, marital status, education, school and
 * two contacts, checks them, and posts them with the loan application id. The screen then lets the
 * user either confirm the loan or go on to the detail-call step. The application id arrives as an
 * intent extra set by startLoanFillDetailInfoActivity and is read in getIntentData. Province and
 * city come back from ChooseBankAreaActivity through onActivityResult, and picker dialogs write
 * their chosen text into the form rows. The next-step button runs validate, then authRequest,
 * whose success opens the choice dialog that can lead to requestConfirmLoan and the order list.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ListPicker.ListPickerDialog;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.ui.customview.FormInputView;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.StringUtil;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoanFillDetailInfoActivity extends LoanBaseActivity {


    /**
     * Province name returned by the area chooser. It is set only in onActivityResult and never
     * shown on screen, yet validate requires it and authRequest submits it.
     */
    private String mProvinceName;

    /**
     * City name from the same chooser result; unlike the province, it is also displayed in the
     * address row.
     */
    private String mCityName;


    @Override
    public int getContentLayout() {
        return R.layout.activity_fill_detail_info;
    }

    /**
     * Address row that holds no typed text; it is filled only from the chooser result and its
     * click opens the chooser.
     */
    private FormInputView mAddressForm;

    private EditText mDetailAddressEt;

    private FormInputView mMaritalStatusForm;

    private FormInputView mLevelEducationForm;

    private FormInputView mSchoolGraduationForm;

    private FormInputView mFirstRelationShip;

    private FormInputView mFirstNameForm;

    private FormInputView mFirstPhoneNumberForm;

    private FormInputView mSecondRelationshipForm;

    private FormInputView mSecondNameForm;

    private FormInputView mSecondPhoneNumberForm;

    /**
     * Application id sent with both the submit and confirm requests and passed on to the
     * detail-call screen. getIntentData replaces this empty default with the extra stored under
     * LOAN_APPLY_ID.
     */
    private String mLoanApplyId = "";

    @Override
    protected int getActivityTitle() {
        return R.string.fill_information;
    }

    @Override
    protected void getIntentData(Intent data) {
        super.getIntentData(data);
        // getStringExtra yields null when the extra is absent, which overwrites the empty default.
        mLoanApplyId = data.getStringExtra("LOAN_APPLY_ID");
    }

    /**
     * Request code that onActivityResult matches to recognise the area chooser's reply.
     */
    private final int REQ_CODE_CITY = 1;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, or a result without data, leaves any earlier province and city
        // untouched.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQ_CODE_CITY:
                    mProvinceName = data.getStringExtra("BANK_PROVINCE");
                    mCityName = data.getStringExtra("BANK_CITY");
                    // Only the city name goes into the row; the province is kept only in its
                    // field.
                    mAddressForm.setContentText(mCityName);
                    break;
            }
        }
    }

    @Override
    protected void initView() {
        mAddressForm = (FormInputView) findViewById(R.id.form_address);
        // Every row set up in this method with input type 0 also gets an arrow, a selector
        // background and a click handler that fills it. The input type 1 rows get none of these.
        mAddressForm.setInputType(0)
                .setTitle(R.string.form_title_address)
                .setHintContent(R.string.hint_loan_choose_city)
                .setRightDrawable(R.drawable.gjj_accout_arrow)
                .setContentBackgroundResource(R.drawable.form_item_selector)
                .setOnContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startChooseBankAreaActivityForResult();
                    }
                });
        mDetailAddressEt = (EditText) findViewById(R.id.et_detail_address);

        mMaritalStatusForm = (FormInputView) findViewById(R.id.form_marital_status);
        mMaritalStatusForm.setInputType(0)
                .setTitle("婚姻状况：")
                .setHintContent(R.string.hint_marital_status)
                .setRightDrawable(R.drawable.gjj_accout_arrow)
                .setContentBackgroundResource(R.drawable.form_item_selector)
                .setOnContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMaritalDialog();
                    }
                });

        mLevelEducationForm = (FormInputView) findViewById(R.id.form_level_education);
        mLevelEducationForm.setInputType(0)
                .setTitle("文化程度：")
                .setHintContent(R.string.hint_level_education)
                .setRightDrawable(R.drawable.gjj_accout_arrow)
                .setContentBackgroundResource(R.drawable.form_item_selector)
                .setOnContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEducationDialog();
                    }
                });

        mSchoolGraduationForm = ((FormInputView) findViewById(R.id.form_school_graduation));
        mSchoolGraduationForm.setInputType(1)
                .setTitle("毕业院校：")
                .setHintContent(R.string.hint_school_graduation);

        mFirstRelationShip = (FormInputView) findViewById(R.id.form_first_relationship);
        mFirstRelationShip.setInputType(0)
                .setTitle(R.string.form_title_relationship)
                .setHintContent(R.string.hint_choose_relationship)
                .setRightDrawable(R.drawable.gjj_accout_arrow)
                .setContentBackgroundResource(R.drawable.form_item_selector)
                .setOnContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFirstRelationShipDialog();
                    }
                });

        mFirstNameForm = (FormInputView) findViewById(R.id.form_first_name);
        mFirstNameForm.setInputType(1)
                .setTitle(R.string.name_text)
                .setHintContent(R.string.input_name_hint);

        mFirstPhoneNumberForm = (FormInputView) findViewById(R.id.form_first_phone_number);
        mFirstPhoneNumberForm.setInputType(1)
                .setTitle(R.string.phone_number)
                .setHintContent(R.string.empty_mobile_number_hint);
        // The phone rows' inner EditText gets the mobile-number input filter here. The validity
        // check on the final value happens later, in validate.
        EditText mFirstPhoneNumberEt = mFirstPhoneNumberForm.getFormEditText();
        ExtendUtil.filterMobileNumberInput(mFirstPhoneNumberEt);

        mSecondRelationshipForm = (FormInputView) findViewById(R.id.form_second_relationship);
        mSecondRelationshipForm.setInputType(0)
                .setTitle(R.string.form_title_relationship)
                .setHintContent(R.string.hint_choose_relationship)
                .setRightDrawable(R.drawable.gjj_accout_arrow)
                .setContentBackgroundResource(R.drawable.form_item_selector)
                .setOnContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSecondRelationShipDialog();
                    }
                });

        mSecondNameForm = (FormInputView) findViewById(R.id.form_second_name);
        mSecondNameForm.setInputType(1)
                .setTitle(R.string.name_text)
                .setHintContent(R.string.input_name_hint);

        mSecondPhoneNumberForm = (FormInputView) findViewById(R.id.form_second_phone_number);
        mSecondPhoneNumberForm.setInputType(1)
                .setTitle(R.string.phone_number)
                .setHintContent(R.string.empty_mobile_number_hint);
        EditText mSecondPhoneNumberEt = mSecondPhoneNumberForm.getFormEditText();
        ExtendUtil.filterMobileNumberInput(mSecondPhoneNumberEt);

        final TextView mNextStep = (TextView) findViewById(R.id.tv_next_step);
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission starts only when every check passes. On failure validate has already
                // shown the toast for the first missing or bad field.
                if (validate()) {
                    authRequest();
                }
            }
        });
    }

    /**
     * Posts all form values as form-encoded fields, together with the application id and a fixed
     * itype of 3. Picker rows are read with getContent, so they send the displayed option text
     * rather than the option key. The loading dialog opened here is dismissed in the callback
     * whatever the outcome.
     */
    private void authRequest() {
        showLoadingDialog(false);
        String url = Config.getInstanceConfig(this).submitPersonInfo();
        FormEncodingBuilder body = new FormEncodingBuilder();
        body.add("applyId", mLoanApplyId);
        body.add("itype", "3");
        body.add("clocProvince", mProvinceName);
        body.add("clocCity", mCityName);
        // Trimmed the same way validate trims it, so an address made only of spaces never reaches
        // this point.
        body.add("clocAddress", mDetailAddressEt.getText().toString().trim());
        body.add("chyzk", mMaritalStatusForm.getContent());
        body.add("cwhcd", mLevelEducationForm.getContent());
        body.add("cschool", mSchoolGraduationForm.getContent());
        body.add("relation", mFirstRelationShip.getContent());
        body.add("name", mFirstNameForm.getContent());
        body.add("mobile", mFirstPhoneNumberForm.getContent());
        body.add("relation2", mSecondRelationshipForm.getContent());
        body.add("name2", mSecondNameForm.getContent());
        body.add("mobile2", mSecondPhoneNumberForm.getContent());
        OkhttpUtils.postRequest(this, url, body, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissLoadingDialog();
                // Code 1 opens the confirm-or-detail choice. Any other code passes the server's
                // description and a friendly error string to showToast.
                if (result.getCode() == 1) {
                    showIfGetDetailCallDialog();
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Final confirmation call, sending only the application id. It is reached only from the
     * confirm button of the dialog shown after a successful submit.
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
                    // On success the order list is opened; this activity is not finished here.
                    LoanOrderListActivity.startLoanOrderListActivity(LoanFillDetailInfoActivity.this);
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Builds a fresh picker on every tap. The chosen item's content text, not its key string, is
     * written into the form, and that text is what authRequest sends.
     */
    public void showMaritalDialog() {
        final ListPickerDialog<ListPickerDialog.StringItem> mPickerDialog = new ListPickerDialog<>(this);
        List<ListPickerDialog.StringItem> items = Arrays.asList(new ListPickerDialog.StringItem("0", "已婚"),
                new ListPickerDialog.StringItem("1", "未婚"));

        mPickerDialog.setItemsData(items);
        mPickerDialog.setTitle("婚姻状况");
        mPickerDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<ListPickerDialog.StringItem>() {
            @Override
            public void onListPickerChanged(View view, ListPickerDialog.StringItem selectedItem) {
                mMaritalStatusForm.setContentText(selectedItem.getContent());
            }
        });
        mPickerDialog.showDialog();
    }

    /**
     * Same pattern as the marital picker, with five education levels. Only the displayed text of
     * the choice is kept.
     */
    public void showEducationDialog() {
        final ListPickerDialog<ListPickerDialog.StringItem> mPickerDialog = new ListPickerDialog<>(this);
        List<ListPickerDialog.StringItem> items = new ArrayList<>();
        items.add(new ListPickerDialog.StringItem("0", "大专以下"));
        items.add(new ListPickerDialog.StringItem("1", "大专"));
        items.add(new ListPickerDialog.StringItem("2", "本科"));
        items.add(new ListPickerDialog.StringItem("3", "硕士"));
        items.add(new ListPickerDialog.StringItem("4", "博士及以上"));
        mPickerDialog.setItemsData(items);
        mPickerDialog.setTitle("文化程度");
        mPickerDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<ListPickerDialog.StringItem>() {
            @Override
            public void onListPickerChanged(View view, ListPickerDialog.StringItem selectedItem) {
                mLevelEducationForm.setContentText(selectedItem.getContent());
            }
        });
        mPickerDialog.showDialog();
    }

    /**
     * Picker for the first contact's relationship. Its options differ from the second contact's
     * picker.
     */
    public void showFirstRelationShipDialog() {
        final ListPickerDialog<ListPickerDialog.StringItem> mPickerDialog = new ListPickerDialog<>(this);
        List<ListPickerDialog.StringItem> items = new ArrayList<>();
        items.add(new ListPickerDialog.StringItem("0", "配偶"));
        items.add(new ListPickerDialog.StringItem("1", "父母"));
        items.add(new ListPickerDialog.StringItem("2", "子女"));
        mPickerDialog.setItemsData(items);
        mPickerDialog.setTitle("第一联系人");
        mPickerDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<ListPickerDialog.StringItem>() {
            @Override
            public void onListPickerChanged(View view, ListPickerDialog.StringItem selectedItem) {
                mFirstRelationShip.setContentText(selectedItem.getContent());
            }
        });
        mPickerDialog.showDialog();
    }

    /**
     * Picker for the second contact's relationship, with four options. The chosen text is stored
     * in mSecondRelationshipForm.
     */
    public void showSecondRelationShipDialog() {
        final ListPickerDialog<ListPickerDialog.StringItem> mPickerDialog = new ListPickerDialog<>(this);
        List<ListPickerDialog.StringItem> items = new ArrayList<>();
        items.add(new ListPickerDialog.StringItem("0", "亲属"));
        items.add(new ListPickerDialog.StringItem("1", "同事"));
        items.add(new ListPickerDialog.StringItem("2", "同学"));
        items.add(new ListPickerDialog.StringItem("3", "朋友"));
        mPickerDialog.setItemsData(items);
        mPickerDialog.setTitle("第二联系人");
        mPickerDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<ListPickerDialog.StringItem>() {
            @Override
            public void onListPickerChanged(View view, ListPickerDialog.StringItem selectedItem) {
                mSecondRelationshipForm.setContentText(selectedItem.getContent());
            }
        });
        mPickerDialog.showDialog();
    }

    /**
     * Shown after a successful submit. It offers two ways forward, and both buttons act on the
     * same application id.
     */
    private void showIfGetDetailCallDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("下一步获取详单有助于提高贷款成功几率，也可以直接确认贷款。确认贷款后请保持电话畅通，稍后会有信贷员与您联系。")
                .setNegativeButton(R.string.loan_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestConfirmLoan();
                    }
                })
                .setPositiveButton(R.string.get_detail_calls, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoanDetailCallActivity.startLoanDetailCallActivity(LoanFillDetailInfoActivity.this, mLoanApplyId);
                    }
                })
                .create();
        // Touching outside does not close the dialog, so the user has to use its buttons to leave
        // it that way.
        alertDialog.setCanceledOnTouchOutside(false);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing one toast and
     * returning false. With everything filled in but the second phone failing isValidMobileNumber,
     * control passes every empty check, misses the final valid branch and shows the wrong-number
     * toast.
     */
    private boolean validate() {
        boolean isValid = false;

        // Both names come only from the chooser result, so this fails until an area has been
        // picked at least once.
        if (StringUtil.isNullOrEmpty(mProvinceName) || StringUtil.isNullOrEmpty(mCityName)) {
            showToast(R.string.hint_loan_choose_city);
        } else if (StringUtil.isNullOrEmpty(mDetailAddressEt.getText().toString().trim())) {
            showToast(R.string.hint_detail_address);
        } else if (StringUtil.isNullOrEmpty(mMaritalStatusForm.getContent())) {
            showToast(R.string.hint_marital_status);
        } else if (StringUtil.isNullOrEmpty(mLevelEducationForm.getContent())) {
            showToast(R.string.hint_level_education);
        } else if (StringUtil.isNullOrEmpty(mSchoolGraduationForm.getContent())) {
            showToast(R.string.hint_school_graduation);
        } else if (StringUtil.isAnyEmpty(mFirstRelationShip.getContent(), mSecondRelationshipForm.getContent())) {
            showToast(R.string.hint_choose_relationship);
        } else if (StringUtil.isAnyEmpty(mFirstNameForm.getContent(), mSecondNameForm.getContent())) {
            showToast(R.string.input_name_hint);
        } else if (StringUtil.isAnyEmpty(mFirstPhoneNumberForm.getContent(), mSecondPhoneNumberForm.getContent())) {
            showToast(R.string.empty_mobile_number_hint);
        } else if (ExtendUtil.isValidMobileNumber(mFirstPhoneNumberForm.getContent())
                && ExtendUtil.isValidMobileNumber(mSecondPhoneNumberForm.getContent())) {
            isValid = true;
        } else {
            showToast(R.string.hint_wrong_phone_number);
        }
        return isValid;
    }

    /**
     * Opens the area chooser under REQ_CODE_CITY, so its reply is handled by the branch in
     * onActivityResult.
     */
    private void startChooseBankAreaActivityForResult() {
        Intent intent = new Intent(this, ChooseBankAreaActivity.class);
        startActivityForResult(intent, REQ_CODE_CITY);
    }

    /**
     * Entry point for other screens. The id is stored under the same key that getIntentData reads
     * back.
     */
    public static void startLoanFillDetailInfoActivity(Context context, String loanApplyId) {
        Intent intent = new Intent(context, LoanFillDetailInfoActivity.class);
        intent.putExtra("LOAN_APPLY_ID", loanApplyId);
        context.startActivity(intent);
    }
}

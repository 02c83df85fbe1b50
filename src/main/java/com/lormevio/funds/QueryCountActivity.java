/*
 * Collects a name, ID card number, phone number and an organisation picked from a list, and posts
 * them to look up a fund account. Confirm runs validate in field order, shows a dialog, disables
 * the button and posts; every reply dismisses the dialog and re-enables the button. Code 1 shows a
 * toast and closes the screen, while the first code 0 inflates a PIN row and sets mIsNeedPin,
 * after which validation needs a PIN and the request carries it as checkCode. The PIN row's button
 * checks the phone, starts a 60-step countdown and requests a code, and a -1 reply stops the
 * countdown early; onDestroy stops any running countdown.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.common.CountDownHelper;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.ListPickerDialog;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.List;

/***
 * 查询公积金账户
 */
public class QueryCountActivity extends BaseActivity {

    /**
     * Starts false and becomes true after the first code 0 reply; it is never reset, so from then
     * on the PIN is required and sent.
     */
    private boolean mIsNeedPin = false;
    private EditText mNameEt;
    private EditText mIDCardEt;
    private EditText mMobileEt;
    /**
     * Stays null until the PIN stub is inflated, which is why every read of it is null-checked.
     */
    private EditText mPinEt;
    private TextView mGetPinTv;
    private TextView mOrgNameTv;
    private TextView mConfirmTv;
    /**
     * Null until an organisation is picked, which validate rejects; its orgId is sent as authOrg.
     */
    private OrgBean mOrgBean;
    /**
     * Replaced by a new helper on each press of the get-PIN button, and still null if that button
     * was never pressed.
     */
    private CountDownHelper mCountDownHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_account);
        // Asks for the soft keyboard to be shown as soon as the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(getString(R.string.query_count_title));
    }

    private void initView() {
        // name
        View nameInclude = findViewById(R.id.include_name);
        TextView tvName = (TextView) nameInclude.findViewById(R.id.tv_item_title);
        tvName.setText(R.string.name_text);
        mNameEt = (EditText) nameInclude.findViewById(R.id.et_item_input);
        mNameEt.setHint(R.string.empty_name_hint);

        // id card
        View certInclude = findViewById(R.id.include_certificate);
        TextView tvCertificate = (TextView) certInclude.findViewById(R.id.tv_item_title);
        tvCertificate.setText(R.string.certificate_number);
        mIDCardEt = (EditText) certInclude.findViewById(R.id.et_item_input);
        mIDCardEt.setHint(R.string.input_certificate_hint);
        ExtendUtil.filterIDCardInput(mIDCardEt);

        // phone number
        View phoneInclude = findViewById(R.id.include_phone);
        TextView tvPhoneNo = (TextView) phoneInclude.findViewById(R.id.tv_item_title);
        tvPhoneNo.setText(R.string.phone_number);
        mMobileEt = (EditText) phoneInclude.findViewById(R.id.et_item_input);
        mMobileEt.setHint(R.string.input_bind_phone_hint);
        ExtendUtil.filterMobileNumberInput(mMobileEt);

        mConfirmTv = (TextView) findViewById(R.id.tv_confirm);
        mOrgNameTv = (TextView) findViewById(R.id.tv_choose_org);

        // These two ids are the ones handled by the switch in onClick.
        setViewClickListeners(R.id.tv_confirm, R.id.rl_choose_org);
    }

    /***
     * 查询账户请求
     */
    private void queryAccountRequest(String realName, String authOrg, String cardNo, String mobileNo) {
        String url = Config.getInstanceConfig(this).getFUND_ACCOUNT();

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("realName", realName);
        builder.add("authOrg", authOrg);
        builder.add("cardNo", cardNo);
        builder.add("mobileNo", mobileNo);
        // The PIN is sent only once the PIN step is active and its field exists; otherwise
        // checkCode is an empty string.
        builder.add("checkCode", (mIsNeedPin && mPinEt != null) ? mPinEt.getText().toString() : "");

        OkhttpUtils.postRequest(this, url, builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // onClick disabled the button before posting, so every reply, success or failure,
                // has to close the dialog and enable it again.
                dismissDialog();
                mConfirmTv.setEnabled(true);
                if (result.getCode() == 1) {
                    showToast(result.getDesc(), R.string.get_account_success_hint);
                    finish();
                } else if (result.getCode() == 0 && !mIsNeedPin) {
                    showPinInputView();
                    mIsNeedPin = true;
                } else {
                    showToast(result.getDesc(), R.string.get_account_error_hint);
                }
            }
        });
    }

    /***
     * 获取验证码
     */
    private void getAuthCodeRequest(String phoneNo) {
        String authCodeUrl = Config.getInstanceConfig(this).getFUND_ACCOUNT_YZM();

        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("mobileNo", phoneNo);

        OkhttpUtils.postRequest(this, authCodeUrl, builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // Only codes 1 and -1 are handled; any other code gives no message and leaves the
                // countdown running.
                if (result.getCode() == 1) {
                    showToast(result.getDesc(), R.string.send_mobile_pin_success);
                } else if (result.getCode() == -1){
                    // 如果获取验证码失败，取消倒计时
                    showToast(result.getDesc(), R.string.get_mobile_pin_failed);
                    // onFinish is called by hand after cancel so the timer's finish handling still
                    // runs and the button becomes usable again at once.
                    mCountDownHelper.getTimer().cancel();
                    mCountDownHelper.getTimer().onFinish();
                }
            }
        });
    }

    /***
     * 显示验证码输入框
     */
    private void showPinInputView() {
        findViewById(R.id.pin_line).setVisibility(View.VISIBLE);
        ViewStub viewStub = (ViewStub) findViewById(R.id.vs_pin);
        // Once inflated, the stub is replaced in the hierarchy and findViewById returns null, so
        // this guard keeps a repeated code 0 path from inflating a second PIN row.
        if (viewStub != null) {
            View rootView = viewStub.inflate();
            TextView tvName = (TextView) rootView.findViewById(R.id.tv_item_title);
            tvName.setText(R.string.pin_text);
            mPinEt = (EditText) rootView.findViewById(R.id.et_item_input);
            mPinEt.setHint(R.string.gjj_yzm_hint);
            // Limits the PIN to 6 characters and brings up a numeric keyboard.
            mPinEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            mPinEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            mGetPinTv = (TextView) rootView.findViewById(R.id.btn_item_input);
            mGetPinTv.setText(R.string.get_text);
            mGetPinTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone is validated at click time, so a bad or empty number shows its
                    // toast and neither the countdown nor the request starts.
                    if (validateMobile(mMobileEt.getText().toString())) {
                        startCountDown();
                        getAuthCodeRequest(mMobileEt.getText().toString());
                    }
                }
            });
        }
    }

    private void startCountDown() {
        // Counts 60 steps of 1 and restores the get text when it ends; a new helper is built on
        // every valid press.
        mCountDownHelper = new CountDownHelper.Builder(this, mGetPinTv)
                .setMaxDuration(60)
                .setIntervalStep(1)
                .setStringRes(R.string.counting_down_time_left)
                .setFinishedText(getString(R.string.get_text))
                .build();

        mCountDownHelper.start();
    }

    /***
     * 验证
     */
    private boolean validate() {
        boolean isPass = false;

        // Checks stop at the first failure and show only its toast; for example, a filled name
        // with an ID that fails checkIDcard shows invalid_id_card_hint and returns false.
        if (StringUtil.isNullOrEmpty(mNameEt.getText().toString())) {
            showToast(R.string.empty_name_hint);
        } else if (StringUtil.isNullOrEmpty(mIDCardEt.getText().toString())) {
            showToast(R.string.empty_id_card_hint);
        } else if (!Utility.checkIDcard(mIDCardEt.getText().toString())) {
            showToast(R.string.invalid_id_card_hint);
        } else if (mOrgBean == null) {
            showToast(R.string.please_choose_org);
        } else if (validateMobile(mMobileEt.getText().toString())) {
            // Passes when no PIN step is active, or when the PIN field exists and is not empty; an
            // empty PIN during the PIN step shows the PIN hint instead.
            if (!mIsNeedPin || mPinEt == null || !StringUtil.isNullOrEmpty(mPinEt.getText().toString())) {
                isPass = true;
            } else {
                showToast(R.string.gjj_yzm_hint);
            }
        }

        return isPass;
    }

    /***
     * 手机号校验
     */
    private boolean validateMobile(String mobileNumber) {
        boolean isPass = false;
        if (StringUtil.isNullOrEmpty(mobileNumber)) {
            showToast(R.string.empty_mobile_number_hint);
        } else if (!ExtendUtil.isValidMobileNumber(mobileNumber)) {
            showToast(R.string.invalid_mobile_number_hint);
        } else {
            isPass = true;
        }
        return isPass;
    }

    /***
     * 显示选择机构列表
     */
    private void showPickOrgDialog() {
        ListPickerDialog<OrgBean> dialog = new ListPickerDialog<>(this);
        dialog.setTitle(getString(R.string.choose_org_dialog_title));
        dialog.setItemsData(buildOrgs(
                getResources().getStringArray(R.array.fund_org_codes),
                getResources().getStringArray(R.array.fund_org_names)));

        dialog.setOnListPickerChangedListener(new OnListPickerChangedListener<OrgBean>() {
            @Override
            public void onListPickerChanged(View view, OrgBean selectedItem) {
                // A null selection still yields a non-null OrgBean with an empty id, so validate's
                // organisation check passes and an empty authOrg would be sent.
                mOrgBean = selectedItem == null ? new OrgBean("", ""): selectedItem;
                mOrgNameTv.setText(selectedItem == null ? "" : selectedItem.getItemContent());
                mOrgNameTv.setTextColor(getResources().getColor(R.color.black));
            }
        });
        dialog.showDialog();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (validate()) {
                    showDialog();
                    mConfirmTv.setEnabled(false);
                    // Name, ID and phone are trimmed before sending, although validate checked the
                    // untrimmed text.
                    queryAccountRequest(mNameEt.getText().toString().trim(), mOrgBean.orgId, mIDCardEt.getText().toString().trim(),
                            mMobileEt.getText().toString().trim());
                }
                break;
            case R.id.rl_choose_org:
                showPickOrgDialog();
                break;
        }
    }

    /***
     * 组装机构列表
     */
    private List<OrgBean> buildOrgs(String[] orgIds, String[] orgNames) {
        List<OrgBean> orgList = new ArrayList<>();
        // Pairs codes and names by index, with the number of items set by the codes array; nothing
        // is built if either array is empty.
        if (!StringUtil.isArrayEmpty(orgIds) && !StringUtil.isArrayEmpty(orgNames)) {
            for (int i = 0; i < orgIds.length; i++) {
                orgList.add(new OrgBean(orgIds[i], orgNames[i]));
            }
        }
        return orgList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null-checked because no countdown exists unless the get-PIN button was pressed with a
        // valid phone.
        if (mCountDownHelper != null) {
            mCountDownHelper.stop();
        }
    }

    /**
     * Shown in the picker by orgName through getItemContent, while orgId is what the query sends.
     */
    private class OrgBean implements IListPickerItem {
        public String orgId;
        public String orgName;

        public OrgBean(String orgId, String orgName) {
            this.orgId = orgId;
            this.orgName = orgName;
        }

        @Override
        public String getItemContent() {
            return orgName;
        }
    }
}

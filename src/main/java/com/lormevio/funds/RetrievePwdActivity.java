/*
 * Lets a user recover a fund account password by entering an account number, ID card number,
 * mobile number and an SMS code, then posting them to the password endpoint. The "get" button on
 * the code row checks the phone number, requests a code and starts a 60-step countdown on that
 * button. On failure, the code request's callback stops that countdown early. The confirm button
 * runs validate(), disables itself and shows a dialog until the server answers, and the activity
 * closes only on a success code of 1.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.common.CountDownHelper;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

public class RetrievePwdActivity extends BaseActivity {

	private EditText mAccountEt;
	private EditText mCertificateNumEt;
	private EditText mPhoneEt;
	private EditText mPinEt;
	private TextView mQueryTv;
	private TextView mGetPinTv;
	private TextView mConfirmTv;

	/**
	 * Created by each startCountDown call, so it stays null until the first code request and is
	 * null-checked in onDestroy.
	 */
	private CountDownHelper mCountDownHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_pwd);
		// Opens the soft keyboard as the screen appears, since every row is a text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		initToolBar();
		initView();
	}

	private void initToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.retrieve_pwd_title));
	}

	private void initView() {
		View accountView = findViewById(R.id.include_account);
		((TextView)accountView.findViewById(R.id.tv_item_title)).setText(R.string.account);
		mAccountEt = (EditText) accountView.findViewById(R.id.et_item_input);
		mAccountEt.setHint(R.string.account_hint);
		mAccountEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Account numbers are digits only and capped at 15 characters.
		mAccountEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		mQueryTv = (TextView) accountView.findViewById(R.id.btn_item_input);
		mQueryTv.setText(R.string.query_text);
		// Users who do not know their account number can look it up in QueryCountActivity; this
		// screen stays on the back stack.
		mQueryTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startQueryCountActivity();
			}
		});

		View certificateView = findViewById(R.id.include_certificate);
		((TextView)certificateView.findViewById(R.id.tv_item_title)).setText(R.string.certificate_number);
		mCertificateNumEt = (EditText) certificateView.findViewById(R.id.et_item_input);
		mCertificateNumEt.setHint(R.string.empty_id_card_hint);
		ExtendUtil.filterIDCardInput(mCertificateNumEt);

		View phoneView = findViewById(R.id.include_phone);
		((TextView)phoneView.findViewById(R.id.tv_item_title)).setText(R.string.phone_number);
		mPhoneEt = (EditText) phoneView.findViewById(R.id.et_item_input);
		mPhoneEt.setHint(R.string.empty_mobile_number_hint);
		mPhoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		ExtendUtil.filterMobileNumberInput(mPhoneEt);

		View pinView = findViewById(R.id.include_pin);
		((TextView)pinView.findViewById(R.id.tv_item_title)).setText(R.string.pin_text);
		mPinEt = (EditText) pinView.findViewById(R.id.et_item_input);
		mPinEt.setHint(R.string.gjj_yzm_hint);
		// Codes are digits only and capped at 6 characters.
		mPinEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		mPinEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		mGetPinTv = (TextView) pinView.findViewById(R.id.btn_item_input);
		mGetPinTv.setText(R.string.get_text);
		mGetPinTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or malformed number shows a toast from checkPhoneNumber and sends no
				// request, so no countdown starts either.
				if(checkPhoneNumber(mPhoneEt.getText().toString())){
					// Type "1" is sent as yzmType for this password-recovery code.
					getAuthCodeRequest(mPhoneEt.getText().toString().trim(), "1");
					startCountDown();
				}
			}
		});

		mConfirmTv = (TextView) findViewById(R.id.tv_confirm);
		mConfirmTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_confirm:
				if (validate()) {
					showDialog();
					// Stays disabled until the response callback re-enables it, so repeated taps
					// cannot send duplicate requests.
					mConfirmTv.setEnabled(false);
					retrieveAccountRequest(mAccountEt.getText().toString().trim(), mCertificateNumEt.getText().toString().trim()
							, mPhoneEt.getText().toString().trim(), mPinEt.getText().toString().trim());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Posts mobileNo and yzmType to the code URL from Config; success or failure is reported only
	 * by toast.
	 */
	private void getAuthCodeRequest(String phoneNo, String type){
		String authCodeUrl = Config.getInstanceConfig(this).getYZM_PWD();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("mobileNo", phoneNo);
		builder.add("yzmType", type);
		OkhttpUtils.postRequest(this, authCodeUrl, builder, new CyHttpInterface() {
			@Override
			public void postResult(RequestMsg result) {
				if(result.getCode() == 1){
					showToast(R.string.send_mobile_pin_success);
				} else {
					showToast(R.string.get_mobile_pin_failed);
					// The failure branch uses the helper that startCountDown creates just after
					// this request is sent. Cancelling and then calling onFinish ends the
					// countdown at once so the user can request again.
					mCountDownHelper.getTimer().cancel();
					mCountDownHelper.getTimer().onFinish();
				}
			}
		});
	}

	private void retrieveAccountRequest(String account, String idCard, String phoneNo, String checkCode){
		String getPwdUrl = Config.getInstanceConfig(this).getFUND_PWD();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("accountNo", account);
		builder.add("cardNo", idCard);
		builder.add("mobileNo", phoneNo);
		builder.add("checkCode", checkCode);
		// On any response the dialog is dismissed and the button re-enabled before the result code
		// is examined.
		OkhttpUtils.postRequest(this, getPwdUrl, builder, new CyHttpInterface() {
			@Override
			public void postResult(RequestMsg result) {
				dismissDialog();
				mConfirmTv.setEnabled(true);
				if(result.getCode() == 1){
					showToast(R.string.get_pwd_success_hint);
					finish();
				} else {
					// Shows the server's description, with the resource string as the fallback
					// message.
					showToast(result.getDesc(), R.string.get_pwd_error_hint);
				}
			}
		});
	}

	private void startCountDown() {
		// Counts down 60 steps of 1 on the get button, formatting each step with the countdown
		// string and restoring the "get" text when done.
		mCountDownHelper = new CountDownHelper.Builder(this, mGetPinTv).setMaxDuration(60)
				.setIntervalStep(1).setStringRes(R.string.counting_down_time_left)
				.setFinishedText(getString(R.string.get_text)).build();
		mCountDownHelper.start();
	}

	/**
	 * Checks fields in order and stops at the first failure, showing one toast per call. For
	 * example, a filled account with an empty ID card only shows the empty-ID hint, and the phone
	 * and code are not checked. An invalid phone gets its toast from checkPhoneNumber and leaves
	 * the result false.
	 */
	private boolean validate(){
		boolean validate = false;
		if(StringUtil.isNullOrEmpty(mAccountEt.getText().toString())){
			showToast(R.string.account_hint);
		} else if(StringUtil.isNullOrEmpty(mCertificateNumEt.getText().toString())){
			showToast(R.string.empty_id_card_hint);
		} else if(!Utility.checkIDcard(mCertificateNumEt.getText().toString())){
			showToast(R.string.invalid_id_card_hint);
		}else if(checkPhoneNumber(mPhoneEt.getText().toString())){
			if(StringUtil.isNullOrEmpty(mPinEt.getText().toString())){
				showToast(R.string.gjj_yzm_hint);
			} else {
				validate = true;
			}
		}

		return validate;
	}

	/**
	 * Returns true only for a non-empty number that passes ExtendUtil's mobile format check;
	 * otherwise it shows the matching toast.
	 */
	private boolean checkPhoneNumber(String number){
		boolean validate = false;
		if(StringUtil.isNullOrEmpty(number)){
			showToast(R.string.empty_mobile_number_hint);
		} else if(!ExtendUtil.isValidMobileNumber(number)){
			showToast(R.string.invalid_mobile_number_hint);
		} else{
			validate = true;
		}

		return validate;
	}

	private void startQueryCountActivity(){
		Intent intent = new Intent(this, QueryCountActivity.class);

		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running countdown so it does not keep updating the button after the screen is
		// destroyed.
		if(mCountDownHelper != null){
			mCountDownHelper.stop();
		}
	}

}

/*
 * Shows a loan guide screen for the user's city. A result panel is drawn from a locally stored
 * calculation result, and a list of guide links is fetched from the server into the course list.
 * The city code is read first, because the panel, the stored-result key and every button URL
 * depend on it. A local broadcast with UPDATE_LOAN_GUIDE_VIRSUAL_STATE redraws the panel while the
 * screen is open. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.adapers.ViewHolder;
import com.lormevio.data.CalcGuideItemData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CalcGuideService;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanGuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Action for the local broadcast. Sending an Intent with this action through
	 * LocalBroadcastManager makes an open instance of this screen re-read the stored result and
	 * redraw its panel.
	 */
	public static final String UPDATE_LOAN_GUIDE_VIRSUAL_STATE = "UPDATE_LOAN_GUIDE_VIRSUAL_STATE";

	private RelativeLayout mLoanResultLayout;

	private ImageView mLoanNoSupportLayout;
	private ImageView mFirstImage;
	private LinearLayout mContentLayout;
	private TextView mLoanMoneyUnit;
	private TextView mLoanMoney;

	private LinearLayout mCourseLayout;

	private TextView mReSubmit;
	private TextView mGuideDesc;

	private String mCityCode;

	private LocalBroadcastManager mLbm;

	/**
	 * Listens only for the action above, through the filter set in onCreate. Any non-null Intent
	 * triggers a full redraw; its extras are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				updateGuideVirsualState();
			}
		}

	};

	public static Intent getStartIntent(Context context) {
		Intent intent = new Intent(context, LoanGuideActivity.class);
		return intent;
	}

	/**
	 * The Intent's contents are not read. The city code comes from Utility.getCityCode, and only
	 * when an Intent is present, so mCityCode stays null if there is none.
	 */
	private void dealIntent(Intent intent) {
		if (null != intent) {
			mCityCode = Utility.getCityCode(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_guide);
		// Must run before updateGuideVirsualState and before any click can arrive, since both use
		// mCityCode.
		dealIntent(getIntent());
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.gjj_loan_guide_title));
		mLoanResultLayout = (RelativeLayout) findViewById(R.id.loan_guide_result_Layout);
		mLoanNoSupportLayout = (ImageView) findViewById(R.id.loan_guide_nosupport_layout);
		mFirstImage = (ImageView) findViewById(R.id.loan_guide_first_image);
		mContentLayout = (LinearLayout) findViewById(R.id.loan_guide_content_layout);
		mLoanMoneyUnit = (TextView) findViewById(R.id.loan_guide_loanmoney_unit);
		mLoanMoney = (TextView) findViewById(R.id.loan_guide_loanmoney);
		mCourseLayout = (LinearLayout) findViewById(R.id.loan_guide_course_layout);
		mReSubmit = (TextView) findViewById(R.id.loan_guide_resubmit);
		mGuideDesc = (TextView) findViewById(R.id.loan_guide_footer_desc);

		findViewById(R.id.loan_guide_premise).setOnClickListener(this);
		findViewById(R.id.loan_guide_process).setOnClickListener(this);
		findViewById(R.id.loan_guide_required_data).setOnClickListener(this);
		mReSubmit.setOnClickListener(this);

		// Draws the panel once from stored data before the receiver exists; later broadcasts
		// redraw it again.
		updateGuideVirsualState();
		mLbm = LocalBroadcastManager.getInstance(this);
		mLbm.registerReceiver(mReceiver, new IntentFilter(UPDATE_LOAN_GUIDE_VIRSUAL_STATE));
		initGuideItemsData();
	}

	/**
	 * Picks one of four states. For an unsupported city, the no-support image is shown, and the
	 * result panel and submit button are hidden. For a supported city, the value stored under
	 * LOCAL_LOAN_CALC_RESULT_KEY_ plus the city code decides. "-1", which is also the default when
	 * nothing is stored, shows the first-time text and first-submit label. "0" shows the
	 * insufficient text plus the footer. Any other value, such as "350000", is shown as the amount
	 * with its unit label visible.
	 */
	private void updateGuideVirsualState() {
		if (CalcGuideService.isSupportLocalCalc(mCityCode)) {
			String result = Utility.getSpData(this, "LOCAL_LOAN_CALC_RESULT_KEY_" + mCityCode, "-1");
			if ("-1".equals(result)) {
				mFirstImage.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.VISIBLE);
				mLoanMoneyUnit.setVisibility(View.GONE);
				mLoanMoney.setText(getString(R.string.gjj_loan_guide_money_first));
				mCourseLayout.setVisibility(View.VISIBLE);
				mReSubmit.setText(getString(R.string.gjj_loan_guide_first_submit));
				mGuideDesc.setVisibility(View.GONE);
			} else if ("0".equals(result)) {
				mFirstImage.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.VISIBLE);
				mLoanMoneyUnit.setVisibility(View.GONE);
				mLoanMoney.setText(getString(R.string.gjj_loan_guide_money_insufficient));
				mCourseLayout.setVisibility(View.VISIBLE);
				mReSubmit.setText(getString(R.string.gjj_loan_guide_second_submit));
				mGuideDesc.setVisibility(View.VISIBLE);
			} else {
				mFirstImage.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.VISIBLE);
				mLoanMoneyUnit.setVisibility(View.VISIBLE);
				// The stored string is shown as is, with no number formatting.
				mLoanMoney.setText(result + "");
				mCourseLayout.setVisibility(View.VISIBLE);
				mReSubmit.setText(getString(R.string.gjj_loan_guide_second_submit));
				mGuideDesc.setVisibility(View.VISIBLE);
			}
		} else {
			mLoanNoSupportLayout.setVisibility(View.VISIBLE);
			mLoanResultLayout.setVisibility(View.GONE);
			mReSubmit.setVisibility(View.GONE);
		}
	}

	private void initGuideItemsData() {
		// Without a connection no request is made, and the course list keeps whatever the layout
		// holds.
		if (isNetConneted()) {
			FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
			formEncodingBuilder.add("measuresType", "1");
			showDialog();
			String url = Config.getInstanceConfig(this).getURL_GUIDE_DATAS();
			OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
				@Override
				public void postResult(RequestMsg result) {
					dismissDialog();
					// Code 1 is success. Any other code shows the server's description, with the
					// friendly error string as the fallback resource.
					if (result.getCode() == 1) {
						try {
							if (result.getResult() != null) {
								JSONObject results = result.getResult().getJSONObject("results");
								// In org.json, getJSONObject and getJSONArray throw JSONException
								// when the key is missing. That lands in the catch below, which
								// shows the friendly error toast.
								if (results == null || results.getJSONArray("data") == null) {
									return;
								}
								JSONArray jsonArr = results.getJSONArray("data");
								ArrayList<CalcGuideItemData> dataList = new ArrayList<>();
								// Each array element becomes one item, with lname as its title and
								// llink as its link. optString gives an empty string for a missing
								// field instead of throwing.
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject jsonObject = (JSONObject) jsonArr.get(i);
									CalcGuideItemData data = new CalcGuideItemData();
									data.setLname(jsonObject.optString("lname"));
									data.setLlink(jsonObject.optString("llink"));
									dataList.add(data);
								}
								initCourseLayout(dataList);
							}
						} catch (JSONException e) {
							showToast(getString(R.string.gjj_friendly_error_toast));
						}
					} else {
						showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
					}
				}
			});

		}
	}

	/**
	 * Rebuilds the list from scratch, so repeated calls do not duplicate rows. A 1-pixel divider
	 * goes before every item except the first, so n items give 2n-1 children; for example, 3 items
	 * give 5.
	 */
	private void initCourseLayout(ArrayList<CalcGuideItemData> courseList) {
		mCourseLayout.removeAllViews();
		for (int i = 0; i < courseList.size(); i++) {
			if (i > 0) {
				FrameLayout lineLayout = new FrameLayout(this);
				lineLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				lineLayout.setBackgroundResource(R.drawable.gjj_list_white_selector);
				View lineContent = new View(this);
				lineContent.setBackgroundResource(R.color.gjj_divider_color);
				FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The divider line is inset on the left by the guide padding, while its frame
				// spans the full width.
				contentParam.setMargins(getResources().getDimensionPixelSize(R.dimen.gjj_loan_guide_padding_left), 0, 0, 0);
				lineContent.setLayoutParams(contentParam);
				lineLayout.addView(lineContent);
				mCourseLayout.addView(lineLayout);
			}
			// Kept final so that each row's click listener opens its own item's link.
			final CalcGuideItemData itemData = courseList.get(i);
			// Inflated against mCourseLayout for layout params but not attached; it is added
			// explicitly after the listener is set.
			RelativeLayout guideItem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_calc_guide_item, mCourseLayout, false);
			TextView titleView = ViewHolder.get(guideItem, R.id.calc_guide_item_title);
			titleView.setText(itemData.getLname());
			guideItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebActivity.startWebActivity(LoanGuideActivity.this, itemData.getLname(), itemData.getLlink());
				}
			});
			mCourseLayout.addView(guideItem);
		}
	}

	/**
	 * The three guide rows open web pages whose URLs come from mCityCode. The resubmit button
	 * always opens the calculator in LoanCalc mode, whatever label updateGuideVirsualState gave
	 * it.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loan_guide_premise:
			WebActivity.startWebActivity(this, getString(R.string.gjj_loan_guide_premise),CalcGuideService.getLoanPremiseUrl(mCityCode));
			break;
		case R.id.loan_guide_process:
			WebActivity.startWebActivity(this, getString(R.string.gjj_loan_guide_process),CalcGuideService.getLoanProcessUrl(mCityCode));
			break;
		case R.id.loan_guide_required_data:
			WebActivity.startWebActivity(this, getString(R.string.gjj_loan_guide_required_data),CalcGuideService.getLoanRequiredUrl(mCityCode));
			break;
		case R.id.loan_guide_resubmit:
			startActivity(LoanCalcActivity.getStartIntent(this, LoanCalcActivity.UserCalcType.LoanCalc));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		mLbm.unregisterReceiver(mReceiver);
	}

}

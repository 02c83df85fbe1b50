/*
 * Filters a city list passed in by the caller as the user types and forwards the chosen city to
 * the screen matching the caller. getIntentData reads the list, a caller code and a business type.
 * The text watcher feeds each non-empty query to the adapter. The adapter reports a pick through
 * onCitySelected, which opens either the fund home screen or the add-account screen and finishes
 * this one.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.adapter.CitySearchResultAdapter;
import com.lormevio.data.SupportCity;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.StringUtil;

import java.util.ArrayList;

public class SearchCityActivity extends BaseActivity implements CitySearchResultAdapter.OnSearchResultListener{

	private TextView mSearchCancelTv;
	private ImageView mClearTextIv;
	private EditText mSearchCityEt;
	private ListView mSearchResultLv;
	private TextView mEmptyResultTv;

	private CitySearchResultAdapter mSearchResultAdapter;
	/**
	 * The full list received under "CITY_LIST"; every query filters this list, not the previous
	 * result.
	 */
	private ArrayList<SupportCity.ListEntity> mAllCities;

	/**
	 * 0 when opened from the home screen, 1 when opened from add account, as used by
	 * onCitySelected and the hint choice.
	 */
	private int mSearchFromCode;
	private int mBusinessType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_city);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		initView();
	}

	@Override
	protected void getIntentData(Intent intent) {
		super.getIntentData(intent);
		mAllCities = (ArrayList<SupportCity.ListEntity>) intent.getSerializableExtra("CITY_LIST");
		mSearchFromCode = intent.getIntExtra("CITY_SEARCH_FROM", 0);
		mBusinessType = intent.getIntExtra("PARAM_DEFAULT_BUSINESS_TYPE", 0);
	}

	private void initView(){
		mSearchCancelTv = (TextView) findViewById(R.id.tv_search_cancel);
		mSearchCancelTv.setOnClickListener(this);
		mClearTextIv = (ImageView) findViewById(R.id.iv_clear_text);
		mClearTextIv.setOnClickListener(this);
		mSearchCityEt = (EditText) findViewById(R.id.et_search_city);
		mSearchCityEt.addTextChangedListener(new SearchCityListener());
		// Business type 0 selects the first label and any other value the second; the label is
		// placed in the organisation hint.
		String typeString =  mBusinessType == 0 ? "公积金" : "社保";
		String searchOrgHint = getString(R.string.city_orgs_search_hint, typeString);
		mSearchCityEt.setHint(mSearchFromCode == 1 ? searchOrgHint : getString(R.string.city_search_hint));

		mSearchResultLv = (ListView) findViewById(R.id.lv_search_result);
		mSearchResultAdapter = new CitySearchResultAdapter(this, R.layout.list_simple_item);
		mSearchResultAdapter.setOnSearchResultListener(this);
		mSearchResultLv.setAdapter(mSearchResultAdapter);
		mEmptyResultTv = (TextView) findViewById(R.id.tv_search_city_empty);
		// setEmptyView shows the empty label at once because the adapter starts empty. Hiding it
		// afterwards keeps it out of view until a search has run.
		mSearchResultLv.setEmptyView(mEmptyResultTv);
		mEmptyResultTv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()){
			case R.id.tv_search_cancel:
				ExtendUtil.hideSoftInput(mSearchCancelTv);
				finish();
				break;
			case R.id.iv_clear_text:
				mSearchCityEt.setText("");
				break;
		}
	}

	@Override
	public void onCitySelected(SupportCity.ListEntity city) {
		// 0: opened from home, 1: opened from add account
		switch (mSearchFromCode) {
			case 0:
				startMainActivity(city);
				break;
			case 1:
				startAddAccountActivity(city);
				break;
		}
	}

	private void startMainActivity(SupportCity.ListEntity city){
		Intent intent = new Intent(this, FundHomeActivity.class);
		intent.putExtra("CITY_SELECT", city);
		startActivity(intent);
		finish();
	}

	private void startAddAccountActivity(SupportCity.ListEntity city){
		Intent intent = new Intent(this, AddAccountActivity.class);
		// Sets the caller code to 1 on the outgoing intent so AddAccountActivity receives the same
		// origin value.
		intent.putExtra("CITY_SEARCH_FROM", 1);
		intent.putExtra("CITY_SELECT", city);
		startActivity(intent);
		finish();
	}

	private class SearchCityListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// The emptiness check uses the raw text, so a query of only spaces still goes to
			// filterContent, trimmed to an empty string. Clearing the text resets the list and
			// hides both the clear icon and the empty label.
			if(StringUtil.isNullOrEmpty(charSequence.toString())){
				mClearTextIv.setVisibility(View.GONE);
				mSearchResultAdapter.clear();
				mEmptyResultTv.setVisibility(View.GONE);
			} else {
				mClearTextIv.setVisibility(View.VISIBLE);
				mSearchResultAdapter.filterContent(mAllCities, charSequence.toString().trim());
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}

	}

}

/*
 * Pages of a ViewPager that each show one account's balance card, built from the list given to
 * updateData. instantiateItem inflates a layout chosen by the display mode, wires the clicks, and
 * hands the views to refreshTopView. refreshTopView fills them from the entity and from a
 * per-account show/hide flag kept in shared preferences. Tapping the eye icon flips that flag
 * through doEyeControl and redraws the card in place. The page at the stored index can count its
 * balance up from zero with NumberAnimation, and the eye icon is not clickable while it does.
 */
package com.lormevio.adapers;

import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.data.GjjDefaultUserData.AccountInfoEntity;
import com.lormevio.funds.FundMainBalanceFragment.MainBalanceMode;
import com.lormevio.ui.NumberAnimation;
import com.lormevio.ui.NumberAnimation.AnimationListener;
import com.lormevio.utils.NumberUtil;
import com.lormevio.utils.Utility;
import com.gjj.xa.R;

import java.util.ArrayList;
import java.util.List;

public class HomeBalanceAdapter extends PagerAdapter {
	/**
	 * Prefix of the preference key. The account, business type and type are appended, so each
	 * account of each kind keeps its own show/hide flag.
	 */
	private static final String LOCAL_USER_DEFAULT_EYE_CONTROL_KEY = "LOCAL_USER_DEFAULT_EYE_CONTROL_KEY";
	private LayoutInflater mInflater;
	private List<AccountInfoEntity> mDataList = new ArrayList<AccountInfoEntity>();
	/**
	 * Length of the count-up animation in milliseconds.
	 */
	private final int MAX_ANIMATION_TIME = 1200;
	/**
	 * Both are set by updateData and read in instantiateItem to decide which page, if any,
	 * animates.
	 */
	private boolean mIsAnimation = false;
	private int mCurrPageIndex = 0;
	private OnHomeBalanceListener onHomeBalanceListener;
	/**
	 * Chooses layouts, paddings and text sizes. Only Default and Wave get text styles; any other
	 * mode still inflates the second layout.
	 */
	private MainBalanceMode mMainBalanceMode;

	public HomeBalanceAdapter(LayoutInflater inflater, MainBalanceMode mainBalanceMode) {
		mInflater = inflater;
		this.mMainBalanceMode=mainBalanceMode;
	}
	
	public List<AccountInfoEntity> getData() {
		return mDataList;
	}

	public void setOnHomeBalanceListener(OnHomeBalanceListener homeBalanceListener) {
		this.onHomeBalanceListener = homeBalanceListener;
	}
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	/**
	 * Replaces the whole list, and null data leaves it empty so the pager shows no pages.
	 * currPageIndex is the position whose card animates when isAnimation is true.
	 */
	public void updateData(List<AccountInfoEntity> data,boolean isAnimation,int currPageIndex) {
		this.mIsAnimation = isAnimation;
		this.mCurrPageIndex = currPageIndex;
		mDataList.clear();
		if(data != null)
			mDataList.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Flips the stored flag and redraws the card without animation. Only the exact value "false"
	 * means hidden. A missing entry reads as "true", so balances show by default, and any other
	 * stored value counts as shown and is replaced by "false".
	 */
	private void doEyeControl(AccountInfoEntity accountInfoEntity, TextView mQuery, LinearLayout balanceLayout,
			TextView detailLink, TextView expended, TextView balance, TextView balanceTip, ImageView eyeControl) {
		String key = LOCAL_USER_DEFAULT_EYE_CONTROL_KEY+"_"+accountInfoEntity.getCaccount()+"_"+accountInfoEntity.getBusinessType()+"_"+accountInfoEntity.getType();
		boolean isClosed = Utility.getSpData(mInflater.getContext(), key, "true").equals("false");
		if (isClosed) {
			Utility.setSpData(mInflater.getContext(), key, "true");
		} else {
			Utility.setSpData(mInflater.getContext(), key, "false");
		}
		refreshTopView(false, accountInfoEntity, mQuery, balanceLayout, detailLink, expended, balance, balanceTip, eyeControl);
	}


	/**
	 * --- 我要查公积金  主页
	 */
	private void refreshTopView(boolean isAnimation, final AccountInfoEntity accountInfoEntity, TextView mQuery, LinearLayout balanceLayout,
			TextView detailLink, TextView expended, final TextView balance, TextView balanceTip, ImageView eyeControl) {
		// Type -1 means no account, so only the query prompt is shown. The detail link's
		// visibility is set only in Default mode; in other modes it stays as the layout defines
		// it.
		if (accountInfoEntity.getType() == -1) {// 如果没有账号信息时
			mQuery.setVisibility(View.VISIBLE);
			balanceLayout.setVisibility(View.GONE);
			if(mMainBalanceMode == MainBalanceMode.Default)
				detailLink.setVisibility(View.GONE);
			expended.setVisibility(View.GONE);
		} else {
			mQuery.setVisibility(View.GONE);
			balanceLayout.setVisibility(View.VISIBLE);
			if(mMainBalanceMode == MainBalanceMode.Default)
				detailLink.setVisibility(View.VISIBLE);
			// The tip appears only above 30 days, so exactly 30 keeps it hidden. Only Default and
			// Wave set its text, so in other modes the tip becomes visible with the layout's own
			// text.
			if(accountInfoEntity.getUpdateddays()>30){//显示超过30天查询的提示信息
				expended.setVisibility(View.VISIBLE);
				if(mMainBalanceMode == MainBalanceMode.Default){
					expended.setText(mInflater.getContext().getString(R.string.gjj_extended_tip, accountInfoEntity.getUpdateddays()));
				}else if(mMainBalanceMode == MainBalanceMode.Wave){
					expended.setText(mInflater.getContext().getString(R.string.gjj_extended_tip_2, accountInfoEntity.getUpdateddays()));
				}
			}else{
				expended.setVisibility(View.GONE);
			}
			// Same key as in doEyeControl, so both methods read and write one flag.
			String key = LOCAL_USER_DEFAULT_EYE_CONTROL_KEY+"_"+accountInfoEntity.getCaccount()+"_"+accountInfoEntity.getBusinessType()+"_"+accountInfoEntity.getType();
			boolean isClosed = Utility.getSpData(mInflater.getContext(), key, "true").equals("false");
			if (isClosed) {
				eyeControl.setImageResource(R.drawable.gjj_eye_close);
				if(mMainBalanceMode == MainBalanceMode.Default){
					// The hidden state uses more top padding than the shown state (12 vs 7 dp in
					// Default, 8 vs 3 dp in Wave). The amount is replaced by four asterisks at 33
					// or 39 dp.
					balance.setPadding(Utility.dip2px(mInflater.getContext(), 29), Utility.dip2px(mInflater.getContext(), 12), 0, 0);
					SpannableString ss = new SpannableString("****");
					ss.setSpan(new AbsoluteSizeSpan(33, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					balance.setText(ss);
				}else if(mMainBalanceMode == MainBalanceMode.Wave){
					balance.setPadding(0, Utility.dip2px(mInflater.getContext(), 8), 0, 0);
					SpannableString ss = new SpannableString("****");
					ss.setSpan(new AbsoluteSizeSpan(39, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					balance.setText(ss);
				}
			} else {
				eyeControl.setImageResource(R.drawable.gjj_eye);
				if(mMainBalanceMode == MainBalanceMode.Default){
					balance.setPadding(Utility.dip2px(mInflater.getContext(), 29), Utility.dip2px(mInflater.getContext(), 7), 0, 0);
				}else if(mMainBalanceMode == MainBalanceMode.Wave){
					balance.setPadding(0, Utility.dip2px(mInflater.getContext(), 3), 0, 0);
				}
				// Everything but digits, signs and the decimal point is stripped before parsing,
				// e.g. "¥1,234.50" becomes "1234.50" and parses to 1234.5. A null or empty balance
				// becomes "". The fallback -1 is shown as "--" without a currency sign.
				final String str = !TextUtils.isEmpty(accountInfoEntity.getCbalance()) ? accountInfoEntity.getCbalance().replaceAll("[^-+.\\d]", "") : "";
				final float f = NumberUtil.getFloat(str, -1);
				if (f == -1) {
					setBalanceTextNoY("--", balance);
				} else {
					// When animating, the card first shows 0.00 and then counts up from 0 to the
					// parsed value.
					if (isAnimation) {
						setBalanceText("0.00", balance);
						runNumAnimation(0, f, balance, eyeControl);
					}else{
						setBalanceText(Utility.getMoneyString(String.valueOf(f), 0), balance);
					}

				}
			}
			// Types 0 to 5 each set their own label. Any other type leaves the label unchanged.
			if (accountInfoEntity.getType() == 0) {// 公积金
				balanceTip.setText("公积金余额/元");
			} else if (accountInfoEntity.getType() == 1) {
				balanceTip.setText("养老保险余额/元");
			} else if (accountInfoEntity.getType() == 2) {
				balanceTip.setText("医疗保险余额/元");
			} else if (accountInfoEntity.getType() == 3) {
				balanceTip.setText("失业保险余额/元");
			} else if (accountInfoEntity.getType() == 4) {
				balanceTip.setText("生育保险余额/元");
			} else if (accountInfoEntity.getType() == 5) {
				balanceTip.setText("工伤保险余额/元");
			}
		}
	}

	/**
	 * Prefixes the currency sign and makes it smaller than the digits; the span from 0 to 1 covers
	 * only the sign (16 vs 29 dp in Default, 22 vs 35 dp in Wave). In any other mode the text is
	 * not changed.
	 */
	private void setBalanceText(String finalBalance,TextView balance){
		if(mMainBalanceMode == MainBalanceMode.Default){
			SpannableString ss = new SpannableString("¥" + finalBalance);
			ss.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(29, true), 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			balance.setText(ss);	
	}else if(mMainBalanceMode == MainBalanceMode.Wave){
		SpannableString ss = new SpannableString("¥" + finalBalance);
		ss.setSpan(new AbsoluteSizeSpan(22, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(35, true), 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		balance.setText(ss);
	}
	}

	/**
	 * Same digit sizes as setBalanceText but with no currency sign; it is used for the "--"
	 * placeholder.
	 */
	private void setBalanceTextNoY(String finalBalance,TextView balance){
		if(mMainBalanceMode == MainBalanceMode.Default){
			SpannableString balaceSpannable = new SpannableString(finalBalance);
			balaceSpannable.setSpan(new AbsoluteSizeSpan(29, true), 0, balaceSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			balance.setText(balaceSpannable);
		}else if(mMainBalanceMode == MainBalanceMode.Wave){
			SpannableString balaceSpannable = new SpannableString(finalBalance);
			balaceSpannable.setSpan(new AbsoluteSizeSpan(35, true), 0, balaceSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			balance.setText(balaceSpannable);
		}
	}
	/**
	 * NumberAnimation passes intermediate values between start and end to onAnimation. Each value
	 * is formatted and written through setBalanceText, so the text itself changes as the animation
	 * runs.
	 */
	private void runNumAnimation(float start, float end, final TextView balance, final ImageView eyeControl) {
		final NumberAnimation ani = new NumberAnimation(start, end, new AnimationListener() {

			@Override
			public void onAnimation(float num) {
				setBalanceText(Utility.getMoneyString(String.valueOf(num), 0), balance);
			}
		});

		ani.setDuration(MAX_ANIMATION_TIME);
		ani.setFillAfter(true);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {// 开始前禁止点击
				if (eyeControl != null)
					eyeControl.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes the finished animation, which setFillAfter would otherwise leave
				// attached, and lets the eye icon be toggled again.
				balance.clearAnimation();
				if (eyeControl != null)
					eyeControl.setClickable(true);
			}
		});
		// Posting delays the start until the view's message queue runs, after instantiateItem has
		// added the page to the container.
		balance.post(new Runnable() {
			public void run() {
				balance.startAnimation(ani);
			}
		});
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemLayout;
		// Default uses the first layout; every other mode uses the second.
		if(mMainBalanceMode == MainBalanceMode.Default){
			itemLayout = mInflater.inflate(R.layout.list_fund_main_balance_fragment_item, container, false);
		}else{
			itemLayout = mInflater.inflate(R.layout.list_fund_main_balance_fragment_item_2, container, false);
		}

		final LinearLayout balanceLayout = (LinearLayout) itemLayout.findViewById(R.id.gjj_home_balance_layout);
		final TextView balanceTip = (TextView) itemLayout.findViewById(R.id.gjj_home_balance_tip);
		final TextView balance = (TextView) itemLayout.findViewById(R.id.gjj_home_balance);
		final TextView expended = (TextView) itemLayout.findViewById(R.id.gjj_extended_tip);
		final ImageView eyeControl = (ImageView) itemLayout.findViewById(R.id.gjj_eye);

		final TextView detailLink = (TextView) itemLayout.findViewById(R.id.gjj_detail_link);
		// Draws the detail link text underlined.
		detailLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		final TextView mQuery = (TextView) itemLayout.findViewById(R.id.gjj_home_querygjj);

		// The click listeners capture this entity and these views, so each page keeps acting on
		// the account it was built for.
		final AccountInfoEntity accountInfoEntity = mDataList.get(position);
		eyeControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doEyeControl(accountInfoEntity, mQuery, balanceLayout, detailLink, expended, balance, balanceTip, eyeControl);
			}
		});
		// The whole card, the query prompt and the detail link all report the same entity. Nothing
		// happens while no listener is set.
		OnClickListener onHomeBalanceListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(HomeBalanceAdapter.this.onHomeBalanceListener!=null)
					HomeBalanceAdapter.this.onHomeBalanceListener.onHomeBalanceSelected(accountInfoEntity);
			}
		};
		detailLink.setOnClickListener(onHomeBalanceListener);
		mQuery.setOnClickListener(onHomeBalanceListener);
		itemLayout.setOnClickListener(onHomeBalanceListener);
		// Only the page at mCurrPageIndex animates, and only when the last updateData asked for
		// animation.
		if(mIsAnimation && mCurrPageIndex==position){
			refreshTopView(true, accountInfoEntity, mQuery, balanceLayout, detailLink, expended, balance, balanceTip, eyeControl);
		}else{
			refreshTopView(false, accountInfoEntity, mQuery, balanceLayout, detailLink, expended, balance, balanceTip, eyeControl);
		}
		
		
		// The returned view is the page's key object, which isViewFromObject compares by identity
		// and destroyItem removes.
		container.addView(itemLayout);
		return itemLayout;
	}
	/**
	 * Receives the entity of a tapped card; for a card with no account its type is -1.
	 */
	public interface OnHomeBalanceListener{
		public void onHomeBalanceSelected(AccountInfoEntity accountInfoEntity);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

/*
 * Runs the app's main screen: four fragments (home, loan, forum, user center) in a
 * NoScrollViewPager, with a bottom bar whose labels and icons are recolored on every page change.
 * The loan tab's title and icons come from shared preferences at start and can later be replaced
 * by HomeTabUpdateEvent; icons arrive as Base64 strings and fall back to bundled drawables when
 * absent. A local broadcast receiver is registered in onCreate and unregistered in onDestroy.
 * onMessageDeliver shows or hides an unread-message dot. Key presses go first to the current
 * fragment, and a city picked through a new intent is saved and posted as CityChangeEvent.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.adapers.LormevioPageAdapter;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.adapers.ViewHolder;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.busevents.MessageDeliver;
import com.lormevio.common.BusProvider;
import com.lormevio.data.SupportCity;
import com.lormevio.nets.LocationService;
import com.lormevio.receiver.MessageReceiver;
import com.lormevio.ui.viewpager.NoScrollViewPager;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FundHomeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = FundHomeActivity.class.getSimpleName();
	/**
	 * Equals LormevioFund.GLOBAL_DEBUG, since "& true" leaves a boolean unchanged.
	 */
	private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

	private NoScrollViewPager mViewPager;
	private View mPageTitles;
	private List<Fragment> mFragments = new ArrayList<>();
	private FundMainFragment mMainFragment;
	private LoanWebFragment mLoanFragment;
	private ForumFragment mPaymentFragment;
	private UserCenterFragment mUserCenterFragment;

	/**
	 * Bundled icons by tab index 0 to 3, used whenever the matching slot in the decoded-drawable
	 * arrays is null.
	 */
	private int[] mTabImgSelect = new int[]{
			R.drawable.gjj_tab_home_select,
			R.drawable.gjj_tab_loan_select,
			R.drawable.gjj_tab_forum_select,
			R.drawable.gjj_tab_mine_select
	};
	/**
	 * Decoded custom icons by tab index; each slot stays null until initLocalTab fills it from an
	 * event.
	 */
	private Drawable[] mTabImgSelectDrawable = new Drawable[4];

	private int[] mTabImgUnSelect = new int[]{
			R.drawable.gjj_tab_home_unselect,
			R.drawable.gjj_tab_loan_unselect,
			R.drawable.gjj_tab_forum_unselect,
			R.drawable.gjj_tab_mine_unselect
	};
	private Drawable[] mTabImgUnSelectDrawable = new Drawable[4];
	private MessageReceiver	mMqListener = new MessageReceiver();
	private View mMsgHint;

	@Override
	protected boolean onAttachSlider() {
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The choice is saved and broadcast only when both the city code and the city name are
		// non-empty; otherwise the intent is ignored.
		SupportCity.ListEntity selectcity = (SupportCity.ListEntity) intent.getSerializableExtra("CITY_SELECT");
		if (selectcity != null && !StringUtil.isNullOrEmpty(selectcity.getCcitycode()) && !StringUtil.isNullOrEmpty(selectcity.getCcityname())) {
			Utility.setSpData(this, "PARAMS_USER_CITYCODE", selectcity.getCcitycode());
			Utility.setSpData(this, "PARAMS_USER_CITY", selectcity.getCcityname());
			// 城市列表选择完城市后通知首页更新获取其余的配置信息
			BusProvider.getEventBus().post(new CityChangeEvent(selectcity));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_home);
		// Listens for the two message actions through LocalBroadcastManager; onDestroy unregisters
		// the same receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("new_msg_received_action");
		filter.addAction("agent_inputting_action");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMqListener, filter);
		// Order matters: fragments must exist before initView lists them, mPageTitles must be
		// found before initLocalTab writes the loan label, and resetTabColor runs last so any
		// decoded icons are used.
		initFragments();
		initView();
		initLocalTab();
		resetTabColor();
	}

	private void initFragments() {
		mMainFragment = new FundMainFragment();
		mLoanFragment = new LoanWebFragment();
		mPaymentFragment = new ForumFragment();
		mUserCenterFragment = new UserCenterFragment();
	}

	private void initLocalTab() {
		// With nothing saved, the title defaults to "贷款" and both icon strings are empty, so
		// Base64ToDrawable returns null and the bundled loan icons are shown.
		String loanTitle = Utility.getSpData(this, "LOAN_PAGE_INFO_TITLE", "贷款");
		String loanImgSel = Utility.getSpData(this, "LOAN_PAGE_INFO_ICON_SEL", "");
		String loanImgUnsel = Utility.getSpData(this, "LOAN_PAGE_INFO_ICON_UNSEL", "");
		HomeTabUpdateEvent event = new HomeTabUpdateEvent();
		// Index 1 is the loan tab in the pager and the icon arrays.
		event.setTabIndex(1);
		event.setTabTitle(loanTitle);
		event.setTabImgSelData(loanImgSel);
		event.setTabImgUnSelData(loanImgUnsel);
		initLocalTab(event);
	}

	private void initLocalTab(HomeTabUpdateEvent event) {
		((TextView)ViewHolder.get(mPageTitles, R.id.gjj_loan_text)).setText(event.getTabTitle());
		// The title always goes to the loan label; the event's index only picks the icon slots and
		// must be 0 to 3 to fit the four-slot arrays.
		mTabImgSelectDrawable[event.getTabIndex()] = Base64ToDrawable(event.getTabImgSelData());
		mTabImgUnSelectDrawable[event.getTabIndex()] = Base64ToDrawable(event.getTabImgUnSelData());
	}

	private void initView() {
		LormevioPageAdapter mHomeAdapter;
		mViewPager = (NoScrollViewPager) findViewById(R.id.gjj_pager);
		mViewPager.setNoScroll(false);
		mPageTitles = findViewById(R.id.gjj_pager_titles);

		// This order fixes the tab indices that onClick, resetTabColor and the message-dot check
		// on index 3 all rely on.
		mFragments.add(mMainFragment);
		mFragments.add(mLoanFragment);
		mFragments.add(mPaymentFragment);
		mFragments.add(mUserCenterFragment);

		mHomeAdapter = new LormevioPageAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Tells the newly selected fragment it has focus, then recolors the tabs to match
				// the new current item.
				Fragment f = mFragments.get(position);
				if(f != null && f instanceof OnFragmentFocusChangedListener) {
					((OnFragmentFocusChangedListener) f).onFocusChanged(position);
				}
				resetTabColor();
				// Index 3 is the user-center tab, so the unread dot is cleared once that page is
				// reached.
				if (position == 3 && mMsgHint.getVisibility() != View.GONE) {
					mMsgHint.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		findViewById(R.id.gjj_home_layout).setOnClickListener(this);
		findViewById(R.id.gjj_loan_layout).setOnClickListener(this);
		findViewById(R.id.gjj_payment_layout).setOnClickListener(this);
		findViewById(R.id.gjj_mine_layout).setOnClickListener(this);
		mViewPager.setAdapter(mHomeAdapter);
		// With four pages, a limit of 4 keeps every page alive, so fragments are not recreated
		// when switching tabs.
		mViewPager.setOffscreenPageLimit(4);
		// Found after the listener is attached, but the listener only reads it when a page is
		// selected.
		mMsgHint = findViewById(R.id.msg_hint);
	}

	private void resetTabColor() {
		// The current tab gets the active color and its selected icon, and every other tab gets
		// the normal color and unselected icon. A decoded drawable wins over the bundled one and
		// is shown fit-centered with view bounds adjusted.
		int curPos = mViewPager.getCurrentItem();
		TextView[] tvs = new TextView[4];
		tvs[0] = (TextView) ViewHolder.get(mPageTitles, R.id.gjj_home_text);
		tvs[1] = (TextView) ViewHolder.get(mPageTitles, R.id.gjj_loan_text);
		tvs[2] = (TextView) ViewHolder.get(mPageTitles, R.id.gjj_payment_text);
		tvs[3] = (TextView) ViewHolder.get(mPageTitles, R.id.gjj_mine_text);
		ImageView[] images = new ImageView[4];
		images[0] = (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_home_img);
		images[1] = (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_loan_img);
		images[2] = (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_payment_img);
		images[3] = (ImageView) ViewHolder.get(mPageTitles, R.id.gjj_mine_img);
		int norColor = ContextCompat.getColor(this, R.color.gjj_text_primary);
		int actColor = ContextCompat.getColor(this, R.color.gjj_text_blue_3);
		for (int i = 0; i < tvs.length; i++) {
			if (i == curPos) {
				tvs[i].setTextColor(actColor);
				if (mTabImgSelectDrawable[i] == null) {
					images[i].setImageDrawable(ContextCompat.getDrawable(this, mTabImgSelect[i]));
				} else {
					images[i].setImageDrawable(mTabImgSelectDrawable[i]);
					images[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
					images[i].setAdjustViewBounds(true);
				}
			} else {
				tvs[i].setTextColor(norColor);
				if (mTabImgUnSelectDrawable[i] == null) {
					images[i].setImageDrawable(ContextCompat.getDrawable(this, mTabImgUnSelect[i]));
				} else {
					images[i].setImageDrawable(mTabImgUnSelectDrawable[i]);
					images[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
					images[i].setAdjustViewBounds(true);
				}
			}
		}
	}

	/**
	 * Null or empty input returns null, which resetTabColor reads as "use the bundled icon".
	 * Otherwise the string is decoded with Base64.DEFAULT and the bytes go through BitmapFactory.
	 */
	private Drawable Base64ToDrawable(String data) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(data)) {
			byte[] img_base64 = Base64.decode(data.getBytes(), Base64.DEFAULT);
			if (img_base64 != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(img_base64, 0, img_base64.length);
				drawable = new BitmapDrawable(bitmap);
			}
		}
		return drawable;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.gjj_home_layout:
				// Passing false switches without smooth scrolling; the pager still calls
				// onPageSelected, which recolors the tabs.
				mViewPager.setCurrentItem(0, false);
				break;
			case R.id.gjj_loan_layout:
				mViewPager.setCurrentItem(1, false);
				break;
			case R.id.gjj_payment_layout:
				mViewPager.setCurrentItem(2, false);
				break;
			case R.id.gjj_mine_layout:
				mViewPager.setCurrentItem(3, false);
				break;
			default:
				break;
		}
	}

	/**
	 * Height is 54% of the screen width, truncated: a 1080-pixel-wide display gives (int) 583.2 =
	 * 583.
	 */
	public static int getTopFragmentDefaultHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int)(dm.widthPixels * 0.54);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//如果是界面里的按钮实现就按页面里自己的逻辑来,如果页面处理不了再由主界面统一调整逻辑.
		boolean ret = false;
		// The fragment on the current page handles the key first if it implements
		// OnKeyDownListener; when it returns false, or the index check fails, default activity
		// handling applies.
		if(mViewPager != null && mFragments != null && mFragments.size()>mViewPager.getCurrentItem()) {
			Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
			if (fragment instanceof OnKeyDownListener) {
				ret = ((OnKeyDownListener) fragment).onKeyDown(keyCode, event);
			}
			if (!ret)
				ret = super.onKeyDown(keyCode, event);
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Subscribe
	public void onHomeTabUpdateEvent(HomeTabUpdateEvent event) {
		initLocalTab(event);
		resetTabColor();
	}

	@Subscribe
	public void onMessageDeliver(MessageDeliver e) {
		// A state of 1 shows the dot unless the user-center tab is already open; any other state
		// hides it.
		if (e.getMsgState() == 1 && mViewPager.getCurrentItem() != 3) {
			mMsgHint.setVisibility(View.VISIBLE);
		} else {
			mMsgHint.setVisibility(View.GONE);
		}
	}

	// The home tab's location permission is answered here; its location starts again once granted.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked, and a non-null context means the home fragment
		// is still attached before it is passed to LocationService.
		if (requestCode == LocationService.REQUEST_LOCATION_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED && mMainFragment != null && mMainFragment.getContext() != null) {
			LocationService.getInstance(mMainFragment, mMainFragment.getContext()).startLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMqListener);
	}
}

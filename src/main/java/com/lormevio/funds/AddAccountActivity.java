/*
 * Shows the add-account screen as a two-page ViewPager with a switch-title strip on top and a
 * tappable city label. onCreate reads the launch extras into fields first, then builds the two
 * GjjAddAccountFragment pages from those fields. A city change can arrive two ways: as a result
 * from GjjOrgsChooseActivity, or as a CITY_SELECT extra through onNewIntent. Either way it goes
 * through refreshWhenCityChanged, which updates the label and pushes the new city code to every
 * page with a refresh request. While the screen exists it raises the shared OkHttp client's
 * connect and read timeouts to 81000 ms, and onDestroy sets them to 30000 ms.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lormevio.adapers.LormevioPageAdapter;
import com.lormevio.busevents.AddAccountStepSuccessEvent;
import com.lormevio.busevents.OrgsChangeEvent;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportOrgs;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddAccountActivity extends BaseActivity implements LormevioSwitchTitle.PageChangeListener {

    public static final String PARAM_DEFAULT_CITYCODE = "PARAM_DEFAULT_CITYCODE";
    public static final String PARAM_DEFAULT_BUSINESS_TYPE = "PARAM_DEFAULT_BUSINESS_TYPE";
    public static final String PARAM_GUIDE_ITEM_DATA = "PARAM_GUIDE_ITEM_DATA";
    public static final String PARAM_ADD_ACCOUNT_FOR_RESULT = "PARAM_ADD_ACCOUNT_FOR_RESULT";
    private static final int REQUEST_CODE_CHOOSE_CITY = 0;
    /**
     * Used only in onDestroy, where 45000 - 15000 gives the 30000 ms timeout left on the shared
     * client.
     */
    public static final int TIME_OUT = 45000;
    public static final String VIEWPAGER_POS = "VIEWPAGER_POS";
    public static final String ADDACCOUNT_TYPE = "ADDACCOUNT_TYPE";
    public static final String PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE = "PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE";


    private TextView mGjjCity;
    private String mCityCode;
    /**
     * Doubles as the ViewPager index, so it must be 0 or 1 to match the two pages built in
     * initView.
     */
    private int mBusinessType = 0;
    /**
     * The -1 here is always overwritten by dealIntent, which falls back to mBusinessType when the
     * extra is absent.
     */
    private int mEnforceBusinessType = -1;
    private LormevioSwitchTitle mSwitchPage;
    private ViewPager mViewPager;
    /**
     * The list index is the page position; every element must implement IAddAccountFragment,
     * because pageChange and refreshWhenCityChanged cast to that interface.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private LormevioPageAdapter mPagerAdapter;
    private GjjAddAccountFragment.ErrorGuideItem mGuideItem;
    private boolean mIsForResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        // Must run before initView, which reads mCityCode, mBusinessType, mIsForResult and
        // mEnforceBusinessType to set up the pages.
        dealIntent(getIntent());
        initView();
        //显示一些提示信息
        if (mGuideItem != null) {
            // Copies the guide item's button type, target, title and parameter into an entry item
            // so that NetEntryHelper can run the same action a home entry would.
            GjjHomeEntryItemData selEntryItem = new GjjHomeEntryItemData();
            selEntryItem.setType(mGuideItem.getCbtntype());
            selEntryItem.setTarget(mGuideItem.getAndroid_btnurl());
            selEntryItem.setTitle(mGuideItem.getCbtnname());
            selEntryItem.setAndroid_param(mGuideItem.getAndroid_param());
            NetEntryHelper.executeEntryAction(this, null, selEntryItem);
        }
        // The client is shared through OkhttpUtils, so these 81000 ms limits also apply to any
        // other request made through it until onDestroy resets them.
        OkhttpUtils.getOkHttpClient().setConnectTimeout(81000L, TimeUnit.MILLISECONDS);
        OkhttpUtils.getOkHttpClient().setReadTimeout(81000L, TimeUnit.MILLISECONDS);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        if (intent != null) {
            // The default of 1 means an intent without CITY_SEARCH_FROM is still treated as a city
            // pick for this screen.
            int citySearchFrom = intent.getIntExtra("CITY_SEARCH_FROM", 1);
            if (citySearchFrom == 1) {
                SupportCity.ListEntity city = (SupportCity.ListEntity) intent.getSerializableExtra("CITY_SELECT");
                // convertToOrgCity yields null when the name or code is missing, and
                // refreshWhenCityChanged then ignores the intent.
                refreshWhenCityChanged(convertToOrgCity(city));
            }
        }
    }

    private void dealIntent(Intent intent) {
        mCityCode = intent.getStringExtra(PARAM_DEFAULT_CITYCODE);
        mBusinessType = intent.getIntExtra(PARAM_DEFAULT_BUSINESS_TYPE, 0);
        mGuideItem = (GjjAddAccountFragment.ErrorGuideItem) intent.getSerializableExtra(PARAM_GUIDE_ITEM_DATA);
        mIsForResult = intent.getBooleanExtra(PARAM_ADD_ACCOUNT_FOR_RESULT, false);
        // The -100 sentinel tells an absent extra apart from any real value, including -1. For
        // example, startAddAccountActivity sends no extras, so both mBusinessType and
        // mEnforceBusinessType end up 0.
        mEnforceBusinessType = intent.getIntExtra(PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE, -100);
        if (mEnforceBusinessType == -100) {
            mEnforceBusinessType = mBusinessType;
        }
    }

    /**
     * Sets only the enforce type. The business type then defaults to 0, and the city code is
     * resolved later by initView. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity
     * start the screen.
     */
    public static Intent getIntent(Context context, int enforceBusinessType) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra(AddAccountActivity.PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getIntent(Context context, String cityCode, int businessType, int enforceBusinessType) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AddAccountActivity.PARAM_DEFAULT_CITYCODE, cityCode);
        intent.putExtra(AddAccountActivity.PARAM_DEFAULT_BUSINESS_TYPE, businessType);
        intent.putExtra(AddAccountActivity.PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        return intent;
    }

    /**
     * Same as the city overload but also carries a guide item, whose action onCreate runs right
     * after the views are built.
     */
    public static Intent getIntent(Context context, String cityCode, int businessType, GjjAddAccountFragment.ErrorGuideItem guideItem, int enforceBusinessType) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AddAccountActivity.PARAM_DEFAULT_CITYCODE, cityCode);
        intent.putExtra(AddAccountActivity.PARAM_DEFAULT_BUSINESS_TYPE, businessType);
        intent.putExtra(AddAccountActivity.PARAM_GUIDE_ITEM_DATA, guideItem);
        intent.putExtra(AddAccountActivity.PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        return intent;
    }

    /**
     * Carries the for-result flag, which both pages receive through getStartArgs.
     */
    public static Intent getIntent(Context context, int businessType, boolean isForResult, int enforceBusinessType) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AddAccountActivity.PARAM_DEFAULT_BUSINESS_TYPE, businessType);
        intent.putExtra(AddAccountActivity.PARAM_ADD_ACCOUNT_FOR_RESULT, isForResult);
        intent.putExtra(AddAccountActivity.PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        return intent;
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Falls back to the city stored by Utility when no city code came with the intent, or when
        // it was empty.
        if (TextUtils.isEmpty(mCityCode)) {
            mCityCode = Utility.getCityCode(this);
        }

        mGjjCity = ((TextView) findViewById(R.id.gjj_account_loc));
        mGjjCity.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mSwitchPage = (LormevioSwitchTitle) findViewById(R.id.topswitch);

        GjjAddAccountFragment gjjFragment = new GjjAddAccountFragment();
        // The two pages differ only in the first two getStartArgs values, 0,0 here and 1,1 below.
        // Both pages get the same city code and business type.
        gjjFragment.setArguments(GjjAddAccountFragment.getStartArgs(0, 0, mIsForResult, mEnforceBusinessType));
        // Passes false, so the page is told the city without being asked to refresh.
        gjjFragment.updateCityCode(mCityCode, false, mBusinessType);

        GjjAddAccountFragment ssFragment = new GjjAddAccountFragment();
        ssFragment.setArguments(GjjAddAccountFragment.getStartArgs(1, 1, mIsForResult, mEnforceBusinessType));
        ssFragment.updateCityCode(mCityCode, false, mBusinessType);

        mFragments.add(gjjFragment);
        mFragments.add(ssFragment);

        mPagerAdapter = new LormevioPageAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        // Opens on the page matching the business type; with the default 0 that is the first page.
        mViewPager.setCurrentItem(mBusinessType);

        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.gjj_account_titles));
        // The strip is first given the titles and moved to the starting position, and only then
        // bound to the pager with this activity as its page listener.
        mSwitchPage.setParams(titles, null);
        mSwitchPage.refreshPos(mBusinessType);
        mSwitchPage.setParams(mViewPager, titles, this);
    }

    @Override
    public void onClick(View v) {
        // Only the city label is handled; any other clicked view id is ignored.
        switch (v.getId()) {
            case R.id.gjj_account_loc:
                startGjjOrgsChooseActivity();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onOrgsChangeEvent(OrgsChangeEvent event) {
        // Ignores null events and blank names. The label drops the two fixed words, so "深圳公积金"
        // shows as "深圳".
        if (mGjjCity != null && event != null && !TextUtils.isEmpty(event.getOrgsName())) {
            mGjjCity.setText(event.getOrgsName().replace("公积金", "").replace("社保", ""));
        }
    }

    @Subscribe
    public void onAddAccountStepSuccessEvent(AddAccountStepSuccessEvent stepSuccessEvent) {
        // The isDestroyed check keeps a late event from calling finish on an activity that is
        // already gone.
        if (!isDestroyed()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves the current city unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_CITY:
                // The chosen organisation comes back in the "entity" extra and goes through the
                // same validation as a city from onNewIntent.
                SupportOrgs.ListEntity entity = (SupportOrgs.ListEntity) data.getSerializableExtra("entity");
                refreshWhenCityChanged(entity);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 45000 - 15000 = 30000 ms, for both connect and read.
        OkhttpUtils.getOkHttpClient().setConnectTimeout(TIME_OUT - 15000, TimeUnit.MILLISECONDS);
        OkhttpUtils.getOkHttpClient().setReadTimeout(TIME_OUT - 15000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void pageChange(int position) {
        // The selected position becomes the business type. Only the page now showing is told to
        // refresh, then every page gets the city code with no refresh and the pager's current
        // item.
        mBusinessType = position;
        ((IAddAccountFragment) mFragments.get(position)).switchToRefreshAccount();

        for (Fragment fragment : mFragments) {
            ((IAddAccountFragment) fragment).updateCityCode(mCityCode, false, mViewPager.getCurrentItem());
        }
    }


    private void refreshWhenCityChanged(SupportOrgs.ListEntity city) {
        // Returns without any change unless the entity and both its city code and org name are
        // present.
        if (city == null || StringUtil.isNullOrEmpty(city.getCcitycode()) || StringUtil.isNullOrEmpty(city.getCorgname())) {
            return;
        }
        mCityCode = city.getCcitycode();
        // Calls the subscriber method directly instead of posting to the bus, so only this
        // activity's label changes.
        onOrgsChangeEvent(new OrgsChangeEvent(city.getCorgname()));
        for (Fragment fragment : mFragments) {
            ((IAddAccountFragment) fragment).updateCityCode(mCityCode, true, mViewPager.getCurrentItem());
        }
    }


    private SupportOrgs.ListEntity convertToOrgCity(SupportCity.ListEntity city) {
        // Maps city code and city name into the org entity's code and name; it returns null when
        // either one is missing.
        return city == null || StringUtil.isNullOrEmpty(city.getCcityname())
                || StringUtil.isNullOrEmpty(city.getCcitycode()) ? null : new SupportOrgs.ListEntity(city.getCcitycode(), city.getCcityname());
    }

    private void startGjjOrgsChooseActivity() {
        Intent intent = new Intent(this, GjjOrgsChooseActivity.class);
        intent.putExtra(PARAM_DEFAULT_BUSINESS_TYPE, mBusinessType);
        // The current business type is passed so the chooser knows which page it serves; the
        // result returns to onActivityResult under REQUEST_CODE_CHOOSE_CITY.
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_CITY);
    }

    /**
     * Every page in mFragments must implement this; a page that doesn't would throw
     * ClassCastException on the first page change or city change.
     */
    public interface IAddAccountFragment {
        void updateCityCode(String cityCode, boolean isNeedRefresh, int bussinessType);

        void switchToRefreshAccount();
    }

    /**
     * Sends no extras, so the screen opens on page 0 with enforce type 0 and the stored city code.
     * Unlike the getIntent overloads it adds no task flag.
     */
    public static void startAddAccountActivity(Context context) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        context.startActivity(intent);
    }
}

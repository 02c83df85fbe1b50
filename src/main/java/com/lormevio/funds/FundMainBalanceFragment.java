/*
 * Shows the home screen's top balance carousel: a ViewPager of account balance cards with a row of
 * position dots. The cards are built from user data that is decoded from a cached JSON string when
 * the view is created and replaced when a network fetch succeeds. The fetch runs through the
 * async-token interface: doAction either fires the request and returns, or blocks on the token's
 * monitor until the callback stores a result code. updateTopContent flattens accounts into cards,
 * picks the start page from the saved selected-item string and the default business type, and
 * onPageSelected writes the shown card back to those same preferences. A local logout broadcast
 * clears the cached data, and the pull-zoom methods resize the top layout and the pager.
 */
package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormevio.adapers.HomeBalanceAdapter;
import com.lormevio.busevents.DefaultBusinessTypeChangedEvent;
import com.lormevio.common.log.Logger;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.AsyncTokenActionCancelException;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.IAsyncTokenAction;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.PullRefreshLayout.IPullZoomContentClient;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.NumberUtil;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mUserData is the only source for the carousel; each path shown here that changes it (network
 * result, logout, cache load) ends by calling updateTopContent, so the pager always matches it.
 */
public class FundMainBalanceFragment extends BaseFragment implements IAsyncTokenAction<Integer>, IPullZoomContentClient, IMainChildFragment, HomeBalanceAdapter.OnHomeBalanceListener, ViewPager.OnPageChangeListener {

    /**
     * Preference key for the raw "results" JSON of the last successful home fetch; unlike the
     * selected-item key it is not suffixed with the user's number.
     */
    private final static String LOCAL_USER_DEFAULT_DATA_KEY = "LOCAL_USER_DEFAULT_DATA_KEY";
    /**
     * Prefix for the per-user selected-card key; the full key appends "_" and the user's mobile
     * number, and the stored value is "caccount_businessType_balanceType".
     */
    private final static String LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY = "LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY";
    public static final String PARAM_MAIN_BALANCE_MODE = "PARAM_MAIN_BALANCE_MODE";
    /**
     * Main-looper handler, so work posted from bus events or parent callbacks touches views on the
     * UI thread.
     */
    private final static Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Token of the current home-data request; contructAsyncToken replaces it and clearAsyncToken
     * cancels and nulls it.
     */
    private AsyncToken<Integer> mAsyncToken;

    private RelativeLayout mTopLayout;
    private ViewPager mTopContent;
    private LinearLayout mTopDotsLayout;
    private HomeBalanceAdapter mAdapter;

    /**
     * Read from the arguments in onCreateView; Wave changes the top background and is passed on to
     * the adapter.
     */
    private MainBalanceMode mMainBalanceMode = MainBalanceMode.Default;
    private IFundMainFragment mMainFragment;
    private GjjDefaultUserData mUserData;

    private LocalBroadcastManager mLbm;

    @Override
    public void setMainFragment(IFundMainFragment mainFragment) {
        mMainFragment = mainFragment;
        // A null parent is stored, but then no callback is registered.
        if (mMainFragment != null) {
            mMainFragment.addOnHomeActionCallBackListener(new IFundMainFragment.OnHomeActionCallBackListener() {
                @Override
                public void onHomeActionSuccessCallBack(int type, int actionType) {
                    if (type == actionType) {
                        if (type == 2) {
                            UI_HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    public enum MainBalanceMode implements Serializable {
        Default,
        Wave;//波浪式
    }

    /**
     * Builds the bundle that onCreateView reads back; passing null leaves the mode at Default.
     */
    public static Bundle getStartArgs(MainBalanceMode mode) {
        Bundle agrs = new Bundle();
        agrs.putSerializable(PARAM_MAIN_BALANCE_MODE, mode);
        return agrs;
    }

    /**
     * Filtered in onCreateView to MSG_LOGOUT_SUCCESS only; it drops both the in-memory and the
     * cached user data, which redraws the carousel as the single placeholder card.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("刷新首页");

            String action = intent == null ? null : intent.getAction();
            if ("MSG_LOGOUT_SUCCESS".equals(action)) {
                mUserData = null;
                clearUserDataFromLocal();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The mode must be known before initView, because the adapter and the background are
        // chosen from it there.
        if (getArguments() != null) {
            Serializable smode = getArguments().getSerializable(PARAM_MAIN_BALANCE_MODE);
            if (smode != null) {
                mMainBalanceMode = (MainBalanceMode) smode;
            }
        }

        View view = inflater.inflate(R.layout.fragment_fund_main_balance, container, false);
        initView(view);
        // Draws the carousel once from the cache, so cards show without waiting for a network
        // fetch.
        initUserDataFromLocal();

        mLbm = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("MSG_LOGOUT_SUCCESS");
        // Registered per created view and unregistered in onDestroyView.
        mLbm.registerReceiver(mReceiver, filter);

        return view;
    }

    private void initView(View view) {
        mTopLayout = (RelativeLayout) view.findViewById(R.id.gjj_top_bg);
        mTopContent = (ViewPager) view.findViewById(R.id.gjj_top_content);
        mTopContent.addOnPageChangeListener(this);
        // Keeps up to six pages on each side of the current one alive instead of recreating them
        // on swipe.
        mTopContent.setOffscreenPageLimit(6);
        mTopDotsLayout = (LinearLayout) view.findViewById(R.id.gjj_top_banner_dots);
        mAdapter = new HomeBalanceAdapter(getActivity().getLayoutInflater(), mMainBalanceMode);
        mAdapter.setOnHomeBalanceListener(this);
        mTopContent.setAdapter(mAdapter);
        // Starts at the activity's default top height; the pull-zoom client methods below change
        // it later.
        setContentHeight(FundHomeActivity.getTopFragmentDefaultHeight(getActivity()));

        if (mMainBalanceMode == MainBalanceMode.Wave) {
            mTopLayout.setBackgroundResource(R.drawable.gjj_top_bg_2);
        }
    }

    /**
     * 保存当前选中的数据
     *
     * @param caccount      账户编号
     * @param businessType  -1 未绑定
     * @param balanceType   -1 未绑定
     */
    public static void saveCurrentAccountItem(Context context, String caccount, int businessType, int balanceType) {
        //用户存储选中的账户标识
        Utility.setSpData(context, LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY + "_" + UserInfoActivity.getUserMobileNo(context), caccount + "_" + String.valueOf(businessType) + "_" + String.valueOf(balanceType));
    }

    /**
     * Rebuilds the same "caccount_business_balance" string that saveCurrentAccountItem writes and
     * compares it with the value stored for the current user; e.g. ("123", 2, 5) matches only a
     * stored "123_2_5".
     */
    public static boolean isCurrentAccountItem(Context context, String caccount, int businessType, int balanceType) {
        //用户存储选中的账户标识
        String currentAccountStr = Utility.getSpData(context, LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY + "_" + UserInfoActivity.getUserMobileNo(context));
        return (caccount + "_" + String.valueOf(businessType) + "_" + String.valueOf(balanceType)).equals(currentAccountStr);
    }

    /**
     * Returns the middle field of the stored string, or -1 when there are fewer than three parts;
     * e.g. "123_2_5" gives 2, and the placeholder "_-1_-1" splits into "", "-1", "-1" and gives
     * -1.
     */
    public static int getCurrentAccountBusinessType(Context context) {
        String[] contentArr = Utility.getSpData(context, LOCAL_USER_DEFAULT_SELECTED_ITEM_KEY + "_" + UserInfoActivity.getUserMobileNo(context)).split("_");
        return contentArr != null && contentArr.length >= 3 ? NumberUtil.getInt(contentArr[1], -1) : -1;
    }

    /**
     * Result code 1 parses and caches "results". Code 9009 clears the data and shows the
     * placeholder. Any other code only shows a toast. Every code, even on a canceled token, is
     * stored on the token before branching, which wakes the waiting thread.
     */
    private void doGetHomeData(final AsyncToken<Integer> token) {
        String url = Config.getInstanceConfig(getContext()).getURL_HOME_NEW();
        OkhttpUtils.postRequest(getContext(), url, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                token.setResult(result.getCode());
                if (token.isCanceled())
                    return;

                if (result.getCode() == 1) {
                    //成功
                    JSONObject jsonObject = result.getResult();
                    if (jsonObject != null) {
                        try {
                            // getJSONObject throws JSONException when "results" is absent or is
                            // not an object, which ends in the friendly-error toast below.
                            JSONObject results = jsonObject.getJSONObject("results");

                            mUserData = JsonUtil.decode(results == null ? "" : results.toString(), GjjDefaultUserData.class);

                            //保存数据
                            saveUserDataToLocal(results == null ? "" : results.toString());

                            // Seeds the default business type from the first account only while
                            // none is set (-1), so a choice made earlier is kept.
                            if (AccountListActivity.getDefaultBusinessType(getContext()) == -1 && mUserData != null && mUserData.getAccountList() != null && mUserData.getAccountList().size() > 0) {
                                AccountListActivity.setDefaultBusinessType(getContext(), mUserData.getAccountList().get(0).getBusinessType());
                            }

                            //更新界面
                            updateTopContent(true);

                            // Marks the first fetch as done; onHomeBalanceSelected checks this
                            // flag to choose between refetching and opening the add-account
                            // screen.
                            FundMainFragment.homeBalanceHasLoaded = true;
                            NetEntryHelper.homeGjjUserData = mUserData;
                        } catch (JSONException e) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }
                    }
                } else if (result.getCode() == 9009) {
                    // Drops the in-memory data but leaves the cache alone, then redraws the single
                    // placeholder card.
                    mUserData = null;
                    updateTopContent(false);
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * With no stored access token, a tap opens the login box. A placeholder card (type -1) re-runs
     * home action 2 if the first fetch has not finished, and otherwise opens the add-account
     * screen. A real card opens the query screen.
     */
    @Override
    public void onHomeBalanceSelected(GjjDefaultUserData.AccountInfoEntity data) {
        //被选中
        String token = Utility.getSpData(getContext(), "accessToken");
        if (TextUtils.isEmpty(token)){
            showToast(R.string.not_login_notice);
            LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, null, null, false);
            MobclickAgent.onEvent(getContext(), "Home_login_verify");
        }else if (data.getType() == -1 && !FundMainFragment.homeBalanceHasLoaded) {
            //还没有加载首页数据
            mMainFragment.doHomeAction(2, false);
        } else if (data.getType() == -1) {
            Intent intent = AddAccountActivity.getIntent(getContext(), -1);
            startActivity(intent);
            MobclickAgent.onEvent(getContext(), "Home_account_Binding");
        } else {
            Intent intent = GjjQueryActivity.getIntent(getContext(), -1);
            startActivity(intent);
            MobclickAgent.onEvent(getContext(), "Home_account_detail");
        }
    }

    /**
     * isAnimation goes straight to the adapter; only a fresh network result passes true.
     */
    private void updateTopContent(boolean isAnimation) {

        // No data or no accounts: one placeholder card of type -1, hidden dots, the saved
        // selection reset to ("", -1, -1) and the default business type set to 0.
        if (mUserData == null || mUserData.getAccountList() == null || mUserData.getAccountList().size() <= 0) {
            GjjDefaultUserData.AccountInfoEntity entity = new GjjDefaultUserData.AccountInfoEntity();
            entity.setType(-1);
            List<GjjDefaultUserData.AccountInfoEntity> entityList = new ArrayList<>();
            entityList.add(entity);
            mAdapter.updateData(entityList, isAnimation, 0);
            mTopDotsLayout.setVisibility(View.GONE);
            saveCurrentAccountItem(getContext(), "", -1, -1);
            AccountListActivity.setDefaultBusinessType(getContext(), 0);
        } else {
            // Each account becomes one card per balance entry, copying the account fields and
            // taking the balance's type; e.g. an account with two balances yields two cards with
            // the same caccount and businessType.
            List<GjjDefaultUserData.AccountInfoEntity> entityList = new ArrayList<>();
            for (GjjDefaultUserData.AccountInfoEntity entityGroup : mUserData.getAccountList()) {
                if (entityGroup.getBalList() != null && entityGroup.getBalList().size() > 0) {
                    for (GjjDefaultUserData.UserBalanceEntity balEntity : entityGroup.getBalList()) {
                        GjjDefaultUserData.AccountInfoEntity subEntity = new GjjDefaultUserData.AccountInfoEntity();
                        subEntity.setUpdateddays(entityGroup.getUpdateddays());
                        subEntity.setCrealName(entityGroup.getCrealName());
                        subEntity.setCaddressName(entityGroup.getCaddressName());
                        subEntity.setUpdatedate(entityGroup.getUpdatedate());
                        subEntity.setBusinessType(entityGroup.getBusinessType());
                        subEntity.setCaccount(entityGroup.getCaccount());
                        subEntity.setCaddressCode(entityGroup.getCaddressCode());
                        subEntity.setType(balEntity.getType());//这里是合并后的balType
                        subEntity.setCbalance(balEntity.getCbalance());

                        entityList.add(subEntity);
                    }
                } else {
                    // This branch sets the type and empty balance on the account object held in
                    // mUserData itself, not on a copy.
                    entityGroup.setType(entityGroup.getBusinessType());
                    entityGroup.setCbalance("");
                    entityList.add(entityGroup);
                }
            }

            //设置banner dots
            final int bannerCount = entityList == null ? 0 : entityList.size();
            // Dots appear only for two or more cards; e.g. going from 5 dots to 3 cards removes
            // two from the front, and going from 1 to 3 adds two new dots.
            if (bannerCount < 2) {
                //设置banner dots
                mTopDotsLayout.setVisibility(View.GONE);
            } else {
                //设置banner dots
                mTopDotsLayout.setVisibility(View.VISIBLE);
                if (mTopDotsLayout.getChildCount() > bannerCount) {
                    do {
                        mTopDotsLayout.removeViewAt(0);
                    } while (mTopDotsLayout.getChildCount() > bannerCount);
                } else if (mTopDotsLayout.getChildCount() < bannerCount) {
                    // Sizes are dp scaled by screen density; e.g. density 3 gives 18px dots with a
                    // 36px left margin.
                    float density = getResources().getDisplayMetrics().density;
                    int size = (int) (6 * density);
                    int margin = (int) (12 * density);
                    do {
                        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(size, size);
                        plp.leftMargin = margin;
                        mTopDotsLayout.addView(new View(getContext()), plp);
                    } while (mTopDotsLayout.getChildCount() < bannerCount);
                }
            }


            // Kept because setCurrentItem on the page already shown fires no page change, so
            // onPageSelected is called by hand below in that case.
            int lastViewPagerIndex = mTopContent.getCurrentItem();
            int isDefault = 0;
            int defaultBType = AccountListActivity.getDefaultBusinessType(getContext());
            int lastHomeBusinessType = getCurrentAccountBusinessType(getContext());
            // Picks the start page. When the saved selection's business type equals the default,
            // it looks for the exact saved card; otherwise it looks for the first card of the
            // default business type.
            for (isDefault = 0; isDefault < entityList.size(); isDefault++) {
                GjjDefaultUserData.AccountInfoEntity sEntity = entityList.get(isDefault);
                if (lastHomeBusinessType == defaultBType) {
                    if (isCurrentAccountItem(getContext(), sEntity.getCaccount(), sEntity.getBusinessType(), sEntity.getType())) {
                        break;
                    }
                } else {
                    if (sEntity.getBusinessType() == defaultBType) {
                        break;
                    }
                }
            }

            // Fallbacks when the first search fails: in the matching case it retries by business
            // type alone and ends on page 0 if that also fails; e.g. default 2, saved "123_2_5"
            // gone, card types [1, 2] gives page 1.
            if (isDefault == entityList.size()) {
                if (lastHomeBusinessType == defaultBType) {
                    for (isDefault = 0; isDefault < entityList.size(); isDefault++) {
                        GjjDefaultUserData.AccountInfoEntity sEntity = entityList.get(isDefault);
                        if (sEntity.getBusinessType() == defaultBType) {
                            break;
                        }
                    }

                    if (isDefault == entityList.size()) {
                        isDefault = 0;
                    }
                } else {
                    isDefault = 0;
                }
            }

            // The adapter receives the chosen index along with the list, and the dots are set
            // before the pager moves.
            mAdapter.updateData(entityList, isAnimation, isDefault);
            updateBannerDots(isDefault);
            mTopContent.setCurrentItem(isDefault);

            if (lastViewPagerIndex == isDefault)
                onPageSelected(isDefault);
        }
    }

    /**
     * Highlights dot curItem in white and the rest in grey; an index past the last dot leaves
     * every dot grey.
     */
    private void updateBannerDots(int curItem) {
        int count = mTopDotsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View dot = mTopDotsLayout.getChildAt(i);
            dot.setBackgroundResource(i == curItem ? R.drawable.gjj_circle_dot_white_2 : R.drawable.gjj_circle_dot_grey_2);
        }
    }

    /**
     * The redraw is posted through the main-looper handler, so the views are touched on the UI
     * thread whatever thread delivers the event.
     */
    @Subscribe
    public void onDefaultBusinessTypeChangedEvent(DefaultBusinessTypeChangedEvent businessTypeChanged) {
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                updateTopContent(false);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Saves the shown card as the user's selection and its business type as the default;
     * updateTopContent reads both back on the next redraw. position must be within the adapter's
     * data list.
     */
    @Override
    public void onPageSelected(int position) {
        updateBannerDots(position);

        //保存当前选择的账户
        GjjDefaultUserData.AccountInfoEntity data = mAdapter.getData().get(position);
        saveCurrentAccountItem(getContext(), data.getCaccount(), data.getBusinessType(), data.getType());
        AccountListActivity.setDefaultBusinessType(getContext(), data.getBusinessType());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void saveUserDataToLocal(String userDataStr) {
        if (mUserData != null) {
            Utility.setSpData(getContext(), LOCAL_USER_DEFAULT_DATA_KEY, userDataStr);
        }
    }

    /**
     * Only a logged-in user gets the cached data; the carousel is drawn either way and shows the
     * placeholder when nothing was loaded.
     */
    private void initUserDataFromLocal() {
        boolean isLogined = Utility.isLogined(getContext());
        if (isLogined) {
            String userDataStr = Utility.getSpData(getContext(), LOCAL_USER_DEFAULT_DATA_KEY);
            if (!TextUtils.isEmpty(userDataStr)) {
                mUserData = JsonUtil.decode(userDataStr, GjjDefaultUserData.class);
            }
        }

        updateTopContent(false);
    }

    /**
     * An empty string in the cache is treated by initUserDataFromLocal as no data.
     */
    private void clearUserDataFromLocal() {
        //清空用户数据
        mUserData = null;
        Utility.setSpData(getContext(), LOCAL_USER_DEFAULT_DATA_KEY, "");
        updateTopContent(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLbm.unregisterReceiver(mReceiver);
    }

    @Override
    public void clearAsyncToken() {
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
    }

    @Override
    public AsyncToken<Integer> contructAsyncToken() {
        mAsyncToken = new AsyncToken<>();
        return mAsyncToken;
    }

    @Override
    public boolean getTokenIsCanceled() {
        // A missing token counts as canceled.
        return mAsyncToken == null || mAsyncToken.isCanceled();
    }

    @Override
    public AsyncToken<Integer> getCurrentAsyncToken() {
        return mAsyncToken;
    }

    @Override
    public void cancel(boolean isNotify) {
        // isNotify chooses cancel() over cancelNoException(); unlike clearAsyncToken, the token
        // stays referenced.
        if (mAsyncToken != null) {
            if (isNotify) {
                mAsyncToken.cancel();
            } else {
                mAsyncToken.cancelNoException();
            }
        }
    }

    /**
     * In blocking mode (isAsyncTaskPar false) it starts the request while holding the token's
     * monitor and waits on it, so it returns only once the token is notified. An interrupt or a
     * canceled token then surfaces as AsyncTokenActionCancelException; otherwise the stored result
     * code is returned. In the other mode it only starts the request and returns 0.
     */
    @Override
    public Integer doAction(AsyncToken<Integer> token, boolean isAsyncTaskPar) throws AsyncTokenActionCancelException {
        Integer result = 0;
        if (!isAsyncTaskPar) {

            synchronized (token) {
                doGetHomeData(token);
                try {
                    token.wait();
                } catch (InterruptedException e) {
                    throw new AsyncTokenActionCancelException();
                }
            }

            if (token.isCanceled()) {
                throw new AsyncTokenActionCancelException();
            }

            result = token.getResult();

        } else {
            doGetHomeData(token);
        }

        return result;
    }

    @Override
    public int getContentOriginHeight() {
        // Resting height the pull-zoom layout compares against and returns to.
        return FundHomeActivity.getTopFragmentDefaultHeight(getActivity());
    }

    @Override
    public int getContentHeight() {
        return mTopLayout.getLayoutParams().height;
    }

    @Override
    public int getContentWidth() {
        return mTopLayout.getLayoutParams().width;
    }

    /**
     * Applies the height to both the background layout and the pager so the cards stretch with the
     * pull; width changes only the background.
     */
    @Override
    public void setContentHeight(int height) {
        ViewGroup.LayoutParams params = mTopLayout.getLayoutParams();
        params.height = height;
        mTopLayout.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = mTopContent.getLayoutParams();
        params2.height = height;
        mTopContent.setLayoutParams(params2);
    }

    @Override
    public void setContentWidth(int width) {
        ViewGroup.LayoutParams params = mTopLayout.getLayoutParams();
        params.width = width;
        mTopLayout.setLayoutParams(params);
    }

    @Override
    public void setContentMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // The cast requires the top layout's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopLayout.getLayoutParams();
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        mTopLayout.setLayoutParams(params);
    }
}

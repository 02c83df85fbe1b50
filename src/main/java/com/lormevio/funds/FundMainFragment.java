/*
 * Builds the housing-fund home screen out of child fragments and runs their refreshes. The layout
 * code from LormevioFund.getHomeFragmentType() decides which child fragments fill which
 * containers, and each child gets a back reference to this fragment. Refresh requests from
 * pull-to-refresh, local broadcasts, bus events and the city dialog all go through doHomeAction.
 * doHomeAction builds an AsyncToken on the top or news child, runs that child's doAction on a new
 * thread, and ends the spinner through mHandler only once the other child is idle. Location
 * results can offer a switch to a supported city, and the AppStart upgrade callback pushes
 * versioned entry, banner and advertising lists to the children and caches them in shared
 * preferences.
 */
package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.adapter.NearBylistAdatper;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.ForumMessageEvent;
import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.common.AppUpdateHelper;
import com.lormevio.common.BusProvider;
import com.lormevio.common.log.Logger;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportCityList;
import com.lormevio.data.UpgradInfo;
import com.lormevio.nets.AppStart;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.AsyncTokenActionCancelException;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.IAsyncTokenAction;
import com.lormevio.nets.LocationService;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.service.CyPushService;
import com.lormevio.ui.IAdvertisingDialog;
import com.lormevio.ui.NestedLinearManager;
import com.lormevio.ui.PullRefreshLayout.IPullStretchContentClient;
import com.lormevio.ui.PullRefreshLayout.IPullZoomContentClient;
import com.lormevio.ui.PullRefreshLayout.PullStretchLayout;
import com.lormevio.ui.PullRefreshLayout.PullZoomRefreshLayout;
import com.lormevio.utils.AppUtil;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.NumberUtil;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公积金首页
 */
public class FundMainFragment extends BaseFragment implements OnFragmentFocusChangedListener,
        LocationService.ILocationService, IFundMainFragment, AppStart.StartCallBack {
    public static final String PARAMS_CALC_DEFAULT_BLANCE_KEY = "PARAMS_CALC_DEFAULT_BLANCE_KEY";
    /**
     * Local broadcast action registered in onCreateView; receiving it forces a reload of the top
     * fragment through doHomeAction(0, true).
     */
    public static final String HOME_REFRESH_BCAST = "HOME_REFRESH_BCAST";
    public static final int REQ_CODE = 0;
    /**
     * Static, so it is shared by every instance; in layout code 1 it is set to true once the home
     * data request returns code 1.
     */
    public static boolean homeBalanceHasLoaded = false;

    private final int MAX_ANIMATION_TIME = 1200;
    /**
     * What values handled by WeakHandler.handleMessage; MSG_LOCATION_SUC leads to
     * refreshCityChangedData.
     */
    private static final int MSG_LOCATION_SUC = 0;
    private static final int MSG_NB_DATA_LODAOK = 1;
    private BroadcastReceiver mReceiver;
    private PullZoomRefreshLayout mMainRefreshLayout;
    private PullStretchLayout mPullStretchLayout;
    private NearBylistAdatper mNbAdapter;
    /**
     * A Handler built with no Looper argument binds to the looper of the constructing thread; the
     * worker threads started by doHomeAction post their view work through it.
     */
    private WeakHandler mHandler = new WeakHandler(getContext());

    private AlertDialog mSwitchCityDialog;
    /**
     * Read by the dialog's confirm listener at click time, so it always holds the city passed to
     * the latest showSwitchCityDialog call.
     */
    private SupportCity.ListEntity mSwitchCityItem;
    /**
     * City name cached before location starts; LocationCallback compares new results against it to
     * skip prompting when the city has not changed.
     */
    private String mLastLocatedCityName = "";
    private LocalBroadcastManager mLbm;
    /**
     * Null until checkAppUpdate finds a newer stored version; onResume passes it to
     * AppUpdateHelper.checkForceUpdate each time.
     */
    private UpgradInfo mUpgradInfo;
    private AlertDialog mDialog;

    /**
     * Child slots; which ones get filled depends on the layout code. With code 1 mBannerFragment
     * stays null and the banner sits in the top slot instead.
     */
    private BaseFragment mToolbarFragment;
    private BaseFragment mTopFragment;
    private BaseFragment mEntrysFragment;
    private BaseFragment mNewsFragment;
    private BaseFragment mBannerFragment;
    /**
     * Both listener lists are created lazily on the first add; nothing removes entries, and the
     * same listener can be added twice.
     */
    private ArrayList<OnHomeCityChangedListener> onHomeCityChangedListeners;
    private ArrayList<OnHomeActionCallBackListener> onHomeActionCallBackListeners;
    private AppBarLayout mAppBarLayout;
    /**
     * Non-null exactly while it is attached to mAppBarLayout; onHomeTabUpdateEvent checks it so
     * the listener is never attached twice.
     */
    private AppBarOffsetChangedListener mAppBarOffsetChangedListener;
    private CollapsingToolbarLayout mCollap;

    @Override
    public void onFocusChanged(int position) {
        // The position argument is ignored; any focus change asks for the forum unread count, but
        // only for a logged-in user.
        if (Utility.isLogined(getContext())) {
            requestForumUnReadMessage();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fund_main, container, false);
        // Code 0 uses a balance top plus a banner with default arguments, code 1 puts a tall
        // banner in the top slot with white backgrounds, and code 2 uses a wave-style balance plus
        // a tiled banner; any other code adds no children.
        int code = LormevioFund.getHomeFragmentType();
        if (code == 0) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            mToolbarFragment = new FundMainToolbarFragment();
            mTopFragment = new FundMainBalanceFragment();
            mEntrysFragment = new FundMainEntrysFragment();
            mNewsFragment = new FundMainNewsFragment();
            mBannerFragment = new NormalBannerFragment();
            // Each child that implements IMainChildFragment gets this fragment so it can call
            // back, for example into doHomeAction or the add-listener methods.
            if (mToolbarFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mToolbarFragment).setMainFragment(this);
            }
            if (mTopFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mTopFragment).setMainFragment(this);
            }
            if (mEntrysFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mEntrysFragment).setMainFragment(this);
            }
            if (mNewsFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mNewsFragment).setMainFragment(this);
            }
            if (mBannerFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mBannerFragment).setMainFragment(this);
            }
            transaction.replace(R.id.toolbar_fragment_containor, mToolbarFragment);
            transaction.replace(R.id.top_fragment_containor, mTopFragment);
            transaction.replace(R.id.entrys_fragment_containor, mEntrysFragment);
            transaction.replace(R.id.news_fragment_containor, mNewsFragment);
            transaction.replace(R.id.banner_fragment_containor, mBannerFragment);
            // executePendingTransactions runs the commit at once rather than on a later main-loop
            // pass, so the children are added before the refresh and start-up calls below reach
            // them.
            transaction.commit();
            fragmentManager.executePendingTransactions();
        } else if (code == 1) {
            view.findViewById(R.id.refresh_layout_main).setBackgroundResource(R.color.gjj_white);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            mToolbarFragment = new FundMainToolbarFragment();
            mTopFragment = new NormalBannerFragment();
            mEntrysFragment = new FundMainEntrysFragment();
            mNewsFragment = new FundMainNewsFragment();
            if (mToolbarFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mToolbarFragment).setMainFragment(this);
            }
            if (mTopFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mTopFragment).setMainFragment(this);
            }
            if (mEntrysFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mEntrysFragment).setMainFragment(this);
            }
            if (mNewsFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mNewsFragment).setMainFragment(this);
            }
            // Arguments are set before the transaction is committed, as a fragment's arguments
            // must be set before it is attached.
            mToolbarFragment.setArguments(FundMainToolbarFragment.getStartArgs(FundMainToolbarFragment.MainToolbarMode.Gray));
            mTopFragment.setArguments(NormalBannerFragment.getStartArgs(NormalBannerFragment.BannerLayoutMode.High));
            mEntrysFragment.setArguments(FundMainEntrysFragment.getStartArgs(FundMainEntrysFragment.MainEntrysMode.MultColor));
            mNewsFragment.setArguments(FundMainNewsFragment.getStartArgs(FundMainNewsFragment.MainNewsMode.Gray));
            transaction.replace(R.id.toolbar_fragment_containor, mToolbarFragment);
            transaction.replace(R.id.top_fragment_containor, mTopFragment);
            transaction.replace(R.id.entrys_fragment_containor, mEntrysFragment);
            transaction.replace(R.id.news_fragment_containor, mNewsFragment);
            transaction.commit();
            fragmentManager.executePendingTransactions();
            //设置上边距
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
            view.findViewById(R.id.top_fragment_containor).setPadding(0,
                    getResources().getDimensionPixelSize(typedValue.resourceId), 0, 0);
            view.findViewById(R.id.toolbar).setBackgroundResource(R.color.gjj_white);
            //获取首页数据
            doGetHomeData(getContext(), new onHomeDataCallBack() {
                @Override
                public void homeDataCallBack(final GjjDefaultUserData gjjUserData) {
                    homeBalanceHasLoaded = true;
                    NetEntryHelper.homeGjjUserData = gjjUserData;
                }

                @Override
                public void requestCallBack() {
                }
            });
        } else if (code == 2) {
            view.findViewById(R.id.refresh_layout_main).setBackgroundResource(R.color.gjj_white);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            mToolbarFragment = new FundMainToolbarFragment();
            mTopFragment = new FundMainBalanceFragment();
            mEntrysFragment = new FundMainEntrysFragment();
            mBannerFragment = new NormalBannerFragment();
            mNewsFragment = new FundMainNewsFragment();
            if (mToolbarFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mToolbarFragment).setMainFragment(this);
            }
            if (mTopFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mTopFragment).setMainFragment(this);
            }
            if (mEntrysFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mEntrysFragment).setMainFragment(this);
            }
            if (mBannerFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mBannerFragment).setMainFragment(this);
            }
            if (mNewsFragment instanceof IMainChildFragment) {
                ((IMainChildFragment) mNewsFragment).setMainFragment(this);
            }
            mTopFragment.setArguments(FundMainBalanceFragment.getStartArgs(FundMainBalanceFragment.MainBalanceMode.Wave));
            mEntrysFragment.setArguments(FundMainEntrysFragment.getStartArgs(FundMainEntrysFragment.MainEntrysMode.MultColor));
            mBannerFragment.setArguments(NormalBannerFragment.getStartArgs(NormalBannerFragment.BannerLayoutMode.Tile));
            mNewsFragment.setArguments(FundMainNewsFragment.getStartArgs(FundMainNewsFragment.MainNewsMode.Gray));
            transaction.replace(R.id.toolbar_fragment_containor, mToolbarFragment);
            transaction.replace(R.id.top_fragment_containor, mTopFragment);
            transaction.replace(R.id.entrys_fragment_containor, mEntrysFragment);
            transaction.replace(R.id.banner_fragment_containor, mBannerFragment);
            transaction.replace(R.id.news_fragment_containor, mNewsFragment);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }

        // Must run before autoRefresh, because initView is what assigns mMainRefreshLayout and
        // sets its refresh listener.
        initView(view);

        // Starts a refresh as soon as the view is built; the listener set in initView turns
        // refreshes into doHomeAction(1, false).
        mMainRefreshLayout.autoRefresh();

        //App初始化
        AppStart.addStartCallBackListener(this);
        AppStart.doStartTask(getContext());

        // Read before startLocation so that the comparison in LocationCallback uses the city known
        // before this session's fix.
        mLastLocatedCityName = LocationService.getLastLocationCityName(getContext());
        // Passing this registers the fragment as the ILocationService that receives
        // LocationCallback.
        LocationService locationService = LocationService.getInstance(this, getContext());
        locationService.checkPermission(getActivity());
        locationService.startLocation();

        // LocalBroadcastManager delivers only broadcasts sent inside this process; the receiver is
        // unregistered in onDestroyView.
        mLbm = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("MSG_LOGIN_SUCCESS");
        filter.addAction(HOME_REFRESH_BCAST);
        filter.addAction("MSG_LOGOUT_SUCCESS");
        filter.addAction("ACTION_GJJ_LOGIN_SUCCESS");
        mLbm.registerReceiver(mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.i("刷新首页");
                if (intent != null) {
                    if (HOME_REFRESH_BCAST.equals(intent.getAction())) {
                        // Refresh, app login and fund login all force a reload of the top
                        // fragment, while logout triggers nothing.
                        doHomeAction(0, true);
                    } else if ("MSG_LOGIN_SUCCESS".equals(intent.getAction())) {
                        //登陆成功
                        doHomeAction(0, true);
                    } else if ("MSG_LOGOUT_SUCCESS".equals(intent.getAction())) {
                        //退出成功
                    } else if ("ACTION_GJJ_LOGIN_SUCCESS".equals(intent.getAction())) {
                        //公积金登录成功
                        doHomeAction(0, true);
                    }
                }
            }
        }, filter);

        return view;
    }

    @Override
    public void LocationCallback(BDLocation location, boolean isSuccess) {
        // A prompt needs a new fix whose city differs both from the cached city and from the
        // user's chosen city. For example, with cached A, chosen A and new B, B is looked up; if
        // the user already chose B, nothing happens.
        if (isSuccess) {
            String newCityName = LocationService.getLastLocationCityName(getContext());
            if (!mLastLocatedCityName.equals(newCityName)) {
                if (!Utility.getCity(getContext()).equals(newCityName)) {
                    loadSupportCities(newCityName);
                }
            }
        }
    }

    /**
     * Does nothing when offline. It fetches the supported-city list and opens the switch dialog
     * only when the located name is in it; responses with a code other than 1 are ignored.
     */
    private void loadSupportCities(final String cityName) {
        if (!isNetConneted()) return;
        String url = Config.getInstanceConfig(getContext()).getURL_SUPPORT_CITIES_LIST();
        OkhttpUtils.postRequest(getContext(), url, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (result.getCode() == 1) {
                    JSONObject list = result.getResult().optJSONObject("results");
                    SupportCityList supportCity = JsonUtil.decode(list.toString(), SupportCityList.class);
                    if (supportCity != null && supportCity.getList() != null) {
                        SupportCity.ListEntity supportItem = isExistsCity(supportCity.getList(), cityName);
                        if (supportItem != null) {
                            showSwitchCityDialog(supportItem);
                        }
                    }
                }
            }
        });
    }

    /**
     * Linear search by exact name match that returns the first hit. Null entries are skipped, and
     * an empty list or an empty name gives null.
     */
    private SupportCity.ListEntity isExistsCity(List<SupportCity.ListEntity> supportCitys, String cityName) {
        if (ExtendUtil.isListNullOrEmpty(supportCitys)) {
            return null;
        }
        if (StringUtil.isNullOrEmpty(cityName)) {
            return null;
        }
        for (SupportCity.ListEntity supportCity : supportCitys) {
            if (supportCity != null && supportCity.getCcityname().equals(cityName)) {
                return supportCity;
            }
        }
        return null;
    }

    /**
     * The dialog is built once and reused. The confirm listener saves the most recently shown
     * cityItem, and later calls change the message text.
     */
    private void showSwitchCityDialog(final SupportCity.ListEntity cityItem) {
        // Stored before the dialog is built or reused, so that the shared confirm listener acts on
        // this city.
        mSwitchCityItem = cityItem;
        if (mSwitchCityDialog == null) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getContext()).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming persists both city code and name, then notifies city
                            // listeners and reloads the news half through refreshCityChangedData.
                            Utility.setSpData(getContext(), "PARAMS_USER_CITYCODE", mSwitchCityItem.getCcitycode());
                            Utility.setSpData(getContext(), "PARAMS_USER_CITY", mSwitchCityItem.getCcityname());
                            refreshCityChangedData();
                        }
                    });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSwitchCityDialog.cancel();
                }
            });
            builder.setCancelable(true);
            mSwitchCityDialog = builder.create();
        }
        // Title and message are reset on every call because the dialog object is reused across
        // different cities.
        mSwitchCityDialog.setTitle("");
        mSwitchCityDialog.setMessage("系统到定位您在" + cityItem.getCcityname() + "，是否切换?");
        mSwitchCityDialog.show();
    }

    /**
     * Static, so it needs only a Context and can run without a fragment. requestCallBack fires for
     * every response before any parsing. On code 1 the results are decoded and handed to
     * homeDataCallBack; code 9009 is silent, and any other code toasts the server text or a
     * generic message.
     */
    public static void doGetHomeData(final Context context, final onHomeDataCallBack callBack) {
        String url = Config.getInstanceConfig(context).getURL_HOME_NEW();
        OkhttpUtils.postRequest(context, url, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (callBack != null) {
                    callBack.requestCallBack();
                }
                if (result.getCode() == 1) {
                    JSONObject jsonObject = result.getResult();
                    if (jsonObject != null) {
                        try {
                            // getJSONObject throws JSONException when "results" is missing, which
                            // lands in the generic error toast below.
                            JSONObject results = jsonObject.getJSONObject("results");
                            GjjDefaultUserData gjjUserData =
                                    JsonUtil.decode(results == null ? "" : results.toString(), GjjDefaultUserData.class);
                            // A stored default business type of -1 means none has been chosen yet,
                            // so the first account's type becomes the default; an empty account
                            // list changes nothing.
                            if (AccountListActivity.getDefaultBusinessType(context) == -1 && gjjUserData != null
                                    && gjjUserData.getAccountList() != null) {
                                if (gjjUserData.getAccountList().size() > 0) {
                                    AccountListActivity.setDefaultBusinessType(context,
                                            gjjUserData.getAccountList().get(0).getBusinessType());
                                }
                            }
                            if (callBack != null) {
                                callBack.homeDataCallBack(gjjUserData);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, context.getString(R.string.gjj_friendly_error_toast), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else if (result.getCode() != 9009) {
                    if (!TextUtils.isEmpty(result.getDesc())) {
                        Toast.makeText(context, result.getDesc(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.gjj_friendly_error_toast), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * A child takes part in token-based refreshes only if it implements IAsyncTokenAction.
     */
    private boolean isAsyncTokenActionFragment(BaseFragment fragment) {
        return fragment != null && fragment instanceof IAsyncTokenAction;
    }

    /**
     * A child that does not take part counts as canceled, that is idle, so it never holds the
     * spinner open.
     */
    private boolean isAsyncTokenCanceledFragment(BaseFragment fragment) {
        if (!isAsyncTokenActionFragment(fragment)) return true;
        return ((IAsyncTokenAction) fragment).getTokenIsCanceled();
    }

    @Override
    public void doHomeAction(final int actionType, boolean isEnforce) {
        // Types 0 and 2 target the top child, 3 targets the news child, and 1 targets both. For
        // type 1 with both children taking part, top runs first and news is chained after it; with
        // only news it becomes 3, with only top it becomes 0. Unknown types and missing targets
        // end through doInterrupteHomeCombineAction with no token.
        if (isAsyncTokenActionFragment(mTopFragment) || isAsyncTokenActionFragment(mNewsFragment)) {
            int type;
            if (actionType == 0 || actionType == 2) {
                if (isAsyncTokenActionFragment(mTopFragment)) {
                    type = actionType;
                } else {
                    doInterrupteHomeCombineAction(null, actionType);
                    return;
                }
            } else if (actionType == 1) {
                if (isAsyncTokenActionFragment(mTopFragment) && isAsyncTokenActionFragment(mNewsFragment)) {
                    type = actionType;
                } else if (!isAsyncTokenActionFragment(mTopFragment) && isAsyncTokenActionFragment(mNewsFragment)) {
                    type = 3;
                } else if (isAsyncTokenActionFragment(mTopFragment) && !isAsyncTokenActionFragment(mNewsFragment)) {
                    type = 0;
                } else {
                    doInterrupteHomeCombineAction(null, actionType);
                    return;
                }
            } else if (actionType == 3) {
                if (isAsyncTokenActionFragment(mNewsFragment)) {
                    type = actionType;
                } else {
                    doInterrupteHomeCombineAction(null, actionType);
                    return;
                }
            } else {
                doInterrupteHomeCombineAction(null, actionType);
                return;
            }
            // News refresh: the previous news token is always dropped. When forced and top is
            // idle, the refresh state is completed first and then the spinner is turned on again.
            if (type == 3) {
                ((IAsyncTokenAction) mNewsFragment).clearAsyncToken();
                if (isEnforce && isAsyncTokenCanceledFragment(mTopFragment) && mMainRefreshLayout != null) {
                    mMainRefreshLayout.refreshComplete(null);
                }
                if (mMainRefreshLayout != null && !mMainRefreshLayout.isRefreshing()) {
                    mMainRefreshLayout.setRefreshing(true);
                }
                // The token is built on the calling thread, but doAction runs on a fresh plain
                // thread so that the caller does not wait for the load.
                final AsyncToken<Integer> token = ((IAsyncTokenAction) mNewsFragment).contructAsyncToken();
                final int i = type;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doGetHomeNewsAction(i, token, actionType);
                    }
                }).start();
            } else {
                // Top refresh: a forced call drops the running top token. A non-forced call while
                // top is busy only shows a loading toast and returns, so two non-forced top loads
                // never overlap.
                if (isEnforce) {
                    ((IAsyncTokenAction) mTopFragment).clearAsyncToken();
                    if (isAsyncTokenCanceledFragment(mNewsFragment) && mMainRefreshLayout != null) {
                        mMainRefreshLayout.refreshComplete(null);
                    }
                } else if (!isAsyncTokenCanceledFragment(mTopFragment)) {
                    showToast(getString(R.string.gjj_data_loading));
                    return;
                }
                if (mMainRefreshLayout != null && !mMainRefreshLayout.isRefreshing()) {
                    mMainRefreshLayout.setRefreshing(true);
                }
                final AsyncToken<Integer> token = ((IAsyncTokenAction) mTopFragment).contructAsyncToken();
                final int i = type;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doGetHomeCombineAction(i, token, actionType);
                    }
                }).start();
            }
        } else {
            doInterrupteHomeCombineAction(null, actionType);
        }
    }

    @Override
    public void addOnHomeActionCallBackListener(OnHomeActionCallBackListener listener) {
        // Listeners added here are called from the worker thread that runs doGetHomeCombineAction
        // or doGetHomeNewsAction, not from the main thread.
        if (onHomeActionCallBackListeners == null) {
            onHomeActionCallBackListeners = new ArrayList<>();
        }
        onHomeActionCallBackListeners.add(listener);
    }

    @Override
    public void addOnHomeCityChangedListener(OnHomeCityChangedListener listener) {
        // Listeners added here are called on whatever thread calls refreshCityChangedData.
        if (onHomeCityChangedListeners == null) {
            onHomeCityChangedListeners = new ArrayList<>();
        }
        onHomeCityChangedListeners.add(listener);
    }

    /**
     * Runs on a worker thread. doAction fills token.getResult(), and a cancel exception just ends
     * the step. With result 1, types 0 and 2 finish and notify listeners with (type, actionType),
     * while type 1 chains into the news step. For type 1, any result other than 1 or -1 also
     * chains news, and -1 stops everything. For example, a pull refresh whose top load returns 0
     * still loads news.
     */
    private void doGetHomeCombineAction(int type, AsyncToken<Integer> token, final int actionType) {
        if (token != null) {
            try {
                ((IAsyncTokenAction) mTopFragment).doAction(token, false);
            } catch (AsyncTokenActionCancelException e) {
                doInterrupteHomeCombineAction(token, type);
                return;
            }
            if (token.getResult() == 1) {
                if (type == 0) {
                    doInterrupteHomeCombineAction(token, type);
                    if (onHomeActionCallBackListeners != null) {
                        for (OnHomeActionCallBackListener listener : onHomeActionCallBackListeners) {
                            listener.onHomeActionSuccessCallBack(type, actionType);
                        }
                    }
                } else if (type == 2) {
                    doInterrupteHomeCombineAction(token, type);
                    if (onHomeActionCallBackListeners != null) {
                        for (OnHomeActionCallBackListener listener : onHomeActionCallBackListeners) {
                            listener.onHomeActionSuccessCallBack(type, actionType);
                        }
                    }
                } else {
                    // The top token is canceled before the hand-off. doHomeAction touches the
                    // refresh layout, so the news step is started through mHandler rather than on
                    // this worker thread.
                    token.cancelNoException();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doHomeAction(3, false);
                        }
                    });
                }
            } else {
                if (type == 1 && token.getResult() != -1) {
                    token.cancelNoException();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doHomeAction(3, false);
                        }
                    });
                } else {
                    doInterrupteHomeCombineAction(token, type);
                }
            }
        }
    }

    /**
     * Runs on a worker thread and is always called with type 3. Every outcome ends the step, but
     * listeners hear only about result 1.
     */
    private void doGetHomeNewsAction(int type, AsyncToken<Integer> token, final int actionType) {
        if (token != null) {
            try {
                ((IAsyncTokenAction) mNewsFragment).doAction(token, false);
            } catch (AsyncTokenActionCancelException e) {
                doInterrupteHomeCombineAction(token, type);
                return;
            }
            if (token.getResult() != 1) {
                doInterrupteHomeCombineAction(token, type);
            } else {
                doInterrupteHomeCombineAction(token, type);
                if (onHomeActionCallBackListeners != null) {
                    for (OnHomeActionCallBackListener listener : onHomeActionCallBackListeners) {
                        listener.onHomeActionSuccessCallBack(type, actionType);
                    }
                }
            }
        }
    }

    /**
     * Cancels the finished token, then ends the spinner only when the other half is idle: non-3
     * types check the news child and type 3 checks the top child. For example, if type 0 finishes
     * while news still loads, the spinner stays until news ends. The work is posted because
     * callers include worker threads.
     */
    private void doInterrupteHomeCombineAction(AsyncToken<Integer> token, int type) {
        if (token != null) {
            token.cancelNoException();
        }
        if (type != 3) {
            if (isAsyncTokenCanceledFragment(mNewsFragment)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMainRefreshLayout != null) {
                            mMainRefreshLayout.refreshComplete(null);
                        }
                    }
                });
            }
        } else {
            if (isAsyncTokenCanceledFragment(mTopFragment)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMainRefreshLayout != null) {
                            mMainRefreshLayout.refreshComplete(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Listeners are notified synchronously first; only the news half is then force-reloaded
     * through doHomeAction(3, true).
     */
    public void refreshCityChangedData() {
        if(onHomeCityChangedListeners != null){
            for (OnHomeCityChangedListener listener : onHomeCityChangedListeners) {
                listener.onHomeCityChanged();
            }
        }
        doHomeAction(3, true);
    }

    private void initView(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // 标题颜色设置
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.gjj_top_txt));
        toolbar.setTitle("");
        mPullStretchLayout = (PullStretchLayout) view.findViewById(R.id.gjj_content_scrollview);
        // A stretch pull on the content opens the policy news screen with argument "0" and a
        // slide-in-from-bottom animation, rather than refreshing.
        mPullStretchLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(PolicyNewsActivity.getStartIntent(getContext(), "0"));
                        getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
                    }
                });
            }
        });
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        // The app-bar listener gates pull-to-refresh when the stored loan tab title is still "贷款"
        // or the layout code is not 1. Otherwise a scroll listener enables refresh only at the
        // top, so scrollY 0 enables it and 120 disables it.
        String title = Utility.getSpData(getContext(), "LOAN_PAGE_INFO_TITLE", "贷款");
        if ("贷款".equals(title) || LormevioFund.getHomeFragmentType() != 1) {
            mAppBarOffsetChangedListener = new AppBarOffsetChangedListener();
            mAppBarLayout.addOnOffsetChangedListener(mAppBarOffsetChangedListener);
        } else {
            mPullStretchLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                        int oldScrollY) {
                    if (scrollY <= 0) {
                        mMainRefreshLayout.setEnabled(true);
                    } else {
                        mMainRefreshLayout.setEnabled(false);
                    }
                }
            });
        }
        mCollap = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        NestedLinearManager layoutManager = new NestedLinearManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMainRefreshLayout = (PullZoomRefreshLayout) view.findViewById(R.id.refresh_layout_main);
        // A user pull runs the non-forced combined refresh, so a pull while the top child is still
        // loading only shows the loading toast.
        mMainRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新 重置
                doHomeAction(1, false);
            }
        });
        // The top child drives the pull-zoom effect only when it implements
        // IPullZoomContentClient.
        if (mTopFragment != null && mTopFragment instanceof IPullZoomContentClient) {
            mMainRefreshLayout.setPullZoomContentClient((IPullZoomContentClient) mTopFragment);
        }
        // Stretch-to-open is enabled only when the news child supplies the stretch content client;
        // otherwise it is disabled.
        if (mNewsFragment != null && mNewsFragment instanceof IPullStretchContentClient) {
            mPullStretchLayout.setEnabled(true);
            mPullStretchLayout.setPullStretchContentClient((IPullStretchContentClient) mNewsFragment);
        } else {
            mPullStretchLayout.setEnabled(false);
        }
    }

    @Subscribe
    public void onHomeTabUpdateEvent(HomeTabUpdateEvent event) {
        // Only layout code 1 switches gating at run time, mirroring the choice made in initView.
        // The "贷款" tab swaps in a no-op scroll listener and attaches the app-bar listener once,
        // and any other title restores scroll-based gating and detaches the app-bar listener.
        if (LormevioFund.getHomeFragmentType() == 1) {
            if ("贷款".equals(event.getTabTitle())) {
                if (mPullStretchLayout != null) {
                    mPullStretchLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                int oldScrollY) {
                        }
                    });
                }
                if (mAppBarLayout != null && mAppBarOffsetChangedListener == null) {
                    mAppBarOffsetChangedListener = new AppBarOffsetChangedListener();
                    mAppBarLayout.addOnOffsetChangedListener(mAppBarOffsetChangedListener);
                }
            } else {
                if (mPullStretchLayout != null) {
                    mPullStretchLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                int oldScrollY) {
                            if (scrollY <= 0) {
                                mMainRefreshLayout.setEnabled(true);
                            } else {
                                mMainRefreshLayout.setEnabled(false);
                            }
                        }
                    });
                }
                if (mAppBarLayout != null && mAppBarOffsetChangedListener != null) {
                    mAppBarLayout.removeOnOffsetChangedListener(mAppBarOffsetChangedListener);
                    mAppBarOffsetChangedListener = null;
                }
            }
        }
    }

    /**
     * verticalOffset is 0 when the app bar is fully expanded and grows negative as it collapses,
     * so refresh is enabled only at full expansion.
     */
    private class AppBarOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset >= 0) {
                mMainRefreshLayout.setEnabled(true);
            } else {
                mMainRefreshLayout.setEnabled(false);
            }
            // Height plus offset is the part of the collapsing toolbar still showing. For example,
            // height 600, minimum height 56 and offset -500 give 100, which is below 112, so the
            // lighter blue is used; offset -400 gives 200, so the deep blue is used.
            if (Math.abs(mCollap.getHeight() + verticalOffset) < ViewCompat.getMinimumHeight(mCollap) * 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // setStatusBarColor is called through reflection and every exception is
                    // swallowed, so where the method is missing (before API 21) the status bar
                    // just keeps its colour.
                    try {
                        Window window = getActivity().getWindow();
                        Class<?> c = Class.forName("android.view.Window");
                        Method m =
                                c.getDeclaredMethod("setStatusBarColor", int.class);//android.view.Window
                        // 代表源对象 ,int.class 代表参数类型
                        m.invoke(window, getResources().getColor(R.color.gjj_text_blue));//执行方法 ，传入源对象和参数
                    } catch (Exception e) {
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Window window = getActivity().getWindow();
                    try {
                        Class<?> c = Class.forName("android.view.Window");
                        Method m =
                                c.getDeclaredMethod("setStatusBarColor", int.class);//android.view.Window
                        // 代表源对象 ,int.class 代表参数类型
                        m.invoke(window, getResources().getColor(R.color.gjj_text_deep_blue));//执行方法 ，传入源对象和参数
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; mUpgradInfo is null unless checkAppUpdate has found a newer stored
        // version.
        AppUpdateHelper.checkForceUpdate(getContext(), mUpgradInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tokens are cleared and the receiver is unregistered when the view goes away. Banner
        // loops are stopped in both the banner slot and the top slot, because layout code 1 hosts
        // its banner in the top slot.
        if (isAsyncTokenActionFragment(mTopFragment)) {
            ((IAsyncTokenAction) mTopFragment).clearAsyncToken();
        }
        if (isAsyncTokenActionFragment(mNewsFragment)) {
            ((IAsyncTokenAction) mNewsFragment).clearAsyncToken();
        }
        mLbm.unregisterReceiver(mReceiver);
        if (mBannerFragment != null && mBannerFragment instanceof IBannerFragment) {
            ((IBannerFragment) mBannerFragment).stopBannerLoop();
        }
        if (mTopFragment != null && mTopFragment instanceof IBannerFragment) {
            ((IBannerFragment) mTopFragment).stopBannerLoop();
        }
    }

    @Override
    public void upgradeCallBack(UpgradInfo upgradInfo) {
        // Called by AppStart after doStartTask. The service message value is stored only when it
        // is 0 or 1; other values leave the stored setting as it was.
        CyPushService.startCyMessage(getContext(), upgradInfo.mChatUrl);
        checkAppUpdate();
        if (upgradInfo.getmMsgControl() == 0 || upgradInfo.getmMsgControl() == 1) {
            Utility.setSpData(getContext(), "ONLINE_SERVICE_TYPE", upgradInfo.getmMsgControl() + "");
        }
        String entryVerStr = Utility.getSpData(getContext(), "ENTRY_VERSION");
        // A missing stored version counts as -1, so any server version of 0 or more applies the
        // first time. For example, stored "3" with server 4 updates the list, and server 3 skips
        // it. The same pattern repeats for banners and ads.
        int entryVer = -1;
        if (!TextUtils.isEmpty(entryVerStr)) {
            entryVer = Integer.parseInt(entryVerStr);
        }
        if (upgradInfo.getmEntryVersion() > entryVer) {
            List<GjjHomeEntryItemData> entryList =
                    JsonUtil.decodeToList(upgradInfo.getmEntryList(), GjjHomeEntryItemData.class);
            if (mEntrysFragment != null && mEntrysFragment instanceof IEntrysFragment) {
                ((IEntrysFragment) mEntrysFragment).resetData(entryList);
            }
            Utility.setSpData(getContext(), "ENTRY_VERSION", upgradInfo.getmEntryVersion() + "");
            Utility.setSpData(getContext(), "ENTRY_LIST", upgradInfo.getmEntryList());
        }
        String bannerVerStr = Utility.getSpData(getContext(), "BANNER_VERSION");
        int bannerVer = -1;
        if (!TextUtils.isEmpty(bannerVerStr)) {
            bannerVer = Integer.parseInt(bannerVerStr);
        }
        if (upgradInfo.getmBannerVersion() > bannerVer) {
            List<GjjHomeEntryItemData> bannerList =
                    JsonUtil.decodeToList(upgradInfo.getmBannerList(), GjjHomeEntryItemData.class);
            // Banner lists go to both the banner slot and the top slot, since either may hold the
            // banner depending on layout.
            if (mBannerFragment != null && mBannerFragment instanceof IBannerFragment) {
                ((IBannerFragment) mBannerFragment).updateBanner(bannerList);
            }
            if (mTopFragment != null && mTopFragment instanceof IBannerFragment) {
                ((IBannerFragment) mTopFragment).updateBanner(bannerList);
            }
            Utility.setSpData(getContext(), "BANNER_VERSION", upgradInfo.getmBannerVersion() + "");
            Utility.setSpData(getContext(), "BANNER_LIST", upgradInfo.getmBannerList());
        }
        String advertisingVersionStr = Utility.getSpData(getContext(), "ADVERTISING_VERSION");
        int advertisingVer = -1;
        if (!TextUtils.isEmpty(advertisingVersionStr)) {
            advertisingVer = Integer.parseInt(advertisingVersionStr);
        }
        if (upgradInfo.getmAdvertisingVersion() > advertisingVer) {
            List<GjjHomeEntryItemData> advertisingList =
                    JsonUtil.decodeToList(upgradInfo.getmAdvertisingList(), GjjHomeEntryItemData.class);
            if (mToolbarFragment != null && mToolbarFragment instanceof IAdvertisingDialog) {
                ((IAdvertisingDialog) mToolbarFragment).updateData(advertisingList);
            }
            // The ad dialog shows at most once per version and display pair: only when the list is
            // non-empty, the display flag is 1 and no "true" marker is stored under a key such as
            // IS_FIRST_ADVERTISING_DISPLAY_CACHED_5_1.
            if (advertisingList != null && advertisingList.size() > 0 && !"true".equals(
                    Utility.getSpData(getContext(), "IS_FIRST_ADVERTISING_DISPLAY_CACHED_"
                            + upgradInfo.getmAdvertisingVersion() + "_" + upgradInfo.getmAdvertisingDisplay()))
                    && upgradInfo.getmAdvertisingDisplay() == 1) {
                if (mToolbarFragment != null && mToolbarFragment instanceof IAdvertisingDialog) {
                    ((IAdvertisingDialog) mToolbarFragment).showDialog();
                }
                Utility.setSpData(getContext(), "IS_FIRST_ADVERTISING_DISPLAY_CACHED_"
                        + upgradInfo.getmAdvertisingVersion() + "_" + upgradInfo.getmAdvertisingDisplay(), "true");
            }
            // Version, display flag and raw list are saved after each newer advertising version,
            // whether or not the dialog was shown.
            Utility.setSpData(getContext(), "ADVERTISING_VERSION", upgradInfo.getmAdvertisingVersion() + "");
            Utility.setSpData(getContext(), "ADVERTISING_DISPLAY", upgradInfo.getmAdvertisingDisplay() + "");
            Utility.setSpData(getContext(), "ADVERTISING_LIST", upgradInfo.getmAdvertisingList());
        }
    }

    @Override
    public void loanTabCallBack(HomeTabUpdateEvent tabData) {

    }

    /**
     * Posts a ForumMessageEvent on the shared bus only for a positive unread count; zero or a
     * missing count posts nothing.
     */
    private void requestForumUnReadMessage() {
        OkhttpUtils.postRequest(getContext(), Config.getInstanceConfig(getContext()).commentAboutMeCnt(), null,
                new CyHttpInterface() {

                    @Override
                    public void postResult(RequestMsg result) {
                        if (result.getCode() == 1) {
                            if (result.getResult() != null) {
                                JSONObject resultsJsonObject = result.getResult().optJSONObject("results");
                                if (resultsJsonObject != null) {
                                    int unReadMessage = resultsJsonObject.optInt("unreadCnt", 0);
                                    if (unReadMessage > 0) {
                                        BusProvider.getEventBus().post(new ForumMessageEvent(unReadMessage));
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Uses the upgrade data cached in preferences. When AppUtil reports the stored version as
     * newer than the installed one and url, content and type are all present, it builds
     * mUpgradInfo and asks AppUpdateHelper whether to show the dialog.
     */
    private void checkAppUpdate() {
        String storeVersion = Utility.getSpData(getContext(), "UPGRADE_VERSION");
        if (!TextUtils.isEmpty(storeVersion)) {
            boolean success = AppUtil.checkAppUpdate(AppUtil.getAppInfo(getContext()).getVersionName(), storeVersion);
            if (success) {
                String url = Utility.getSpData(getContext(), "UPGREADE_URL");
                String content = Utility.getSpData(getContext(), "UPGRADE_CONTENT");
                String type = Utility.getSpData(getContext(), "UPGREADE_TYPE");
                if (StringUtil.isNoneEmpty(url, content, type)) {
                    mUpgradInfo = new UpgradInfo();
                    mUpgradInfo.setmUpgradeUrl(url);
                    mUpgradInfo.setmContent(content);
                    mUpgradInfo.setmType(NumberUtil.getInt(type));
                    mUpgradInfo.setmAppVersion(storeVersion);
                    AppUpdateHelper.checkIfShowUpdateDialog(getContext(), mUpgradInfo);
                }
            }
        }
    }

    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        // After an account change, waits 2000 ms before forcing a reload of the top fragment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doHomeAction(0, true);
            }
        }, 2000);
    }

    @Subscribe
    public void onCityChangeEvent(CityChangeEvent event) {
        // Handles a bus city change exactly like confirming the switch dialog, apart from saving
        // the city.
        refreshCityChangedData();
    }

    /**
     * handleMessage bails out once the context is collected. Runnables passed to post and
     * postDelayed bypass handleMessage, so that check does not apply to them.
     */
    private class WeakHandler extends Handler {
        WeakReference<Context> mContextRef;

        public WeakHandler(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mContextRef.get() == null) return;
            switch (msg.what) {
                case MSG_LOCATION_SUC:
                    refreshCityChangedData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * requestCallBack fires for every response, even errors. homeDataCallBack fires only on code 1
     * and may receive null if decoding fails.
     */
    public interface onHomeDataCallBack {
        void homeDataCallBack(GjjDefaultUserData gjjUserData);

        void requestCallBack();
    }
}

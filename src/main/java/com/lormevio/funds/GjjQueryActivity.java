/*
 * Shows a signed-in user's account detail records, fetched from the server as a list of entries,
 * one pager page per entry, with the selected entry's summary shown in a header above. A query
 * runs on a worker thread that blocks on an AsyncToken until the network callback stores the
 * result code. A manual refresh asks the server to re-pull the account, then reloads the list.
 * When the server asks for a yzm code it shows an input dialog, using either a server image URL or
 * a hidden InvokeWebView. The web view path logs in by running page scripts step by step, each
 * step waiting on mAsyncToken for a script callback.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.adapers.LormevioStatePagerAdapter;
import com.lormevio.busevents.AccountUpdateSuccessEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.GjjAccountData;
import com.lormevio.data.GjjHisData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.GjjQueryData;
import com.lormevio.data.GjjUserData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.utils.LormevioEncrypt;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.ui.LoginGuideDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.WebView.InvokeWebView;
import com.lormevio.ui.WebView.OnInvokeWebViewCompletedListener;
import com.lormevio.ui.WebView.OnInvokeWebViewScriptNotifyListener;
import com.lormevio.ui.dialog.AccountBindingProgressDialog;
import com.lormevio.ui.guide.GuideHelper;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.SPUtil;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询账户详情(查询界面）
 *
 */
public class GjjQueryActivity extends BaseActivity implements View.OnClickListener,
        LormevioSwitchTitle.PageChangeListener {

    private static final String TAG = "GjjQueryActivity";
    /**
     * Debug logging is on only when LormevioFund.GLOBAL_DEBUG is on; the "& true" leaves that
     * value unchanged.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    /**
     * Intent extra keys; the static getIntent factories write them and dealIntent reads them back
     * in onCreate.
     */
    private static final String PARAM_AUTO_UPDATE_ACCOUNT = "PARAM_AUTO_UPDATE_ACCOUNT";
    private static final String PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE = "PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE";
    private static final String PARAM_ACCOUNT_HIGH_BUSINESS_TYPE = "PARAM_ACCOUNT_HIGH_BUSINESS_TYPE";

    /**
     * Bound to the main looper so worker threads and network callbacks can hand view, dialog and
     * web-view work back to the UI thread with post and postDelayed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private GjjDetailFragment mPlusDetail;
    private GjjDetailFragment mNormalDetail;
    /**
     * Token for the web-view login steps in doInnerAccountLogin. The script callbacks put each
     * step's JSON into whatever token this field holds when they run, and a processError callback
     * cancels and clears it.
     */
    private AsyncToken<String> mAsyncToken;
    /**
     * Token for the server-side refresh started by doGetGjjData; that request's callback skips all
     * of its work once this token is canceled.
     */
    private AsyncToken<Integer> mAsyncToken2;
    /**
     * Token for the detail-list query. A non-null, uncanceled value means a query is in flight,
     * and doQueryLoadData then refuses any non-forced load with a toast.
     */
    private AsyncToken<Integer> mQueryAsyncToken;

    private LinearLayout mGjjHeaderLayout;
    private LinearLayout mSsHeaderLayout;
    private TextView mDetailInfo;       // 账户详情
    private TextView mDetailRefresh;    // 刷新
    private TextView mGjjCompany;       // 单位名称
    private TextView mGjjAccount;       // 账户状态
    private TextView mGjjYue;           // 月缴存额
    private TextView mGjjBalance;       // 账户余额

    private ViewPager mViewPager;
    private LormevioSwitchTitle mSwitchPage;
    private LormevioStatePagerAdapter mPagerAdapter;

    private TextView mAccountManageTv;

    private RefreshLayout mRefreshLayout;

    private Toolbar mToolbar;

    private boolean mIsAutoUpdate = false;              // 自动刷新flag
    /**
     * Cleared only on the auto-update path. On the normal path it stays true, so the guide counter
     * in doQueryLoadDataAction advances on every successful load.
     */
    private boolean mIsFirstQuery = true;
    private int mBusinessType = 0;                      // 业务类型 0 - 公积金，1 - 社保
    private int mEnforceBusinessType = -1;              // 强制业务类型
    /**
     * Replaced by ChangeAccountEvent. When it is not -1 it overrides mEnforceBusinessType as the
     * businessType that loadData sends.
     */
    private int mHighBusinessType = -1;                 // 优先级(账户列表)
    private String mAddressCode;                        // 地市编码
    private String mAddressName;
    /**
     * Taken from "needYzm" in the last successful list query. doGetGjjData uses it to choose the
     * plain loading dialog and a layer-2 reload instead of the binding progress dialog.
     */
    private boolean mHasYzm = false;                    // 是否需要验证码
    /**
     * Maintenance flag and hint from the last list query. While the flag is set, the refresh
     * button opens a push-notice prompt instead of refreshing.
     */
    private boolean mIsMaintain = false;
    private String mMaintainHint;
    private GjjAccountData mDataPlus;                   // 数据

    private List<GjjQueryData> mGjjQueryDataList;

    private Dialog mYzmInputDialog;
    /**
     * Rebuilt on every showYzmDialog call; refreshYzm appends a random rn parameter so each reload
     * uses a different URI.
     */
    private String mYzmTemp;                            // 验证码地址
    private EditText mInputYzm;
    private SimpleDraweeView mYzmImg;
    private TextView mYzmSubmit;
    /**
     * Image for yzm codes that come from the hidden web page; refreshYzm tells this mode from the
     * server-image mode by whether mYzmImg is visible.
     */
    private ImageView mYzmImg2;
    /**
     * One GjjDetailFragment per query list entry, in list order. Index i here matches index i of
     * mGjjQueryDataList, which pageChange relies on.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Set after a successful refresh response, and never reset in this class. Only when it is set
     * does the delayed dismiss of the binding dialog report success and post
     * AccountUpdateSuccessEvent.
     */
    private boolean isToJumpDetail;

    /**
     * Guards doGetGjjData against overlapping refresh requests. The response callback clears it
     * first, even when the token was canceled.
     */
    private boolean mIsGjjDataRequesting = false;
    /**
     * Cleared before each web-view load and set only when the finished page has the expected
     * title. The yzm image click uses it to choose between re-running getCode and reloading the
     * page.
     */
    private boolean mInnerWebPageCompleted = false;     // 页面是否加载完成

    private InvokeWebView mInnerWebView;
    /**
     * Load state of the web-sourced yzm image: ING spins a refresh icon and blocks repeat taps,
     * DONE shows the bitmap, and ERROR shows a tap-to-retry icon.
     */
    private enum YzmLoadState{
        ING,
        DONE,
        ERROR
    }

    private YzmLoadState mYzmView2State;
    private RotateAnimation mYzmView2Animation;
    private AccountBindingProgressDialog mBindingProgressDialog;
    /**
     * Runs when the binding dialog's delayed dismiss ends. loadData asks for that delayed dismiss
     * after a successful layer-1 query, which follows a successful refresh.
     */
    private AccountBindingProgressDialog.OnDelayDismissCallbackListener mDelayCallbackListener =
            new AccountBindingProgressDialog.OnDelayDismissCallbackListener() {
                @Override
                public void onDelayDismissCallback() {
                    if (isToJumpDetail) {
                        showToast(getString(R.string.gjj_refresh_successs));
                        dismisYzmDialog();
                        BusProvider.getEventBus().post(new AccountUpdateSuccessEvent());
                        // A page opened for auto-update closes itself once the refreshed data has
                        // been reloaded and announced.
                        if (mIsAutoUpdate) {
                            finish();
                        }
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extras are read before initViews because initViews may start the first query,
        // and loadData reads the business-type fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gjj_query);
        dealIntent(getIntent(), false);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the superclass handles a redelivered intent; dealIntent runs only from onCreate, so
        // extras on a new intent are not applied here.
        super.onNewIntent(intent);
    }

    private void dealIntent(Intent intent, boolean isNewIntent) {
        // A missing enforce extra reads as -100 and is replaced by the account list's default type
        // if that is 0 or 1, otherwise by 0; for example a stored default of 5 gives 0. An
        // explicit -1 is kept, and loadData then falls back to the default type. The high type
        // stays -1 when absent.
        if (intent != null) {
            mIsAutoUpdate = intent.getBooleanExtra(PARAM_AUTO_UPDATE_ACCOUNT, false);
            mEnforceBusinessType = intent.getIntExtra(
                    PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE, -100);
            if (mEnforceBusinessType == -100) {
                int defaultType = AccountListActivity.getDefaultBusinessType(this);
                if (defaultType == 0
                        || defaultType == 1) {
                    mEnforceBusinessType = defaultType;
                } else {
                    mEnforceBusinessType = 0;
                }
            }
            mHighBusinessType = intent.getIntExtra(
                    PARAM_ACCOUNT_HIGH_BUSINESS_TYPE, -1);
        }
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("账户明细");
        setSupportActionBar(mToolbar);
        // mBusinessType still holds its initial 0 here, so the first branch always sets the title.
        // loadData later updates the type, and refreshQueryView sets the matching title.
        if (mBusinessType == 0) {
            mToolbar.setTitle("公积金明细");
        } else if (mBusinessType == 1) {
            mToolbar.setTitle("社保明细");
        } else {
            mToolbar.setTitle("账户明细");
        }

        // 设置状态栏的颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Window.setStatusBarColor is looked up by reflection. On platform levels that lack
            // the method the lookup throws, the exception is only logged, and the status bar keeps
            // its default colour.
            try {
                Class<?> c = Class.forName("android.view.Window");
                Method m = c.getDeclaredMethod("setStatusBarColor", int.class);
                m.invoke(window, ContextCompat.getColor(this, R.color.gjj_text_deep_blue));
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
        }

        // 设置绑定数据进度条
        mBindingProgressDialog = new AccountBindingProgressDialog(this, R.style.gjjProgressDialog);
        // A manual dismiss of the binding dialog cancels all three kinds of in-flight work. The
        // refresh token uses cancelNoException, while the login and query tokens use cancel.
        mBindingProgressDialog.setOnDialogListener(
                new AccountBindingProgressDialog.OnBindingProgressDialogListener() {
                    @Override
                    public void onHandleDismissCallback() {
                        if (mAsyncToken != null) {
                            mAsyncToken.cancel();
                        }
                        if (mAsyncToken2 != null) {
                            mAsyncToken2.cancelNoException();
                        }
                        if (mQueryAsyncToken != null) {
                            mQueryAsyncToken.cancel();
                        }
                    }
                }
        );

        mGjjHeaderLayout = (LinearLayout) findViewById(R.id.gjj_header_layout);
        mSsHeaderLayout = (LinearLayout) findViewById(R.id.ss_header_layout);
        mDetailInfo = (TextView) findViewById(R.id.gjj_detail_info);
        mDetailRefresh = (TextView) findViewById(R.id.gjj_detail_refresh);
        mDetailRefresh.setOnClickListener(this);
        mGjjCompany = (TextView) findViewById(R.id.gjj_name);
        mGjjAccount = (TextView) findViewById(R.id.gjj_account);
        mGjjYue = (TextView) findViewById(R.id.gjj_yue);
        mGjjBalance = (TextView) findViewById(R.id.gjj_balance);
        mSwitchPage = (LormevioSwitchTitle) findViewById(R.id.topswitch);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        mAccountManageTv = (TextView) findViewById(R.id.gjj_account_manage);
        mAccountManageTv.setOnClickListener(this);

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh runs a non-forced layer-0 query, so it is refused with a toast
                // while another query is still in flight.
                doQueryLoadData(0, false);
            }
        });

        // With no network the first query is not started, and the page stays empty until the user
        // pulls to refresh.
        if (isNetConneted()) {
            mRefreshLayout.autoRefresh();
        }

        mRefreshLayout.setNoDataDrawable(ContextCompat.getDrawable(
                GjjQueryActivity.this, R.drawable.gjj_detail_emptydata));

        mPagerAdapter = new LormevioStatePagerAdapter(getSupportFragmentManager(), mFragments);
        // Keeps the pages within ten positions of the current one attached while the user swipes
        // between entries.
        mViewPager.setOffscreenPageLimit(10);
        mViewPager.setAdapter(mPagerAdapter);

    }

    /**
     * Fills the summary header from one list entry. Empty values fall back to "--", and money
     * values are normalized so that "元" appears exactly once at the end.
     */
    private void updateTopData(GjjQueryData qData) {
        if (qData != null) {
            LinearLayout headerContainor = null;
            if (mBusinessType == 0) {
                headerContainor = mGjjHeaderLayout;
            } else if (mBusinessType == 1) {
                headerContainor = mSsHeaderLayout;
            }

                // The three header cells take the first three head labels and blank any cell
                // without one. For example, a head list of two labels fills children 0 and 1 and
                // clears child 2. The header layout is expected to have at least three TextView
                // children.
                if (headerContainor != null && qData.getHead() != null && qData.getHead().size() > 0) {
                    for (int i = 0; i < 3; i++) {
                        if (qData.getHead().size() > i) {
                            ((TextView)headerContainor.getChildAt(i)).setText(
                                    qData.getHead().get(i));
                        } else {
                            ((TextView)headerContainor.getChildAt(i)).setText("");
                        }
                    }
                }

            mDetailRefresh.setVisibility(View.VISIBLE);

            mDetailInfo.setText((TextUtils.isEmpty(qData.getCrealname())) ? "--" :
                    qData.getCrealname());

            mGjjAccount.setText(getString(R.string.gjj_account_state, (
                    TextUtils.isEmpty(qData.getCstate())) ? "--" :
                    qData.getCstate()));

            // Any "元" in the value is removed and one is appended, so "1200元" and "1200" both show
            // as "1200元", and an empty value shows "--元".
            mGjjBalance.setText(getString(R.string.gjj_account_yue, (
                    TextUtils.isEmpty(qData.getCbalance()) ? "--元" :
                            qData.getCbalance().replace("元", "") + "元")));

            mGjjYue.setText(getString(R.string.gjj_account_monthpay, (
                    (TextUtils.isEmpty(qData.getCpay()) ? "--元" :
                            qData.getCpay().replace("元", "") + "元"))));

            mGjjCompany.setText(getString(R.string.gjj_account_workunit, (
                    TextUtils.isEmpty(
                            qData.getCworkunitname())) ? "--" : qData.getCworkunitname()));
        }
    }

    /**
     * Every getIntent factory adds FLAG_ACTIVITY_NEW_TASK so the page can be started from a
     * non-activity context. This one sends no extras, so dealIntent falls back to the default
     * business type with auto-update off.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, GjjQueryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * With isAutoUpdate true, the first successful query clicks the refresh button by itself, and
     * the page finishes after the refreshed data is reloaded.
     */
    public static Intent getIntent(Context context, boolean isAutoUpdate, int enforceBusinessType) {
        Intent intent = new Intent(context, GjjQueryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_AUTO_UPDATE_ACCOUNT, isAutoUpdate);
        intent.putExtra(PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        return intent;
    }

    public static Intent getIntent(Context context, int enforceBusinessType) {
        Intent intent = new Intent(context, GjjQueryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        return intent;
    }

    /**
     * In loadData the high type wins over the enforce type; for example, high 1 with enforce 0
     * queries businessType 1.
     */
    public static Intent getIntent(Context context, int highBusinessType, int enforceBusinessType) {
        Intent intent = new Intent(context, GjjQueryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_ACCOUNT_HIGH_BUSINESS_TYPE, highBusinessType);
        intent.putExtra(PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        return intent;
    }

    public void updateQueryData() {
        // Drops the cached list and resets the screen before a forced layer-0 reload, which also
        // cancels any query still running.
        mGjjQueryDataList = null;
        clearQueryView();
        doQueryLoadData(0, true);
    }

    private void clearQueryView() {
        // Returns every header field, the switch title and the pager to the empty state. This
        // includes the balance layout's right margin, which maintenance mode widens.
        mToolbar.setTitle("账户明细");
        mGjjHeaderLayout.setVisibility(View.GONE);
        mSsHeaderLayout.setVisibility(View.GONE);
        mDetailRefresh.setVisibility(View.GONE);
        mSwitchPage.setVisibility(View.GONE);
        mFragments.clear();
        mPagerAdapter.resetData(mFragments);
        mDetailInfo.setText("");
        mGjjCompany.setText("");
        mGjjAccount.setText("");
        mGjjYue.setText("");
        mGjjBalance.setText("");
        findViewById(R.id.gjj_maintain_notice).setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                findViewById(R.id.gjj_balance_layout).getLayoutParams();
        params.rightMargin = 0;
    }

    private void refreshQueryView(int businessType, boolean isMaintain) {
        // Rebuilds the header style and all pages from mGjjQueryDataList and does nothing while it
        // is null. The fragments are cleared and the adapter reset first, so no page from a
        // previous list survives.
        if (mGjjQueryDataList != null) {
            mFragments.clear();
            mPagerAdapter.resetData(mFragments);
            if (businessType == 0) {
                mToolbar.setTitle("公积金明细");
                mGjjHeaderLayout.setVisibility(View.VISIBLE);
                mSsHeaderLayout.setVisibility(View.GONE);
            } else if (businessType == 1) {
                mToolbar.setTitle("社保明细");
                mGjjHeaderLayout.setVisibility(View.GONE);
                mSsHeaderLayout.setVisibility(View.VISIBLE);
            } else {
                mToolbar.setTitle("账户明细");
                mGjjHeaderLayout.setVisibility(View.GONE);
                mSsHeaderLayout.setVisibility(View.GONE);
            }

            // In maintenance mode the refresh label turns to the alternate yellow with a
            // maintenance icon, and the notice is shown. The balance area then gets a right margin
            // of 68dp, converted to pixels, so it leaves room for the notice.
            if (isMaintain) {
                mDetailRefresh.setTextColor(ContextCompat.getColor(
                        GjjQueryActivity.this, R.color.gjj_text_yellow_2));
                Drawable drawable = ContextCompat.getDrawable(
                        GjjQueryActivity.this, R.drawable.gjj_maintain_refresh);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mDetailRefresh.setCompoundDrawables(drawable, null, null, null);
                findViewById(R.id.gjj_maintain_notice).setVisibility(View.VISIBLE);
                // 维护状态时，余额区域右侧留出空间
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        findViewById(R.id.gjj_balance_layout).getLayoutParams();
                params.rightMargin = Utility.dip2px(
                        GjjQueryActivity.this, 68.0f);
            } else {
                mDetailRefresh.setTextColor(ContextCompat.getColor(
                        GjjQueryActivity.this, R.color.gjj_text_yellow));
                Drawable drawable = ContextCompat.getDrawable(
                        GjjQueryActivity.this, R.drawable.gjj_account_detail_refresh_3);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mDetailRefresh.setCompoundDrawables(drawable, null, null, null);
                findViewById(R.id.gjj_maintain_notice).setVisibility(View.GONE);
                // 当没有维护信息时，余额字段恢复原来的长度
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        findViewById(R.id.gjj_balance_layout).getLayoutParams();
                params.rightMargin = 0;
            }

            List<String> titles = new ArrayList<String>();
            // The fragments are created and handed to the adapter before any data is pushed in.
            // Each fragment's start arguments carry its list index and the business type.
            for (int i = 0; i < mGjjQueryDataList.size(); i++) {
                GjjDetailFragment detailFragment = new GjjDetailFragment();
                detailFragment.setArguments(GjjDetailFragment.getStartArgs(i, businessType));
                mFragments.add(detailFragment);
            }
            mPagerAdapter.resetData(mFragments);

            for (int i = 0; i < mGjjQueryDataList.size(); i++) {
                // A LinkedHashMap keeps the year groups in server order. If two groups share a
                // year, the later group's records replace the earlier ones, but the key keeps its
                // first position.
                LinkedHashMap<String, ArrayList<GjjHisData>> dataMap =
                        new LinkedHashMap<String, ArrayList<GjjHisData>>();
                List<GjjQueryData.GjjQueryGroupData> groupDataList =
                        mGjjQueryDataList.get(i).getRecords();
                for (GjjQueryData.GjjQueryGroupData gData : groupDataList) {
                    dataMap.put(gData.getYear(), gData.getRecord());
                }
                ((GjjDetailFragment) mFragments.get(i)).resetData(dataMap);
                titles.add(mGjjQueryDataList.get(i).getTitle());
            }

            // The pager returns to the first page, and the switch title is rebuilt with one title
            // per entry. pageChange(0) runs only for a non-empty list, because it indexes both the
            // data list and mFragments.
            mViewPager.setCurrentItem(0);
            mSwitchPage.setParams(mViewPager, titles, GjjQueryActivity.this);
            if (mGjjQueryDataList.size() > 0) {
                pageChange(0);
            }
        }
    }

    /**
     * layerState tells which loading UI the query owns: 0 shows the pull-to-refresh spinner, 1
     * leaves the binding progress dialog to be closed by the result, and 2 leaves the plain
     * loading dialog to be closed by the result. A forced load cancels any running query; a
     * non-forced one is refused while a query is active.
     */
    private void doQueryLoadData(final int layerState, boolean isEnforce) {
        // Skipped once the activity is destroyed, because delayed posts from the refresh flows can
        // still call this afterwards.
        if (!isDestroyed()) {
            if (isEnforce) {
                if (mQueryAsyncToken != null) {
                    mQueryAsyncToken.cancel();
                    mQueryAsyncToken = null;
                }

                if (mRefreshLayout != null) {
                    mRefreshLayout.refreshComplete(null);
                }

                // The dialog that the chosen layer will close on the result stays open: layer 2
                // keeps the plain dialog, layer 1 keeps the binding dialog, and everything else is
                // closed now.
                if (layerState != 2) {
                    dismissDialog();
                }

                if (layerState != 1) {
                    mBindingProgressDialog.dismissDialogEx();
                }
            } else {
                if (mQueryAsyncToken != null && !mQueryAsyncToken.isCanceled()) {
                    showToast(getString(R.string.gjj_data_loading));
                    return;
                }
            }

            if (layerState == 0) {
                // 未在刷新时显示刷新状态
                if (!mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(true);
                }
            }

            // Each load captures its own token, so a later forced load that replaces the field
            // cannot deliver its result into this load's wait.
            mQueryAsyncToken = new AsyncToken<>();
            final AsyncToken<Integer> token = mQueryAsyncToken;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doQueryLoadDataAction(layerState, token);
                }
            }).start();
        }
    }

    /**
     * Runs on a worker thread. loadData is started while the token's monitor is held, and wait()
     * then blocks until the token is notified or the thread is interrupted. Holding the monitor
     * first means any code that must take the same monitor to notify cannot run before the wait
     * begins.
     */
    private void doQueryLoadDataAction(final int layerState, final AsyncToken<Integer> token) {
        if (token != null) {
            synchronized (token) {
                loadData(layerState, token);
                try {
                    token.wait();
                } catch (InterruptedException e) {
                    doInterrupteQueryLoadDataAction(token);
                    return;
                }
            }
            if (token.isCanceled()) {
                doInterrupteQueryLoadDataAction(token);
            } else {
                // Every outcome stops the pull-to-refresh spinner through
                // doInterrupteQueryLoadDataAction. Only a result code of 1 goes on to the
                // first-query handling.
                if (token.getResult() != 1) {
                    doInterrupteQueryLoadDataAction(token);
                } else {
                    doInterrupteQueryLoadDataAction(token);
                    // 自动刷新不提醒登录引导
                    if (mIsFirstQuery) {
                        // On auto-update the first success clicks the refresh button on the main
                        // thread, which starts the server refresh, and the guide is not shown.
                        if (mIsAutoUpdate) {
                            mIsFirstQuery = false;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDetailRefresh.performClick();
                                }
                            });
                        } else {
                            // The stored counter goes up by one on each success, and the guide
                            // shows only when it read 1 before the increment. The first success
                            // stores 1, the second stores 2 and shows the guide, and later
                            // successes store 3, 4 and so on without showing it.
                            int guideCount = SPUtil.getInt(GjjQueryActivity.this,
                                    "REFRESH_ACCOUNT_GUIDE_COUNT", 0);
                            if (guideCount != 1) {
                                guideCount ++;
                                SPUtil.putInt(GjjQueryActivity.this,
                                        "REFRESH_ACCOUNT_GUIDE_COUNT", guideCount);
                            } else {
                                guideCount ++;
                                SPUtil.putInt(GjjQueryActivity.this,
                                        "REFRESH_ACCOUNT_GUIDE_COUNT", guideCount);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRefreshAccountGuide();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    private void doInterrupteQueryLoadDataAction(final AsyncToken<Integer> token) {
        // Marks the token finished without throwing, then ends the refresh animation on the main
        // thread, which owns the refresh layout.
        token.cancelNoException();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout != null) {
                    mRefreshLayout.refreshComplete(null);
                }
            }
        });
    }

    private void loadData(final int layerState, final AsyncToken<Integer> token) {
        // The account list's default type is used only if it is 0 or 1; any other value falls back
        // to 0.
        int defaultType = AccountListActivity.getDefaultBusinessType(this);
        if (defaultType != 0
                && defaultType != 1) {
            defaultType = 0;
        }

        String url = Config.getInstanceConfig(this).getURL_QUERY_LIST();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();

        int bType;
        // Type precedence: a high type other than -1 wins, then an enforce type other than -1,
        // then the default. For example, high -1 with enforce -1 and a stored default of 1 sends
        // "1".
        if (mHighBusinessType == -1) {
            if (mEnforceBusinessType == -1) {
                bType = defaultType;
            } else {
                bType = mEnforceBusinessType;
            }
        } else {
            bType = mHighBusinessType;
        }
        formEncodingBuilder.add("businessType", String.valueOf(bType));

        OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // A canceled token means a forced reload, a manual dialog dismiss or onDestroy has
                // cut this request off, so the whole response is ignored.
                if (!token.isCanceled()) {
                    // doQueryLoadDataAction reads this stored code after its wait returns.
                    token.setResult(result.getCode());
                    // Layer 1 closes the binding dialog at once on failure; on success it delays
                    // the dismiss so mDelayCallbackListener can report the completed refresh.
                    // Layer 2 toasts success and closes the plain dialog.
                    if (layerState == 1) {
                        if (result.getCode() != 1) {
                            mBindingProgressDialog.dismissDialogEx();
                        } else {
                            // 设置延时Dialog消失
                            mBindingProgressDialog.delayDismissDialog(mDelayCallbackListener);
                        }
                    } else if (layerState == 2) {
                        if (result.getCode() == 1) {
                            showToast(getString(R.string.gjj_refresh_successs));
                        }

                        dismissDialog();
                    }

                    if (result.getCode() == 1) {
                        JSONObject jsonObject = result.getResult().optJSONObject("results");
                        // Each successful query replaces the business type, the yzm requirement,
                        // the address code and name, and the maintenance state. Later refresh and
                        // notice requests send these values, and refreshQueryView styles the
                        // header from them.
                        mBusinessType = jsonObject.optInt("businessType");
                        mHasYzm = jsonObject.optBoolean("needYzm", false);
                        mAddressCode = jsonObject.optString("addressCode");
                        mAddressName = jsonObject.optString("addressName");
                        // Only the exact string "true" turns on maintenance; a missing key or any
                        // other text leaves it off.
                        mIsMaintain = "true".equals(jsonObject.optString("maintainflag"));
                        mMaintainHint = jsonObject.optString("maintainhint");

                        JSONArray subJsonArr = jsonObject.optJSONArray("list");
                        if (subJsonArr != null && subJsonArr.length() > 0) {
                            mGjjQueryDataList = new ArrayList<GjjQueryData>();
                            for (int i = 0; i < subJsonArr.length(); i++) {
                                GjjQueryData data = (GjjQueryData) JsonUtil.decode(
                                        subJsonArr.opt(i).toString(), GjjQueryData.class);
                                // Entries that fail to decode are skipped, so the list can be
                                // shorter than the JSON array.
                                if (data != null) {
                                    mGjjQueryDataList.add(data);
                                }
                            }

                            // Switch-title visibility follows the raw array length, not the
                            // decoded count. Three entries of which one fails to decode still show
                            // the switch title over two pages.
                            if (subJsonArr.length() > 1) {
                                mSwitchPage.setVisibility(View.VISIBLE);
                            } else {
                                mSwitchPage.setVisibility(View.GONE);
                            }

                            refreshQueryView(mBusinessType, mIsMaintain);

                            // The empty-state drawable shows when every entry failed to decode, as
                            // well as when the list is missing or empty.
                            if (mGjjQueryDataList.size() > 0) {
                                mRefreshLayout.setNoDataDrawableVisible(false);
                            } else {
                                mRefreshLayout.setNoDataDrawableVisible(true);
                            }
                        } else {
                            mSwitchPage.setVisibility(View.GONE);
                            mRefreshLayout.setNoDataDrawableVisible(true);
                        }
                    } else {
                        showToast(result.getDesc(),
                                R.string.gjj_friendly_error_toast);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to re-pull the account, optionally with a yzm code the user typed. On
     * success it schedules a reload of the list; error codes choose a rebind, a guide dialog, a
     * yzm prompt or a web-view login. A second call while a request is active only shows a toast.
     */
    private void doGetGjjData(final String yzm, final boolean showMask) {
        if (mIsGjjDataRequesting) {
            showToast(getString(R.string.gjj_data_loading));
        } else {
            mIsGjjDataRequesting = true;
            mAsyncToken2 = new AsyncToken<>();
            final AsyncToken<Integer> token = mAsyncToken2;

            String url = Config.getInstanceConfig(this).getURL_ENFORCE_REFRESH_ACCOUNT();
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("addressCode", mAddressCode);
            formEncodingBuilder.add("businessType", String.valueOf(mBusinessType));

            // With a typed code, the binding dialog is shown when showMask is true. Without one,
            // showMask shows the binding dialog when no code is expected, and the plain loading
            // dialog when the last query reported that one is needed.
            if (!TextUtils.isEmpty(yzm)) {
                formEncodingBuilder.add("yzm", yzm);
                if (showMask) {
                    mBindingProgressDialog.showDialog();
                }
            } else {
                if (showMask) {
                    if (!mHasYzm) {
                        mBindingProgressDialog.showDialog();
                    } else {
                        showDialog();
                    }
                }
            }
            OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {

                    // Cleared before the cancel check, so a canceled request still lets the user
                    // start a new one.
                    mIsGjjDataRequesting = false;
                    if (!token.isCanceled()) {
                        if (result.getCode() == 1) {
                            JSONObject jsonObject = result.getResult();
                            if (jsonObject != null) {
                                try {
                                    JSONObject results = jsonObject.optJSONObject("results");
                                    GjjUserData gjjUserData = new GjjUserData();
                                    gjjUserData.fromJson(results);

                                    // Sends the home-refresh broadcast two seconds after success,
                                    // after the 1.5-second reload below has been scheduled to
                                    // start.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent("HOME_REFRESH_BCAST");
                                            LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(intent);
                                        }
                                    }, 2000);

                                    isToJumpDetail = true;
                                    // The reload starts 1.5 seconds later. With a typed code, or
                                    // when no code is needed, it uses layer 1 and the binding
                                    // dialog's delayed dismiss. When a code is needed but was not
                                    // typed, it uses layer 2, which keeps the plain dialog until
                                    // the list returns.
                                    if (!TextUtils.isEmpty(yzm)) {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissDialog();
                                                doQueryLoadData(1, true);
                                            }
                                        }, 1500);
                                    } else {
                                        // 不需要输入验证码
                                        if (!mHasYzm) {
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 数据刷新完取消数据加载
                                                    dismissDialog();
                                                    // 数据刷新完重新加载数据
                                                    doQueryLoadData(1, true);
                                                }
                                            }, 1500);
                                        } else {
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 需要输入验证码暂时不取消数据加载
                                                    doQueryLoadData(2, true);
                                                }
                                            }, 1500);
                                        }
                                    }
                                } catch (Exception e) {
                                    dismissDialog();
                                    mBindingProgressDialog.dismissDialogEx();
                                }
                            } else {
                                dismissDialog();
                                mBindingProgressDialog.dismissDialogEx();
                            }
                        } else {
                            dismissDialog();
                            mBindingProgressDialog.dismissDialogEx();
                            // Code -1111: the server description is toasted, and the page is
                            // replaced by the add-account screen for the returned address code and
                            // type. The screen does not change if the address code is empty. A
                            // JSON failure is only logged.
                            if (-1111 == result.getCode()) {
                                showToast(result.getDesc(), "您的密码已修改，请重新绑定!");
                                try {
                                    JSONObject results = result.getResult().getJSONObject("results");
                                    String citycode = results.optString("addressCode");
                                    int businessType = results.optInt("businessType");
                                    if (TextUtils.isEmpty(citycode)) {
                                        showToast("未获取到城市代号!");
                                    } else {
                                        Intent intent = AddAccountActivity.getIntent(GjjQueryActivity.this,
                                                citycode, businessType, mEnforceBusinessType);
                                        startActivity(intent);
                                        finish();
                                        LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(
                                                new Intent("HOME_REFRESH_BCAST"));
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, e.toString());
                                }
                            } else if (-1150 == result.getCode() ||
                                    -1151 == result.getCode()) {
                                dismissDialog();
                                JSONObject jsonObject = result.getResult();
                                if (jsonObject != null) {
                                    try {
                                        LoginGuideDialog<GjjAddAccountFragment.ErrorGuideItem> dialog =
                                                new LoginGuideDialog<GjjAddAccountFragment.ErrorGuideItem>(
                                                        GjjQueryActivity.this);
                                        JSONObject resultsObj = jsonObject.optJSONObject("results");
                                        if (resultsObj != null) {
                                            JSONObject errorGuideObj = resultsObj.optJSONObject("errorguide");
                                            final String cityCode = resultsObj.optString("addressCode");
                                            final int businessType = resultsObj.optInt("businessType");
                                            if (errorGuideObj != null) {
                                                dialog.setTitle(errorGuideObj.optString("ctitle"));
                                                dialog.setContent(errorGuideObj.optString("ccontent"));
                                                List<GjjAddAccountFragment.ErrorGuideItem> guideItems =
                                                        JsonUtil.decodeToList(errorGuideObj.optString("btnlist"),
                                                                GjjAddAccountFragment.ErrorGuideItem.class);

                                                dialog.setItemsData(guideItems);
                                                // -1150 sends any button choice to the add-account
                                                // screen with the chosen item. -1151 turns the
                                                // choice into a home entry item and runs it through
                                                // NetEntryHelper. Both paths then send the
                                                // home-refresh broadcast and close the binding
                                                // dialog.
                                                final boolean isJumpToAddAccount = (
                                                        -1150 == result.getCode());
                                                dialog.setOnListPickerChangedListener(
                                                        new OnListPickerChangedListener<GjjAddAccountFragment.ErrorGuideItem>() {
                                                            @Override
                                                            public void onListPickerChanged(
                                                                    View view, GjjAddAccountFragment.ErrorGuideItem selectedItem) {
                                                                if (isJumpToAddAccount) {
                                                                    Intent intent = AddAccountActivity.getIntent(GjjQueryActivity.this,
                                                                            cityCode, businessType, selectedItem,
                                                                            mEnforceBusinessType);
                                                                    startActivity(intent);
                                                                    finish();
                                                                } else {
                                                                    GjjHomeEntryItemData selEntryItem =
                                                                            new GjjHomeEntryItemData();
                                                                    selEntryItem.setType(selectedItem.getCbtntype());
                                                                    selEntryItem.setTarget(selectedItem.getAndroid_btnurl());
                                                                    selEntryItem.setTitle(selectedItem.getCbtnname());
                                                                    selEntryItem.setAndroid_param(selectedItem.getAndroid_param());
                                                                    NetEntryHelper.executeEntryAction(
                                                                            GjjQueryActivity.this, null, selEntryItem);
                                                                }

                                                                LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(
                                                                        new Intent("HOME_REFRESH_BCAST"));
                                                                mBindingProgressDialog.dismissDialogEx();
                                                            }
                                                        }
                                                );
                                                dialog.showDialog();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                        showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                                    }
                                }
                            } else if (-2222 == result.getCode()) {
                                try {
                                    JSONObject results = result.getResult().optJSONObject("results");
                                    String citycode = results.optString("addressCode");
                                    if (TextUtils.isEmpty(citycode)) {
                                        showToast("未获取到城市代号!");
                                    } else {
                                        showYzmDialog(citycode, false, null);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            } else if (-2223 == result.getCode()) {
                                GjjLoginConfig data = JsonUtil.decode(result.getResultStr(), GjjLoginConfig.class);
                                if (data != null && data.getResults() != null && data.getResults().getConfig() != null && data.getResults().getConfig().size() > 0) {
                                    GjjLoginConfig.ResultsEntity.ConfigEntity configEntity = data.getResults().getConfig().get(0);
                                    if (configEntity.getInput() != null && configEntity.getInput().size() > 0) {
                                        boolean hasYzm = false;
                                        for (int i = 0; i < configEntity.getInput().size(); i++) {
                                            // The yzm input is found by comparing each input's
                                            // paramname with the app's gjj_account_yzm string.
                                            if (getString(R.string.gjj_account_yzm).equals(configEntity.getInput().get(i).getParamname())) {
                                                hasYzm = true;
                                                break;
                                            }
                                        }

                                        if (hasYzm) {
                                            showYzmDialog("", true, data.getResults());
                                        } else {
                                            initSpecialCityView(false, data.getResults());
                                        }
                                    } else {
                                        showToast(getString(R.string.gjj_friendly_error_toast));
                                    }
                                } else {
                                    showToast(getString(R.string.gjj_friendly_error_toast));
                                }
                            } else {
                                // Any other error code closes a yzm dialog left open, so the user
                                // is not left typing into a failed request.
                                dismisYzmDialog();
                                showToast(result.getDesc(),
                                        R.string.gjj_friendly_error_toast);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the account list for the current enforce type. A ChangeAccountEvent from there
            // sets the high type and reloads this page.
            case R.id.gjj_account_manage:
                AccountListActivity.startAccountList(this, mEnforceBusinessType);
                break;
            case R.id.gjj_detail_refresh:
                // During maintenance, the server hint replaces the default message when one is
                // present. The positive button subscribes to a push notice for this address and
                // type instead of refreshing.
                if (mIsMaintain) {
                    String maintainMsg = mAddressName + "网点官网维护中,恢复正常后将推送通知您";
                    if (!TextUtils.isEmpty(mMaintainHint)) {
                        maintainMsg = mMaintainHint;
                    }

                    new AlertDialog.Builder(this)
                            .setMessage(maintainMsg)
                            .setPositiveButton("确定(推送)",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            requestNotifyService(
                                                    mAddressCode, String.valueOf(
                                                            mBusinessType), "add");
                                        }
                                    })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            })
                            .setCancelable(true)
                            .show();
                } else {
                    // An empty code with the mask shown lets doGetGjjData pick the dialog from
                    // mHasYzm.
                    doGetGjjData("", true);
                }
                break;
        }
    }

    /**
     * Registers or changes a maintenance push notice; serviceType is sent as "handle", and the
     * only caller shown passes "add". The result is reported only by toast.
     */
    private void requestNotifyService(
            String cityCode, String type, String serviceType) {
        String notifyUrl = Config.getInstanceConfig(this).getURL_SET_NOTIFY();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("addressCode", cityCode);
        builder.add("businesstype", type);
        builder.add("handle", serviceType);
        OkhttpUtils.postRequest(this, notifyUrl, builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (result.getCode() == 1) {
                    showToast("提醒设置成功");
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });


    }

    /**
     * Otto subscriber. Another account was chosen, so its business type becomes the high-priority
     * type, and the page is cleared and forcibly reloaded.
     */
    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        if (DEBUG) {
            Log.i(TAG, "onChangeAccountEvent");
        }
        mHighBusinessType = event.getBusinessType();
        updateQueryData();
    }

    @Override
    public void pageChange(int position) {
        if (DEBUG) {
            Log.i(TAG, "position:" + position);
        }

        if (mGjjQueryDataList != null) {
            updateTopData(mGjjQueryDataList.get(position));
        }

        mRefreshLayout.setOnChildScrollUpListener(
                (RefreshLayout.OnChildScrollUpListener)
                        mFragments.get(position));
    }

    /**
     * Runs on a worker thread and logs in through the hidden web page in two waits on the given
     * token. First getGjjData runs with the filled inputs, then getGjjDetails runs. The details
     * are encrypted and posted to the login URL along with the same form fields, and success
     * triggers a reload of the list.
     */
    private void doInnerAccountLogin(final AsyncToken<String> token, final GjjLoginConfig.ResultsEntity loginParam) {
        String url = Config.getInstanceConfig(this).getURL_GJJ_ACOUNT_LOGIN();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("clogintype", loginParam.getConfig().get(0).getLparam());
        formEncodingBuilder.add("city", loginParam.getAddressCode());
        formEncodingBuilder.add("businessType", String.valueOf(mBusinessType));
        // Only the first config entry's inputs are sent. Every input except the yzm field is
        // decrypted before it is added; the yzm value is sent as typed.
        List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> inputList = loginParam.getConfig().get(0).getInput();
        for (int i = 0; i < inputList.size(); i++) {
            if (!getString(R.string.gjj_account_yzm).equals(loginParam.getConfig().get(0).getInput().get(i).getParamname())) {
                formEncodingBuilder.add(inputList.get(i).getParamsubmit(), LormevioEncrypt.dencryptStr(inputList.get(i).getValue()));
            } else {
                formEncodingBuilder.add(inputList.get(i).getParamsubmit(), inputList.get(i).getValue());
            }
        }

        // The same inputs go into a JSON object keyed by paramsubmit_reflection. JSONObject.quote
        // escapes keys and values, and the last comma is removed when there is at least one input.
        // For example, two inputs give {"a":"x","b":"y"}, and no inputs give {}.
        final StringBuilder jsonParam = new StringBuilder();
        jsonParam.append("{");
        for (int i = 0; i < inputList.size(); i++) {
            if (!getString(R.string.gjj_account_yzm).equals(loginParam.getConfig().get(0).getInput().get(i).getParamname())) {
                jsonParam.append(JSONObject.quote(inputList.get(i).getParamsubmit_reflection())).append(":").append(JSONObject.quote(LormevioEncrypt.dencryptStr(inputList.get(i).getValue()))).append(",");
            } else {
                jsonParam.append(JSONObject.quote(inputList.get(i).getParamsubmit_reflection())).append(":").append(JSONObject.quote(inputList.get(i).getValue())).append(",");
            }
        }

        if (inputList.size() > 0) {
            jsonParam.deleteCharAt(jsonParam.length() - 1);
        }
        jsonParam.append("}");

        // The script is posted while this thread holds the token's monitor. Any notification that
        // needs the same monitor therefore waits until wait() releases it and cannot be missed. An
        // interrupt closes the binding dialog and ends the login.
        synchronized (token) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mInnerWebView.invokeScript("osCallbackJson('getGjjData', " + JSONObject.quote(jsonParam.toString()) + ");");
                }
            });

            try {
                token.wait();
            } catch (InterruptedException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBindingProgressDialog.dismissDialogEx();
                    }
                });
                return;
            }
        }

        // A canceled token, from processError, a newer login or a dialog dismiss, ends the login
        // and closes the binding dialog on the main thread.
        if (token.isCanceled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBindingProgressDialog.dismissDialogEx();
                }
            });

        } else {
            final String loginResult = token.getResult();

            synchronized (token) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The details request asks for records from five years before the current
                        // day, formatted yyyy-MM-dd. That date is inserted into a JSON string that
                        // is passed literally to osCallbackJson.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar now = Calendar.getInstance();
                        now.add(Calendar.YEAR, -5);
                        mInnerWebView.invokeScript("osCallbackJson('getGjjDetails', '{\"start_date\": \"" + format.format(now.getTime()) + "\"}');");
                    }
                });

                try {
                    token.wait();
                } catch (InterruptedException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBindingProgressDialog.dismissDialogEx();
                        }
                    });
                    return;
                }
            }

            if (token.isCanceled()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBindingProgressDialog.dismissDialogEx();
                    }
                });
            } else {
                final String gjjDetails = token.getResult();

                // The flag marks that the form now carries the user data gathered by the page,
                // encrypted, in addition to the login inputs.
                formEncodingBuilder.add("cuserdataflag", "1");
                formEncodingBuilder.add("cuserdata", LormevioEncrypt.encryptStr(gjjDetails));

                OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg result) {
                        if (result.getCode() == 1) {
                            JSONObject jsonObject = result.getResult();
                            if (jsonObject != null) {
                                try {
                                    GjjAccountData gjjAccountData = new GjjAccountData();
                                    gjjAccountData.fromJson(jsonObject);
                                    if (DEBUG) {
                                        Log.i(TAG, gjjAccountData.toString());
                                    }

                                    // On success the list reloads with layer 1 after 1.5 seconds,
                                    // so the binding dialog's delayed dismiss can report the
                                    // refresh. The home-refresh broadcast follows at two seconds.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            doQueryLoadData(1, true);
                                        }
                                    }, 1500);

                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent("HOME_REFRESH_BCAST");
                                            LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(intent);
                                        }
                                    }, 2000);

                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                    mBindingProgressDialog.dismissDialogEx();
                                }
                            }
                            // Set for any code-1 response, even one without a JSON body, so the
                            // delayed dismiss callback will report success.
                            isToJumpDetail = true;
                        } else {
                            mBindingProgressDialog.dismissDialogEx();
                            showToast(result.getDesc(),
                                    R.string.gjj_friendly_error_toast);
                            // A failed login usually invalidates the shown code, so a fresh yzm
                            // image is requested while the dialog is still open.
                            refreshYzm();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the state of the web-sourced yzm image. The rotation animation is created on first use
     * and reused; it spins the refresh icon around its own centre once every 1.5 seconds. ERROR
     * and DONE both stop the animation, and DONE also switches to FIT_CENTER to show the bitmap.
     */
    private void setYzmView2State(YzmLoadState progress, Bitmap bitmap) {
        mYzmView2State = progress;
        if (mYzmView2Animation == null) {
            mYzmView2Animation = new RotateAnimation(0.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            mYzmView2Animation.setInterpolator(new LinearInterpolator());
            mYzmView2Animation.setRepeatCount(1000);
            mYzmView2Animation.setRepeatMode(-1);
            mYzmView2Animation.setDuration(1500);
        }

        if (YzmLoadState.ING.equals(progress)) {
            mYzmImg2.setScaleType(ScaleType.CENTER_INSIDE);
            mYzmImg2.setImageDrawable(ContextCompat.getDrawable(GjjQueryActivity.this, R.drawable.yzm_refresh));
            mYzmImg2.startAnimation(mYzmView2Animation);
        } else if (YzmLoadState.ERROR.equals(progress)) {
            mYzmImg2.setScaleType(ScaleType.CENTER_INSIDE);
            mYzmImg2.clearAnimation();
            mYzmImg2.setImageDrawable(ContextCompat.getDrawable(GjjQueryActivity.this, R.drawable.yzm_click));
        } else {
            // DONE
            mYzmImg2.setScaleType(ScaleType.FIT_CENTER);
            mYzmImg2.clearAnimation();
            mYzmImg2.setImageBitmap(bitmap);
        }
    }

    /**
     * Prepares the hidden web view for a login config. With hasYzm, the page is loaded only to
     * fetch a yzm image, and the login waits for the dialog's submit. Without it, the binding
     * dialog is shown and the login thread starts as soon as the page finishes loading.
     */
    private void initSpecialCityView(final boolean hasYzm, final GjjLoginConfig.ResultsEntity loginParam) {
        if (hasYzm) {
            mYzmImg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while the image is loading is ignored. Otherwise a finished page is
                    // asked for a new code, and an unfinished page is reloaded, which asks for a
                    // code again when it completes.
                    if (!YzmLoadState.ING.equals(mYzmView2State)) {
                        setYzmView2State(YzmLoadState.ING, null);
                        if (mInnerWebPageCompleted) {
                            mInnerWebView.invokeScript("getCode(true);");
                        } else {
                            mInnerWebView.loadUrl(loginParam.getInvokeurl());
                        }
                    }
                }
            });
        } else {
            mBindingProgressDialog.showDialog();
        }

        // One web view is created and reused for later logins; each call replaces its listeners
        // with ones bound to the current loginParam and hasYzm.
        if (mInnerWebView == null) {
            mInnerWebView = new InvokeWebView(this);
        }

        mInnerWebView.setOnInvokeWebViewScriptNotifyListener(new OnInvokeWebViewScriptNotifyListener() {
            @Override
            public void onJsCallbackJson(String func, final String json) {
                // getGjjData and getGjjDetails both store the page's JSON in the current
                // mAsyncToken on the main thread. That releases the matching wait in
                // doInnerAccountLogin. Other function names are ignored.
                switch (func) {
                    case "getGjjData":
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAsyncToken != null) {
                                    mAsyncToken.setResult(json);
                                }
                            }
                        });
                        break;
                    case "getGjjDetails":
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAsyncToken != null) {
                                    mAsyncToken.setResult(json);
                                }
                            }
                        });
                        break;
                    // processError cancels the current login and toasts the page's message, or a
                    // generic one when the message is empty. A func ending in _pwd_error also
                    // sends the user to the add-account screen with business type 0 and closes
                    // this page.
                    case "processError":
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAsyncToken != null) {
                                    mAsyncToken.cancel();
                                    mAsyncToken = null;
                                }

                                try {
                                    JSONObject jObj = new JSONObject(json);
                                    String msg = jObj.optString("msg");
                                    String funcName = jObj.optString("func");
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = "请求错误";
                                    } else {
                                        if (funcName.endsWith("_pwd_error")) {
                                            msg = msg + "，请重新绑定！";
                                            Intent intent = AddAccountActivity.getIntent(GjjQueryActivity.this, loginParam.getAddressCode(),
                                                    0, mEnforceBusinessType);
                                            startActivity(intent);
                                            finish();

                                            LocalBroadcastManager.getInstance(GjjQueryActivity.this).sendBroadcast(
                                                    new Intent("HOME_REFRESH_BCAST"));
                                        }
                                    }

                                    Toast.makeText(GjjQueryActivity.this, msg, Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            }

            @Override
            public void onVerifyCodeCallback(Bitmap bitmap) {
                // A null bitmap means the page could not supply a code, so the image switches to
                // the tap-to-retry state.
                if (bitmap == null) {
                    setYzmView2State(YzmLoadState.ERROR, null);
                } else {
                    setYzmView2State(YzmLoadState.DONE, bitmap);
                }
            }
        });
        mInnerWebView.setOnInvokeWebViewCompletedListener(new OnInvokeWebViewCompletedListener() {
            @Override
            public void onPageFinished(WebView view, String url, boolean isFailed, WebResourceError error) {
                // A load counts as complete only if it did not fail and the page title equals the
                // expected value; any other title is handled like a failed load.
                if (!isFailed && !TextUtils.isEmpty(mInnerWebView.getTitle()) && mInnerWebView.getTitle().equals("webpage.sample.example")) {
                    mInnerWebPageCompleted = true;
                    if (hasYzm) {
                        mInnerWebView.invokeScript("getCode(true);");
                    } else {
                        // Any earlier login is canceled, and a fresh token is captured before the
                        // thread starts, so late script callbacks cannot reach the new login.
                        if (mAsyncToken != null) {
                            mAsyncToken.cancel();
                            mAsyncToken = null;
                        }

                        mAsyncToken = new AsyncToken<>();
                        final AsyncToken<String> token2 = mAsyncToken;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doInnerAccountLogin(token2, loginParam);
                            }
                        }).start();
                    }
                } else {
                    mInnerWebPageCompleted = false;
                    if (hasYzm) {
                        setYzmView2State(YzmLoadState.ERROR, null);
                    } else {
                        mBindingProgressDialog.dismissDialogEx();
                    }
                }
            }
        });
        // The completion flag is reset before the real load, so a tap during loading reloads the
        // page instead of calling getCode on a page that is not ready.
        mInnerWebView.loadUrl(null);
        mInnerWebPageCompleted = false;
        if (hasYzm) {
            setYzmView2State(YzmLoadState.ING, null);
        }
        mInnerWebView.loadUrl(loginParam.getInvokeurl());
    }

    private void refreshYzm() {
        // Has an effect only while the yzm dialog is showing. In server-image mode the input is
        // cleared and the image reloads with a random rn; in web-view mode a click on the local
        // image asks the page for a new code.
        if (mYzmInputDialog != null && mYzmInputDialog.isShowing()) {
            if (mYzmImg.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(mYzmTemp)) {
                    mInputYzm.setText("");
                    mYzmImg.setImageURI(Uri.parse(mYzmTemp + "&rn=" + Math.random()));
                }
            } else {
                mYzmImg2.performClick();
            }
        }
    }

    /**
     * Opens, or updates, the yzm dialog. In server-image mode the image comes from the yzm URL
     * built here. In local mode the image comes from the hidden web page, and submit starts the
     * web-view login with the typed code.
     */
    private void showYzmDialog(String citycode, final boolean isFromLocal, final GjjLoginConfig.ResultsEntity loginParam) {
        final StringBuilder sb = new StringBuilder();
        String appid = Utility.getSpData(getApplicationContext(), "appId");
        String token = Utility.getSpData(getApplicationContext(), "accessToken");
        // The URL takes the address code, appId, access token and business type. Every "+" in the
        // token becomes "%2b" so it reaches the server as a literal plus instead of a space.
        sb.append(Config.getInstanceConfig(this).getURL_YZM()).append(citycode).
                append("&appId=").append(appid).append("&accessToken=").
                append(token.replaceAll("\\+", "%2b")).append("&businessType=").append(String.valueOf(mBusinessType));
        mYzmTemp = sb.toString();
        // The dialog and its views are created once and reused. The watcher enables and styles the
        // submit button only while the trimmed input is non-empty.
        if (mYzmInputDialog == null) {
            mYzmInputDialog = new Dialog(this, R.style.gjjProgressDialog);
            mYzmInputDialog.setCancelable(true);
            mYzmInputDialog.setContentView(R.layout.yzm_input_linear);
            mInputYzm = (EditText) mYzmInputDialog.findViewById(R.id.input_edittxt);
            mYzmImg = (SimpleDraweeView) mYzmInputDialog.findViewById(R.id.input_yzm);
            mYzmImg2 = (ImageView) mYzmInputDialog.findViewById(R.id.input_yzm_2);
            mYzmSubmit = (TextView) mYzmInputDialog.findViewById(R.id.gjj_login_submit);
            mInputYzm.setHint(getString(R.string.gjj_yzm_hint));
            mInputYzm.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().trim().length() > 0) {
                        mYzmSubmit.setClickable(true);
                        mYzmSubmit.setBackgroundResource(R
                                .drawable.gjj_login_submit_green_selector);
                        mYzmSubmit.setTextColor(ContextCompat.getColor(GjjQueryActivity.this, R.color.gjj_white));
                    } else {
                        mYzmSubmit.setClickable(false);
                        mYzmSubmit.setTextColor(ContextCompat.getColor(GjjQueryActivity.this, R.color.gjj_login_submit_disabled_color));
                        mYzmSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                    }
                }
            });
        }

        // Both buttons are rebound on every call, so submit always uses the current call's mode
        // and loginParam.
        mYzmInputDialog.findViewById(R.id.gjj_login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mYzmInputDialog != null) {
                    mYzmInputDialog.dismiss();
                }
            }
        });

        mYzmInputDialog.findViewById(R.id.gjj_login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismisYzmDialog();
                if (!isFromLocal) {
                    doRefreshByLogin();
                } else {
                    if (isNetConneted()) {
                        String inputYzm = mInputYzm.getText().toString().trim();
                        if (!TextUtils.isEmpty(inputYzm)) {
                            // The typed code is written into the first config entry's yzm input,
                            // which doInnerAccountLogin then sends as typed. Any running login is
                            // canceled, and a fresh token is captured for the new thread.
                            for (int i = 0 ; i < loginParam.getConfig().get(0).getInput().size(); i ++) {
                                if (getString(R.string.gjj_account_yzm).equals(loginParam
                                        .getConfig().get(0).getInput().get(i).getParamname())) {
                                    loginParam.getConfig().get(0).getInput().get(i).setValue(inputYzm);
                                    break;
                                }
                            }

                            if (mAsyncToken != null) {
                                mAsyncToken.cancel();
                                mAsyncToken = null;
                            }

                            mAsyncToken = new AsyncToken<>();
                            final AsyncToken<String> token2 = mAsyncToken;
                            mBindingProgressDialog.showDialog();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    doInnerAccountLogin(token2, loginParam);
                                }
                            }).start();
                        } else {
                            showToast(getString(R.string.gjj_yzm_hint));
                        }
                    }
                }
            }
        });

        // Reopening an already showing dialog keeps its input and image. Otherwise the input is
        // cleared and the image source is set up for the chosen mode.
        if (!mYzmInputDialog.isShowing()) {
            mInputYzm.setText("");
            if (!isFromLocal) {
                mYzmImg.setVisibility(View.VISIBLE);
                mYzmImg2.setVisibility(View.GONE);
                mYzmImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mYzmImg.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
                    }
                });
                if (DEBUG) {
                    Log.i(TAG, "img url:" + Config.getInstanceConfig(this).getURL_YZM() + citycode);
                }
                // The random rn parameter makes each load a new URI, so the image view fetches a
                // new code instead of reusing the previous image.
                mYzmImg.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
            } else {
                initSpecialCityView(true, loginParam);
            }

            mYzmInputDialog.show();
        }
    }

    private void dismisYzmDialog() {
        if (mYzmInputDialog != null && mYzmInputDialog.isShowing()) {
            mYzmInputDialog.dismiss();
        }
    }

    private void doRefreshByLogin() {
        // Needs the dialog's views to exist; without a network connection it does nothing. An
        // empty code only shows the hint, and any other code starts a refresh that carries it.
        if (mInputYzm != null) {
            if (isNetConneted()) {
                String inputYzm = mInputYzm.getText().toString().trim();
                if (TextUtils.isEmpty(inputYzm)) {
                    showToast(getString(R.string.gjj_yzm_hint));
                } else {
                    doGetGjjData(inputYzm, true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the login and query tokens so their callbacks, which check isCanceled, skip
        // their work after the page is gone.
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }

        if (mQueryAsyncToken != null) {
            mQueryAsyncToken.cancel();
            mQueryAsyncToken = null;
        }
    }

    private void showRefreshAccountGuide() {
        // Shows a one-page overlay on a translucent black background: an arrow anchored below and
        // left of the refresh button, plus the centered guide layout.
        GuideHelper guideHelper = new GuideHelper(this)
                .setGuideBgColor(Color.parseColor("#cc000000"));
        View guideView = guideHelper.inflate(R.layout.layout_refresh_account_guide);

        GuideHelper.TipData tipData1 = new GuideHelper.TipData(
                R.drawable.guide_arrow, Gravity.BOTTOM | Gravity.LEFT, mDetailRefresh);
        GuideHelper.TipData tipData4 = new GuideHelper.TipData(
                guideView, Gravity.CENTER, new View[0]);

        guideHelper.addPage(tipData1, tipData4).show(false);
    }

    /**
     * 启动到账户明细界面
     */
    public static void startGjjQueryActivity(Context context) {
        // Unlike the getIntent factories, this adds no flags or extras, so the page opens with
        // default settings and the caller's context should be an Activity.
        Intent intent = new Intent(context, GjjQueryActivity.class);
        context.startActivity(intent);
    }
}

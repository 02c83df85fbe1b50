/*
 * Runs the screen that loads a per-city login configuration from the server, turns it into a login
 * form, and submits the user's entries to bind an account. Loading starts from the host
 * (updateCityCode, switchToRefreshAccount) or from pull-to-refresh, goes through
 * requestLoginConfig and loadConfigSuccess into refreshLoginView, and ends in a maintenance
 * notice, a not-supported notice, or tabs, info rows and input rows built by buildLoginInputViews
 * and addLinearContent. When the configuration carries an invoke URL, login runs on a worker
 * thread that talks to a hidden InvokeWebView and waits on an AsyncToken filled from the page's
 * script callbacks. Otherwise doAccountLogin posts the fields straight to the server. mConfigData,
 * mCurrentConfig, mInputList and mAsyncToken are shared by all of these paths, and most entries
 * are saved to shared preferences on pause or tab switch and restored when the form is rebuilt.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.OrgsChangeEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.common.TextWatcherAdapter;
import com.lormevio.data.GjjAccountData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.GjjLoginStepConfig;
import com.lormevio.data.MaintainInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.JsonObject;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.push.utils.LormevioEncrypt;
import com.lormevio.ui.BorderTextVeiw;
import com.lormevio.ui.GjjAccountLoginHelpNewDialog;
import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.ui.LoginGuideDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.WebView.InvokeWebView;
import com.lormevio.ui.WebView.OnInvokeWebViewCompletedListener;
import com.lormevio.ui.WebView.OnInvokeWebViewScriptNotifyListener;
import com.lormevio.ui.dialog.AccountBindingProgressDialog;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.NumberUtil;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the add-account pager. The host activity talks to it through the IAddAccountFragment
 * methods, and it handles clicks itself for submit, the protocol link and the notify button. Every
 * view field below is assigned in initView or addLinearContent, so the host methods that touch
 * views are only usable after onCreateView has run.
 */
public class GjjAddAccountFragment extends BaseFragment implements View.OnClickListener, AddAccountActivity.IAddAccountFragment {

    /**
     * Also used as the wake lock tag in initCountingVlidate, not only for logging.
     */
    private static final String TAG = "GjjAddAccountFragment";

    /**
     * Sent through LocalBroadcastManager one second after a successful login on either login path,
     * after the ChangeAccountEvent has been posted on the bus.
     */
    public static final String ACTION_GJJ_LOGIN_SUCCESS = "ACTION_GJJ_LOGIN_SUCCESS";
    /**
     * Limits the retries in doAccountLogin when a code-1 reply cannot be parsed. mRequestTime
     * starts at 0 and is compared with "< 3", so failures at counts 0, 1 and 2 each trigger
     * another request and the fourth failure gives up: at most four requests for one tap.
     */
    private static final int REQUEST_TOTAL_TIME = 3;

    /**
     * 本地数据存取的key
     */
    public static final String LOCAL_GJJ_INPUT_DATA_KEY = "LOCAL_GJJ_INPUT_DATA_KEY";

    /**
     * Filled only when the configuration offers more than one login variant, one tab per variant
     * in configuration order. refreshTabs walks this list to style the selected tab against the
     * rest.
     */
    private List<BorderTextVeiw> mTabs = new ArrayList<>();

    /**
     * Has no explicit looper, so it is bound to the thread that creates the fragment. The code
     * relies on that being the main thread, because the runnables posted here touch views, the
     * progress dialog and mAsyncToken, and are the only way the worker thread in
     * doInnerAccountLogin reaches the UI.
     */
    private Handler mHandler = new Handler();

    /**
     * 获取验证码的倒计时定时任务
     */
    private Timer mTimer;
    /**
     * 运行在主线程中，设置button上的秒数
     */
    private Handler mCountdownHandler;
    /**
     * 60s倒数
     */
    private int mReverseCount = 60;

    /**
     * Kept so that onCreateView can return the same inflated tree that initView wired up.
     */
    private View mRootView;
    /**
     * Maps each input definition of the current variant to the EditText shown for it. Being a
     * LinkedHashMap, iteration follows display order, which the submit, save and pre-login loops
     * depend on. The map object is reused and cleared for each new variant, and rows with a Yzm
     * image or a send button also contribute their EditText here.
     */
    private LinkedHashMap<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> mInputList;
    /**
     * The login variant whose inputs are on screen. Its Lparam is sent as "clogintype" and is part
     * of the preference key for saved inputs, so switching variants keeps separate saved values.
     */
    private GjjLoginConfig.ResultsEntity.ConfigEntity mCurrentConfig;
    /**
     * Only set when the current variant has an input with button text. The countdown handler and
     * refreshRepeatButton write to whichever button was built last.
     */
    private TextView mSendBtn;
    private LinearLayout mRegardsLinear;
    private LinearLayout mInputLinear;
    private LinearLayout mTypeLinear;
    /**
     * Starts unclickable and is enabled by refreshLoginButton only when every mapped input has
     * text.
     */
    private TextView mLoginSubmit;
    private TextView mLoginHelpTv;
    private TextView mProtocolTv;
    /**
     * Used for Yzm rows when the configuration has no invoke URL. Its image is fetched from a
     * server URL built in addLinearContent.
     */
    private SimpleDraweeView mYzmView;
    /**
     * A null value means no configuration is loaded. refreshLoginView then clears the form, and
     * switchToRefreshAccount only requests a new configuration in that state.
     */
    private GjjLoginConfig mConfigData;
    private String mCityCode;
    /**
     * Holds the last image URL built for mYzmView. refreshYzm only checks whether it is empty
     * before simulating a click.
     */
    private String mYzmTemp;

    private RefreshLayout mRefreshLayout;
    private AccountBindingProgressDialog mBindingProgressDialog;
    private GjjAccountLoginHelpNewDialog mHelpDialog;
    private List<GjjHomeEntryItemData> mLoginHelpDialogItems;
    /**
     * Counts retries for the current direct login. It is reset to 0 on success, on giving up and
     * on any non-1 reply.
     */
    private int mRequestTime;
    /**
     * Set after a code-1 login reply and read by mDelayCallbackListener when the progress dialog
     * finishes its delayed dismiss. The listener clears it again so navigation happens once.
     */
    private boolean isToJumpDetail;
    /**
     * Created once, on first use, and reused for every later variant. Its page-finished listener
     * is replaced on each initSpecialCityView call.
     */
    private InvokeWebView mInnerWebView;
    /**
     * Holds one token per submit in invoke-URL mode. Script callbacks store results into it, and
     * doInnerAccountLogin checks isCanceled() after each wait to abandon the login. It is
     * cancelled and cleared on refresh, city change, a "processError" callback and onDestroyView.
     */
    private AsyncToken<String> mAsyncToken;
    /**
     * True only after the hidden page finished without failure and its title matched. It decides
     * whether a click on mYzmView2 re-runs the page script or reloads the whole page.
     */
    private boolean mInnerWebPageCompleted = false;
    /**
     * Used for Yzm rows when the configuration has an invoke URL. Its bitmap arrives from the
     * hidden page through onVerifyCodeCallback rather than from a URL.
     */
    private ImageView mYzmView2;
    /**
     * ING shows a spinning refresh icon and makes mYzmView2 ignore clicks, ERROR shows a
     * tap-to-retry icon, and DONE shows the bitmap delivered by the page.
     */
    private enum YzmLoadState {
        ING, DONE, ERROR
    }
    private YzmLoadState mYzmView2State;
    /**
     * Built once, on first use, and then shared by every later ING state.
     */
    private RotateAnimation mYzmView2Animation;
    private TextView mServiceStatusTv;
    private CheckedTextView mNotifyMeTv;

    /**
     * Reset whenever the input rows are rebuilt. doAccountLogin increments it on every failed
     * reply, and from the second failure on it shows the error-guide dialog whatever the reply
     * code.
     */
    private int mLoginErrorCount = 0;
    /**
     * A value of -1 means no type is enforced. Only then does a successful login store the
     * business type as the default and post a ChangeAccountEvent without a type.
     */
    private int mEnforceBusinessType = -1;
    /**
     * This fragment's page index. Config loading starts automatically only when it equals
     * mCurrSelIndex, so pages that are not visible stay empty until selected.
     */
    private int mPos;
    private int mCurrSelIndex = 0;
    private int mBusinessType;
    /**
     * When true, a successful bind finishes the host activity without opening GjjQueryActivity.
     */
    private boolean mIsForResult = false;
    private View mLoginLayout;

    /**
     * The keys written here are the ones prepareIntentData reads back. Changing one side alone
     * silently falls back to the defaults there.
     */
    public static Bundle getStartArgs(int pos, int type, boolean isForResult, int enforceBusinessType) {
        Bundle bundle = new Bundle();
        bundle.putInt("VIEWPAGER_POS", pos);
        bundle.putInt("ADDACCOUNT_TYPE", type);
        bundle.putBoolean("PARAM_ADD_ACCOUNT_FOR_RESULT", isForResult);
        bundle.putInt("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", enforceBusinessType);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initView, because initView compares mPos with mCurrSelIndex to decide
        // whether to start the auto-refresh.
        prepareIntentData();
        mRootView = inflater.inflate(R.layout.fragment_gjj_add_account, null);
        initView(mRootView);
        return mRootView;
    }

    /**
     * Without arguments the fields keep their defaults: page 0, business type 0, not for result,
     * and enforced type -1.
     */
    private void prepareIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPos = bundle.getInt("VIEWPAGER_POS");
            mBusinessType = bundle.getInt("ADDACCOUNT_TYPE");
            mIsForResult = bundle.getBoolean("PARAM_ADD_ACCOUNT_FOR_RESULT", false);
            mEnforceBusinessType = bundle.getInt("PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE", -1);
        }
    }

    /**
     * Always records the city and the selected page. Only with isRefresh does it drop the loaded
     * configuration, cancel any pending web login, hide both the form and the maintenance views,
     * and clear the form. Only the selected page requests at once, so the other pages keep a null
     * config until switchToRefreshAccount. With isRefresh true, mLoginLayout is used without a
     * check, so this requires onCreateView to have run.
     */
    @Override
    public void updateCityCode(String cityCode, boolean isRefresh, int selectedIndex) {
        mCityCode = cityCode;
        mCurrSelIndex = selectedIndex;
        if (isRefresh) {
            // Shows the refresh spinner only on the visible page, where the request below will
            // later end it through refreshComplete.
            if(mPos == selectedIndex && mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(true);
            }
            mConfigData = null;
            if(mAsyncToken != null) {
                mAsyncToken.cancel();
                mAsyncToken = null;
            }
            mLoginLayout.setVisibility(View.GONE);
            setMaintainingServiceViewVisible(View.GONE);
            refreshLoginView();
            if(mPos == selectedIndex) {
                requestLoginConfig();
            }
        }
    }

    /**
     * Does nothing when a configuration is already loaded, so returning to a page does not reload
     * it. A page skipped by updateCityCode loads here on first selection.
     */
    @Override
    public void switchToRefreshAccount() {
        if (mConfigData == null) {
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(true);
            }
            if (mAsyncToken != null) {
                mAsyncToken.cancel();
                mAsyncToken = null;
            }
            refreshLoginView();
            requestLoginConfig();
        }
    }

    /**
     * Called after a failed direct login to get a new image by firing the existing click listener
     * of whichever view is visible. mYzmView is clicked only once an image URL was built, and
     * mYzmView2's listener ignores clicks while it is in the ING state. It does nothing until a
     * form with a Yzm row has been built.
     */
    private void refreshYzm() {
        if(mYzmView != null && mYzmView2 != null) {
            if(mYzmView.getVisibility() == View.VISIBLE) {
                if(!TextUtils.isEmpty(mYzmTemp)) {
                    mYzmView.performClick();
                }
            } else {
                mYzmView2.performClick();
            }
        }
    }

    /**
     * Creates the dialogs, binds the views, wires the listeners and the countdown handler, then
     * calls refreshLoginView. With no configuration yet, that call only clears the form and hides
     * the buttons.
     */
    private void initView(View view) {
        mBindingProgressDialog = new AccountBindingProgressDialog(getContext(), R.style.gjjProgressDialog);
        //初始化account布局
        mLoginLayout = view.findViewById(R.id.gjj_accout_normal);
        // The status text and the notify button serve both the maintenance notice and the
        // not-supported notice; setMaintainingServiceViewVisible and showNonsupportServiceView
        // switch between them.
        mServiceStatusTv = (TextView)view.findViewById(R.id.iv_service_status);
        mNotifyMeTv = (CheckedTextView)view.findViewById(R.id.tv_notify_service);
        mNotifyMeTv.setOnClickListener(this);
        mRefreshLayout = (RefreshLayout)view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setNoDataDrawableVisible(false);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        //只有当前fragment才启动refresh
        if(mPos == mCurrSelIndex && isNetConneted()) {
            // Only the visible page with a network connection starts a refresh here. The other
            // pages wait for updateCityCode or switchToRefreshAccount.
            mRefreshLayout.autoRefresh();
        }
        //常见问题帮助
        mHelpDialog = new GjjAccountLoginHelpNewDialog(getContext());
        mLoginHelpTv = (TextView) view.findViewById(R.id.gjj_login_help);
        mLoginHelpTv.setText(R.string.gjj_account_login_help_text);
        mLoginHelpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows whatever list refreshLoginView last built. Before a configuration loads,
                // the help text is hidden, so the list is normally filled by the time this can be
                // tapped.
                mHelpDialog.showDialog(mLoginHelpDialogItems);
            }
        });
        //用户协议
        mProtocolTv = (TextView) view.findViewById(R.id.gjj_login_protocol);
        mProtocolTv.setText(StringUtil.buildSingleTextStyle(getContext(), getString(R.string.gjj_account_login_protocol_text), getString(R.string.agreement), R.color.gjj_login_help_color, -1));
        mProtocolTv.setOnClickListener(this);
        //提交按钮
        mLoginSubmit = (TextView) view.findViewById(R.id.gjj_login_submit);
        mLoginSubmit.setOnClickListener(this);
        // Starts unclickable. refreshLoginButton enables it only when every input holds text,
        // which keeps the submit path from running on an empty form.
        mLoginSubmit.setClickable(false);

        mTypeLinear = (LinearLayout) view.findViewById(R.id.gjj_type_linear);
        mInputLinear = (LinearLayout) view.findViewById(R.id.gjj_login_inputs);
        mRegardsLinear = (LinearLayout) view.findViewById(R.id.gjj_regards_layout);

        // Created here on the thread running onCreateView, so the timer ticks sent as message
        // 10002 are handled on the UI thread, where mSendBtn may be changed.
        mCountdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 10002:
                        mReverseCount--;
                        // Once the count reaches zero, the timer stops and the value is clamped to
                        // 0. refreshRepeatButton below then makes the button clickable again with
                        // the send-code label restored.
                        if (mReverseCount <= 0) {
                            mTimer.cancel();
                            mReverseCount = 0;
                            mSendBtn.setText(getString(R.string.gjj_login_sendcode_text));
                        } else {
                            // The counter starts at 60 and the first tick fires at once, so the
                            // label goes 59, 58, ... 1 and returns to the send-code text on the
                            // sixtieth tick.
                            mSendBtn.setText(mReverseCount + "秒");
                        }
                        refreshRepeatButton();
                        break;
                    default:
                        break;
                }
            }
        };

        refreshLoginView();
    }

    /**
     * Pull-to-refresh path. A pending inner-web login is cancelled first, because the new
     * configuration rebuilds the inputs and the web page that login reads from.
     */
    private void refresh() {
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
        requestLoginConfig();
    }

    /**
     * Chooses one of three states from mConfigData: none (clear everything and hide the buttons),
     * maintenance (hide the form and show the maintenance notice), or normal (show and build the
     * form). The flag must equal "true" exactly for maintenance; null or any other value shows the
     * form.
     */
    private void refreshLoginView() {
        if (mConfigData == null) {
            mTypeLinear.removeAllViews();
            mInputLinear.removeAllViews();
            mRegardsLinear.removeAllViews();
            mLoginSubmit.setVisibility(View.GONE);
            mProtocolTv.setVisibility(View.GONE);
            mLoginHelpTv.setVisibility(View.GONE);
            setMaintainingServiceViewVisible(View.GONE);
        } else if (!TextUtils.isEmpty(mConfigData.getResults().getMaintainflag()) && "true".equals(mConfigData.getResults().getMaintainflag())) {
            // The location name is posted on the bus in both the maintenance and the normal
            // branch, so listeners learn the name even when login is unavailable.
            BusProvider.getEventBus().post(new OrgsChangeEvent(mConfigData.getResults().getLocname()));
            mLoginLayout.setVisibility(View.GONE);
            setMaintainingServiceViewVisible(View.VISIBLE);
            dealWithMaintain();
        } else {
            mLoginLayout.setVisibility(View.VISIBLE);
            mLoginSubmit.setVisibility(View.VISIBLE);
            mProtocolTv.setVisibility(View.VISIBLE);
            mLoginHelpTv.setVisibility(View.VISIBLE);
            setMaintainingServiceViewVisible(View.GONE);

            GjjLoginConfig.ResultsEntity resultsEntity = mConfigData.getResults();
            // The help list is rebuilt before the inputs, so the help dialog matches the newly
            // loaded configuration.
            mLoginHelpDialogItems = getLoginHelpDialogItems(resultsEntity.getNewquestions(), resultsEntity.getQuestions());
            buildRegardViews(resultsEntity.getRegards());
            buildLoginInputViews(resultsEntity.getConfig());
            BusProvider.getEventBus().post(new OrgsChangeEvent(mConfigData.getResults().getLocname()));
        }
    }

    /**
     * maintaincode 1 shows the server's button text, and a click then opens maintain.AndroidUrl in
     * onClick. Any other code shows the fixed notify-me text, and a click then toggles a
     * subscription. A missing maintain object switches to the not-supported view.
     */
    private void dealWithMaintain() {
        MaintainInfo maintain = mConfigData.getResults().maintain;
        if(maintain != null) {
            if(maintain.maintaincode == 1) {
                mNotifyMeTv.setText(maintain.maintainbtn);
                mServiceStatusTv.setText(maintain.maintainhint);
            } else {
                mNotifyMeTv.setText(R.string.notify_me_service_available);
                mServiceStatusTv.setText(maintain.maintainhint);
            }
        } else { // 不支持服务，无重新获取配置信息
            showNonsupportServiceView();
        }
    }


    /**
     * Clears the text and replaces the icon with the not-supported image, leaving only the icon,
     * and hides the notify button.
     */
    private void showNonsupportServiceView() {
        mServiceStatusTv.setText("");
        mServiceStatusTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nonsupport_service, 0,0);
        mServiceStatusTv.setVisibility(View.VISIBLE);
        mNotifyMeTv.setVisibility(View.GONE);
    }

    private void setMaintainingServiceViewVisible(int visible) {
        // Always resets the icon to the maintaining image, even when hiding, so a later call
        // undoes the not-supported icon set by showNonsupportServiceView.
        mServiceStatusTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.maintaining_service, 0,0);
        mServiceStatusTv.setVisibility(visible);
        mNotifyMeTv.setVisibility(visible);
    }

    /**
     * 构建输入框布局
     */
    private void buildLoginInputViews(List<GjjLoginConfig.ResultsEntity.ConfigEntity> list) {
        //显示的内容不一样据需处理
        if (list.size() == 1) {
            // A single variant needs no tab row; its inputs are built directly.
            mTypeLinear.setVisibility(View.GONE);
            mCurrentConfig = list.get(0);
            addLinearContent(mCurrentConfig);
        } else if (list.size() > 0) {
            // With two or more variants, the tab row is rebuilt from scratch. An empty list
            // matches neither branch and leaves the previous tabs and inputs as they were.
            mTypeLinear.setVisibility(View.VISIBLE);
            mTypeLinear.removeAllViewsInLayout();
            mTabs.clear();
            BorderTextVeiw first = null;

            for (int i = 0; i < list.size(); i++) {
                // Inflated without a parent, so the layout parameters are set explicitly below.
                // Width 0 with weight 1 splits the row evenly among the tabs.
                final BorderTextVeiw tab = (BorderTextVeiw) LayoutInflater.from(getContext()).inflate(R.layout.login_tab_item, null);
                final GjjLoginConfig.ResultsEntity.ConfigEntity config = list.get(i);
                tab.setText(list.get(i).getLname());
                if (i == 0) {
                    tab.setParams(true, null);
                    first = tab;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                tab.setLayoutParams(params);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves the entries of the variant being left under its own Lparam key
                        // before replacing the rows, so switching back restores them.
                        saveLastInputDataToLocal();
                        tab.setParams(true, null);
                        refreshTabs(tab);
                        mCurrentConfig = config;
                        addLinearContent(mCurrentConfig);
                    }
                });

                mTabs.add(tab);
                mTypeLinear.addView(tab);

                // Dividers go only between tabs, 1 px wide, so n tabs get n-1 dividers.
                if (i < list.size() - 1) {
                    View divider = new View(getContext());
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(1,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    divider.setBackgroundResource(R.color.gjj_login_border);
                    divider.setLayoutParams(params1);
                    mTypeLinear.addView(divider);
                }
            }
            // After a rebuild, the first variant is always selected and shown, whatever tab was
            // selected before.
            refreshTabs(first);
            mCurrentConfig = list.get(0);
            addLinearContent(mCurrentConfig);
        }
    }

    /**
     * With non-empty newQuestions, the feedback item is appended to that list itself, which is the
     * list held by the configuration, and that same list is returned. Otherwise each non-null
     * question becomes a type-0 item with its text and link, followed by the feedback item. For
     * example, two questions yield three items, with feedback last.
     */
    private List<GjjHomeEntryItemData> getLoginHelpDialogItems(List<GjjHomeEntryItemData> newQuestions, List<GjjLoginConfig.ResultsEntity.QuestionsEntity> questions) {
        if(!ExtendUtil.isListNullOrEmpty(newQuestions)) {
            //添加"反馈问题"的自定义item
            GjjHomeEntryItemData localNewQueEntity = buildFeedbackData();
            newQuestions.add(localNewQueEntity);
            return newQuestions;
        } else {
            List<GjjHomeEntryItemData> dataItems = new ArrayList<>();
            if(!ExtendUtil.isListNullOrEmpty(questions)) {
                for (GjjLoginConfig.ResultsEntity.QuestionsEntity question : questions) {
                    if(question == null) {
                        continue;
                    }
                    GjjHomeEntryItemData entity = new GjjHomeEntryItemData();
                    entity.setType(0);
                    entity.setTitle(question.getQues());
                    entity.setTarget(question.getQlink());
                    dataItems.add(entity);
                }
            }
            //添加"反馈问题"的自定义item
            GjjHomeEntryItemData localNewQueEntity = buildFeedbackData();
            dataItems.add(localNewQueEntity);
            return dataItems;
        }
    }

    /**
     * Builds a type-1 help item whose target is an intent-URI string naming FeedbackHelpActivity,
     * with the city code, location name, page title and page URL passed as string extras. It reads
     * mConfigData, so it is only valid once a configuration is loaded.
     */
    private GjjHomeEntryItemData buildFeedbackData() {
        String intentFmt = "intent:#Intent;component=pkg/"+FeedbackHelpActivity.class.getName()+";S.CITY_CODE=" + mCityCode
                + ";S.GJJ_LOC_NAME=" + mConfigData.getResults().getLocname()
                + ";S.WEBPAGE_TITLE=" + getString(R.string.gjj_user_center_feedback_help)
                + ";S.WEBPAGE_URL=http://gjj.example/app/material/changjianwenti.html;end";
        GjjHomeEntryItemData localNewQueEntity = new GjjHomeEntryItemData();
        localNewQueEntity.setTitle("反馈问题");
        localNewQueEntity.setType(1);
        localNewQueEntity.setTarget(intentFmt);
        return localNewQueEntity;
    }

    /**
     * Rebuilds one row per info entry. An empty summary hides its line, and each ';' in a summary
     * becomes a line break, so "a;b" shows as two lines. Only entries with a non-empty link react
     * to clicks, opening the link in a web page titled with the entry's title. A null or empty
     * list just clears the area.
     */
    private void buildRegardViews(List<GjjLoginConfig.ResultsEntity.RegardsEntity> list) {
        if (list != null && list.size() > 0) {
            //显示的内容不一样据需处理
            mRegardsLinear.removeAllViewsInLayout();
            for (final GjjLoginConfig.ResultsEntity.RegardsEntity entity : list) {
                View regardView = LayoutInflater.from(getContext()).inflate(R.layout.list_add_account_regards_item, null);
                TextView regardTitle = (TextView) regardView.findViewById(R.id.gjj_regards_title);
                TextView regardSummary = (TextView) regardView.findViewById(R.id.gjj_regards_summary);
                regardTitle.setText(entity.getRtitle());

                if (TextUtils.isEmpty(entity.getRsummary())) {
                    regardSummary.setVisibility(View.GONE);
                } else {
                    String content = entity.getRsummary().replace(';', '\n');
                    regardSummary.setText(content);
                }

                if (!TextUtils.isEmpty(entity.getRlink())) {
                    regardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.gotoWeb(getContext(), entity.getRtitle(), entity.getRlink());
                        }
                    });
                }

                mRegardsLinear.addView(regardView);
            }
        } else {
            mRegardsLinear.removeAllViewsInLayout();
        }
    }

    /**
     * 本地保存最后一次输入数据
     */
    private void saveLastInputDataToLocal() {
        // Does nothing before the first form is built or when no variant is selected.
        if (mInputList != null && mInputList.size() > 0 && mCurrentConfig != null) {
            Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
            Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
            Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> key;

            EditText value;

            while (iterator.hasNext()) {
                key = iterator.next();
                value = key.getValue();
                String commString;
                // Inputs named like the Yzm string resource and inputs with a send button are
                // skipped, so their values are never restored later. The server-supplied name is
                // compared with the app's localized string, so both must match exactly.
                if (key.getKey().getParamname().equals(getString(R.string.gjj_account_yzm)) || !TextUtils.isEmpty(key.getKey().getBtn())) {
                    // do NOT save 'YZM' value
                } else {
                    // The key combines the fixed prefix, the user's mobile number, the city code,
                    // the business type, the variant's Lparam and the input's submit name. Values
                    // are therefore kept apart per user, city, type, variant and field.
                    commString = LOCAL_GJJ_INPUT_DATA_KEY + "_" + UserInfoActivity.getUserMobileNo(getContext()) + "_" + mCityCode + "_" + mBusinessType + "_" + mCurrentConfig.getLparam() + "_" + key.getKey().getParamsubmit();
                    Utility.setSpData(getContext(), commString, value.getText().toString());
                }
            }
        }
    }

    /**
     * 从本地获取登陆数据
     */
    private String getCurrentInputDataFromLocal(GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity inputs) {
        // Returns "" when no variant is selected or nothing was stored. The key must be built
        // exactly as in saveLastInputDataToLocal for the lookup to find the saved value.
        String result = "";
        if (mCurrentConfig != null) {
            String commString = LOCAL_GJJ_INPUT_DATA_KEY + "_" + UserInfoActivity.getUserMobileNo(getContext()) + "_" + mCityCode + "_" + mBusinessType + "_" + mCurrentConfig.getLparam() + "_" + inputs.getParamsubmit();
            result = Utility.getSpData(getContext(), commString, "");
        }
        return result;
    }

    /**
     * 更新YZM2状态
     */
    private void setYzmView2State(YzmLoadState state, Bitmap bitmap) {
        // The state is stored before the view changes, because the mYzmView2 click listener reads
        // it to ignore clicks during ING.
        mYzmView2State = state;

        if (mYzmView2Animation == null) {
            // Spins around the view's centre, one turn per 1500 ms at constant speed.
            mYzmView2Animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mYzmView2Animation.setInterpolator(new LinearInterpolator());
            mYzmView2Animation.setRepeatCount(1000);
            mYzmView2Animation.setRepeatMode(-1);
            mYzmView2Animation.setDuration(1500);
        }

        // ING and ERROR show a drawable centred inside the view, while DONE stretches the
        // page-supplied bitmap to fit.
        if (YzmLoadState.ING.equals(state)) {
            mYzmView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mYzmView2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.yzm_refresh));
            mYzmView2.startAnimation(mYzmView2Animation);
        } else if (YzmLoadState.ERROR.equals(state)) {
            mYzmView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mYzmView2.clearAnimation();
            mYzmView2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.yzm_click));
        } else {
            mYzmView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mYzmView2.clearAnimation();
            mYzmView2.setImageBitmap(bitmap);
        }
    }

    /**
     * 使用内部浏览器，初始化特殊城市浏览器控件
     */
    private void initSpecialCityView(final boolean hasYzm) {
        // The click listener is only installed when the variant has a Yzm row. Because it reads
        // hasYzm from this call, a view left over from an earlier variant keeps its old listener.
        if (hasYzm) {
            mYzmView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks during ING are ignored, so a request for a new image cannot overlap
                    // one still running.
                    if (!YzmLoadState.ING.equals(mYzmView2State)) {
                        setYzmView2State(YzmLoadState.ING, null);
                        // If the page is ready, only its getCode script is re-run. Otherwise the
                        // whole page is reloaded, and the page-finished listener then asks for the
                        // image.
                        if (mInnerWebPageCompleted) {
                            mInnerWebView.invokeScript("getCode(true);");
                        } else {
                            mInnerWebView.loadUrl(mConfigData.getResults().getInvokeurl());
                        }
                    }
                }
            });
        }

        // The web view and its script-notify listener are created only once. The listener reads
        // the current fields, not captured values, so it stays valid for later variants.
        if (mInnerWebView == null) {
            mInnerWebView = new InvokeWebView(getContext());
            mInnerWebView.setOnInvokeWebViewScriptNotifyListener(new OnInvokeWebViewScriptNotifyListener() {
                @Override
                public void onJsCallbackJson(String func, final String json) {
                    // Results go through mHandler so that the token updates, toasts and view
                    // changes happen on the main thread, whatever thread the web view calls back
                    // on.
                    switch (func) {
                        // Both result names feed the same token. Whichever step
                        // doInnerAccountLogin is waiting on receives the JSON, and the call is a
                        // no-op when no login is pending.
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
                        // Cancels and clears the pending token before showing the error, so the
                        // worker sees isCanceled() and resets the page. The toast shows the "msg"
                        // field of the JSON, or a default text if that is empty. JSON that cannot
                        // be parsed only prints a stack trace and shows no toast.
                        case "processError":
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAsyncToken != null) {
                                        mAsyncToken.cancel();
                                        mAsyncToken = null;
                                    }

                                    try {
                                        String msg = new JSONObject(json).optString("msg");
                                        if (TextUtils.isEmpty(msg)) {
                                            msg = "请求错误";
                                        }
                                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onVerifyCodeCallback(Bitmap bitmap) {
                    if (bitmap == null) {
                        setYzmView2State(YzmLoadState.ERROR, null);
                    } else {
                        setYzmView2State(YzmLoadState.DONE, bitmap);
                    }
                }
            });
        }

        // Replaced on every call, so the hasYzm captured here always belongs to the variant just
        // built.
        mInnerWebView.setOnInvokeWebViewCompletedListener(new OnInvokeWebViewCompletedListener() {
            @Override
            public void onPageFinished(WebView view, String url, boolean isFailed, WebResourceError error) {
                // The page counts as ready only if it loaded without failure and its title matches
                // a fixed string. Otherwise the Yzm view shows the retry icon.
                if (!isFailed && !TextUtils.isEmpty(mInnerWebView.getTitle()) && mInnerWebView.getTitle().equals("gjj.example")) {
                    mInnerWebPageCompleted = true;
                    if (hasYzm) {
                        mInnerWebView.invokeScript("getCode(true);");
                    }
                } else {
                    mInnerWebPageCompleted = false;
                    if (hasYzm) {
                        setYzmView2State(YzmLoadState.ERROR, null);
                    }
                }
            }
        });

        // mInnerWebPageCompleted is cleared right after this, so a Yzm click before the new page
        // finishes reloads the page instead of calling a script on a page that is not ready.
        mInnerWebView.loadUrl(null);
        mInnerWebPageCompleted = false;

        if (hasYzm) {
            setYzmView2State(YzmLoadState.ING, null);
        }
        mInnerWebView.loadUrl(mConfigData.getResults().getInvokeurl());
    }

    /**
     * 内部浏览器登陆方案
     */
    private void doInnerAccountLogin(final AsyncToken<String> token) {
        // Runs on the worker thread started in onClick. It first collects the form, then drives
        // the hidden page in two steps (login data, then account details) and finally posts the
        // encrypted details to the login URL together with the form fields.
        String url = Config.getInstanceConfig(getContext()).getURL_GJJ_ACOUNT_LOGIN();

        final FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("clogintype", mCurrentConfig.getLparam());
        formEncodingBuilder.add("city", mCityCode);
        formEncodingBuilder.add("businessType", String.valueOf(mBusinessType));

        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
        Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> key;

        EditText value;

        while (iterator.hasNext()) {
            key = iterator.next();
            value = key.getValue();
            // Stops at the first empty field and shows that field's hint, before any request is
            // made or the progress dialog appears.
            if (TextUtils.isEmpty(value.getText().toString())) {
                showToast(value.getHint().toString());
                return;
            } else {
                formEncodingBuilder.add(key.getKey().getParamsubmit(), key.getValue().getText().toString().trim());
            }
        }

        // Builds a JSON object keyed by each input's reflection name, with trimmed values. For
        // example, names "a" and "b" holding " x " and "y" give {"a":"x","b":"y"}. The trailing
        // comma is removed only when the map has entries, so an empty form gives {}.
        final StringBuilder jsonParam = new StringBuilder();
        jsonParam.append("{");
        entrySet =  mInputList.entrySet();
        iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            key = iterator.next();
            value = key.getValue();
            if (TextUtils.isEmpty(value.getText().toString())) {
                showToast(value.getHint().toString());
                return;
            } else {
                jsonParam.append(JSONObject.quote(key.getKey().getParamsubmit_reflection())).append(":").append(JSONObject.quote(key.getValue().getText().toString().trim())).append(",");
            }
        }
        if (mInputList.size() > 0) {
            jsonParam.deleteCharAt(jsonParam.length()-1);
        }
        jsonParam.append("}");

        // The worker thread parks here until the web page's "getGjjData" callback hands a result
        // to the token on the main thread, or the token is cancelled. Because the script call is
        // posted to the main thread inside the lock, this method must never run on the main thread
        // or the callback could never be delivered.
        synchronized (token) {
            // Backslashes are escaped before single quotes so the JSON fits inside a single-quoted
            // script string. For example, it's becomes it\'s. Escaping the quotes first would
            // double the backslash just added and end the string early.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBindingProgressDialog.showDialog();

                    //调用osCallbackJson，传入username、userpintype、city等信息；JSON需转义后才能放入单引号的JS字符串
                    mInnerWebView.invokeScript("osCallbackJson('getGjjData', '" + jsonParam.toString().replace("\\", "\\\\").replace("'", "\\'") + "');");
                }
            });

            // An interrupt only dismisses the dialog and returns. Unlike cancellation, it leaves
            // the page as it is.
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

        // Cancellation after the first step, for example through a "processError" callback, closes
        // the dialog and rebuilds the hidden page, including a new Yzm image, ready for another
        // attempt.
        if (token.isCanceled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBindingProgressDialog.dismissDialogEx();
                    initSpecialCityView(getHasYzm(mCurrentConfig));
                }
            });
            return;
        }

        synchronized (token) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The details request asks for records starting five years before the current
                    // day, formatted yyyy-MM-dd, with the date computed on the main thread when
                    // the script is invoked.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    final Calendar now = Calendar.getInstance();
                    now.add(Calendar.YEAR, -5);

                    //当登陆成功加载完信息详情时，通过callback取到详情回调
                    mInnerWebView.invokeScript("osCallbackJson('getGjjDetails', '{\"start_date\": \"" + sdf.format(now.getTime()) + "\"}');");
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

        // Same reset as after the first step, for a cancellation while the details were being
        // fetched.
        if (token.isCanceled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBindingProgressDialog.dismissDialogEx();
                    initSpecialCityView(getHasYzm(mCurrentConfig));
                }
            });
            return;
        }

        // Read after the second wait, once the details step has delivered its callback result.
        String gjjDetails = token.getResult();

        // The flag and the encrypted details are sent along with the form fields, so the server
        // receives the data gathered by the page in the same request.
        formEncodingBuilder.add("cuserdataflag", "1");
        formEncodingBuilder.add("cuserdata", LormevioEncrypt.encryptStr(gjjDetails));

        // Copied so that the success callback reports the business type this submission was made
        // with, even if the field changes meanwhile.
        final int businessType = mBusinessType;

        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // On a code-1 reply with a result object, the account data is parsed, the default
                // type may be stored, the events are posted a second later, and the dialog's
                // delayed dismiss triggers mDelayCallbackListener. A parse exception closes the
                // dialog and resets the page. A non-1 reply shows the server's text or a fallback
                // and also resets the page.
                if (result.getCode() == 1) {
                    JSONObject jsonObject = result.getResult();
                    if (jsonObject != null) {
                        try {
                            GjjAccountData gjjAccountData = new GjjAccountData();
                            gjjAccountData.fromJson(jsonObject);

                            if (LormevioFund.GLOBAL_DEBUG) {
                                Log.i(TAG, gjjAccountData.toString());
                            }

                            // Only when no business type is enforced does this login become the
                            // stored default type.
                            if(mEnforceBusinessType == -1) {
                                AccountListActivity.setDefaultBusinessType(getContext(), businessType);
                            }

                            //切换登陆状态时延时1s更新用户数据
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(mEnforceBusinessType == -1) {
                                        BusProvider.getEventBus().post(new ChangeAccountEvent());
                                    } else {
                                        BusProvider.getEventBus().post(new ChangeAccountEvent(businessType));
                                    }
                                    Intent intent = new Intent(ACTION_GJJ_LOGIN_SUCCESS);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                }
                            }, 1000);

                            mBindingProgressDialog.delayDismissDialog(mDelayCallbackListener);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            mBindingProgressDialog.dismissDialogEx();
                            initSpecialCityView(getHasYzm(mCurrentConfig));
                        }
                    }
                    // Set for any code-1 reply, after the result has been handled.
                    isToJumpDetail = true;
                } else {
                    mBindingProgressDialog.dismissDialogEx();
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);

                    //刷新浏览器
                    initSpecialCityView(getHasYzm(mCurrentConfig));
                }
            }
        });
    }

    /**
     * Runs when the binding dialog finishes its delayed dismiss. Only when a login succeeded does
     * it open the query screen (skipped in for-result mode), clear the flag, show the success
     * toast and finish the host activity.
     */
    private AccountBindingProgressDialog.OnDelayDismissCallbackListener mDelayCallbackListener = new AccountBindingProgressDialog.OnDelayDismissCallbackListener() {

        @Override
        public void onDelayDismissCallback() {
            if (isToJumpDetail) {
                if(!mIsForResult){
                    Intent intent = GjjQueryActivity.getIntent(getContext(), mBusinessType, mEnforceBusinessType);
                    startActivity(intent);
                }
                isToJumpDetail = false;
                showToast(R.string.gjj_bind_account_success);
                getActivity().finish();
            }
        }
    };
    /**
     * 更新Tab样式
     */
    private void refreshTabs(BorderTextVeiw tab) {
        // The given tab gets the selected style (setParams false, highlight colour) and every
        // other tab the unselected one. Passing null leaves all tabs unselected.
        for (BorderTextVeiw t : mTabs) {
            if (t != tab) {
                t.setParams(true, null);
                t.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_primary));
            } else {
                t.setParams(false, null);
                t.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_help_color));
            }
        }
    }

    /**
     * True when any input of the variant is named like the Yzm string resource. The inner-login
     * failure paths use it to rebuild the hidden page with the same Yzm setting as the form on
     * screen.
     */
    private boolean getHasYzm(GjjLoginConfig.ResultsEntity.ConfigEntity currConfig) {
        List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> inputEntities = currConfig.getInput();
        boolean hasYzm = false;
        for (int i = 0; i < inputEntities.size(); i++) {
            GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity inputEntity = inputEntities.get(i);
            if (inputEntity.getParamname().equals(getString(R.string.gjj_account_yzm))) {
                hasYzm = true;
                break;
            }
        }
        return hasYzm;
    }

    /**
     * 添加内容View
     */
    private void addLinearContent(GjjLoginConfig.ResultsEntity.ConfigEntity configEntity) {
        // Rebuilding the inputs also resets the failure count, so the error-guide threshold counts
        // per variant shown.
        mInputLinear.removeAllViewsInLayout();
        mLoginErrorCount = 0;
        final List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> entities = configEntity.getInput();
        // The map is cleared rather than replaced, so a field holding the old map never sees
        // entries from an earlier variant.
        if (mInputList != null) {
            mInputList.clear();
        } else {
            mInputList = new LinkedHashMap<>();
        }

        View input;
        GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity inputEntity;
        TextView name;
        EditText edit;
        boolean hasYzm = false;
        GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity firstInput = null;
        for (int i = 0; i < entities.size(); i++) {
            // A 1 px by 10 dp spacer added before each row.
            View view = new View(getContext());
            ViewGroup.LayoutParams virtualParams = new ViewGroup.LayoutParams(
                    1, Utility.dip2px(getContext(), 10));
            view.setLayoutParams(virtualParams);
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gjj_login_border));
            mInputLinear.addView(view);

            inputEntity = entities.get(i);
            // A row whose name matches the Yzm string gets an image view. Without an invoke URL
            // the image comes from the server URL built below; with one, mYzmView2 is shown and
            // filled by the hidden page instead.
            if (inputEntity.getParamname().equals(getString(R.string.gjj_account_yzm))) {
                hasYzm = true;
                input = LayoutInflater.from(getContext()).inflate(R.layout.login_input_itemwithyzm, null);
                mYzmView = (SimpleDraweeView) input.findViewById(R.id.input_yzm);
                mYzmView2 = (ImageView) input.findViewById(R.id.input_yzm_2);
                if (TextUtils.isEmpty(mConfigData.getResults().getInvokeurl())) {
                    mYzmView.setVisibility(View.VISIBLE);
                    mYzmView2.setVisibility(View.GONE);

                    final StringBuilder sb = new StringBuilder();
                    // The query string carries the city, app id, access token, business type and
                    // login variant. A '+' in the token is sent as %2b so it is not read as a
                    // space in the query.
                    sb.append(Config.getInstanceConfig(getContext()).getURL_YZM()).append(mCityCode).append("&appId=").append(Utility.getSpData(getContext().getApplicationContext(), "appId"))
                            .append("&accessToken=").append(Utility.getSpData(getContext().getApplicationContext(), "accessToken").replaceAll("\\+", "%2b"))
                            .append("&businessType=").append(String.valueOf(mBusinessType))
                            .append("&clogintype=").append(configEntity.getLparam());
                    mYzmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The random "rn" value makes every request URL different, so the
                            // image loader fetches a new image instead of reusing the cached one.
                            mYzmView.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
                        }
                    });
                    mYzmTemp = sb.toString();
                    mYzmView.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
                } else {
                    mYzmView.setVisibility(View.GONE);
                    mYzmView2.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(inputEntity.getBtn())) {
                // A row with button text gets a send button. Its index i is passed on so that
                // doAccountPreLogin sends only the rows above it.
                input = LayoutInflater.from(getContext()).inflate(R.layout.login_input_item_sms_verfiycode, null);
                mSendBtn = (TextView) input.findViewById(R.id.input_sendbtn);
                mSendBtn.setText(inputEntity.getBtn());
                final int finalIndex = i;
                mSendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //获取验证码，先判断用户名密码是否填了
                        doAccountPreLogin(finalIndex);
                    }
                });
            } else {
                input = LayoutInflater.from(getContext()).inflate(R.layout.login_input_item, null);
                edit = (EditText) input.findViewById(R.id.input_edittxt);
                // Only plain rows restore saved text, which matches the save step skipping Yzm and
                // button rows.
                edit.setText(getCurrentInputDataFromLocal(inputEntity));
            }

            // All three row layouts must contain input_name and input_edittxt, because both are
            // looked up after the branch for every row type.
            name = (TextView) input.findViewById(R.id.input_name);
            edit = (EditText) input.findViewById(R.id.input_edittxt);
            mInputList.put(inputEntity, edit);
            name.setText(inputEntity.getParamname());
            edit.setHint(inputEntity.getHint());
            // Every change to any row re-checks whether the submit button may be enabled.
            edit.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    refreshLoginButton();
                }
            });

            mInputLinear.addView(input);
            if (i == 0) {
                firstInput = inputEntity;
            }

            // Row dividers are 1 px high with a 60 dp left inset and go only between rows.
            if (i < entities.size() - 1) {
                //添加分隔符
                View divider = new View(getContext());
                divider.setBackgroundResource(R.color.gjj_divider);
                LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParms.setMargins(Utility.dip2px(getContext(), 60), 0, 0, 0);
                divider.setLayoutParams(layoutParms);
                mInputLinear.addView(divider);
            }
        }
        // Run once all rows are mapped, so restored values count. For example, a restored account
        // and password with an empty Yzm row leave submit disabled.
        refreshLoginButton();

        // Only configurations with an invoke URL start the hidden page. hasYzm tells it whether to
        // request an image once the page has loaded.
        if (!TextUtils.isEmpty(mConfigData.getResults().getInvokeurl())) {
            initSpecialCityView(hasYzm);
        }

        // firstInput stays null when the variant has no inputs, and get(null) then finds nothing,
        // so no focus or keyboard is requested.
        if (mInputList.get(firstInput) != null) {
            Utility.showInputMethod(getContext(), mInputList.get(firstInput));
            mInputList.get(firstInput).requestFocus();
        }
    }

    /**
     * 重置时间button的状态
     */
    private void refreshRepeatButton() {
        // At zero the send button is clickable again with the active style; while counting down it
        // is unclickable with the disabled style.
        if (mReverseCount <= 0) {
            mSendBtn.setClickable(true);
            mSendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
            mSendBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        } else {
            //禁用button
            mSendBtn.setClickable(false);
            mSendBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mSendBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_sendcode_disabled_color));
        }
    }

    private void refreshLoginButton() {
        // Enabled only if every mapped EditText has text. An empty map leaves the flag true, so a
        // variant with no inputs gets an enabled button.
        boolean hasAllInputData = true;
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> key = iterator.next();
            EditText t = key.getValue();
            if (TextUtils.isEmpty(t.getText().toString())) {
                hasAllInputData = false;
                break;
            }
        }

        if(hasAllInputData) {
            mLoginSubmit.setClickable(true);
            mLoginSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mLoginSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_white));
        } else {
            mLoginSubmit.setClickable(false);
            mLoginSubmit.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_login_submit_disabled_color));
            mLoginSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_login_submit:
                // Nothing happens without a network connection or a loaded configuration.
                if (isNetConneted() && mConfigData != null) {
                    if (!TextUtils.isEmpty(mConfigData.getResults().getInvokeurl())) {
                        // Any earlier inner login is cancelled first. The new token is captured in
                        // a local so the worker always uses its own token, even if the field is
                        // later replaced or cleared.
                        if (mAsyncToken != null) {
                            mAsyncToken.cancel();
                            mAsyncToken = null;
                        }
                        mAsyncToken = new AsyncToken<>();
                        final AsyncToken<String> token = mAsyncToken;
                        // doInnerAccountLogin blocks while waiting for the page, so it must run
                        // off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doInnerAccountLogin(token);
                            }
                        }).start();
                    } else {
                        doAccountLogin();
                    }
                }
                break;
            case R.id.gjj_login_protocol:
                WebActivity.startWebActivity(getContext(), "用户协议", "http://cms.example/gongjijinwenzhang/2016/0117/673.html");
                break;
                case R.id.tv_notify_service: {
                    // maintaincode 1 opens the server's URL. Otherwise the check state toggles at
                    // once, an "add" or "delete" request follows, and the button is disabled until
                    // requestNotifyService gets a reply.
                    MaintainInfo maintain = mConfigData.getResults().maintain;
                    if(maintain != null && maintain.maintaincode == 1) {
                        WebActivity.startWebActivity(getContext(), "征集志愿者", maintain.AndroidUrl);
                    } else {
                        mNotifyMeTv.toggle();
                        requestNotifyService(mCityCode, String.valueOf(mBusinessType), mNotifyMeTv.isChecked() ? "add" : "delete");
                        mNotifyMeTv.setEnabled(false);
                    }
                }
            break;
            default:
                break;
        }
    }

    /**
     * Sends the city code, business type and handle value, and re-enables the notify button on any
     * reply. Only a code-1 reply with a result object updates the button, from the integer in
     * "results".
     */
    private void requestNotifyService(String cityCode, String type, String serviceType) {
        String notifyUrl = Config.getInstanceConfig(getContext()).getURL_SET_NOTIFY();
        FormEncodingBuilder builder = new FormEncodingBuilder();

        builder.add("addressCode", cityCode);
        builder.add("businesstype", type);
        builder.add("handle", serviceType); // 为add时,加入通知列表
        OkhttpUtils.postRequest(getContext(), notifyUrl, builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                mNotifyMeTv.setEnabled(true);

                if (result == null || result.getCode() != 1) {
                    return;
                } else {
                    JSONObject resultJson = result.getResult();
                    if (resultJson != null) {
                        setNotifyServiceStatus(NumberUtil.getInt(resultJson.optString("results")));
                    }
                }
            }
        });
    }

    private void setNotifyServiceStatus(int serviceCode) {
        // 0 shows the notify-me text with one green background and 1 shows the already-set text
        // with another. Any other value leaves the button unchanged, including its toggled check
        // state.
        switch (serviceCode) {
            case 0: // get
                mNotifyMeTv.setText(R.string.notify_me_service_available);
                mNotifyMeTv.setBackgroundResource(R.drawable.bg_green_2ebb2f_corner_5dp);
                break;
            case 1: // set
                mNotifyMeTv.setText(R.string.had_set_notify_service);
                mNotifyMeTv.setBackgroundResource(R.drawable.bg_green_89e18a_corner_5dp);
                break;
            default:
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void doAccountPreLogin(int finalIndex) {
        // Sends the variant, city and business type plus the rows above the send button.
        String url = Config.getInstanceConfig(getContext()).getURL_GJJ_ACOUNT_PRELOGIN();

        final FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("clogintype", mCurrentConfig.getLparam());
        formEncodingBuilder.add("city", mCityCode);
        formEncodingBuilder.add("businessType", String.valueOf(mBusinessType));

        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
        Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> key;

        EditText value;
        int i = 0;
        // The map follows display order, so counting entries lines up with the row index from
        // addLinearContent. For index 2, rows 0 and 1 are sent. An empty one shows its hint and
        // stops before the request.
        while (iterator.hasNext() && i < finalIndex) {
            key = iterator.next();
            value = key.getValue();
            if (TextUtils.isEmpty(value.getText().toString())) {
                showToast(value.getHint().toString());
                return;
            } else {
                formEncodingBuilder.add(key.getKey().getParamsubmit(), key.getValue().getText().toString().trim());
            }
            i++;
        }

        ((BaseActivity) getActivity()).showDialog();

        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                ((BaseActivity) getActivity()).dismissDialog();

                // Only a code-1 reply starts the countdown. Other replies show the server text or
                // a fallback, and the button stays clickable.
                if (result.getCode() == 1) {
                    showToast(result.getDesc());
                    initCountingVlidate();
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * 重置获取验证码Button的UI
     */
    private void initCountingVlidate() {
        // Any running timer is cancelled before a new one starts, so two timers never decrement
        // the same counter.
        mReverseCount = 60;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The application context is captured for the timer thread, which only needs it to get the
        // power service.
        final Context appContext = getActivity().getApplicationContext();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                PowerManager.WakeLock mWakeLock = null;
                try {
                    PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                    // A partial wake lock is held only around sending each tick and released in
                    // finally, even if sending throws.
                    mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    mWakeLock.acquire();

                    Message message = mCountdownHandler.obtainMessage(10002);
                    mCountdownHandler.sendMessage(message);
                } finally {
                    if (mWakeLock != null)
                        mWakeLock.release();
                }
            }
        };
        mTimer = new Timer();
        // The first tick fires immediately, then one every 1000 ms.
        mTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * 账户登陆
     */
    private void doAccountLogin() {
        // Direct login path. It validates and posts all fields to the login URL; on failure it may
        // retry, open the step activity, show the error guide or a toast.
        String url = Config.getInstanceConfig(getContext()).getURL_GJJ_ACOUNT_LOGIN();

        final FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("clogintype", mCurrentConfig.getLparam());
        formEncodingBuilder.add("city", mCityCode);
        formEncodingBuilder.add("businessType", String.valueOf(mBusinessType));

        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
        Iterator<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> iterator = entrySet.iterator();
        Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> key;

        EditText value;

        while (iterator.hasNext()) {
            key = iterator.next();
            value = key.getValue();
            if (TextUtils.isEmpty(value.getText().toString())) {
                showToast(value.getHint().toString());
                return;
            } else {
                formEncodingBuilder.add(key.getKey().getParamsubmit(), key.getValue().getText().toString().trim());
            }
        }

        // Captured so a step configuration from a -4 reply carries the variant of this request,
        // even if the user switches tabs meanwhile.
        final String lparam = mCurrentConfig.getLparam();
        final int businessType = mBusinessType;
        // Shown before the request; retries only continue while it is still showing.
        mBindingProgressDialog.showDialog();

        OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (result.getCode() == 1) {
                    JSONObject jsonObject = result.getResult();
                    if (jsonObject != null) {
                        try {
                            // 缺少results时抛出异常，进入重试
                            jsonObject.getJSONObject("results");
                            GjjAccountData gjjAccountData = new GjjAccountData();
                            gjjAccountData.fromJson(jsonObject);

                            if (LormevioFund.GLOBAL_DEBUG) {
                                Log.i(TAG, gjjAccountData.toString());
                            }

                            if(mEnforceBusinessType == -1) {
                                AccountListActivity.setDefaultBusinessType(getContext(), businessType);
                            }

                            //切换登陆状态时延时1s更新用户数据
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(mEnforceBusinessType == -1) {
                                        BusProvider.getEventBus().post(new ChangeAccountEvent());
                                    } else {
                                        BusProvider.getEventBus().post(new ChangeAccountEvent(businessType));
                                    }
                                    Intent intent = new Intent(ACTION_GJJ_LOGIN_SUCCESS);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                }
                            }, 1000);

                            mRequestTime = 0;
                            mBindingProgressDialog.delayDismissDialog(mDelayCallbackListener);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            // A retry runs only while the dialog is still showing and the count is
                            // under the limit. With the limit 3, the fourth consecutive parse
                            // failure resets the count and closes the dialog.
                            if(mRequestTime < REQUEST_TOTAL_TIME && mBindingProgressDialog.isShowing()) {
                                doAccountLogin();
                                mRequestTime ++;
                            } else {
                                mRequestTime = 0;
                                mBindingProgressDialog.dismissDialogEx();
                            }
                        }
                    }
                    isToJumpDetail = true;
                } else {
                    JSONObject jsonObject = result.getResult();
                    // Incremented before the checks below, so the second failed reply (count 2)
                    // takes the error-guide branch whatever its code.
                    mLoginErrorCount++;

                    // A -4 reply is decoded into a step configuration, tagged with the captured
                    // Lparam, and handed to AddAccountStepActivity along with the for-result and
                    // enforced-type settings.
                    if (-4 == result.getCode()) {
                        GjjLoginStepConfig data = JsonUtil.decode(result.getResultStr(), GjjLoginStepConfig.class);
                        if(data.getResults() != null) {
                            data.getResults().setLparam(lparam);
                        }
                        Intent intent = AddAccountStepActivity.getIntent(getContext(), data, mIsForResult, mEnforceBusinessType);
                        startActivity(intent);
                    } else if(-1150 == result.getCode() || -1151 == result.getCode() || mLoginErrorCount >= 2) {
                        try {
                            if (jsonObject != null) {
                                LoginGuideDialog<ErrorGuideItem> dialog = new LoginGuideDialog<>(getContext());
                                JSONObject resultsObj = jsonObject.optJSONObject("results");
                                if(resultsObj != null) {
                                    JSONObject  errorGuideObj = resultsObj.optJSONObject("errorguide");
                                    if(errorGuideObj != null) {
                                        dialog.setTitle(errorGuideObj.optString("ctitle"));
                                        dialog.setContent(errorGuideObj.optString("ccontent"));
                                        List<ErrorGuideItem> guideItems = JsonUtil.decodeToList(errorGuideObj.optString("btnlist"), ErrorGuideItem.class);
                                        dialog.setItemsData(guideItems);
                                        dialog.setOnListPickerChangedListener(new OnListPickerChangedListener<ErrorGuideItem>() {
                                            @Override
                                            public void onListPickerChanged(View view, ErrorGuideItem selectedItem) {
                                                // The chosen button is converted into an entry item
                                                // (type, Android URL, name, Android parameter) so
                                                // NetEntryHelper can run the action it describes.
                                                GjjHomeEntryItemData selEntryItem = new GjjHomeEntryItemData();
                                                selEntryItem.setType(selectedItem.getCbtntype());
                                                selEntryItem.setTarget(selectedItem.getAndroid_btnurl());
                                                selEntryItem.setTitle(selectedItem.getCbtnname());
                                                selEntryItem.setAndroid_param(selectedItem.getAndroid_param());
                                                NetEntryHelper.executeEntryAction(getContext(), null, selEntryItem);
                                            }
                                        });
                                        dialog.showDialog();
                                    } else {
                                        addAccountErrorHandle(result.getDesc());
                                    }
                                } else {
                                    addAccountErrorHandle(result.getDesc());
                                }
                            } else {
                                addAccountErrorHandle(result.getDesc());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            addAccountErrorHandle(result.getDesc());
                        }
                    }  else {
                        addAccountErrorHandle(result.getDesc());
                    }

                    // Every failure resets the retry count and closes the dialog. A new Yzm image
                    // is requested except for -4, which leaves this screen for the step activity.
                    mRequestTime = 0;
                    mBindingProgressDialog.dismissDialogEx();
                    if(-4 != result.getCode()) {
                        refreshYzm();
                    }
                }
            }
        });
    }

    /**
     * Shows the server's description, or the friendly error string as a fallback.
     */
    private void addAccountErrorHandle(String desc) {
        showToast(desc, R.string.gjj_friendly_error_toast);
    }
    /**
     * 获取登陆配置文件
     */
    private void requestLoginConfig() {
        // Requires a connection and an attached fragment. Otherwise it only stops the refresh
        // spinner, so the spinner never stays on.
        if (isNetConneted() && isAdded()) {
            String url = Config.getInstanceConfig(getContext()).getURL_LOGIN_CONFIG();

            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("addressCode", mCityCode);
            formEncodingBuilder.add("businessType", String.valueOf(mBusinessType));

            OkhttpUtils.postRequest(getContext(), url, formEncodingBuilder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    // The spinner stops before the result is handled, so it ends whether loading
                    // succeeds or fails.
                    mRefreshLayout.refreshComplete(null);
                    if (result.getCode() == 1) {
                        loadConfigSuccess(result);
                    } else {
                        loadConfigFailed(result);
                    }
                }
            });
        } else if (mRefreshLayout != null) {
            mRefreshLayout.refreshComplete(null);
        }
    }

    private void loadConfigSuccess(RequestMsg result) {
        // Replaces the whole configuration, then rebuilds the form from it.
        mConfigData = JsonUtil.decode(result.getResultStr(), GjjLoginConfig.class);
        refreshLoginView();
    }

    private void loadConfigFailed(RequestMsg result) {
        // -3000 hides the form and shows the not-supported notice. Other failures only show a
        // toast and keep the current view.
        if(-3000 == result.getCode()) {
            mLoginLayout.setVisibility(View.GONE);
            showNonsupportServiceView();
        } else {
            showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
        }
    }

    /**
     * One button of the login error-guide dialog, decoded from the "btnlist" JSON in
     * doAccountLogin. The picker shows cbtnname through getItemContent, and a selection uses the
     * type, Android URL, name and Android parameter.
     */
    @JsonObject
    public static class ErrorGuideItem implements IListPickerItem, Serializable {
        private String cbtnname;
        private String cbtnurl;
        private int cbtntype;
        private String android_btnurl;
        private String android_param;

        public String getCbtnname() {
            return cbtnname;
        }

        public void setCbtnname(String cbtnname) {
            this.cbtnname = cbtnname;
        }

        public String getCbtnurl() {
            return cbtnurl;
        }

        public void setCbtnurl(String cbtnurl) {
            this.cbtnurl = cbtnurl;
        }

        public int getCbtntype() {
            return cbtntype;
        }

        public void setCbtntype(int cbtntype) {
            this.cbtntype = cbtntype;
        }

        public String getAndroid_btnurl() {
            return android_btnurl;
        }

        public void setAndroid_btnurl(String android_btnurl) {
            this.android_btnurl = android_btnurl;
        }

        public String getAndroid_param() {
            return android_param;
        }

        public void setAndroid_param(String android_param) {
            this.android_param = android_param;
        }

        @Override
        public String getItemContent() {
            return this.getCbtnname();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves entries whenever the page leaves the foreground, so they can be restored the next
        // time the form is built.
        saveLastInputDataToLocal();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the token makes a pending inner login stop at its next isCanceled() check
        // instead of going on after the view is gone.
        if (mAsyncToken != null) {
            mAsyncToken.cancel();
            mAsyncToken = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Removes countdown ticks already queued, so none reach mSendBtn after the views are
        // destroyed.
        mCountdownHandler.removeMessages(10002);
    }
}

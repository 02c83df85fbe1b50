/*
 * Runs one step of binding a housing-fund account: it reads a GjjLoginStepConfig from the launch
 * intent, builds one input row per configured entry, and posts the entered values to the login
 * URL. Each row's input is kept in mInputList in display order. That map drives the submit
 * button's enabled state, the SMS pre-login request, the final login request and the values saved
 * to shared preferences on pause. A successful login posts bus events and a local broadcast, then
 * finishes the screen after the binding dialog's delayed dismiss. A result code of -4 carries the
 * next step's config and starts a new instance of this screen with it. The order dealIntent,
 * initView, addLinearContent in onCreate is required, because each step reads state set by the one
 * before.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.busevents.AddAccountStepSuccessEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.common.TextWatcherAdapter;
import com.lormevio.data.GjjAccountData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.GjjLoginConfig;
import com.lormevio.data.GjjLoginStepConfig;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.ui.LoginGuideDialog;
import com.lormevio.ui.dialog.AccountBindingProgressDialog;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NetEntryHelper;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The only view that routes clicks here is the submit button; the captcha image and the SMS button
 * get their own anonymous listeners in addLinearContent.
 */
public class AddAccountStepActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "AddAccountStepActivity";

    /**
     * Intent extra key for the enforced business type; dealIntent reads it with -100 as the
     * default so it can tell a missing extra from any value passed in.
     */
    private static final String PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE = "PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE";

    /**
     * Intent extra key under which the serialized GjjLoginStepConfig is passed; dealIntent
     * requires it to be present.
     */
    public static final String PARAM_LOGIN_STEP_CONFIG = "PARAM_LOGIN_STEP_CONFIG";

    /**
     * 记录每个步骤存到SP里的key
     */
    public static final String LOCAL_GJJ_INPUT_DATA_STEP_KEY = "LOCAL_GJJ_INPUT_DATA_STEP_KEY";

    private LinearLayout mInputLinear;
    private TextView mLoginSubmit;
    /**
     * Captcha image view, set only when a row's paramsubmit is "yzm"; it stays null otherwise, and
     * refreshYzm checks for that.
     */
    private SimpleDraweeView mYzmView;
    /**
     * Captcha URL without its random suffix; it is non-empty only once a captcha row has been
     * built.
     */
    private String mYzmTemp;

    /**
     * Maps each config entry to the EditText of its row, in insertion order, so position i in the
     * map is row i on screen. Captcha and SMS rows are included, so their inputs must be filled
     * too before the submit button enables.
     */
    private LinkedHashMap<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity,EditText> mInputList;
    private GjjLoginStepConfig mConfig;
    /**
     * Send-code button of the SMS row; the countdown handler and refreshRepeatButton write to it.
     */
    private TextView mSendBtn;
    private Timer mTimer;
    /**
     * Posts the delayed success events on the main thread, 1000 ms after a successful login.
     */
    private Handler mHandler = new Handler();

    /**
     * -1 makes a success post the events without a business type; any other value posts
     * ChangeAccountEvent with the business type. It is also passed on to GjjQueryActivity and to
     * the next step's intent.
     */
    private int mEnforceBusinessType = -1;

    private AccountBindingProgressDialog mBindingProgressDialog;

    /**
     * Seconds left before the SMS code can be requested again; initCountingVlidate resets it to
     * 60.
     */
    private int mReverseCount = 60;
    /**
     * Receives message 10002 from the timer thread once per second and updates the count and
     * button on the main thread. Example: after a reset to 60, the first tick arrives at once and
     * shows "59秒"; the 60th tick brings the count to 0, cancels the timer, restores the button
     * text and makes the button clickable again.
     */
    private Handler mCountdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002: {
                    mReverseCount--;
                    if (mReverseCount <= 0) {
                        mTimer.cancel();
                        mReverseCount = 0;
                        mSendBtn.setText(AddAccountStepActivity.this.getString(R.string.gjj_login_sendcode_text));
                    } else {
                        mSendBtn.setText(mReverseCount + "秒");
                    }
                    refreshRepeatButton();
                    break;
                }
            }
        }
    };

    /**
     * Failed login submits since the rows were last built. The second failure is sent to the
     * guide-dialog path whatever its code; addLinearContent resets the count.
     */
    private int mLoginErrorCount = 0;
    /**
     * When true, a successful bind only finishes this screen and does not open GjjQueryActivity.
     */
    private boolean mIsForResult = false;

    /**
     * Number of live instances of this screen in the process; it decides when onDestroy restores
     * the shared client's timeouts.
     */
    private static int sOpenCount = 0;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen. The -4 step path calls
     * this with the current mIsForResult and mEnforceBusinessType, so every step in the chain
     * keeps the same settings.
     */
    public static Intent getIntent(Context context, GjjLoginStepConfig config, boolean isForResult, int enforceBusinessType)
    {
        Intent intent = new Intent(context,AddAccountStepActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_LOGIN_STEP_CONFIG,config);
        intent.putExtra("PARAM_ADD_ACCOUNT_FOR_RESULT",isForResult);
        intent.putExtra(PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before initView, which reads the toolbar title from mConfig.
        dealIntent(getIntent());

        setContentView(R.layout.activity_add_account_step);

        // Must come before addLinearContent, which adds rows to mInputLinear and calls
        // refreshLoginButton on mLoginSubmit.
        initView();

            addLinearContent(mConfig);
        // The shared OkHttp client gets 81000 ms (80 s plus 1 s) connect and read timeouts while
        // this screen is alive. The change is global to every caller of OkhttpUtils until
        // the onDestroy of the last open instance resets it.
        sOpenCount++;
        OkhttpUtils.getOkHttpClient().setConnectTimeout(1000 * 80 + 1000, TimeUnit.MILLISECONDS);
        OkhttpUtils.getOkHttpClient().setReadTimeout(1000 * 80 + 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Resolves the enforced business type. An explicit value, -1 included, is kept as it is. A
     * missing extra falls back to the config's business type, or to 0 when the config has no
     * results; for example, a missing extra with a results business type of 3 gives 3.
     */
    private void dealIntent(Intent intent)
    {
        mConfig = (GjjLoginStepConfig) intent.getSerializableExtra(PARAM_LOGIN_STEP_CONFIG);
        mIsForResult = intent.getBooleanExtra("PARAM_ADD_ACCOUNT_FOR_RESULT", false);
        mEnforceBusinessType = intent.getIntExtra(PARAM_ACCOUNT_ENFORCE_BUSINESS_TYPE, -100);
        if (mEnforceBusinessType == -100) {
            if (mConfig.getResults() != null) {
                mEnforceBusinessType = mConfig.getResults().getBusinessType();
            } else {
                mEnforceBusinessType = 0;
            }
        }
    }

    private void initView()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(mConfig.getResults().getTitle());
        setSupportActionBar(toolbar);

        mBindingProgressDialog = new AccountBindingProgressDialog(this, R.style.gjjProgressDialog);

        mInputLinear = (LinearLayout) findViewById(R.id.gjj_login_inputs);
        mLoginSubmit = (TextView) findViewById(R.id.gjj_login_submit);
        mLoginSubmit.setOnClickListener(this);
        // The submit button starts disabled; refreshLoginButton enables it once every row has
        // text.
        mLoginSubmit.setClickable(false);
    }

    /**
     * Rebuilds all rows from the config and resets the error count. The layout for each entry is
     * chosen in this order: paramsubmit "yzm" gives the captcha row; otherwise a non-empty btn
     * gives the SMS row; anything else gives a plain row prefilled from preferences. Three entries
     * produce spacer, row, divider, spacer, row, divider, spacer, row.
     */
    private void addLinearContent(GjjLoginStepConfig configEntity)
    {
        mInputLinear.removeAllViewsInLayout();
        mLoginErrorCount = 0;

        List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> entities = configEntity.getResults().getViewConfig();
        if(mInputList != null)
        {
            mInputList.clear();
        }else{
            mInputList = new LinkedHashMap<>();
        }
        GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity firstInputKey = null;
        for (int i = 0;i<entities.size();i++)
        {
            // A 10 dp spacer in the border color goes before every row.
            View divView = new View(this);
            ViewGroup.LayoutParams divParams = new ViewGroup.LayoutParams(1, Utility.dip2px(this,10));
            divView.setLayoutParams(divParams);
            divView.setBackgroundColor(ContextCompat.getColor(this,R.color.gjj_login_border));
            mInputLinear.addView(divView);

            GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity inputEntity = entities.get(i);
            View view = null;
            if(inputEntity.getParamsubmit().equals("yzm")){
                view = LayoutInflater.from(this).inflate(R.layout.login_input_itemwithyzm, null);
                mYzmView = (SimpleDraweeView) view.findViewById(R.id.input_yzm);
                // The captcha URL carries the address code, appId, accessToken, business type and
                // login type. Each '+' in the token is replaced by %2b so it is not read as a
                // space in the query string.
                final StringBuilder sb = new StringBuilder();
                sb.append(Config.getInstanceConfig(this).getURL_YZM_2())
                        .append(mConfig.getResults().getAddressCode())
                        .append("&appId=")
                        .append(Utility.getSpData(getApplicationContext(), "appId"))
                        .append("&accessToken=")
                        .append(Utility.getSpData(getApplicationContext(), "accessToken").replaceAll("\\+", "%2b"))
                        .append("&businessType=")
                        .append(String.valueOf(mConfig.getResults().getBusinessType()))
                        .append("&clogintype=")
                        .append(mConfig.getResults().getLparam());
                // Each load appends a new random rn value, so the URL differs from the previous
                // one and a new image is fetched instead of a cached one. refreshYzm triggers this
                // listener through performClick.
                mYzmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mYzmView.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));
                    }
                });
                mYzmTemp=sb.toString();
                mYzmView.setImageURI(Uri.parse(sb.toString() + "&rn=" + Math.random()));

            }else if(!TextUtils.isEmpty(inputEntity.getBtn())){
                view = LayoutInflater.from(this).inflate(R.layout.login_input_item_sms_verfiycode, null);
                mSendBtn = (TextView) view.findViewById(R.id.input_sendbtn);
                mSendBtn.setText(inputEntity.getBtn());
                // Row position of the SMS entry; doAccountPreLogin submits only the rows above it.
                final int finalIndex = i;
                mSendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doAccountPreLogin(finalIndex);
                    }
                });
            }else{
                view = LayoutInflater.from(this).inflate(R.layout.login_input_item, null);
                EditText editText = (EditText) view.findViewById(R.id.input_edittxt);
                // Only plain rows are prefilled; saveLastInputDataToLocal skips the captcha and
                // SMS rows in the same way, so reads and writes cover the same set of rows.
                editText.setText(getCurrentInputDataFromLocal( inputEntity));
            }

            // Every one of the three row layouts must contain input_name and input_edittxt,
            // because these lookups and the map entry are shared by all row kinds.
            TextView inputName = (TextView) view.findViewById(R.id.input_name);
            EditText edit = (EditText) view.findViewById(R.id.input_edittxt);
            mInputList.put(inputEntity,edit);

            inputName.setText(inputEntity.getParamname());
            edit.setHint(inputEntity.getHint());

            // Any edit in any row re-evaluates whether the submit button is enabled.
            edit.addTextChangedListener(new TextWatcherAdapter()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                    refreshLoginButton();
                }
            });

            mInputLinear.addView(view);
            if (i == 0)
            {
                firstInputKey = inputEntity;
            }

            // Dividers, indented 60 dp, go between rows only and never after the last one.
            if(i < entities.size() - 1){
                View dividerView = new View(this);
                dividerView.setBackgroundResource(R.color.gjj_divider);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                dividerParams.setMargins(Utility.dip2px(this,60),0,0,0);
                dividerView.setLayoutParams(dividerParams);
                mInputLinear.addView(dividerView);
            }

        }

        // Runs after the build so the button already reflects the prefilled values.
        refreshLoginButton();

        // firstInputKey is the first row's InputEntity, the same key the map uses, so its input
        // gets focus and the keyboard is shown.
        if (mInputList.get(firstInputKey) != null)
        {
            Utility.showInputMethod(this, mInputList.get(firstInputKey));
            mInputList.get(firstInputKey).requestFocus();
        }
    }

    /**
     * Reloads the captcha by simulating a click on it, and does nothing when no captcha row
     * exists.
     */
    private void refreshYzm(){// 登录失败刷新验证码
        if(mYzmView != null && !TextUtils.isEmpty(mYzmTemp) && mYzmTemp != null){
            mYzmView.performClick();
        }
    }

    /**
     * Requests an SMS code by posting to the same URL as the login, with the base fields plus only
     * the rows before finalIndex. For example, with the SMS button on row 2, rows 0 and 1 are
     * validated and sent. An empty row shows its own hint as a toast and aborts before any
     * request. Code 1 starts the 60-second countdown; any other code shows the server's
     * description with a fallback message.
     */
    private void doAccountPreLogin(final int finalIndex){
        String url = Config.getInstanceConfig(this).getURL_GJJ_ACOUNT_SUFLOGIN();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("clogintype", mConfig.getResults().getLparam());
        formEncodingBuilder.add("city", mConfig.getResults().getAddressCode());
        formEncodingBuilder.add("businessType", String.valueOf(mConfig.getResults().getBusinessType()));
        Iterator iterator = null;
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
        iterator = entrySet.iterator();
        int i = 0;
        for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : entrySet) {
            if(i >= finalIndex){
                break;
            }else {
                EditText value = entry.getValue();
                if (TextUtils.isEmpty(value.getText().toString())) {
                    showToast(value.getHint().toString());
                    return;
                }
                formEncodingBuilder.add(entry.getKey().getParamsubmit(), entry.getValue().getText().toString().trim());
            }
            i++;
        }
        // The progress dialog shown here is dismissed at the start of the callback, whatever the
        // result.
        showDialog();
        OkhttpUtils.postRequest(this, url, formEncodingBuilder,new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                if(result.getCode() != 1){
                    showToast(result.getDesc(),R.string.gjj_friendly_error_toast);
                }else {
                    showToast(result.getDesc());
                    initCountingVlidate();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.gjj_login_submit:
                // Submits only when a network is available and a config is loaded.
                if (isNetConneted() && null != mConfig)
                {
                    doAccountLogin();
                }
                break;
        }
    }

    /**
     * Stores each plain row's text under a key that joins the step key, the user's mobile number,
     * address code, business type, login type and the row's paramsubmit. Different users, cities,
     * business types and login types therefore never share saved values. Captcha and SMS rows are
     * skipped.
     */
    private void saveLastInputDataToLocal()
    {
        if (mInputList != null && mInputList.size() > 0 && mConfig != null && mConfig.getResults() != null)
        {
            Iterator iterator = null;
            Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
            iterator = entrySet.iterator();
            for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : entrySet)
            {
                EditText t = entry.getValue();
                if (entry.getKey().getParamsubmit().equals("yzm") || !TextUtils.isEmpty(entry.getKey().getBtn())){
                    continue;
                }
                String localKey = LOCAL_GJJ_INPUT_DATA_STEP_KEY + "_"
                        + UserInfoActivity.getUserMobileNo(this)
                        + "_" + mConfig.getResults().getAddressCode()
                        + "_" + mConfig.getResults().getBusinessType()
                        + "_" + mConfig.getResults().getLparam()
                        + "_" + entry.getKey().getParamsubmit();
                Utility.setSpData(this, localKey, t.getText().toString());
            }
        }
    }

    /**
     * Builds the same key as saveLastInputDataToLocal; it returns "" when nothing is stored or no
     * config is loaded.
     */
    private String getCurrentInputDataFromLocal( GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity inputEntity)
    {
        String lastData = "";
        if (mConfig != null)
        {
            String localKey = LOCAL_GJJ_INPUT_DATA_STEP_KEY + "_"
                    + UserInfoActivity.getUserMobileNo(this)
                    + "_" + mConfig.getResults().getAddressCode()
                    + "_" + mConfig.getResults().getBusinessType()
                    + "_" + mConfig.getResults().getLparam()
                    + "_" + inputEntity.getParamsubmit();
            lastData = Utility.getSpData(this, localKey, "");
        }
        return lastData;
    }


    /**
     * Posts every row's value with the base fields. Any empty row aborts with its hint as a toast.
     * Emptiness is checked on the untrimmed text while the sent value is trimmed, so a field of
     * only spaces passes the check and is sent as an empty string.
     */
    private void doAccountLogin(){
        String url = Config.getInstanceConfig(this).getURL_GJJ_ACOUNT_SUFLOGIN();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();

        formEncodingBuilder.add("clogintype", mConfig.getResults().getLparam());
        formEncodingBuilder.add("city", mConfig.getResults().getAddressCode());
        formEncodingBuilder.add("businessType", String.valueOf(mConfig.getResults().getBusinessType()));
        Iterator iterator = null;
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
        iterator = entrySet.iterator();
        for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : entrySet) {
            EditText value = entry.getValue();
            if(TextUtils.isEmpty(value.getText().toString())) {
                showToast(value.getHint().toString());
                return;
            }else{
                formEncodingBuilder.add(entry.getKey().getParamsubmit(), entry.getValue().getText().toString().trim());
            }
        }

        // Captured when the login is submitted, for use in the callback: lparam is copied into a
        // -4 next-step config, and businessType is used for the default type and the events.
        final String lparam = mConfig.getResults().getLparam();
        final int businessType = mConfig.getResults().getBusinessType();
        mBindingProgressDialog.showDialog();
        OkhttpUtils.postRequest(this, url, formEncodingBuilder,new CyHttpInterface(){
            @Override
            public void postResult( RequestMsg result ){
                if (result.getCode() == 1){
                    JSONObject jsonObject = result.getResult();
                    if(jsonObject != null)
                    {
                        try
                        {
                            // Throws JSONException when "results" is absent, which sends the flow
                            // to the catch below and shows the error toast instead of the success
                            // path.
                            jsonObject.getJSONObject("results");
                            GjjAccountData accountData = new GjjAccountData();
                            accountData.fromJson(jsonObject);
                            // Records the bound business type as the default before any event is
                            // posted.
                            AccountListActivity.setDefaultBusinessType(AddAccountStepActivity.this, businessType);
                            // 通知添加账户成功
                            if (mEnforceBusinessType == -1) {
                                BusProvider.getEventBus().post(new AddAccountStepSuccessEvent());
                            }

                            // After 1000 ms this posts ChangeAccountEvent, with the business type
                            // unless the enforced type is -1, and sends the local
                            // ACTION_GJJ_LOGIN_SUCCESS broadcast.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mEnforceBusinessType == -1) {
                                        BusProvider.getEventBus().post(new ChangeAccountEvent());
                                    } else {
                                        BusProvider.getEventBus().post(new ChangeAccountEvent(businessType));
                                    }
                                    Intent intent = new Intent("ACTION_GJJ_LOGIN_SUCCESS");
                                    LocalBroadcastManager.getInstance(AddAccountStepActivity.this).sendBroadcast(intent);
                                }
                            }, 1000);
                            // The dialog calls mDelayCallbackListener when its delayed dismiss
                            // completes; that listener finishes this screen.
                            mBindingProgressDialog.delayDismissDialog(mDelayCallbackListener);
                        }catch (Exception e){
                            addAccountErrorHandle("");
                            mBindingProgressDialog.dismissDialogEx();
                        }
                    }
                }else{
                   dismissDialog();
                   JSONObject jsonObject = result.getResult();
                   // Counted before the branch, so a second failure goes to the guide path even
                   // when its code is neither -1150 nor -1151.
                   mLoginErrorCount += 1;
                   // -4 means the response holds the next step's config. It is decoded, the
                   // current login type is copied onto it, and a new instance of this screen is
                   // started with it while this one stays open. The captcha is not refreshed in
                   // this case.
                   if(-4 == result.getCode()){
                       GjjLoginStepConfig configData = JsonUtil.decode(result.getResultStr(), GjjLoginStepConfig.class);
                       if(configData.getResults() != null){
                           configData.getResults().setLparam(lparam);
                       }
                       Intent intent = AddAccountStepActivity.getIntent(AddAccountStepActivity.this, configData,
                                                        mIsForResult, mEnforceBusinessType);
                       startActivity(intent);
                   }else if(-1150 == result.getCode() || -1151 == result.getCode()
                            || mLoginErrorCount >= 2){
                       // Any exception while building the guide dialog is caught and ignored, so
                       // in that case neither a dialog nor a toast appears.
                       try
                       {
                           // 出现弹窗（由后台下发弹窗内容）
                           if (jsonObject != null)
                           {
                               // The dialog's title, content and buttons all come from
                               // results.errorguide in the response; without results or
                               // errorguide, the plain error toast is shown instead.
                               LoginGuideDialog<GjjAddAccountFragment.ErrorGuideItem> mLoginGuideDialog = new LoginGuideDialog<>(AddAccountStepActivity.this);
                               JSONObject results = jsonObject.optJSONObject("results");
                               if (results != null)
                               {
                                   JSONObject errorguide = results.optJSONObject("errorguide");
                                   if (errorguide != null)
                                   {
                                       mLoginGuideDialog.setTitle(errorguide.optString("ctitle"));
                                       mLoginGuideDialog.setContent(errorguide.optString("ccontent"));
                                       List<GjjAddAccountFragment.ErrorGuideItem> btnlist = JsonUtil.decodeToList(errorguide.optString("btnlist"), GjjAddAccountFragment.ErrorGuideItem.class);
                                       mLoginGuideDialog.setItemsData(btnlist);
                                       mLoginGuideDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<GjjAddAccountFragment.ErrorGuideItem>()
                                       {
                                           @Override
                                           public void onListPickerChanged(View view, GjjAddAccountFragment.ErrorGuideItem selectedItem)
                                           {
                                               // The chosen button is turned into an entry item and
                                               // handed to NetEntryHelper, which carries out the
                                               // action the server configured for it.
                                               GjjHomeEntryItemData selEntryItem = new GjjHomeEntryItemData();
                                               selEntryItem.setType(selectedItem.getCbtntype());
                                               selEntryItem.setTarget(selectedItem.getAndroid_btnurl());
                                               selEntryItem.setTitle(selectedItem.getCbtnname());
                                               selEntryItem.setAndroid_param(selectedItem.getAndroid_param());
                                               NetEntryHelper.executeEntryAction(AddAccountStepActivity.this, null, selEntryItem);
                                           }
                                       });
                                       mLoginGuideDialog.showDialog();
                                   } else
                                   {
                                       addAccountErrorHandle(result.getDesc());
                                   }
                               } else
                               {
                                   addAccountErrorHandle(result.getDesc());
                               }
                           } else
                           {
                               addAccountErrorHandle(result.getDesc());
                           }
                       } catch (Exception e)
                       {
                       }
                   }else{
                       addAccountErrorHandle(result.getDesc());
                   }
                   // Runs on every failure code, after the branch above, to close the binding
                   // dialog.
                   mBindingProgressDialog.dismissDialogEx();
                   if(-4 != result.getCode()){
                       refreshYzm();
                   }
               }
           }
        });
    }


    /**
     * All login failure toasts go through here with gjj_friendly_error_toast as the fallback text.
     */
    private void addAccountErrorHandle(String desc)
    {
        showToast(desc, R.string.gjj_friendly_error_toast);
    }

    /**
     * Enables the submit button only when every row has text. Example: rows "a", "", "b" leave it
     * disabled and stop checking at the second row. An empty map leaves it enabled.
     */
    private void refreshLoginButton()
    {
        boolean enable = true;
        Iterator iterator = null;
        Set<Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText>> entrySet = mInputList.entrySet();
        iterator = entrySet.iterator();
        for (Map.Entry<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity, EditText> entry : entrySet)
        {
            EditText t = entry.getValue();
            if(TextUtils.isEmpty(t.getText().toString()))
            {
                enable = false;
                break;
            }
        }
        if (enable)
        {
            mLoginSubmit.setClickable(true);
            mLoginSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mLoginSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        } else
        {
            mLoginSubmit.setClickable(false);
            mLoginSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            mLoginSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }
    }

    /**
     * 短信计时
     */
    private void initCountingVlidate(){
        // Resets the count and cancels any running timer, so pressing send again restarts at 60
        // and never runs two timers at once.
        mReverseCount = 60;

        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        // Runs on the Timer's background thread and holds a partial wake lock only while it posts
        // the tick; all view changes happen in mCountdownHandler on the main thread.
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                PowerManager.WakeLock wakeLock = null;
                try{
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    wakeLock.acquire();
                    Message msg = mCountdownHandler.obtainMessage(10002);
                    mCountdownHandler.sendMessage(msg);
                }finally {
                    if (wakeLock != null)
                        wakeLock.release();
                }
            }
        };
        mTimer = new Timer();
        // First tick comes with no delay, then one every 1000 ms.
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * Makes the send button clickable only when the countdown has reached 0. It is called only
     * from countdown ticks, which start after a send-button request, so mSendBtn has been set by
     * then.
     */
    private void refreshRepeatButton(){
        if(mReverseCount <= 0){
            mSendBtn.setClickable(true);
            mSendBtn.setTextColor(ContextCompat.getColor(AddAccountStepActivity.this, R.color.gjj_white));
            mSendBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }else{
            mSendBtn.setClickable(false);
            mSendBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mSendBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saves plain-row values each time the screen leaves the foreground, so the next visit
        // with the same user, city, business type and login type is prefilled.
        saveLastInputDataToLocal();
    }

    /**
     * Ends a successful bind: it opens GjjQueryActivity unless the screen was opened for a result,
     * then shows the success toast and finishes.
     */
    private AccountBindingProgressDialog.OnDelayDismissCallbackListener mDelayCallbackListener = new AccountBindingProgressDialog.OnDelayDismissCallbackListener()
    {
        @Override
        public void onDelayDismissCallback()
        {
            if (!mIsForResult)
            {
                Intent intent = GjjQueryActivity.getIntent(AddAccountStepActivity.this, mConfig.getResults().getBusinessType(), mEnforceBusinessType);
                startActivity(intent);
            }
            showToast(R.string.gjj_bind_account_success);
            AddAccountStepActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the timer and drops pending ticks, so no countdown message reaches the views after
        // the screen is destroyed.
        if (mTimer != null)
        {
            mTimer.cancel();
        }
        mCountdownHandler.removeMessages(10002);
        // Restores the shared client's timeouts to 30000 ms once no instance of this screen is
        // open. If another screen set its own values in between, they are overwritten here too.
        if (--sOpenCount <= 0)
        {
            sOpenCount = 0;
            OkhttpUtils.getOkHttpClient().setConnectTimeout(OkhttpUtils.DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
            OkhttpUtils.getOkHttpClient().setReadTimeout(OkhttpUtils.DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        }
    }

}

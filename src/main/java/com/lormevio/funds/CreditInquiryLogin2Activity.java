/*
 * Runs the second step of a credit-inquiry login, where the user either answers server-supplied
 * multiple-choice questions or, once the server asks for a stronger check, types a verification
 * code. Intent extras pick the mode: in forget-password mode the questions arrive as JSON in the
 * intent and are drawn at once, while in normal mode a pull-to-refresh or the code button posts to
 * the questions endpoint and the result code picks which panel is shown. Answers are read from one
 * RadioGroup per question, joined and posted, and success moves on to another login step. Two
 * Timer and Handler pairs run countdowns: a 600-second mm:ss display and a 120-second lockout on
 * the code button. mIsQuestionsLoaded gates the submit button through refreshSubmit, and
 * mIsHighLevel picks which submit path runs.
 */
package com.lormevio.funds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.data.CreditInquiryQuestionData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class CreditInquiryLogin2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the tag of the partial wake locks taken on each timer tick.
     */
    private static final String TAG = "CreditInquiryLogin2Activity";
    /**
     * Set only by the login-name factory below; dealIntent reads it and it is forwarded to the
     * step-three activity.
     */
    private static final String PARAM_CURRENT_LOGIN_NAME = "PARAM_CURRENT_LOGIN_NAME";

    public static final String PARAM_FORGET_PWD_QUESTION_JSON = "PARAM_FORGET_PWD_QUESTION_JSON";
    public static final String PARAM_IS_FORGET_PWD_QUESTION = "PARAM_IS_FORGET_PWD_QUESTION";
    /**
     * When true, loadQuestionsData sends itype "1", otherwise "0".
     */
    private static final String PARAM_IS_ENFORCE_QUESTION = "PARAM_IS_ENFORCE_QUESTION";

    // message sent by the countdown timers every second
    private static final int MSG_TIMER = 10002;

    private RefreshLayout mRefreshLayout;
    private LinearLayout mCreditCountdownLayout;
    private LinearLayout mLoginYzmLayout;
    private LinearLayout mLoginQuestionsLayout;
    private TextView mCreditCountdown;
    private TextView mCreditYzmView;
    private TextView mCreditYzmBtn;
    private TextView mLoginBtn;

    /**
     * One RadioGroup per question in display order, rebuilt by updateQuestionList; submitData
     * reads the checked button of each in this order.
     */
    private List<RadioGroup> mQuestionGroupList = new ArrayList<RadioGroup>();
    private Timer mTimer;
    /**
     * Seconds left on the question countdown, reset to 600 by initCountingVlidate and lowered by
     * one on every tick of mHandler.
     */
    private int mReverseCount = 600;
    /**
     * Enables the submit button through refreshSubmit; set when questions load, and also driven by
     * whether the code field holds non-blank text.
     */
    private boolean mIsQuestionsLoaded = false;
    private String mCurrentLoginName;

    private boolean mIsForgetPwdQuestion = false;
    private String mForgetPwdQuestionJson;
    private boolean mIsEnforceQuestion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initView, which reads mIsForgetPwdQuestion to choose the header layout
        // and whether to attach the scroll listener.
        dealIntent(getIntent());

        setContentView(R.layout.activity_credit_inquiry_login2);

        initView();

        if (mIsForgetPwdQuestion) {
            // Questions already come with the intent here, so the countdown starts at once and
            // pull-to-refresh is turned off.
            initCountingVlidate();
            mCreditCountdownLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setEnabled(false);
            // Submit is enabled before any answer is picked; submitData itself rejects a set with
            // an unanswered question.
            mIsQuestionsLoaded = true;
            refreshSubmit();

            try {
                Gson gson = new Gson();
                // Gson turns the intent JSON into question objects; malformed JSON is caught, so
                // the question area stays empty rather than crashing.
                List<CreditInquiryQuestionData> quesDataList = gson.fromJson(mForgetPwdQuestionJson, new TypeToken<List<CreditInquiryQuestionData>>() {
                }.getType());
                updateQuestionList(quesDataList);
            } catch (JsonSyntaxException e) {
            }
        } else {
            // In normal mode the countdown stays hidden until the server returns code 1 from
            // loadQuestionsData.
            mCreditCountdownLayout.setVisibility(View.GONE);
            mRefreshLayout.setEnabled(true);

            // Without a connection no refresh is started and the page waits for a manual pull.
            if (isNetConneted()) {
                mRefreshLayout.autoRefresh();
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the fields are updated; views and timers are not rebuilt, so new flags take effect
        // at the next request or submit.
        dealIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Both timers are cancelled and queued ticks dropped so neither handler updates views
        // after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerLevel != null) {
            mTimerLevel.cancel();
        }
        mHandler.removeMessages(MSG_TIMER);
        mHandlerLevel.removeMessages(MSG_TIMER);
        super.onDestroy();
    }

    /**
     * A null intent keeps the current values; missing extras fall back to false or null.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            mIsForgetPwdQuestion = intent.getBooleanExtra(PARAM_IS_FORGET_PWD_QUESTION, false);
            mForgetPwdQuestionJson = intent.getStringExtra(PARAM_FORGET_PWD_QUESTION_JSON);
            mCurrentLoginName = intent.getStringExtra(PARAM_CURRENT_LOGIN_NAME);
            mIsEnforceQuestion = intent.getBooleanExtra(PARAM_IS_ENFORCE_QUESTION, false);
        }
    }

    /**
     * Factory for forget-password mode; no login name is put in, so mCurrentLoginName is null in
     * this mode.
     */
    public static Intent getIntent(Context context, boolean isForgetPwd, String forgetPwdQues) {
        Intent intent = new Intent(context, CreditInquiryLogin2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_IS_FORGET_PWD_QUESTION, isForgetPwd);
        intent.putExtra(PARAM_FORGET_PWD_QUESTION_JSON, forgetPwdQues);
        return intent;
    }

    /**
     * Factory for the normal flow; FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity
     * context.
     */
    public static Intent getIntent(Context context, String loginName, boolean isEnforce) {
        Intent intent = new Intent(context, CreditInquiryLogin2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_CURRENT_LOGIN_NAME, loginName);
        intent.putExtra(PARAM_IS_ENFORCE_QUESTION, isEnforce);
        return intent;
    }


    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));

        ImageView stepImg = (ImageView) findViewById(R.id.credit_login_step_img);
        View divideView = findViewById(R.id.credit_login_divider);
        TextView errorTip = (TextView) findViewById(R.id.credit_error_tip);

        // Forget-password mode hides the step image, shows the divider and pulls the error tip up
        // by 20dp; the other branch resets that margin to zero.
        if (mIsForgetPwdQuestion) {
            stepImg.setVisibility(View.GONE);
            divideView.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams loginNamePara = (LinearLayout.LayoutParams) errorTip.getLayoutParams();
            loginNamePara.setMargins(0, -Utility.dip2px(this, 20), 0, 0);
        } else {
            stepImg.setVisibility(View.VISIBLE);
            divideView.setVisibility(View.GONE);

            LinearLayout.LayoutParams loginNamePara = (LinearLayout.LayoutParams) errorTip.getLayoutParams();
            loginNamePara.setMargins(0, 0, 0, 0);
        }

        mRefreshLayout = (RefreshLayout) findViewById(R.id.credit_login_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadQuestionsData();
            }
        });

        // Pull-to-refresh is enabled only while the question list is scrolled within 15 pixels of
        // its top, so dragging through the list does not reload it; returning false leaves the
        // scrolling itself to the ScrollView.
        if (!mIsForgetPwdQuestion) {
            final ScrollView scrollView = (ScrollView) findViewById(R.id.credit_login_questions_scrollview);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            if (v.getScrollY() <= 15) {
                                mRefreshLayout.setEnabled(true);
                            } else {
                                mRefreshLayout.setEnabled(false);
                            }
                            break;
                    }
                    return false;
                }
            });
        }

        mCreditCountdownLayout = (LinearLayout) findViewById(R.id.credit_countdown_layout);
        mCreditCountdown = (TextView) findViewById(R.id.credit_countdown);

        mLoginYzmLayout = (LinearLayout) findViewById(R.id.credit_login_yzm_layout);
        mCreditYzmView = (TextView) findViewById(R.id.credit_login_yzm);
        // The code field reuses mIsQuestionsLoaded as "code entered": whitespace-only input such
        // as two spaces counts as empty and disables submit.
        mCreditYzmView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    mIsQuestionsLoaded = false;
                } else {
                    mIsQuestionsLoaded = true;
                }
                refreshSubmit();
            }
        });

        mCreditYzmBtn = (TextView) findViewById(R.id.credit_login_yzm_btn);
        mCreditYzmBtn.setOnClickListener(this);

        mLoginBtn = (TextView) findViewById(R.id.credit_account_login);
        mLoginBtn.setOnClickListener(this);
        // Stays unclickable until refreshSubmit runs with mIsQuestionsLoaded true.
        mLoginBtn.setClickable(false);

        mLoginQuestionsLayout = (LinearLayout) findViewById(R.id.credit_login_questions_layout);

    }

    /**
     * Called from pull-to-refresh and from the code button; the progress dialog is shown only in
     * high-level mode, and every response dismisses it.
     */
    private void loadQuestionsData() {

        if (mIsHighLevel) {
            showDialog();
        }

        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("itype", mIsEnforceQuestion ? "1" : "0");

        // Clears any earlier error so only this request's outcome is shown.
        setErrorTip("");

        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CREDIT_QUESTIONS(), formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // Ends the refresh animation on every result code before branching.
                mRefreshLayout.refreshComplete(null);
                dismissDialog();
                // Code 1 leaves high-level mode, restarts the 600-second countdown and swaps the
                // code panel for the question panel.
                if (result.getCode() == 1) {
                    setErrorTip("");

                    mIsHighLevel = false;

                    mRefreshLayout.setEnabled(true);

                    mIsQuestionsLoaded = true;
                    mCreditCountdownLayout.setVisibility(View.VISIBLE);
                    refreshSubmit();
                    initCountingVlidate();

                    mLoginYzmLayout.setVisibility(View.GONE);
                    mLoginQuestionsLayout.setVisibility(View.VISIBLE);

                    // Questions are read from the "question" array; if it is absent the previous
                    // question views stay in place.
                    JSONArray quesJsonArr = result.getResult().optJSONArray("question");
                    if (quesJsonArr != null) {
                        try {
                            Gson gson = new Gson();
                            List<CreditInquiryQuestionData> quesDataList = gson.fromJson(quesJsonArr.toString(), new TypeToken<List<CreditInquiryQuestionData>>() {
                            }.getType());
                            updateQuestionList(quesDataList);
                        } catch (JsonSyntaxException e) {
                        }
                    }
                } else if (result.getCode() == 2) { // 跳转第三步
                    // finish() takes this step off the back stack so Back does not return to it.
                    Intent intent = CreditInquiryLogin3Activity.getIntent(CreditInquiryLogin2Activity.this, mCurrentLoginName);
                    startActivity(intent);
                    finish();
                } else if (result.getCode() == 3) {
                    setErrorTip("");

                    mIsHighLevel = true;
                    mRefreshLayout.setEnabled(false);

                    mCreditCountdownLayout.setVisibility(View.GONE);
                    mCreditYzmView.setText("");
                    mIsQuestionsLoaded = false;
                    refreshSubmit();

                    mLoginYzmLayout.setVisibility(View.VISIBLE);
                    mLoginQuestionsLayout.setVisibility(View.GONE);
                    initCountingVlidateLevel();
                } else {
                    mIsQuestionsLoaded = false;
                    refreshSubmit();

                    if (TextUtils.isEmpty(result.getDesc())) {
                        setErrorTip(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        setErrorTip(result.getDesc());
                    }

                    updateQuestionList(null);
                }
            }
        });
    }

    /**
     * Both the group list and the layout are cleared first, so a null or empty list leaves no
     * rows. Three questions get labels starting "1、", "2、" and "3、"; the question number goes into
     * the group's tag.
     */
    private void updateQuestionList(List<CreditInquiryQuestionData> quesDataList) {
        mQuestionGroupList.clear();
        mLoginQuestionsLayout.removeAllViews();
        if (quesDataList != null) {
            for (int i = 0; i < quesDataList.size(); i++) {
                CreditInquiryQuestionData qData = quesDataList.get(i);

                View itemView = getLayoutInflater().inflate(R.layout.list_credit_inquiry_question_item, null);
                TextView itemDesc = (TextView) itemView.findViewById(R.id.credit_question_desc);
                RadioGroup itemGroup = (RadioGroup) itemView.findViewById(R.id.credit_question_radio_group);
                itemDesc.setText((i + 1) + "、" + qData.getQuestionName());
                itemGroup.setTag(qData.getQuestionNo());
                constructRadioButton(qData.getOptions(), itemGroup);

                mQuestionGroupList.add(itemGroup);
                mLoginQuestionsLayout.addView(itemView);
            }
        }
    }

    /**
     * Each button is added to the group before its LayoutParams are read, since addView gives it
     * RadioGroup.LayoutParams; before that getLayoutParams would return null and the cast would
     * fail.
     */
    private void constructRadioButton(List<CreditInquiryQuestionData.CreditInquiryQuestionItem> qItems, RadioGroup itemGroup) {
        if (qItems != null) {
            for (int i = 0; i < qItems.size(); i++) {
                RadioButton rBtn = new RadioButton(this);
                itemGroup.addView(rBtn);
                rBtn.setButtonDrawable(R.drawable.gjj_round_radiobtn_selector);
                rBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                rBtn.setPadding(getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_padding), getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_radio_padding),
                        0, getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_radio_padding));
                rBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_primary));
                // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being
                // scaled a second time.
                rBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_second_size));

                RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) rBtn.getLayoutParams();
                layoutParams.width = RadioGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = RadioGroup.LayoutParams.WRAP_CONTENT;

                rBtn.setText(qItems.get(i).getValue());
                // The option number is stored in the tag; submitData reads it back as a String.
                rBtn.setTag(qItems.get(i).getNum());
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_login_yzm_btn:
                loadQuestionsData();
                break;
            case R.id.credit_account_login:
                if (mIsHighLevel) {
                    submitDataLevel();
                } else {
                    submitData();
                }
                break;
        }
    }

    /**
     * Joins the checked option number of each group with "o": picks "2", "1", "3" build "2o1o3o",
     * and the trailing "o" is cut to give "2o1o3". An unanswered group or an empty list leaves the
     * string empty, which shows a prompt and sends nothing.
     */
    private void submitData() {
        // 提交数据
        String optionStr = "";
        if (mQuestionGroupList != null && mQuestionGroupList.size() > 0) {
            for (RadioGroup rGroup : mQuestionGroupList) {
                int btnId = rGroup.getCheckedRadioButtonId();
                if (btnId == -1) {
                    optionStr = "";
                    break;
                }

                // RadioGroup gives each added child without an id a generated one, which is the id
                // getCheckedRadioButtonId returns here.
                RadioButton rb = (RadioButton) findViewById(btnId);
                String num = (String) rb.getTag();
                optionStr += (num + "o");
            }

            if (!TextUtils.isEmpty(optionStr)) {
                optionStr = optionStr.substring(0, optionStr.length() - 1);
            }
        }

        if (TextUtils.isEmpty(optionStr)) {
            setErrorTip("请先回答所有问题");
        } else {
            setErrorTip("");
            showDialog();

            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("options", optionStr);
            // This itype is "2" for forget-password answers and "1" otherwise, a different scheme
            // from the itype sent when loading questions.
            formEncodingBuilder.add("itype", mIsForgetPwdQuestion ? "2" : "1");

            OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CREDIT_QUESTIONS_ANSWER(), formEncodingBuilder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    dismissDialog();
                    if (result.getCode() == 1) {
                        setErrorTip("");

                        // In forget-password mode the server text is shown in a dialog that cannot
                        // be cancelled, and confirming opens the first login step and closes this
                        // one.
                        if (mIsForgetPwdQuestion) {
                            new AlertDialog.Builder(CreditInquiryLogin2Activity.this).setMessage(result.getDesc()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(CreditInquiryLogin2Activity.this, CreditInquiryLogin1Activity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setCancelable(false).show();
                        } else {
                            // 跳转第三步
                            Intent intent = CreditInquiryLogin3Activity.getIntent(CreditInquiryLogin2Activity.this, mCurrentLoginName);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // On failure the server description is shown, or a generic message when it
                        // is empty.
                        if (TextUtils.isEmpty(result.getDesc())) {
                            setErrorTip(getString(R.string.gjj_friendly_error_toast));
                        } else {
                            setErrorTip(result.getDesc());
                        }
                    }
                }
            });
        }
    }

    /**
     * Makes no emptiness check of its own; the login button is clickable here only while the
     * watcher sees non-blank text.
     */
    private void submitDataLevel() {
        String yzm = mCreditYzmView.getText().toString().trim();
        setErrorTip("");
        showDialog();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("yzm", yzm);
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CREDIT_QUESTIONS_YZM(), formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                if (result.getCode() == 1) {
                    setErrorTip("");
                    // 跳转第三步
                    Intent intent = CreditInquiryLogin3Activity.getIntent(CreditInquiryLogin2Activity.this, mCurrentLoginName);
                    startActivity(intent);
                    finish();
                } else {
                    if (TextUtils.isEmpty(result.getDesc())) {
                        setErrorTip(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        setErrorTip(result.getDesc());
                    }
                }
            }
        });
    }

    /**
     * Any running timer is cancelled before a new one starts, so restarts never stack two tasks.
     * The first tick fires with no delay, and each tick holds a partial wake lock only while
     * posting MSG_TIMER to mHandler on the main thread.
     */
    private void initCountingVlidate() {
        mReverseCount = 600;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        TimerTask task = new TimerTask() {
            @Override
            @SuppressLint("Wakelock")
            public void run() {
                PowerManager.WakeLock wakeLock = null;

                try {
                    wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    wakeLock.acquire();
                    Message msg = mHandler.obtainMessage(MSG_TIMER);
                    mHandler.sendMessage(msg);
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
        };

        mTimer = new Timer();
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * A null or empty text hides the tip; the view is looked up again on every call.
     */
    private void setErrorTip(String text) {
        TextView mErrorTip = (TextView) findViewById(R.id.credit_error_tip);
        if (TextUtils.isEmpty(text)) {
            mErrorTip.setText("");
            mErrorTip.setVisibility(View.GONE);
        } else {
            mErrorTip.setText(text);
            mErrorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets clickability, background and text colour together so the button's look always matches
     * whether it accepts taps.
     */
    private void refreshSubmit() {
        if (!mIsQuestionsLoaded) {
            mLoginBtn.setClickable(false);
            mLoginBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mLoginBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        } else {
            mLoginBtn.setClickable(true);
            mLoginBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
            mLoginBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
        }
    }

    /**
     * Runs each tick on the main thread: the first tick takes 600 to 599, shown as minute 9 and
     * second 59, "09:59". At zero the timer is cancelled and "00:00" shown, about 600 seconds
     * after the start.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_TIMER:
                    mReverseCount--;
                    if (mReverseCount <= 0) {
                        mTimer.cancel();
                        mReverseCount = 0;
                        mCreditCountdown.setText("00:00");
                    } else {
                        int second = mReverseCount % 60;
                        int minute = mReverseCount / 60;

                        mCreditCountdown.setText(String.format("%02d" + ":" + "%02d", minute, second));
                    }
                    break;
            }
        }
    };

    /**
     * Drives the 120-second lockout of the code button, kept apart from mTimer so both countdowns
     * can be handled on their own.
     */
    private Timer mTimerLevel;
    /**
     * Set by result code 3 and cleared by code 1; picks the submit path and whether
     * loadQuestionsData shows a dialog.
     */
    private boolean mIsHighLevel = false;
    private int mReverseCountLevel = 120;

    /**
     * Same structure as initCountingVlidate, with 120 seconds and ticks sent to mHandlerLevel.
     */
    private void initCountingVlidateLevel() {
        mReverseCountLevel = 120;
        if (mTimerLevel != null) {
            mTimerLevel.cancel();
            mTimerLevel = null;
        }

        TimerTask task = new TimerTask() {
            @Override
            @SuppressLint("Wakelock")
            public void run() {
                PowerManager.WakeLock wakeLock = null;

                try {
                    wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                    wakeLock.acquire();
                    Message msg = mHandlerLevel.obtainMessage(MSG_TIMER);
                    mHandlerLevel.sendMessage(msg);
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
        };

        mTimerLevel = new Timer();
        mTimerLevel.schedule(task, 0, 1000);
    }

    /**
     * The first tick takes 120 to 119 and labels the button "119" with a seconds suffix; at zero
     * the timer stops and the send-code text comes back.
     */
    private Handler mHandlerLevel = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_TIMER:
                    mReverseCountLevel--;
                    if (mReverseCountLevel <= 0) { // 能重新请求验证码了
                        mTimerLevel.cancel();
                        mReverseCountLevel = 0;
                        mCreditYzmBtn.setText(getString(R.string.gjj_login_sendcode_text));
                    } else {
                        mCreditYzmBtn.setText(mReverseCountLevel + "秒");
                    }
                    refreshRepeatButtonLevel();
                    break;
            }
        }
    };

    /**
     * Called after every tick, so the button stays disabled and greyed for the whole countdown and
     * turns clickable only at zero.
     */
    private void refreshRepeatButtonLevel() {
        if (mReverseCountLevel <= 0) {
            mCreditYzmBtn.setClickable(true);
            mCreditYzmBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_blue_2));
            mCreditYzmBtn.setBackgroundResource(R.drawable.gjj_rectangle_blue_border_selector);
        } else { // 重复提交按钮黑灰背影
            mCreditYzmBtn.setClickable(false);
            mCreditYzmBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mCreditYzmBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));
        }
    }
}

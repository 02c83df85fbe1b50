/*
 * Runs a three-tab loan calculator. Tab 0 (GJJ) takes its annual rate from two server values split
 * at five years. Tabs 1 (business) and 2 (mix) use a rate the user picks from a server list, and
 * tab 2 combines a GJJ part and a business part. onCreate builds the views, then loadRateData
 * posts to the rate URL and fills mRateData, the rate picker and the default rate choices. Text
 * watchers and picker callbacks call the Refresh*Submit methods, which make a tab's submit button
 * clickable once its inputs are non-empty; a click then runs that tab's *LoanCalc method, which
 * validates, picks the rate, calls CalcAndSetResult per part and writes the formatted results.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.data.LoanCalculatorRateData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.ListPickerDialog;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.ui.TabButtonLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every picker row and submit button registered with
 * setOnClickListener(this) is dispatched through onClick by view id.
 */
public class LoanCalculatorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used when a typed value or a rate string fails to parse.
     */
    private static final String TAG = "LoanCalculatorActivity";
    private TabButtonLayout tabButtonLayout;
    private FrameLayout mContentLayout;

    private TextView mGJJSubmit;
    private TextView mBusinessSubmit;
    private TextView mMixSubmit;

    private EditText mGJJAmountEdit;
    private EditText mGJJYearsEdit;
    private TextView mGJJReplaymentView;
    private TextView mGJJRateView;

    private EditText mBusinessAmountEdit;
    private EditText mBusinessYearsEdit;
    private TextView mBusinessReplaymentView;
    private TextView mBusinessRateView;

    private EditText mMixGJJAmountEdit;
    private EditText mMixGJJYearsEdit;
    private EditText mMixBusinessAmountEdit;
    private EditText mMixBusinessYearsEdit;
    private TextView mMixRateView;
    private TextView mMixReplaymentView;

    /**
     * A single picker holding the two repayment methods, shared by all three tabs; the tab
     * selected at the moment an item is chosen decides which of the three selections below it
     * updates.
     */
    private ListPickerDialog<ReplaymentItem> mReplaymentDialog;
    /**
     * Current repayment method per tab; each starts as the first list item (id 0) in initView and
     * is read by the submit checks and passed to CalcAndSetResult.
     */
    private ReplaymentItem mGJJReplaymentSelected;
    private ReplaymentItem mBusinessReplaymentSelected;
    private ReplaymentItem mMixReplaymentSelected;

    /**
     * Rate table from the server; it stays null until loadRateData gets a success response, and
     * each calculation checks it before use.
     */
    private LoanCalculatorRateData mRateData;
    /**
     * Rate rows chosen for tab 1 and tab 2; both default to the first row of the server list, and
     * the row's getRate string is parsed only at calculation time.
     */
    private LoanCalculatorRateData.LoanCalculatorRateItem mBusinessRateSelected;
    private LoanCalculatorRateData.LoanCalculatorRateItem mMixRateSelected;
    /**
     * Rate picker shared by tabs 1 and 2, filled with the business-loan list once the rates load.
     */
    private ListPickerDialog<LoanCalculatorRateData.LoanCalculatorRateItem> mRateDialog;

    /**
     * Result views for tab 0; the FirstTip view is the label for the First value and is switched
     * by the repayment choice.
     */
    private TextView mGJJReplaymentAmountView;
    private TextView mGJJReplaymentMonthView;
    private TextView mGJJReplaymentInterestView;
    private TextView mGJJReplaymentFirstView;
    private TextView mGJJReplaymentFirstTipView;

    private TextView mBusinessReplaymentAmountView;
    private TextView mBusinessReplaymentMonthView;
    private TextView mBusinessReplaymentInterestView;
    private TextView mBusinessReplaymentFirstView;
    private TextView mBusinessReplaymentFirstTipView;

    private TextView mMixReplaymentAmountView;
    private TextView mMixReplaymentMonthView;
    private TextView mMixReplaymentInterestView;
    private TextView mMixReplaymentFirstView;
    private TextView mMixReplaymentFirstTipView;

    /**
     * Starts this screen from any Context; FLAG_ACTIVITY_NEW_TASK is what lets a non-Activity
     * context, such as an application context, start an activity.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoanCalculatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_calculator);
        // initView has to run before loadRateData, because the load callback writes into
        // mRateDialog and the rate views that initView looks up.
        initView();
        loadRateData();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("贷款计算器");

        mContentLayout = (FrameLayout) findViewById(R.id.content_frame_layout);
        // Rate picker callback: on tab 0 it changes nothing, since that tab's rate comes from the
        // years field; on tabs 1 and 2 it stores the row, shows its text and re-checks the submit
        // button.
        mRateDialog = new ListPickerDialog<>(this);
        mRateDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<LoanCalculatorRateData.LoanCalculatorRateItem>() {
            @Override
            public void onListPickerChanged(View view, LoanCalculatorRateData.LoanCalculatorRateItem item) {
                // tabButtonLayout is assigned further down in initView; reading it here works
                // because this callback only runs after the user opens the dialog and picks a row.
                if (tabButtonLayout.getSelectedIndex() == 0) {
                    //公积金
                } else if (tabButtonLayout.getSelectedIndex() == 1) {
                    //商业贷款
                    mBusinessRateSelected = (LoanCalculatorRateData.LoanCalculatorRateItem)item;
                    // The row's date text labels the chosen rate on screen, while its getRate
                    // value is what the calculation parses.
                    mBusinessRateView.setText(((LoanCalculatorRateData.LoanCalculatorRateItem)item).getDate());
                    RefreshBusinessSubmit();
                } else if (tabButtonLayout.getSelectedIndex() == 2) {
                    //组合贷款
                    mMixRateSelected = (LoanCalculatorRateData.LoanCalculatorRateItem)item;
                    mMixRateView.setText(((LoanCalculatorRateData.LoanCalculatorRateItem)item).getDate());
                    RefreshMixSubmit();
                }
            }
        });

        // Repayment choices: CalcAndSetResult treats id 0 as equal instalments and any other id as
        // equal principal. The list is final so each tab's default can be taken from it below.
        mReplaymentDialog = new ListPickerDialog<ReplaymentItem>(this);
        final ArrayList<ReplaymentItem> replayList = new ArrayList<ReplaymentItem>();
        replayList.add(new ReplaymentItem(0, "等额本息"));
        replayList.add(new ReplaymentItem(1, "等额本金"));
        mReplaymentDialog.setItemsData(replayList);
        mReplaymentDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<ReplaymentItem>() {

            @Override
            public void onListPickerChanged(View view, ReplaymentItem item) {
                // Updates only the tab currently selected. For id 0 the result label reads as an
                // average monthly payment, otherwise as the first month's payment, since with
                // equal principal the payment shrinks as the balance falls.
                if (tabButtonLayout.getSelectedIndex() == 0) {
                    //公积金
                    mGJJReplaymentSelected = (ReplaymentItem)item;
                    mGJJReplaymentView.setText(((ReplaymentItem)item).getContent());
                    RefreshGJJSubmit();
                    if(((ReplaymentItem)item).getId() == 0){
                        mGJJReplaymentFirstTipView.setText("月均还款:");
                    }else{
                        mGJJReplaymentFirstTipView.setText("首月还款:");
                    }
                } else if (tabButtonLayout.getSelectedIndex() == 1) {
                    //商业贷款
                    mBusinessReplaymentSelected = (ReplaymentItem)item;
                    mBusinessReplaymentView.setText(((ReplaymentItem)item).getContent());
                    RefreshBusinessSubmit();
                    if(((ReplaymentItem)item).getId() == 0){
                        mBusinessReplaymentFirstTipView.setText("月均还款:");
                    }else{
                        mBusinessReplaymentFirstTipView.setText("首月还款:");
                    }
                } else if (tabButtonLayout.getSelectedIndex() == 2) {
                    //组合贷款
                    mMixReplaymentSelected = (ReplaymentItem)item;
                    mMixReplaymentView.setText(((ReplaymentItem)item).getContent());
                    RefreshMixSubmit();
                    if(((ReplaymentItem)item).getId() == 0){
                        mMixReplaymentFirstTipView.setText("月均还款:");
                    }else{
                        mMixReplaymentFirstTipView.setText("首月还款:");
                    }
                }
            }
        });

        tabButtonLayout = (TabButtonLayout) findViewById(R.id.loan_page_tab_button);
        // The listener is registered after this call, so this initial selection cannot reach it.
        tabButtonLayout.setSelectedIndex(0);
        tabButtonLayout.setOnTabButtonChangedListener(new TabButtonLayout.OnTabButtonChangedListener(){
            @Override
            public void onTabButtonChanged(int oldIndex, int newIndex) {
                // The tab index doubles as the child index in mContentLayout, so its children must
                // be in the same order as the tabs; a negative index means no tab and is skipped.
                if(oldIndex >= 0) {
                    mContentLayout.getChildAt(oldIndex).setVisibility(View.GONE);
                }
                if(newIndex >= 0) {
                    mContentLayout.getChildAt(newIndex).setVisibility(View.VISIBLE);
                }
            }
        });

        mGJJAmountEdit = (EditText) findViewById(R.id.gjj_amount_edit);
        // Amount and years watchers re-check their tab's submit button after every edit; only
        // empty versus non-empty matters there, and full validation waits for the click.
        mGJJAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RefreshGJJSubmit();
            }
        });
        mGJJYearsEdit = (EditText) findViewById(R.id.gjj_years_edit);
        mGJJYearsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The years field also drives the tab 0 rate label, because that rate depends on
                // whether the term is up to five years.
                RefreshGJJSubmit();
                setGJJRateView();
            }
        });
        // Defaults to the first repayment method (id 0) so the submit check has a selection from
        // the start and the label matches it.
        mGJJReplaymentSelected = replayList.get(0);
        mGJJReplaymentView = (TextView) findViewById(R.id.gjj_replayment);
        mGJJReplaymentView.setText(mGJJReplaymentSelected.getContent());
        findViewById(R.id.gjj_replayment_layout).setOnClickListener(this);

        // Display-only: the tab 0 rate is never picked by the user and is written only by
        // setGJJRateView.
        mGJJRateView = (TextView) findViewById(R.id.gjj_rate_edit);

        mGJJSubmit = (TextView) findViewById(R.id.loan_gjj_resubmit);
        mGJJSubmit.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling has to come after it;
        // RefreshGJJSubmit turns it back on once both fields hold text.
        mGJJSubmit.setClickable(false);

        mGJJReplaymentAmountView = (TextView) findViewById(R.id.gjj_replayment_amount);
        mGJJReplaymentMonthView = (TextView) findViewById(R.id.gjj_replayment_month);
        mGJJReplaymentInterestView = (TextView) findViewById(R.id.gjj_replayment_interest);
        mGJJReplaymentFirstView = (TextView) findViewById(R.id.gjj_replayment_first);
        mGJJReplaymentFirstTipView = (TextView) findViewById(R.id.gjj_replayment_first_tip);


        mBusinessAmountEdit = (EditText) findViewById(R.id.business_amount_edit);
        mBusinessAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RefreshBusinessSubmit();
            }
        });
        mBusinessYearsEdit = (EditText) findViewById(R.id.business_years_edit);
        mBusinessYearsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RefreshBusinessSubmit();
            }
        });
        mBusinessReplaymentSelected = replayList.get(0);
        mBusinessReplaymentView = (TextView) findViewById(R.id.business_replayment);
        mBusinessReplaymentView.setText(mBusinessReplaymentSelected.getContent());
        // Filled with the first server row when loadRateData succeeds and changed afterwards
        // through mRateDialog.
        mBusinessRateView = (TextView) findViewById(R.id.business_rate);

        findViewById(R.id.business_replayment_layout).setOnClickListener(this);
        findViewById(R.id.business_rate_layout).setOnClickListener(this);
        mBusinessSubmit = (TextView) findViewById(R.id.loan_business_resubmit);
        mBusinessSubmit.setOnClickListener(this);
        // Disabled after setOnClickListener for the same reason as the tab 0 button.
        mBusinessSubmit.setClickable(false);
        mBusinessReplaymentAmountView = (TextView) findViewById(R.id.business_replayment_amount);
        mBusinessReplaymentMonthView = (TextView) findViewById(R.id.business_replayment_month);
        mBusinessReplaymentInterestView = (TextView) findViewById(R.id.business_replayment_interest);
        mBusinessReplaymentFirstView = (TextView) findViewById(R.id.business_replayment_first);
        mBusinessReplaymentFirstTipView = (TextView) findViewById(R.id.business_replayment_first_tip);


        // Tab 2 has four watched fields, all feeding RefreshMixSubmit; none updates a rate label,
        // because the GJJ part's rate is chosen only when MixLoanCalc runs.
        mMixGJJAmountEdit = (EditText) findViewById(R.id.mix_gjj_amount_edit);
        mMixGJJAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RefreshMixSubmit();
            }
        });
        mMixGJJYearsEdit = (EditText) findViewById(R.id.mix_gjj_years_edit);
        mMixGJJYearsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RefreshMixSubmit();
            }
        });
        mMixBusinessAmountEdit = (EditText) findViewById(R.id.mix_business_amount_edit);
        mMixBusinessAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RefreshMixSubmit();
            }
        });
        mMixBusinessYearsEdit = (EditText) findViewById(R.id.mix_business_years_edit);
        mMixBusinessYearsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RefreshMixSubmit();
            }
        });
        // Tab 2 keeps one repayment selection that both of its parts use.
        mMixReplaymentSelected = replayList.get(0);
        mMixReplaymentView = (TextView) findViewById(R.id.mix_replayment);
        mMixReplaymentView.setText(mMixReplaymentSelected.getContent());
        mMixRateView = (TextView) findViewById(R.id.mix_rate);

        findViewById(R.id.mix_replayment_layout).setOnClickListener(this);
        findViewById(R.id.mix_rate_layout).setOnClickListener(this);
        mMixSubmit = (TextView) findViewById(R.id.loan_mix_resubmit);
        mMixSubmit.setOnClickListener(this);
        // Disabled after setOnClickListener for the same reason as the other submit buttons.
        mMixSubmit.setClickable(false);
        mMixReplaymentAmountView = (TextView) findViewById(R.id.mix_replayment_amount);
        mMixReplaymentMonthView = (TextView) findViewById(R.id.mix_replayment_month);
        mMixReplaymentInterestView = (TextView) findViewById(R.id.mix_replayment_interest);
        mMixReplaymentFirstView = (TextView) findViewById(R.id.mix_replayment_first);
        mMixReplaymentFirstTipView = (TextView) findViewById(R.id.mix_replayment_first_tip);

    }

    /**
     * Skips the request when there is no connection, leaving mRateData null so each calculation
     * later shows the not-loaded toast. The post sends a null body, and the callback closes the
     * progress dialog first, so it closes on every outcome.
     */
    private void loadRateData(){
        if(isNetConneted()) {
            showDialog();
            String API_LOAN_RATE = Config.getInstanceConfig(this).getURL_LOAN_RATE();
            OkhttpUtils.postRequest(this, API_LOAN_RATE, null, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg requestMsg) {
                    dismissDialog();
                    // Code 1 marks success; any other code shows a toast built from the response
                    // description and a string resource, and leaves all rate state untouched.
                    if (requestMsg.getCode() != 1) {
                        showToast(requestMsg.getDesc(), R.string.gjj_friendly_error_toast);
                    } else {
                        // optJSONObject returns null when results is missing or not an object, and
                        // then nothing is updated.
                        JSONObject object = requestMsg.getResult().optJSONObject("results");
                        if(object != null) {
                            mRateData = JsonUtil.decode(object.toString(), LoanCalculatorRateData.class);
                            // mRateData is assigned before this check, so a table with an empty
                            // business-loan list still lets tab 0 calculate while tabs 1 and 2
                            // keep a null rate choice; get(0) below needs at least one row.
                            if(mRateData != null && mRateData.getBusinessloan() != null && mRateData.getBusinessloan().size() > 0 ) {
                                // Refreshes the tab 0 rate label now that the two rate values
                                // exist; until then setGJJRateView leaves the label as it is.
                                setGJJRateView();

                                mRateDialog.setItemsData(mRateData.getBusinessloan());
                                // Tabs 1 and 2 both default to the first row, so a user who never
                                // opens the picker calculates with that rate.
                                mBusinessRateSelected = mRateData.getBusinessloan().get(0);
                                mBusinessRateView.setText(mBusinessRateSelected.getDate());

                                mMixRateSelected = mRateData.getBusinessloan().get(0);
                                mMixRateView.setText(mMixRateSelected.getDate());

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the tab 0 annual rate for the typed term, using the rate strings as received with a
     * percent sign added.
     */
    private void setGJJRateView(){
        // Starts at 0, so empty or unparsable years fall into the up-to-five branch: a cleared
        // field shows getLessfive, 5 shows getLessfive, 6 shows getMorefive.
        double[] gjjYears = new double[]{0};
        tryParseDoubleStr(mGJJYearsEdit.getText().toString(), gjjYears);
        if(mRateData != null){
            mGJJRateView.setText((gjjYears[0] <= 5 ? mRateData.getLessfive() : mRateData.getMorefive()) + "%");
        }
    }

    /**
     * Enables submit only when both fields are non-empty and a repayment method is set; the
     * content is not checked, so 0 or 1.5 still enables it and is rejected later in GJJLoanCalc.
     * Colour and background are swapped together with clickability so the look matches the state.
     */
    private void RefreshGJJSubmit(){
        if(TextUtils.isEmpty(mGJJAmountEdit.getText()) ||
            TextUtils.isEmpty(mGJJYearsEdit.getText()) ||
            mGJJReplaymentSelected == null){
            mGJJSubmit.setClickable(false);
            mGJJSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            mGJJSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        } else {
            mGJJSubmit.setClickable(true);
            mGJJSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mGJJSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        }
    }

    /**
     * Same rule for tab 1; no rate choice is required here, and a missing rate is reported by
     * BusinessLoanCalc instead.
     */
    private void RefreshBusinessSubmit(){
        if(TextUtils.isEmpty(mBusinessAmountEdit.getText()) ||
            TextUtils.isEmpty(mBusinessYearsEdit.getText()) ||
            mBusinessReplaymentSelected == null){
            mBusinessSubmit.setClickable(false);
            mBusinessSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            mBusinessSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        } else {
            mBusinessSubmit.setClickable(true);
            mBusinessSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mBusinessSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        }
    }

    /**
     * Tab 2 needs all four fields non-empty before its button becomes clickable.
     */
    private void RefreshMixSubmit(){
        if(TextUtils.isEmpty(mMixGJJAmountEdit.getText()) ||
                TextUtils.isEmpty(mMixGJJYearsEdit.getText()) ||
                TextUtils.isEmpty(mMixBusinessAmountEdit.getText()) ||
                TextUtils.isEmpty(mMixBusinessYearsEdit.getText()) ||
                mMixReplaymentSelected == null){
            mMixSubmit.setClickable(false);
            mMixSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            mMixSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        } else {
            mMixSubmit.setClickable(true);
            mMixSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mMixSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        }
    }

    /**
     * Validates tab 0 in a fixed order and stops at the first failure, focusing that field and
     * setting its error: parse both fields, then the amount's format and minimum, the years'
     * format and 1 to 30 range, then the rate table. Because parsing comes first, text like abc
     * gets the parse error and never reaches the pattern.
     */
    private void GJJLoanCalc(){
        double[] gjjAmount = new double[]{0};
        if(!tryParseEditView(mGJJAmountEdit, gjjAmount)){
            return;
        }
        double[] gjjYears = new double[]{0};
        if(!tryParseEditView(mGJJYearsEdit, gjjYears)){
            return;
        }
        // With matches(), the whole text must be either a positive integer without a leading zero
        // or exactly 0: 12 passes, while 012, 1.5 and -3 fail. A lone 0 passes here and is caught
        // by the minimum check that follows.
        Pattern pattern = Pattern.compile("^([1-9]\\d*)|0$");
        if(!pattern.matcher(mGJJAmountEdit.getText()).matches()){
            mGJJAmountEdit.requestFocus();
            mGJJAmountEdit.setError("格式错误！");
            return;
        }
        if(gjjAmount[0] < 1){
            mGJJAmountEdit.requestFocus();
            mGJJAmountEdit.setError("贷款金额不能为0！");
            return;
        }
        if(!pattern.matcher(mGJJYearsEdit.getText()).matches()){
            mGJJYearsEdit.requestFocus();
            mGJJYearsEdit.setError("格式错误！");
            return;
        }
        if(gjjYears[0] > 30){
            mGJJYearsEdit.requestFocus();
            mGJJYearsEdit.setError("贷款年限不能大于30年！");
            return;
        }
        if(gjjYears[0] < 1){
            mGJJYearsEdit.requestFocus();
            mGJJYearsEdit.setError("贷款年限至少需要1年！");
            return;
        }

        // Rates are missing here when the load failed, returned no results, or was skipped
        // offline.
        if(mRateData == null){
            showToast("利率信息未加载成功，请重新加载本页面！");
            return;
        }

        // Both rate strings are parsed though only one is used, so a bad value in either one stops
        // the calculation.
        double[] gjjYearRateLT5 = new double[]{0};
        if(!tryParseDoubleStr(mRateData.getLessfive(), gjjYearRateLT5)){
            showToast("利率信息加载错误！");
            return;
        }
        double[] gjjYearRateMT5 = new double[]{0};
        if(!tryParseDoubleStr(mRateData.getMorefive(), gjjYearRateMT5)){
            showToast("利率信息加载错误！");
            return;
        }

        // Same split as setGJJRateView: 5 years uses the lessfive rate and 6 years the morefive
        // rate.
        double gjjYearRate = gjjYears[0] <= 5 ? gjjYearRateLT5[0] : gjjYearRateMT5[0];
        LoanCalcResult calcResult = CalcAndSetResult(gjjAmount[0], gjjYearRate, gjjYears[0], mGJJReplaymentSelected);

        // Totals, interest and first payment are shown to two decimals and the month count with
        // none, so 10 years shows 120.
        mGJJReplaymentAmountView.setText(String.format("%.2f", calcResult.getReplaymentAmount()));
        mGJJReplaymentMonthView.setText(String.format("%.0f", calcResult.getReplaymentMonths()));
        mGJJReplaymentInterestView.setText(String.format("%.2f", calcResult.getReplaymentInterest()));
        mGJJReplaymentFirstView.setText(String.format("%.2f", calcResult.getReplaymentFirst()));
    }

    /**
     * Works in the fields' units: amount in units of 10000, annual rate in percent, term in years.
     * For amount 1, rate 4.8, 1 year: amount 10000, monthRate 0.004, months 12. Id 0 gives a fixed
     * payment of about 855.16 and about 261.9 interest; any other id gives a first month of 833.33
     * + 40 = 873.33 and interest 10000 × 0.004 × 13 / 2 = 260.
     */
    private LoanCalcResult CalcAndSetResult(double amountOrg,double yearRateValue, double monthsValue, ReplaymentItem replaymentItem) {
        LoanCalcResult result = new LoanCalcResult();
        double monthPay = 0 ;//首月还款
        double amountPay = 0;//还款总额
        double interestPay = 0;//支付利息
        double amount = amountOrg*10000;
        double monthRate = yearRateValue/12*0.01;
        double months = monthsValue*12;

        // With a rate of 0 this formula is 0 divided by 0, so its results come out as NaN; the
        // equal-principal branch gives zero interest for that rate.
        if(replaymentItem.getId() == 0){
            //等额本息
            monthPay = amount * monthRate * Math.pow(1 + monthRate, months) / (Math.pow(1 + monthRate, months) - 1);
            amountPay = monthPay * months;
            interestPay = amountPay - amount;
        } else {
            //等额本金
            monthPay = amount/months + amount * monthRate;
            // Sums the interest on the falling balance month by month, which reduces to amount ×
            // monthRate × (months + 1) / 2.
            interestPay = amount * monthRate * (months + 1) * 0.5;
            amountPay = amount + interestPay;
        }
        result.setReplaymentAmount(amountPay);
        result.setReplaymentFirst(monthPay);
        result.setReplaymentInterest(interestPay);
        result.setReplaymentMonths(months);
        return result;
    }

    /**
     * Same validation order and limits as GJJLoanCalc, but the rate is the row picked for tab 1
     * and does not depend on the term.
     */
    private void BusinessLoanCalc(){
        double[] businessAmount = new double[]{0};
        if(!tryParseEditView(mBusinessAmountEdit, businessAmount)){
            return;
        }
        double[] businessYears = new double[]{0};
        if(!tryParseEditView(mBusinessYearsEdit, businessYears)){
            return;
        }
        Pattern pattern = Pattern.compile("^([1-9]\\d*)|0$");
        if(!pattern.matcher(mBusinessAmountEdit.getText()).matches()){
            mBusinessAmountEdit.requestFocus();
            mBusinessAmountEdit.setError("格式错误！");
            return;
        }
        if(businessAmount[0] < 1){
            mBusinessAmountEdit.requestFocus();
            mBusinessAmountEdit.setError("贷款金额不能为0！");
            return;
        }
        if(!pattern.matcher(mBusinessYearsEdit.getText()).matches()){
            mBusinessYearsEdit.requestFocus();
            mBusinessYearsEdit.setError("格式错误！");
            return;
        }
        if(businessYears[0] > 30){
            mBusinessYearsEdit.requestFocus();
            mBusinessYearsEdit.setError("贷款年限不能大于30年！");
            return;
        }
        if(businessYears[0] < 1){
            mBusinessYearsEdit.requestFocus();
            mBusinessYearsEdit.setError("贷款年限至少需要1年！");
            return;
        }

        // mBusinessRateSelected can be null even with mRateData loaded, when the server's
        // business-loan list was empty.
        if(mRateData == null || mBusinessRateSelected == null){
            showToast("利率信息未加载成功，请重新加载本页面！");
            return;
        }

        double[] businessYearRateArr = new double[]{0};
        if(!tryParseDoubleStr(mBusinessRateSelected.getRate(), businessYearRateArr)){
            showToast("利率信息加载错误！");
            return;
        }

        double businessYearRate = businessYearRateArr[0];
        // The same amount, percent and year units as tab 0 go into CalcAndSetResult.
        LoanCalcResult calcResult = CalcAndSetResult(businessAmount[0], businessYearRate, businessYears[0], mBusinessReplaymentSelected);

        mBusinessReplaymentAmountView.setText(String.format("%.2f", calcResult.getReplaymentAmount()));
        mBusinessReplaymentMonthView.setText(String.format("%.0f", calcResult.getReplaymentMonths()));
        mBusinessReplaymentInterestView.setText(String.format("%.2f", calcResult.getReplaymentInterest()));
        mBusinessReplaymentFirstView.setText(String.format("%.2f", calcResult.getReplaymentFirst()));

    }

    /**
     * Checks every GJJ-part field before parsing the business part, so a GJJ error is reported
     * first. The GJJ part uses the term-based rate and the business part the rate picked for tab
     * 2; both use the same repayment method.
     */
    private void MixLoanCalc(){
        double[] mixgjjAmount = new double[]{0};
        if(!tryParseEditView(mMixGJJAmountEdit, mixgjjAmount)){
            return;
        }
        double[] mixgjjYears = new double[]{0};
        if(!tryParseEditView(mMixGJJYearsEdit, mixgjjYears)){
            return;
        }
        Pattern pattern = Pattern.compile("^([1-9]\\d*)|0$");
        if(!pattern.matcher(mMixGJJAmountEdit.getText()).matches()){
            mMixGJJAmountEdit.requestFocus();
            mMixGJJAmountEdit.setError("格式错误！");
            return;
        }
        if(mixgjjAmount[0] < 1){
            mMixGJJAmountEdit.requestFocus();
            mMixGJJAmountEdit.setError("贷款金额不能为0！");
            return;
        }
        if(!pattern.matcher(mMixGJJYearsEdit.getText()).matches()){
            mMixGJJYearsEdit.requestFocus();
            mMixGJJYearsEdit.setError("格式错误！");
            return;
        }
        if(mixgjjYears[0] > 30){
            mMixGJJYearsEdit.requestFocus();
            mMixGJJYearsEdit.setError("贷款年限不能大于30年！");
            return;
        }
        if(mixgjjYears[0] < 1){
            mMixGJJYearsEdit.requestFocus();
            mMixGJJYearsEdit.setError("贷款年限至少需要1年！");
            return;
        }
        double[] mixbusinessAmount = new double[]{0};
        if(!tryParseEditView(mMixBusinessAmountEdit, mixbusinessAmount)){
            return;
        }
        double[] mixbusinessYears = new double[]{0};
        if(!tryParseEditView(mMixBusinessYearsEdit, mixbusinessYears)){
            return;
        }
        if(!pattern.matcher(mMixBusinessAmountEdit.getText()).matches()){
            mMixBusinessAmountEdit.requestFocus();
            mMixBusinessAmountEdit.setError("格式错误！");
            return;
        }
        if(mixbusinessAmount[0] < 1){
            mMixBusinessAmountEdit.requestFocus();
            mMixBusinessAmountEdit.setError("贷款金额不能为0！");
            return;
        }
        if(!pattern.matcher(mMixBusinessYearsEdit.getText()).matches()){
            mMixBusinessYearsEdit.requestFocus();
            mMixBusinessYearsEdit.setError("格式错误！");
            return;
        }
        if(mixbusinessYears[0] > 30){
            mMixBusinessYearsEdit.requestFocus();
            mMixBusinessYearsEdit.setError("商业贷款年限不能大于30年！");
            return;
        }
        if(mixbusinessYears[0] < 1){
            mMixBusinessYearsEdit.requestFocus();
            mMixBusinessYearsEdit.setError("商业贷款年限至少需要1年！");
            return;
        }

        // Needs both the rate table, for the GJJ part, and a picked business row.
        if(mRateData == null || mMixRateSelected == null){
            showToast("利率信息未加载成功，请重新加载本页面！");
            return;
        }
        double[] mixRateArr = new double[]{0};
        if(!tryParseDoubleStr(mMixRateSelected.getRate(), mixRateArr)){
            showToast("利率信息加载错误！");
            return;
        }
        double[] gjjYearRateLT5 = new double[]{0};
        if(!tryParseDoubleStr(mRateData.getLessfive(), gjjYearRateLT5)){
            showToast("利率信息加载错误！");
            return;
        }
        double[] gjjYearRateMT5 = new double[]{0};
        if(!tryParseDoubleStr(mRateData.getMorefive(), gjjYearRateMT5)){
            showToast("利率信息加载错误！");
            return;
        }

        // Each part is computed as a separate loan and the two results are combined below.
        double mixGJJRate = mixgjjYears[0] <= 5 ? gjjYearRateLT5[0] : gjjYearRateMT5[0];
        LoanCalcResult mixgjjCalcResult = CalcAndSetResult(mixgjjAmount[0], mixGJJRate, mixgjjYears[0], mMixReplaymentSelected);
        LoanCalcResult mixbusinessCalcResult = CalcAndSetResult(mixbusinessAmount[0], mixRateArr[0], mixbusinessYears[0], mMixReplaymentSelected);

        // Totals, interest and first payments are added, while the month count is the longer of
        // the two terms: 20 and 30 years show 360.
        mMixReplaymentAmountView.setText(String.format("%.2f", mixgjjCalcResult.getReplaymentAmount() + mixbusinessCalcResult.getReplaymentAmount()));
        mMixReplaymentMonthView.setText(String.format("%.0f",
                mixgjjCalcResult.getReplaymentMonths() > mixbusinessCalcResult.getReplaymentMonths() ?
                mixgjjCalcResult.getReplaymentMonths() : mixbusinessCalcResult.getReplaymentMonths()));
        mMixReplaymentInterestView.setText(String.format("%.2f", mixgjjCalcResult.getReplaymentInterest() + mixbusinessCalcResult.getReplaymentInterest()));
        mMixReplaymentFirstView.setText(String.format("%.2f", mixgjjCalcResult.getReplaymentFirst() + mixbusinessCalcResult.getReplaymentFirst()));

    }

    /**
     * Parses the field into num[0], an array used as an out-parameter. On failure, including empty
     * text, it focuses the field, sets the format error and returns false, leaving num[0] as it
     * was.
     */
    private boolean tryParseEditView(EditText view, double[] num){
        try {
            num[0] = Double.parseDouble(view.getText().toString());
        }catch (NumberFormatException ex){
            Log.e(TAG, ex.toString());
            view.requestFocus();
            view.setError("格式错误！");
            return false;
        }
        return true;
    }

    /**
     * Same out-parameter parse for a rate string without touching any view; on a format error it
     * logs and returns false.
     */
    private boolean tryParseDoubleStr(String str, double[] value){
        try {
            value[0] = Double.parseDouble(str);
        }catch (NumberFormatException ex){
            Log.e(TAG, ex.toString());
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Picker rows open the shared dialogs, whose callbacks route by the current tab; no tab 0
        // rate row is registered here, so only tabs 1 and 2 open mRateDialog. Submit clicks arrive
        // only after Refresh*Submit has made the button clickable.
        switch (v.getId()){
            case R.id.gjj_replayment_layout:
                mReplaymentDialog.showDialog();
                break;
            case R.id.loan_gjj_resubmit:
                GJJLoanCalc();
                break;
            case R.id.business_replayment_layout:
                mReplaymentDialog.showDialog();
                break;
            case R.id.business_rate_layout:
                mRateDialog.showDialog();
                break;
            case R.id.loan_business_resubmit:
                BusinessLoanCalc();
                break;
            case R.id.mix_replayment_layout:
                mReplaymentDialog.showDialog();
                break;
            case R.id.mix_rate_layout:
                mRateDialog.showDialog();
                break;
            case R.id.loan_mix_resubmit:
                MixLoanCalc();
                break;
            default:
                break;
        }
    }

    /**
     * Repayment method row for the picker; the id, not the text, selects the formula in
     * CalcAndSetResult, and getItemContent returns the text for IListPickerItem.
     */
    public class ReplaymentItem implements IListPickerItem{
        private int id;
        private String content;
        public ReplaymentItem(int id,String command){
            this.id = id;
            this.content = command;
        }
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String code) {
            this.content = code;
        }

        @Override
        public String getItemContent() {
            return getContent();
        }
    }

    /**
     * 贷款计算结果
     */
    public class LoanCalcResult{
        /**
         * Filled by CalcAndSetResult; money values are in the entered amount times 10000, not in
         * the entered units.
         */
        private double replaymentAmount;//还款总额
        private double replaymentMonths;//贷款月数
        private double replaymentInterest;//支付利息
        private double replaymentFirst;//首月还款及月均还款

        public double getReplaymentAmount(){
            return replaymentAmount;
        }
        public void setReplaymentAmount(double value){
            this.replaymentAmount = value;
        }

        public double getReplaymentMonths(){
            return replaymentMonths;
        }
        public void setReplaymentMonths(double value){
            this.replaymentMonths = value;
        }

        public double getReplaymentInterest(){
            return replaymentInterest;
        }
        public void setReplaymentInterest(double value){
            this.replaymentInterest = value;
        }

        public double getReplaymentFirst(){
            return replaymentFirst;
        }
        public void setReplaymentFirst(double value){
            this.replaymentFirst = value;
        }
    }
}

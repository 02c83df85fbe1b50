/*
 * Shows four tabbed forms that share one balance field; per the existing comments they cover
 * repaying a mortgage, paying rent, retirement and a loan. Text watchers and the activity-wide
 * radio callback store each input, then call the matching RefreshSubmit method. That method
 * enables its form's submit button only when every input that form needs is present. A balance
 * change refreshes all four buttons because every form needs it. Checking a tab title shows the
 * layout whose tag matches the title's tag and hides the others.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * @description 提取计算器Activity
 */
public class ExtractCalcActivity extends BaseActivity implements View.OnClickListener, RadioButton.OnCheckedChangeListener {

    /**
     * The balance is the one input shared by all four forms, and each RefreshSubmit method
     * requires it to be non-blank.
     */
    private EditText mBalance;

    /**
     * Titles and layouts are paired by their view tags, not by array position, so reordering
     * either array does not change which layout a title shows.
     */
    private RadioButton mTabTitles[];
    private LinearLayout mTabLayouts[];

    private EditText mHouseMoney;
    private TextView mHouseSubmit;

    private EditText mMonthly;
    /**
     * This and the other status strings stay null until one of their radio buttons is checked,
     * then hold "0" or "1" for the first or second option. Null counts as empty, which keeps the
     * matching submit button disabled.
     */
    private String mContinuousMonthlyStatus;
    private TextView mMonthlySubmit;

    private String mAccountStatus;
    private String mJobStatus;
    private String mCanRetireStatus;
    private TextView mTireSubmit;

    private String mLoanStatus;
    private TextView mLoanSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_calc);
        initView();
    }

    private void initView() {
        //初始化Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_extract_calc_title));

        //初始化公积金信息
        mBalance = (EditText) findViewById(R.id.extract_calc_balance);
        // Each form's completeness depends on the balance, so any edit here re-evaluates all four
        // submit buttons.
        mBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                RefreshSubmit1();
                RefreshSubmit2();
                RefreshSubmit3();
                RefreshSubmit4();
            }
        });
        // Puts the cursor after any existing text; with empty text this is position 0.
        mBalance.setSelection(mBalance.getText().length()); //光标移到末尾

        //初始化按钮
        mTabTitles = new RadioButton[]{(RadioButton) findViewById(R.id.extract_calc_tab_title1),
                (RadioButton) findViewById(R.id.extract_calc_tab_title2),
                (RadioButton) findViewById(R.id.extract_calc_tab_title3),
                (RadioButton) findViewById(R.id.extract_calc_tab_title4)};
        mTabLayouts = new LinearLayout[]{(LinearLayout) findViewById(R.id.extract_calc_tab_layout1),
                (LinearLayout) findViewById(R.id.extract_calc_tab_layout2),
                (LinearLayout) findViewById(R.id.extract_calc_tab_layout3),
                (LinearLayout) findViewById(R.id.extract_calc_tab_layout4)};
        // Each title's tag must equal exactly one layout's tag as strings. A null tag on either
        // side throws a NullPointerException on the first check. The default selection made at the
        // end of initView fires this listener, so the first layout is shown and the rest are
        // hidden from the start.
        for (RadioButton title : mTabTitles) {
            title.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The unchecked callback from the previously selected title is ignored, so the
                    // layouts are updated once per tab switch.
                    if (isChecked) {//获取选中的按钮
                        for (LinearLayout layout : mTabLayouts) {
                            if (buttonView.getTag().toString().equals(layout.getTag().toString())) {
                                layout.setVisibility(View.VISIBLE);
                            } else {
                                layout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }

        //初始化【为了还房贷】
        mHouseMoney = (EditText) findViewById(R.id.extract_calc_house);
        // This field matters only to the mortgage form, so only its button is refreshed.
        mHouseMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                RefreshSubmit1();
            }
        });
        mHouseMoney.setSelection(mHouseMoney.getText().length()); //光标移到末尾
        mHouseSubmit = (TextView) findViewById(R.id.extract_calc_submit1);
        mHouseSubmit.setOnClickListener(this);

        //初始化【为了支付房租】
        mMonthly = (EditText) findViewById(R.id.extract_calc_monthly);
        // The rent amount affects only the rent form's button.
        mMonthly.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                RefreshSubmit2();
            }
        });
        mMonthly.setSelection(mMonthly.getText().length()); //光标移到末尾
        ((RadioButton) findViewById(R.id.continuous_monthly_type1)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.continuous_monthly_type2)).setOnCheckedChangeListener(this);
        // Besides the amount, the rent form also needs one of the two continuous-payment options,
        // handled in onCheckedChanged.
        mMonthlySubmit = (TextView) findViewById(R.id.extract_calc_submit2);
        mMonthlySubmit.setOnClickListener(this);

        //初始化【提取公积金退休】
        ((RadioButton) findViewById(R.id.account_type1)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.account_type2)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.job_type1)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.job_type2)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.can_retire_type1)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.can_retire_type2)).setOnCheckedChangeListener(this);
        // The retirement form's button depends on the account, job and, conditionally, can-retire
        // options handled in onCheckedChanged.
        mTireSubmit = (TextView) findViewById(R.id.extract_calc_submit3);
        mTireSubmit.setOnClickListener(this);

        //初始化【公积金贷款】
        ((RadioButton) findViewById(R.id.loan_type1)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.loan_type2)).setOnCheckedChangeListener(this);
        // The loan form needs only the balance and one of the two loan options.
        mLoanSubmit = (TextView) findViewById(R.id.extract_calc_submit4);
        mLoanSubmit.setOnClickListener(this);

        //设置默认选中tab
        mTabTitles[0].setChecked(true);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One handler serves all option radio buttons. Acting only when isChecked stops the
        // sibling's uncheck event from overwriting the stored value.
        switch (buttonView.getId()) {
            case R.id.continuous_monthly_type1:
                if (isChecked) {
                    mContinuousMonthlyStatus = "0";
                    RefreshSubmit2();
                }
                break;
            case R.id.continuous_monthly_type2:
                if (isChecked) {
                    mContinuousMonthlyStatus = "1";
                    RefreshSubmit2();
                }
                break;
            case R.id.account_type1:
                if (isChecked) {
                    mAccountStatus = "0";
                    RefreshSubmit3();
                }
                break;
            case R.id.account_type2:
                if (isChecked) {
                    mAccountStatus = "1";
                    RefreshSubmit3();
                }
                break;
            case R.id.job_type1:
                if (isChecked) {
                    // The can-retire question is hidden but mCanRetireStatus keeps any earlier
                    // answer; RefreshSubmit3 ignores it while the job status is "0".
                    mJobStatus = "0";
                    //隐藏"达到法定退休年龄后是否能正常退休"选项
                    ((TextView) findViewById(R.id.can_retire_group_header)).setVisibility(View.GONE);
                    ((RadioGroup) findViewById(R.id.can_retire_group)).setVisibility(View.GONE);
                    RefreshSubmit3();
                }
                break;
            case R.id.job_type2:
                if (isChecked) {
                    // Showing the question again makes its answer required. If no can-retire
                    // option has been picked yet, the refresh below disables the button.
                    mJobStatus = "1";
                    //显示"达到法定退休年龄后是否能正常退休"选项
                    ((TextView) findViewById(R.id.can_retire_group_header)).setVisibility(View.VISIBLE);
                    ((RadioGroup) findViewById(R.id.can_retire_group)).setVisibility(View.VISIBLE);
                    RefreshSubmit3();
                }
                break;
            case R.id.can_retire_type1:
                if (isChecked) {
                    mCanRetireStatus = "0";
                    RefreshSubmit3();
                }
                break;
            case R.id.can_retire_type2:
                if (isChecked) {
                    mCanRetireStatus = "1";
                    RefreshSubmit3();
                }
                break;
            case R.id.loan_type1:
                if (isChecked) {
                    mLoanStatus = "0";
                    RefreshSubmit4();
                }
                break;
            case R.id.loan_type2:
                if (isChecked) {
                    mLoanStatus = "1";
                    RefreshSubmit4();
                }
                break;
        }
    }

    /**
     * 根据输入框内容刷新提交按钮的可用状态
     **/
    private void RefreshSubmit1() {
        // Inputs are trimmed, so text of only spaces counts as empty. Balance "5000" with amount "
        // " leaves the button disabled.
        boolean enableFlag = true;
        if (TextUtils.isEmpty(mBalance.getText().toString().trim())) {
            enableFlag = false;
        }
        if (TextUtils.isEmpty(mHouseMoney.getText().toString().trim())) {
            enableFlag = false;
        }

        // The button is both made unclickable and restyled, so the look always matches whether a
        // tap will register.
        if (enableFlag) {
            mHouseSubmit.setClickable(true);
            mHouseSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mHouseSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        } else {
            mHouseSubmit.setClickable(false);
            mHouseSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            mHouseSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }
    }

    /**
     * Requires the balance, the rent amount and a chosen continuous-payment option; any one
     * missing disables the button.
     */
    private void RefreshSubmit2() {
        boolean enableFlag = true;
        if (TextUtils.isEmpty(mBalance.getText().toString().trim())) {
            enableFlag = false;
        }
        if (TextUtils.isEmpty(mMonthly.getText().toString().trim())) {
            enableFlag = false;
        }
        if (TextUtils.isEmpty(mContinuousMonthlyStatus)) {
            enableFlag = false;
        }

        if (enableFlag) {
            mMonthlySubmit.setClickable(true);
            mMonthlySubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mMonthlySubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        } else {
            mMonthlySubmit.setClickable(false);
            mMonthlySubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            mMonthlySubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }
    }

    /**
     * Requires the balance, an account option and a job option, plus a can-retire option only when
     * the job status is "1". Balance "8000", account "0", job "1" and can-retire null gives
     * disabled; switching job to "0" enables it.
     */
    private void RefreshSubmit3() {
        boolean enableFlag = true;
        if (TextUtils.isEmpty(mBalance.getText().toString().trim())) {
            enableFlag = false;
        }
        if (TextUtils.isEmpty(mAccountStatus)) {
            enableFlag = false;
        }
        if (TextUtils.isEmpty(mJobStatus)) {
            enableFlag = false;
        }
        // The can-retire answer is checked only when the job status is "1", the case in which its
        // question is visible.
        if ("1".equals(mJobStatus) && TextUtils.isEmpty(mCanRetireStatus)) {
            enableFlag = false;
        }
        if (enableFlag) {
            mTireSubmit.setClickable(true);
            mTireSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mTireSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        } else {
            mTireSubmit.setClickable(false);
            mTireSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            mTireSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }
    }

    /**
     * Requires only the balance and a chosen loan option. Balance "3000" with no loan option
     * picked gives disabled.
     */
    private void RefreshSubmit4() {
        boolean enableFlag = true;
        if (TextUtils.isEmpty(mBalance.getText().toString().trim())) {
            enableFlag = false;
        }
        if (TextUtils.isEmpty(mLoanStatus)) {
            enableFlag = false;
        }
        if (enableFlag) {
            mLoanSubmit.setClickable(true);
            mLoanSubmit.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            mLoanSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        } else {
            mLoanSubmit.setClickable(false);
            mLoanSubmit.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            mLoanSubmit.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }
    }
}

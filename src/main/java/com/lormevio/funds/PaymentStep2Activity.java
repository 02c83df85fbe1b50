/*
 * Collects the second step of a payment order: for a housing-fund section and a social-insurance
 * section, each shown only if the PaymentBasicInfoData passed in the launch Intent marks it
 * available, the user enters a base amount and picks a start month and a service period. Every
 * edit, pick or switch toggle calls refreshSubmit(), which enables or disables the submit button.
 * When refreshSubmit() returns true, calcPaymentTotalCost(false) validates the bases and posts
 * them to the cost URL, and the reply fills the amount and fee views. A field-level AsyncToken
 * records whether the latest cost request is pending, cancelled, succeeded or failed.
 * submitPaymentInfo() posts the order only after a successful calculation; otherwise it validates,
 * waits, or recalculates with isSubmit true, and that calculation's success calls
 * submitPaymentInfo() again. A successful order reply opens a web payment page built from the
 * reply fields.
 */
package com.lormevio.funds;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.busevents.PaymentStepFinishEvent;
import com.lormevio.data.PaymentBasicInfoData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.AsyncToken;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ListPicker.IListPickerItem;
import com.lormevio.ui.ListPicker.ListPickerDialog;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.ui.SlideSwitch;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built once by initView() from mBasicInfoData; the listeners registered there keep the two
 * sections, the submit button and the cost display in step through refreshSubmit() and
 * calcPaymentTotalCost().
 */
public class PaymentStep2Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Mirrors the global debug flag; in submitPaymentInfo() it makes a successful order first show
     * its order number in a copyable dialog before the payment page opens.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    private TextView mPaymentAmount; //公积金缴存总金额
    private TextView mPaymentRate; //服务费

    private RotateAnimation mPaymentLoadingAnimation; //费用计算等待框旋转动画
    private ImageView mPaymentLoadingCircleView;

    private ListPickerDialog<StartMonthDialogItem> mStartMonthDialog; //公积金起缴月份选择框
    private ListPickerDialog<PaymentPeriodDialogItem> mPaymentPeriodDialog; //公积金服务期限选择框
    private EditText mPaymentInitial; //公积金缴存基数
    private TextView mPaymentStartMonth; //公积金起缴月份
    private TextView mPaymentPeriod; //公积金服务期限

    /**
     * Set only in dealIntent(); initView(), refreshSubmit(), both network methods and onClick()
     * dereference it without a null check, so the activity must be started with the Intent from
     * getStartIntent() carrying non-null data.
     */
    private PaymentBasicInfoData mBasicInfoData;

    /**
     * Shared extra key between getStartIntent() and dealIntent(); the two must stay identical or
     * mBasicInfoData stays null.
     */
    private static final String PAYMENT_BASIC_INFO_PARAM = "PAYMENT_BASIC_INFO_PARAM";

    /**
     * Replaced for every new cost request, so a callback that captured an older token sees it
     * cancelled and leaves the views alone; it stays non-null but cancelled (state 2) after a
     * failed validation, which lets submitPaymentInfo() decide to recalculate.
     */
    private AsyncToken<Integer> mCalcCostAsyncToken; //费用计算请求的token 1->异步请求进行中 2->主动取消异步请求 3->异步请求成功 4->异步请求失败

    private SlideSwitch mIsSupportSS; //社保缴纳开关
    /**
     * Mirrors the SlideSwitch: true only while its status is 1; the social-insurance fields count
     * in validation and in both requests only while this is true.
     */
    private boolean mIsSupportSwitchStatus = false;
    private EditText mSSPaymentInitial; //社保缴存基数
    private TextView mSSPaymentStartMonth; //社保起缴月份
    private TextView mSSPaymentPeriod; //社保服务期限
    private ListPickerDialog<StartMonthDialogItem> mSSStartMonthDialog; //社保起缴月份选择框
    private ListPickerDialog<PaymentPeriodDialogItem> mSSPaymentPeriodDialog; //社保服务期限选择框

    /**
     * Starts unclickable; only refreshSubmit() turns it on once every required field of the
     * visible sections has text.
     */
    private TextView mPaymentSubmitBtn;

    /**
     * Builds the only Intent that supplies the extra this activity needs; basicData is stored as a
     * Serializable extra.
     */
    public static Intent getStartIntent(Context context, PaymentBasicInfoData basicData) {
        Intent intent = new Intent(context, PaymentStep2Activity.class);
        intent.putExtra(PAYMENT_BASIC_INFO_PARAM, basicData);
        return intent;
    }

    /**
     * A null Intent leaves mBasicInfoData unset, and initView() would then fail on its first use.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            mBasicInfoData = (PaymentBasicInfoData) intent.getSerializableExtra(PAYMENT_BASIC_INFO_PARAM);
        }
    }

    /**
     * The Intent must be read before initView(), because every branch in initView() depends on the
     * availability flags in mBasicInfoData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealIntent(getIntent());
        setContentView(R.layout.activity_payment_step2);
        initView();
    }

    /**
     * Each section is wired only when its availability flag equals 1; otherwise its container is
     * hidden and its view fields stay null. No later method touches them in that case, because
     * they check the same flags first.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("公积金安心缴");

        // The housing-fund views, pickers and listeners exist only inside this branch;
        // refreshSubmit() and the request builders read them under the same getIsAFAvailable() ==
        // 1 test.
        if (mBasicInfoData.getIsAFAvailable() == 1) {
            mPaymentInitial = (EditText) findViewById(R.id.payment_initial);
            // Shows the allowed range as a hint; with a minimum of 2000 and a maximum of 30000 the
            // hint reads 范围2000-30000.
            mPaymentInitial.setHint("范围" + mBasicInfoData.getAfMinNumber() + "-" + mBasicInfoData.getAfMaxNumber());
            // Every keystroke re-runs the gate; a cost request is sent only when refreshSubmit()
            // reports all required fields filled, and calcPaymentTotalCost() then rejects values
            // outside the range.
            mPaymentInitial.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty or whitespace-only field makes refreshSubmit() return false, which
                    // also cancels any pending calculation and blanks the amount and fee.
                    if (refreshSubmit())
                        calcPaymentTotalCost(false);
                }
            });

            mPaymentStartMonth = (TextView) findViewById(R.id.payment_start_month);
            findViewById(R.id.payment_start_month_layout).setOnClickListener(this);
            //初始化起缴月份
            mStartMonthDialog = new ListPickerDialog<>(this);
            // Selecting a month writes it to the TextView shown on the page; the submit request
            // later reads the month back from that TextView's text, not from the dialog.
            mStartMonthDialog.setTitle("公积金起缴月份");
            mStartMonthDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<StartMonthDialogItem>() {
                @Override
                public void onListPickerChanged(View view, StartMonthDialogItem selectedItem) {
                    mPaymentStartMonth.setText(selectedItem.getStartMonth());
                    if (refreshSubmit())
                        calcPaymentTotalCost(false);
                }
            });
            // Wraps each allowed month string in a picker item, keeping the server's order.
            List<StartMonthDialogItem> startMonthData = new ArrayList<>();
            List<String> startMonthList = mBasicInfoData.getAfAllowStartMonth();
            for (int i = 0; i < startMonthList.size(); i++) {
                startMonthData.add(new StartMonthDialogItem(startMonthList.get(i)));
            }
            mStartMonthDialog.setItemsData(startMonthData);
            // Defaults the displayed month to the first allowed month; if the list is empty the
            // month stays blank and refreshSubmit() keeps submit disabled.
            if (startMonthList.size() > 0) {
                mPaymentStartMonth.setText(startMonthData.get(0).getStartMonth());
            }

            // The period TextView holds two values: its text is the readable label and its tag is
            // the month count as an Integer, which both requests unbox with an (int) cast.
            mPaymentPeriod = (TextView) findViewById(R.id.payment_service_period);
            findViewById(R.id.payment_service_period_layout).setOnClickListener(this);
            //初始化服务期限
            mPaymentPeriodDialog = new ListPickerDialog<>(this);
            // Picking a period updates both the label and the month tag before revalidating, so
            // the next request sends the new month count.
            mPaymentPeriodDialog.setTitle("公积金服务期限");
            mPaymentPeriodDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<PaymentPeriodDialogItem>() {
                @Override
                public void onListPickerChanged(View view, PaymentPeriodDialogItem selectedItem) {
                    mPaymentPeriod.setText(selectedItem.getPaymentPeriod());
                    // The tag must always be set alongside the text; calcPaymentTotalCost() and
                    // submitPaymentInfo() cast it straight to int.
                    mPaymentPeriod.setTag(selectedItem.getMonths());
                    if (refreshSubmit())
                        calcPaymentTotalCost(false);
                }
            });
            // Builds one picker entry per period offered to the user; a duration of 6 with a
            // service fee of 30 gives the label 6个月(30元) and the tag 6.
            if (mBasicInfoData.getUserInfo().getPaymentPeriodList() != null && mBasicInfoData.getUserInfo().getPaymentPeriodList().size() > 0) {
                List<PaymentPeriodDialogItem> paymentPeriodList = new ArrayList<>();
                for (PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem pItem : mBasicInfoData.getUserInfo().getPaymentPeriodList()) {
                    // The label shows the fee for display only; just the duration travels to the
                    // server as the execute-months value.
                    paymentPeriodList.add(new PaymentPeriodDialogItem(pItem.getDuration() + "个月(" + pItem.getServiceFee() + "元)",
                            pItem.getDuration()));
                }
                mPaymentPeriodDialog.setItemsData(paymentPeriodList);
                mPaymentPeriod.setText(paymentPeriodList.get(0).getPaymentPeriod());
                mPaymentPeriod.setTag(paymentPeriodList.get(0).getMonths());
            }

            // This button fills the base field with the minimum allowed value (see onClick()).
            findViewById(R.id.payment_initial_btn).setOnClickListener(this);
        } else {
            // Without the housing fund the whole section is hidden, and refreshSubmit() then
            // requires the social-insurance switch to be on.
            findViewById(R.id.payment_layout).setVisibility(View.GONE);
        }

        // The social-insurance section repeats the housing-fund wiring, but its fields count only
        // while the slide switch is on.
        if (mBasicInfoData.getIsSIAvailable() == 1) {
            mIsSupportSS = (SlideSwitch) findViewById(R.id.payment_ss_switch);
            mIsSupportSS.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
                @Override
                public void onSwitchChanged(SlideSwitch obj, int status) {
                    // Only status 1 shows the fields and sets the flag; any other status hides
                    // them and removes social insurance from validation and from both requests.
                    if (status == 1) {
                        mIsSupportSwitchStatus = true;
                        findViewById(R.id.payment_ss_layout).setVisibility(View.VISIBLE);
                    } else {
                        mIsSupportSwitchStatus = false;
                        findViewById(R.id.payment_ss_layout).setVisibility(View.GONE);
                    }
                    // Toggling revalidates immediately, so switching on with an empty base
                    // disables submit, and switching off can enable it if the housing-fund fields
                    // are complete.
                    if (refreshSubmit())
                        calcPaymentTotalCost(false);
                }
            });

            // Same hint and revalidation as the housing-fund base, using the social-insurance min
            // and max.
            mSSPaymentInitial = (EditText) findViewById(R.id.payment_ss_initial);
            mSSPaymentInitial.setHint("范围" + mBasicInfoData.getSiMinNumber() + "-" + mBasicInfoData.getSiMaxNumber());
            mSSPaymentInitial.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (refreshSubmit())
                        calcPaymentTotalCost(false);
                }
            });

            // Same month picker pattern as the housing fund, writing into the social-insurance
            // month view.
            mSSPaymentStartMonth = (TextView) findViewById(R.id.payment_ss_start_month);
            findViewById(R.id.payment_ss_start_month_layout).setOnClickListener(this);
            mSSStartMonthDialog = new ListPickerDialog<>(this);
            mSSStartMonthDialog.setTitle("社保起缴月份");
            mSSStartMonthDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<StartMonthDialogItem>() {
                @Override
                public void onListPickerChanged(View view, StartMonthDialogItem selectedItem) {
                    mSSPaymentStartMonth.setText(selectedItem.getStartMonth());
                    if (refreshSubmit())
                        calcPaymentTotalCost(false);
                }
            });
            // Defaults to the first allowed social-insurance month, or stays blank if the server
            // allowed none.
            List<StartMonthDialogItem> startMonthData = new ArrayList<>();
            List<String> startMonthList = mBasicInfoData.getSiAllowStartMonth();
            for (int i = 0; i < startMonthList.size(); i++) {
                startMonthData.add(new StartMonthDialogItem(startMonthList.get(i)));
            }
            mSSStartMonthDialog.setItemsData(startMonthData);
            if (startMonthList.size() > 0) {
                mSSPaymentStartMonth.setText(startMonthData.get(0).getStartMonth());
            }

            // Same two-part label and tag scheme as the housing-fund period, read when the switch
            // is on.
            mSSPaymentPeriod = (TextView) findViewById(R.id.payment_ss_service_period);
            findViewById(R.id.payment_ss_service_period_layout).setOnClickListener(this);
            mSSPaymentPeriodDialog = new ListPickerDialog<>(this);
            mSSPaymentPeriodDialog.setTitle("社保服务期限");
            mSSPaymentPeriodDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<PaymentPeriodDialogItem>() {
                @Override
                public void onListPickerChanged(View view, PaymentPeriodDialogItem selectedItem) {
                    mSSPaymentPeriod.setText(selectedItem.getPaymentPeriod());
                    mSSPaymentPeriod.setTag(selectedItem.getMonths());
                    if (refreshSubmit())
                        calcPaymentTotalCost(false);
                }
            });
            // Fills the social-insurance period picker from its own list and preselects the first
            // entry's label and month tag.
            if (mBasicInfoData.getUserInfo().getSsPaymentPeriodList() != null && mBasicInfoData.getUserInfo().getSsPaymentPeriodList().size() > 0) {
                List<PaymentPeriodDialogItem> paymentPeriodList = new ArrayList<>();
                for (PaymentBasicInfoData.PaymentUserInfo.PaymentPeriodItem pItem : mBasicInfoData.getUserInfo().getSsPaymentPeriodList()) {
                    paymentPeriodList.add(new PaymentPeriodDialogItem(pItem.getDuration() + "个月(" + pItem.getServiceFee() + "元)",
                            pItem.getDuration()));
                }
                mSSPaymentPeriodDialog.setItemsData(paymentPeriodList);
                mSSPaymentPeriod.setText(paymentPeriodList.get(0).getPaymentPeriod());
                mSSPaymentPeriod.setTag(paymentPeriodList.get(0).getMonths());
            }

            findViewById(R.id.payment_ss_initial_btn).setOnClickListener(this);
        } else {
            // Hides both the switch row and the fields, so mIsSupportSwitchStatus stays false and
            // social insurance is always sent as not paid.
            findViewById(R.id.payment_ss_switch_layout).setVisibility(View.GONE);
            findViewById(R.id.payment_ss_layout).setVisibility(View.GONE);
        }
        mPaymentSubmitBtn = (TextView) findViewById(R.id.payment_sumbit_btn);
        mPaymentSubmitBtn.setOnClickListener(this);
        // Starts unclickable even before refreshSubmit() has run; the first edit, pick or toggle
        // can enable it.
        mPaymentSubmitBtn.setClickable(false);

        mPaymentAmount = (TextView) findViewById(R.id.payment_amount);
        mPaymentRate = (TextView) findViewById(R.id.payment_rate);
        mPaymentLoadingCircleView = (ImageView) findViewById(R.id.payment_loading_circle);
    }

    /**
     * Returns true when every required text field is non-blank: the housing-fund base and month if
     * that section exists, and the social-insurance base and month if that section exists and is
     * switched on. At least one of the two sections must take part. On false it also cancels any
     * running cost request and clears the result area, so a stale amount never sits beside
     * incomplete input.
     */
    private boolean refreshSubmit() {
        // Starts enabled and only the checks below can turn it off, so their order does not
        // matter.
        boolean btnIsEnabled = true;
        if (mBasicInfoData.getIsAFAvailable() == 1) {
            if (TextUtils.isEmpty(mPaymentInitial.getText().toString().trim())
                    || TextUtils.isEmpty(mPaymentStartMonth.getText().toString().trim()))
                btnIsEnabled = false;
        }
        // If social insurance is not in play, the order is allowed only when the housing fund is
        // available. For example, a housing fund that is unavailable plus a switch that is off
        // leaves nothing to pay, so submit stays disabled.
        if (mBasicInfoData.getIsSIAvailable() == 1 && mIsSupportSwitchStatus) {
            if (TextUtils.isEmpty(mSSPaymentInitial.getText().toString().trim())
                    || TextUtils.isEmpty(mSSPaymentStartMonth.getText().toString().trim())) {
                btnIsEnabled = false;
            }
        } else {
            if (mBasicInfoData.getIsAFAvailable() != 1) {
                btnIsEnabled = false;
            }
        }
        // The enabled and disabled styles are set together with clickability, so the look always
        // matches whether a tap reaches onClick().
        if (btnIsEnabled) {
            mPaymentSubmitBtn.setClickable(true);
            mPaymentSubmitBtn.setBackgroundResource(R.color.gjj_text_orange);
            mPaymentSubmitBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        } else {
            mPaymentSubmitBtn.setClickable(false);
            mPaymentSubmitBtn.setBackgroundResource(R.drawable.gjj_login_sendcode_disabled);
            mPaymentSubmitBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_sendcode_disabled_color));

            // Marks the token as cancelled (2) before cancelling, so submitPaymentInfo() later
            // sees a state that allows recalculation.
            if (mCalcCostAsyncToken != null) {
                mCalcCostAsyncToken.setResult(2);
                mCalcCostAsyncToken.cancel();
            }
            mPaymentAmount.setText("");
            mPaymentRate.setText("");
            findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
            setLoadingCircleVisible(false);
        }
        return btnIsEnabled;
    }


    /**
     * Requests the total amount and fee for the current inputs. Each base must parse as an int and
     * lie within its inclusive [min, max]; otherwise the method cancels the previous request,
     * clears the display and returns without sending. When isSubmit is true, a successful reply
     * goes straight on to submitPaymentInfo().
     */
    private void calcPaymentTotalCost(boolean isSubmit) {
        // One-element array used as an out parameter: Utility.tryParseInt() reports success and
        // writes the parsed value into index 0.
        int paymentInitial[] = new int[1];
        if (mBasicInfoData.getIsAFAvailable() == 1) {
            //公积金基数验证以及最小/最大缴存基数验证
            if (!Utility.tryParseInt(mPaymentInitial.getText().toString().trim(), paymentInitial)) {
                // Unparseable input, such as an empty field or letters, cancels the older request
                // without clearing the token field, so its state becomes 2 rather than null.
                if (mCalcCostAsyncToken != null) {
                    mCalcCostAsyncToken.setResult(2);
                    mCalcCostAsyncToken.cancel();
                }
                mPaymentAmount.setText("");
                mPaymentRate.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoadingCircleVisible(false);
                return;
            }

            // Bounds are inclusive; with a minimum of 2000, the value 1999 is rejected and 2000 is
            // accepted.
            if (paymentInitial[0] < mBasicInfoData.getAfMinNumber()) {
                if (mCalcCostAsyncToken != null) {
                    mCalcCostAsyncToken.setResult(2);
                    mCalcCostAsyncToken.cancel();
                }
                mPaymentAmount.setText("");
                mPaymentRate.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoadingCircleVisible(false);
                return;
            }

            // A value above the maximum gets the same silent reset; the user-facing error text is
            // produced only by submitPaymentInfo().
            if (paymentInitial[0] > mBasicInfoData.getAfMaxNumber()) {
                if (mCalcCostAsyncToken != null) {
                    mCalcCostAsyncToken.setResult(2);
                    mCalcCostAsyncToken.cancel();
                }
                mPaymentAmount.setText("");
                mPaymentRate.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoadingCircleVisible(false);
                return;
            }
        }

        // Stays 0 when social insurance is not in play; it is then neither validated nor sent.
        int sspaymentInitial[] = new int[1];
        // The social-insurance checks run only while the section is available and switched on,
        // with the same three rejections as the housing fund.
        if (mBasicInfoData.getIsSIAvailable() == 1 && mIsSupportSwitchStatus) {
            //社保基数验证以及最小/最大缴存基数验证
            if (!Utility.tryParseInt(mSSPaymentInitial.getText().toString().trim(), sspaymentInitial)) {
                if (mCalcCostAsyncToken != null) {
                    mCalcCostAsyncToken.setResult(2);
                    mCalcCostAsyncToken.cancel();
                }
                mPaymentAmount.setText("");
                mPaymentRate.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoadingCircleVisible(false);
                return;
            }

            if (sspaymentInitial[0] < mBasicInfoData.getSiMinNumber()) {
                if (mCalcCostAsyncToken != null) {
                    mCalcCostAsyncToken.setResult(2);
                    mCalcCostAsyncToken.cancel();
                }
                mPaymentAmount.setText("");
                mPaymentRate.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoadingCircleVisible(false);
                return;
            }

            if (sspaymentInitial[0] > mBasicInfoData.getSiMaxNumber()) {
                if (mCalcCostAsyncToken != null) {
                    mCalcCostAsyncToken.setResult(2);
                    mCalcCostAsyncToken.cancel();
                }
                mPaymentAmount.setText("");
                mPaymentRate.setText("");
                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                setLoadingCircleVisible(false);
                return;
            }
        }

        // Cancels and drops the previous request before creating a new one, so only the newest
        // callback can change the views; older callbacks see their own token cancelled.
        if (mCalcCostAsyncToken != null) {
            mCalcCostAsyncToken.setResult(2);
            mCalcCostAsyncToken.cancel();
            mCalcCostAsyncToken = null;
        }
        mPaymentAmount.setText("");
        mPaymentRate.setText("");
        // Hides the result area and shows the spinner while the request is in flight; every
        // callback branch reverses both.
        findViewById(R.id.payment_amount_layout).setVisibility(View.GONE);
        setLoadingCircleVisible(true);

        // The callback captures this local token rather than reading the field, which by then may
        // point at a newer request.
        mCalcCostAsyncToken = new AsyncToken<>();
        final AsyncToken<Integer> token = mCalcCostAsyncToken;
        // State 1 (in progress) makes submitPaymentInfo() ask the user to wait instead of
        // submitting or recalculating.
        token.setResult(1);

        // Sends the city and residence data together with, for each section, a pay flag of 1 (pay)
        // or 2 (not paid) and, when 1, its base and month count.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("tocity", mBasicInfoData.getUserInfo().getPaymentCityId()); //缴纳城市
        formEncodingBuilder.add("regResidenceCityId", mBasicInfoData.getUserInfo().getUserCensusArea()); //户籍所在地
        formEncodingBuilder.add("regResidenceProperty", mBasicInfoData.getUserInfo().getUserCensusType()); //户籍属性

        // Snapshot of the switch at send time; the callback compares it with the live flag to
        // discard replies computed for a switch state that has since changed.
        final boolean isSupportSSStatus = mIsSupportSwitchStatus;
        if (mBasicInfoData.getIsSIAvailable() == 1 && isSupportSSStatus) {
            formEncodingBuilder.add("isPaySi", "1");
            formEncodingBuilder.add("siBaseNumber", String.valueOf(sspaymentInitial[0])); //社保缴存基数
            // Unboxes the Integer month tag set by initView() or the period picker.
            formEncodingBuilder.add("siExcuteMonths", String.valueOf((int) mSSPaymentPeriod.getTag())); //社保服务月数
        } else {
            formEncodingBuilder.add("isPaySi", "2");
        }

        if (mBasicInfoData.getIsAFAvailable() == 1) {
            formEncodingBuilder.add("isPayAf", "1");
            formEncodingBuilder.add("afBaseNumber", String.valueOf(paymentInitial[0]));
            formEncodingBuilder.add("afExcuteMonths", String.valueOf((int) mPaymentPeriod.getTag())); //公积金服务月数
        } else {
            formEncodingBuilder.add("isPayAf", "2");
        }
        // The callback checks token.isCanceled() first, so replies that arrive after a newer
        // request, a failed validation or onDestroy() change nothing.
        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_CALC_COST_PAYMENT(), formEncodingBuilder,
                new CyHttpInterface() {
                    @Override
                    public void postResult(RequestMsg result) {
                        // A cancelled token means a newer request, a reset or onDestroy() has
                        // superseded this one.
                        if (!token.isCanceled()) {
                            // Success needs both server code 1 and an unchanged switch; a success
                            // reply after a toggle goes to the failure branch and shows the "too
                            // fast" toast instead of wrong totals.
                            if (result.getCode() == 1 && isSupportSSStatus == mIsSupportSwitchStatus) {
                                token.setResult(3);
                                try {
                                    // The amount and fee strings are kept both as text and as
                                    // tags; submitPaymentInfo() sends the tags back unchanged as
                                    // the confirmed totals. optString() gives an empty string for
                                    // a missing key.
                                    JSONObject jsonObj = result.getResult().getJSONObject("results");
                                    mPaymentAmount.setText(jsonObj.optString("amount"));
                                    mPaymentAmount.setTag(jsonObj.optString("amount"));
                                    mPaymentRate.setText(jsonObj.optString("fee"));
                                    mPaymentRate.setTag(jsonObj.optString("fee"));
                                    findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                                    setLoadingCircleVisible(false);

                                    // Only calls started from submitPaymentInfo() pass true, and
                                    // they continue to the order request now that the token state
                                    // is 3.
                                    if (isSubmit) {
                                        submitPaymentInfo();
                                    }
                                } catch (JSONException e) {
                                } catch (Exception e) {
                                }
                            } else {
                                // State 4 lets the next submit tap trigger a fresh calculation.
                                token.setResult(4);

                                // With an unchanged switch the server description is shown, with a
                                // fallback string resource; otherwise the reply belongs to an
                                // older switch state.
                                if (isSupportSSStatus == mIsSupportSwitchStatus) {
                                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                                } else {
                                    showToast("操作过快");
                                }
                                mPaymentAmount.setText("");
                                mPaymentRate.setText("");
                                findViewById(R.id.payment_amount_layout).setVisibility(View.VISIBLE);
                                setLoadingCircleVisible(false);
                            }
                        }
                    }
                });
    }

    /**
     * Shows or hides the spinner container and starts or clears the rotation on the circle view;
     * the animation is created once and reused.
     */
    private void setLoadingCircleVisible(boolean isShow) {
        if (isShow) {
            findViewById(R.id.payment_loading_layout).setVisibility(View.VISIBLE);
            if (mPaymentLoadingAnimation == null) {
                // Rotates from 360 to 0 degrees around the view's centre, one turn every 2000 ms,
                // with a linear interpolator so the spin speed stays constant.
                mPaymentLoadingAnimation = new RotateAnimation(360f, 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                mPaymentLoadingAnimation.setInterpolator(new LinearInterpolator());
                // Repeats 10000 times, about 20000 seconds of spinning, which outlasts any
                // request; clearAnimation() in the hide branch stops it sooner.
                mPaymentLoadingAnimation.setRepeatCount(10000);
                mPaymentLoadingAnimation.setRepeatMode(-1);
                mPaymentLoadingAnimation.setDuration(2000);
            }
            mPaymentLoadingCircleView.startAnimation(mPaymentLoadingAnimation);
        } else {
            findViewById(R.id.payment_loading_layout).setVisibility(View.GONE);
            mPaymentLoadingCircleView.clearAnimation();
        }
    }

    /**
     * Sends the order only when the latest cost calculation succeeded (token state 3). Otherwise
     * it validates the bases with visible errors and then either asks the user to wait (state 1)
     * or recalculates with isSubmit true (state 2 or 4), which calls back here on success.
     */
    private void submitPaymentInfo() {
        // State 3 means mPaymentAmount and mPaymentRate hold tags from the latest successful
        // reply, which are sent below as amount and fee.
        if (mCalcCostAsyncToken != null && mCalcCostAsyncToken.getResult() == 3) {
            // The blocking dialog is dismissed first thing in the callback, whatever the result
            // code.
            showDialog();
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("personalName", mBasicInfoData.getUserInfo().getUserName());
            formEncodingBuilder.add("personalIdCardNo", mBasicInfoData.getUserInfo().getUserIdCard());
            formEncodingBuilder.add("personalMobile", mBasicInfoData.getUserInfo().getUserPhone());
            formEncodingBuilder.add("personalCompany", mBasicInfoData.getUserInfo().getUserCompanyName());
            formEncodingBuilder.add("tocity", mBasicInfoData.getUserInfo().getPaymentCityId());
            formEncodingBuilder.add("tocityName", mBasicInfoData.getUserInfo().getPaymentCityName());
            formEncodingBuilder.add("regResidenceCityId", mBasicInfoData.getUserInfo().getUserCensusArea());
            formEncodingBuilder.add("regResidenceCityName", mBasicInfoData.getUserInfo().getUserCensusName());
            formEncodingBuilder.add("regResidenceProperty", mBasicInfoData.getUserInfo().getUserCensusType());

            // Uses the same section rules as calcPaymentTotalCost(), and adds the personal details
            // and city and residence names to the fields sent there.
            if (mBasicInfoData.getIsSIAvailable() == 1 && mIsSupportSwitchStatus) {
                formEncodingBuilder.add("isPaySi", "1");
                int outPaymentInitial[] = new int[1];
                // The return value is ignored because a state-3 token means the calculation
                // already parsed and range-checked this same text.
                Utility.tryParseInt(mSSPaymentInitial.getText().toString().trim(), outPaymentInitial);
                formEncodingBuilder.add("siBaseNumber", String.valueOf(outPaymentInitial[0]));
                formEncodingBuilder.add("siStartMonty", mSSPaymentStartMonth.getText().toString().trim()); //社保起缴月份
                formEncodingBuilder.add("siExcuteMonths", String.valueOf((int) mSSPaymentPeriod.getTag()));
            } else {
                formEncodingBuilder.add("isPaySi", "2");
            }

            if (mBasicInfoData.getIsAFAvailable() == 1) {
                formEncodingBuilder.add("isPayAf", "1");
                int outPaymentInitial[] = new int[1];
                Utility.tryParseInt(mPaymentInitial.getText().toString().trim(), outPaymentInitial);
                formEncodingBuilder.add("afBaseNumber", String.valueOf(outPaymentInitial[0]));
                formEncodingBuilder.add("afStartMonty", mPaymentStartMonth.getText().toString().trim()); //公积金起缴月份
                formEncodingBuilder.add("afExcuteMonths", String.valueOf((int) mPaymentPeriod.getTag()));
            } else {
                formEncodingBuilder.add("isPayAf", "2");
            }

            // Sends back the strings the cost reply returned, so the order carries exactly the
            // totals the user was shown.
            formEncodingBuilder.add("amount", (String) mPaymentAmount.getTag());
            formEncodingBuilder.add("fee", (String) mPaymentRate.getTag());

            // On code 1 the reply's results object supplies the payment page URL and the
            // parameters for the web page.
            OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_SUBMIT_ORDER_PAYMENT(), formEncodingBuilder,
                    new CyHttpInterface() {
                        @Override
                        public void postResult(RequestMsg result) {
                            // Dismissed before the code check so the dialog closes on success and
                            // on failure alike.
                            dismissDialog();
                            if (result.getCode() == 1) {
                                try {
                                    // A missing results object throws JSONException; it is caught
                                    // below and nothing further happens.
                                    JSONObject jsonObj = result.getResult().getJSONObject("results");
                                    // The debug path waits for the copy button before opening the
                                    // payment page, so the order number can be copied first.
                                    if (DEBUG) {
                                        //调试模式下先显示订单编号并可复制
                                        final String payPageUrl = jsonObj.optString("payPageUrl");
                                        // Captured as final locals because the dialog's click
                                        // listener reads them after this callback has returned.
                                        final String docNo = jsonObj.optString("docNo");
                                        final String notify = jsonObj.optString("notify");
                                        final String recordId = jsonObj.optString("recordId");
                                        // Not cancelable, so the only way past the dialog is the
                                        // copy button, which leads to the payment page.
                                        new AlertDialog.Builder(PaymentStep2Activity.this)
                                                .setTitle("亲亲小保订单编号(临时使用)")
                                                .setMessage(docNo)
                                                .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Below API 11 the legacy text ClipboardManager is
                                                        // used; from 11 on, the content ClipboardManager
                                                        // takes a plain-text ClipData labelled docNo.
                                                        if (Build.VERSION.SDK_INT < 11) {
                                                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                            clipboardManager.setText(docNo);
                                                        } else {
                                                            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                            ClipData clipData = ClipData.newPlainText("docNo", docNo);
                                                            clipboardManager.setPrimaryClip(clipData);
                                                        }
                                                        showToast("复制成功");

                                                        try {
                                                            // Builds a URL-encoded query: with recordId 42, the
                                                            // fail value is the fail-page URL plus ?recordId=42
                                                            // encoded as one parameter, so its ? and = become
                                                            // %3F and %3D and do not split the outer query.
                                                            WebActivity.startQQXBWebActivity(PaymentStep2Activity.this, "订单支付", payPageUrl,
                                                                    "docNo=" + URLEncoder.encode(docNo, "UTF-8")
                                                                            + "&notify=" + URLEncoder.encode(notify, "UTF-8")
                                                                            + "&fail=" + URLEncoder.encode(WebActivity.QQXB_FAIL_PAGE_URL + "?recordId=" + recordId, "UTF-8")
                                                                            + "&succ=" + URLEncoder.encode(WebActivity.QQXB_SUCCESS_PAGE_URL + "?recordId=" + recordId, "UTF-8"));
                                                        } catch (UnsupportedEncodingException e) {
                                                        }
                                                    }
                                                }).setCancelable(false).show();
                                    } else {
                                        //使用返回结果打开亲亲小保支付页面
                                        String payPageUrl = jsonObj.optString("payPageUrl");
                                        // Same four reply fields as the debug path, used at once
                                        // without the dialog.
                                        String docNo = jsonObj.optString("docNo");
                                        String notify = jsonObj.optString("notify");
                                        String recordId = jsonObj.optString("recordId");
                                        // Same query string as the debug path; URLEncoder.encode()
                                        // declares UnsupportedEncodingException, which the outer
                                        // catch (Exception) absorbs.
                                        WebActivity.startQQXBWebActivity(PaymentStep2Activity.this, "订单支付", payPageUrl,
                                                "docNo=" + URLEncoder.encode(docNo, "UTF-8")
                                                        + "&notify=" + URLEncoder.encode(notify, "UTF-8")
                                                        + "&fail=" + URLEncoder.encode(WebActivity.QQXB_FAIL_PAGE_URL + "?recordId=" + recordId, "UTF-8")
                                                        + "&succ=" + URLEncoder.encode(WebActivity.QQXB_SUCCESS_PAGE_URL + "?recordId="+recordId, "UTF-8"));
                                    }
                                } catch (JSONException e) {
                                } catch (Exception e) {
                                }
                            } else {
                                // Non-success codes show the server description, with the string
                                // resource as fallback.
                                showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                            }
                        }
                    });
        } else {
            // Without a successful calculation, the same range checks as calcPaymentTotalCost()
            // run again, but here each failure shows a toast, sets an error on the field and
            // focuses it.
            int paymentInitial[] = new int[1];
            if (mBasicInfoData.getIsAFAvailable() == 1) {
                if (!Utility.tryParseInt(mPaymentInitial.getText().toString().trim(), paymentInitial)) {
                    showToast("缴存基数输入错误");
                    mPaymentInitial.setError("缴存基数输入错误");
                    mPaymentInitial.requestFocus();
                    return;
                }

                if (paymentInitial[0] < mBasicInfoData.getAfMinNumber()) {
                    showToast("缴存基数不能小于" + mBasicInfoData.getAfMinNumber());
                    mPaymentInitial.setError("缴存基数不能小于" + mBasicInfoData.getAfMinNumber());
                    mPaymentInitial.requestFocus();
                    return;
                }

                if (paymentInitial[0] > mBasicInfoData.getAfMaxNumber()) {
                    showToast("缴存基数不能大于" + mBasicInfoData.getAfMaxNumber());
                    mPaymentInitial.setError("缴存基数不能大于" + mBasicInfoData.getAfMaxNumber());
                    mPaymentInitial.requestFocus();
                    return;
                }
            }

            int sspaymentInitial[] = new int[1];
            if (mBasicInfoData.getIsSIAvailable() == 1 && mIsSupportSwitchStatus) {
                if (!Utility.tryParseInt(mSSPaymentInitial.getText().toString().trim(), sspaymentInitial)) {
                    showToast("社保缴存基数输入错误");
                    mSSPaymentInitial.setError("社保缴存基数输入错误");
                    mSSPaymentInitial.requestFocus();
                    return;
                }

                if (sspaymentInitial[0] < mBasicInfoData.getSiMinNumber()) {
                    showToast("社保缴存基数不能小于" + mBasicInfoData.getSiMinNumber());
                    mSSPaymentInitial.setError("社保缴存基数不能小于" + mBasicInfoData.getSiMinNumber());
                    mSSPaymentInitial.requestFocus();
                    return;
                }

                if (sspaymentInitial[0] > mBasicInfoData.getSiMaxNumber()) {
                    showToast("社保缴存基数不能大于" + mBasicInfoData.getSiMaxNumber());
                    mSSPaymentInitial.setError("社保缴存基数不能大于" + mBasicInfoData.getSiMaxNumber());
                    mSSPaymentInitial.requestFocus();
                    return;
                }
            }

            // State 1 means a calculation is still running; states 2 and 4 mean the last one was
            // cancelled or failed, so a new one is started that submits on success.
            if (mCalcCostAsyncToken != null && mCalcCostAsyncToken.getResult() == 1) {
                showToast("请等待所需金额计算完成");
            } else if (mCalcCostAsyncToken != null && (mCalcCostAsyncToken.getResult() == 2 || mCalcCostAsyncToken.getResult() == 4)) {
                //重新计算公积金总额
                calcPaymentTotalCost(true);
            }
        }
    }

    /**
     * Otto subscriber that closes this step when a PaymentStepFinishEvent is posted.
     */
    @Subscribe
    public void onPaymentStepFinishEvent(PaymentStepFinishEvent event) {
        finish();
    }

    /**
     * Cancels the pending cost request so its callback, which checks isCanceled(), does not touch
     * views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the cost token is cancelled here; an order request in flight still runs its
        // callback.
        if (mCalcCostAsyncToken != null) {
            mCalcCostAsyncToken.cancel();
            mCalcCostAsyncToken = null;
        }
    }

    /**
     * Dispatches every click listener registered in initView(); ids whose section is unavailable
     * were never given this listener, so their cases only run while that section exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_sumbit_btn:
                submitPaymentInfo();
                break;
            // Fills the base with the minimum rounded up to a whole number, for example 2190.5
            // becomes 2191. Setting the text fires the TextWatcher, which revalidates and may
            // start a cost request.
            case R.id.payment_initial_btn: {
                // Casting to int after ceil keeps the value an integer string that
                // Utility.tryParseInt() accepts.
                String minNumberStr = String.valueOf((int) Math.ceil(mBasicInfoData.getAfMinNumber()));
                mPaymentInitial.setText(minNumberStr);
                // Moves the cursor to the end of the inserted number.
                if (!TextUtils.isEmpty(minNumberStr)) {
                    mPaymentInitial.setSelection(minNumberStr.length());
                }
            }
            break;
            case R.id.payment_start_month_layout:
                mStartMonthDialog.showDialog();
                break;
            case R.id.payment_service_period_layout:
                mPaymentPeriodDialog.showDialog();
                break;
            // Same minimum fill for the social-insurance base, using its own minimum.
            case R.id.payment_ss_initial_btn: {
                String minSSNumberStr = String.valueOf((int) Math.ceil(mBasicInfoData.getSiMinNumber()));
                mSSPaymentInitial.setText(minSSNumberStr);
                if (!TextUtils.isEmpty(minSSNumberStr)) {
                    mSSPaymentInitial.setSelection(minSSNumberStr.length());
                }
            }
            break;
            case R.id.payment_ss_start_month_layout:
                mSSStartMonthDialog.showDialog();
                break;
            case R.id.payment_ss_service_period_layout:
                mSSPaymentPeriodDialog.showDialog();
                break;
        }
    }

    /**
     * Adapts one allowed start-month string to the list picker; the picker label and the value
     * written to the month view are the same string.
     */
    public class StartMonthDialogItem implements IListPickerItem {
        private String startMonth;

        public StartMonthDialogItem(String startMonth) {
            this.startMonth = startMonth;
        }

        public String getStartMonth() {
            return startMonth;
        }

        public void setStartMonth(String startMonth) {
            this.startMonth = startMonth;
        }

        /**
         * Gives the picker the raw month string as its item content.
         */
        @Override
        public String getItemContent() {
            return getStartMonth();
        }
    }

    /**
     * Adapts a service period to the list picker: the readable label with its fee is displayed,
     * and the month count is the value the listeners store in the view tag.
     */
    public class PaymentPeriodDialogItem implements IListPickerItem {
        private String paymentPeriod;
        /**
         * Duration in months; it becomes the execute-months value in both requests through the
         * period view's tag.
         */
        private int months;

        public PaymentPeriodDialogItem(String paymentPeriod, int months) {
            this.paymentPeriod = paymentPeriod;
            this.months = months;
        }

        public String getPaymentPeriod() {
            return paymentPeriod;
        }

        public void setPaymentPeriod(String paymentPeriod) {
            this.paymentPeriod = paymentPeriod;
        }

        public int getMonths() {
            return months;
        }

        public void setMonths(int months) {
            this.months = months;
        }

        /**
         * The picker shows the label, for example 6个月(30元), never the bare month count.
         */
        @Override
        public String getItemContent() {
            return getPaymentPeriod();
        }
    }
}

/*
 * Runs the loan application form for one loan product: it fetches the product's period and rate
 * options and the user's estimated limit, takes an amount and a period, and shows the
 * equal-installment payment per period. initData sends both requests. The limit response fills the
 * form and stores a response code that later gates submission. Choosing a period sets
 * mLoanRateInfo and refreshes the payment. The next-step button recomputes the payment, runs
 * validate, and only then posts the application. Error codes from the limit request open dialogs
 * that can lead to account re-binding or account editing.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;

import com.lormevio.busevents.AccountUpdateSuccessEvent;
import com.lormevio.common.log.Logger;
import com.lormevio.data.LoanApplyInfo;
import com.lormevio.data.LoanOrgsData;
import com.lormevio.data.LoanRateInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.ListPicker.ListPickerDialog;
import com.lormevio.ui.ListPicker.OnListPickerChangedListener;
import com.lormevio.ui.customview.DrawableEditText;
import com.lormevio.ui.customview.DrawableTextView;
import com.lormevio.ui.customview.FormInputView;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.KeyboardVisibilityEventUtil;
import com.lormevio.utils.NumberUtil;
import com.lormevio.utils.StringUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Screen lifecycle hooks (layout, title, intent parsing, init order) come from LoanBaseActivity;
 * this class supplies the data and form behaviour.
 */
public class LoanApplyActivity extends LoanBaseActivity {

    private FormInputView mLoanPersonForm;
    private FormInputView mLoanAmountForm;
    private FormInputView mPeriodForm;
    /**
     * Read back when submitting (iperiodmoney) and when building the payment hint, so its text
     * must stay in step with the amount and the chosen period.
     */
    private FormInputView mMonthlyPaymentForm;

    /**
     * 本次贷款的产品
     */
    private LoanOrgsData mLoanProduct;
    /**
     * 预估贷款额度返回信息
     */
    private LoanApplyInfo mLoanApplyInfo;
    /**
     * 贷款周期配置
     */
    private List<LoanRateInfo> mMonthRates;
    /**
     * 周期和利率配置
     */
    private LoanRateInfo mLoanRateInfo;

    /**
     * Code from the latest limit-estimate response; validate refuses to submit unless it is 1 and
     * replays the failure handling instead.
     */
    private int mResponseCode;

    /**
     * Description from that same response, reused by validate so the same dialog or toast can be
     * shown again.
     */
    private String mResponseMsg;

    @Override
    public int getContentLayout() {
        return R.layout.activity_loan_apply;
    }

    @Override
    protected void getIntentData(Intent intent) {
        super.getIntentData(intent);
        // The key must match the one written in startLoanApplyActivity; if the extra is missing,
        // every request sends an empty product id.
        mLoanProduct = (LoanOrgsData) intent.getSerializableExtra("LOAN_PRODUCT");
    }

    @Override
    protected int getActivityTitle() {
        return R.string.apply_loan;
    }

    @Override
    protected void initInitialData() {
        super.initInitialData();
    }

    @Override
    protected void initData() {
        // Both requests are asynchronous and independent, so the rate list and the limit can
        // arrive in either order; the period picker does nothing until the rate list has arrived.
        requestLoanRate();
        requestLoanAmount();
        // Recomputes the payment when the keyboard hides, so a typed amount updates the payment
        // without a separate button; validateAmountInput may show a toast at this point if the
        // amount is out of range.
        KeyboardVisibilityEventUtil.setEventListener(this, new KeyboardVisibilityEventUtil.OnKeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                //软键盘关闭时，重新计算月还款额
                if (!visible && validateAmountInput(mLoanApplyInfo) && mLoanRateInfo != null)
                    mMonthlyPaymentForm.setContentText(String.format(Locale.US, "%.2f", calcPeriodPaymentMoney()));
            }
        });
    }

    @Override
    protected void initView() {
        mLoanPersonForm = (FormInputView) findViewById(R.id.form_loan_person_name);
        // Read-only row: the title is later set to the returned address name and the content to
        // the real name.
        mLoanPersonForm.setInputType(0).setContentTextColor(R.color.blue_1d76e4);

        mLoanAmountForm = (FormInputView) findViewById(R.id.form_loan_amount);
        mLoanAmountForm.setInputType(1)
                .setTitle("贷款金额：").setHintContent("请输入贷款金额")
                .setRightDrawable(R.drawable.icon_alert)
                .setDrawableRightListener(new DrawableEditText.DrawableRightListener() {
                    @Override
                    public void onDrawableRightClick(View view) {
                        //显示信用额度是...
                        if (mLoanApplyInfo != null && mLoanApplyInfo.loanMaxAmount > 0)
                            showHintDialog(getString(R.string.hint_loan_amount, (int) mLoanApplyInfo.loanMaxAmount));
                    }
                });
        // Restricts typing to digits, which fits the integer parsing and the multiple-of-100 rule
        // in validateAmountInput.
        mLoanAmountForm.getFormEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mPeriodForm = (FormInputView) findViewById(R.id.form_loan_deadline);
        mPeriodForm.setInputType(0)
                .setTitle("贷款期限：")
                .setRightDrawable(R.drawable.gjj_accout_arrow)
                .setContentBackgroundResource(R.drawable.form_item_selector)
                .setHintContent(R.string.hint_loan_dead_line)
                .setOnContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current list, which is null until requestLoanRate succeeds.
                        showLoanRateDialog(mMonthRates);
                    }
                });
        mMonthlyPaymentForm = (FormInputView) findViewById(R.id.form_monthly_payment);
        mMonthlyPaymentForm.setInputType(0)
                .setTitle("每期还款：")
                .setRightDrawable(R.drawable.icon_alert)
                .setDrawableRightListener(new DrawableTextView.DrawableRightListener() {
                    @Override
                    public void onDrawableRightClick(View view) {
                        //如：“贷款期限：6个月，年利率8.4%，总利息257.68元，每月还款1622.48元，银行放款后，请用本人工商银行卡还款。”
                        if (mLoanRateInfo != null) {
                            // Interest is derived from what is displayed rather than recomputed,
                            // e.g. 6 periods of 307.40 on 1800 give 6 × 307.40 − 1800 = 44.40.
                            double totalAmount = NumberUtil.getDouble(mLoanAmountForm.getContent(), 0.0F);
                            int loanDeadLine = NumberUtil.getInt(mLoanRateInfo.period, 0);
                            double periodMoney = NumberUtil.getDouble(mMonthlyPaymentForm.getContent(), 0.0F);
                            double interest = loanDeadLine * periodMoney - totalAmount;
                            double rate = NumberUtil.getDouble(mLoanRateInfo.rate, 0.0F);
                            // The hint is shown only when every figure is positive, so it stays
                            // hidden before a period is chosen or while the amount is blank.
                            if (rate > 0 && interest > 0 && periodMoney > 0)
                                showHintDialog(getString(R.string.hint_loan_period_money, rate, interest, periodMoney));
                        }
                    }
                })
                .setOnContentClickListener(null);
        findViewById(R.id.tv_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //申请贷款
                if (mLoanRateInfo != null)
                    mMonthlyPaymentForm.setContentText(String.format(Locale.US, "%.2f", calcPeriodPaymentMoney()));
                if (validate(mLoanApplyInfo)){
                    requestApplyId();
                }
            }
        });
    }

    /**
     * Called when an AccountUpdateSuccessEvent is posted on the Otto bus, such as after re-binding
     * from the -5006 dialog; it re-runs the estimate so the limit and mResponseCode reflect the
     * updated account.
     */
    @Subscribe
    public void onAccountUpdateSuccessEvent(AccountUpdateSuccessEvent addAccountSuccessEvent) {
        requestLoanAmount();
    }

    /**
     * Posts the product id to the pre-evaluation endpoint. The response code, description and
     * parsed info are stored even when the code is not 1, so validate can replay the failure
     * later.
     */
    private void requestLoanAmount() {
        showLoadingDialog(false);
        String url = Config.getInstanceConfig(this).getpreEvaluateAmount();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("cloanproid", mLoanProduct != null ? mLoanProduct.getCloanProId() : "");
        OkhttpUtils.postRequest(this, url, builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissLoadingDialog();
                mResponseCode = result.getCode();
                mResponseMsg = result.getDesc();
                mLoanApplyInfo = getLoanInfoFromJson(result);
                // Runs before the error check, so a failed response that still carries "results"
                // still fills the form.
                populateData(mLoanApplyInfo);
                if (mResponseCode != 1)
                    requestLoanAmountFailed(result.getCode(), result.getDesc());
            }
        });
    }

    /**
     * Returns null if the result has no "results" object or it cannot be decoded into
     * LoanApplyInfo; populateData then leaves the form unchanged and validate shows the generic
     * error toast.
     */
    private LoanApplyInfo getLoanInfoFromJson(RequestMsg result) {
        LoanApplyInfo applyInfo = null;
        try {
            JSONObject json = result.getResult().getJSONObject("results");
            applyInfo = JsonUtil.decode(json.toString(), LoanApplyInfo.class);
        } catch (Exception e) {
        }
        return applyInfo;
    }

    /**
     * 预估额度失败
     * 处理错误跳转到各业务流程
     *
     * @param code 返回码
     * @param msg  返回码信息
     */
    private void requestLoanAmountFailed(int code, String msg) {
        // Codes -5002, -5008 and -5010 get a dialog with only a confirm button, which has no
        // action because the confirm switch handles only -5006 and -5004. Those two codes get a
        // cancellable dialog whose confirm button navigates. Any other code shows a toast.
        switch (code) {
            case -5002://用户未绑定账户
            case -5008://用户未维护联系人
            case -5010://用户额度为零
                showResponseDialog(msg, false, code);
                break;
            case -5004://用户公积金状态非正常
            case -5006://用户已过期
                showResponseDialog(msg, true, code);
                break;
            default:
                showToast(msg, R.string.gjj_friendly_error_toast);
        }
    }

    /**
     * 根据不同的code弹出不同的对话框
     *
     * @param msg           消息文案
     * @param hadCancelBtn  是否带有cancel按钮
     * @param postiveAction 确定按钮处理
     */
    private void showResponseDialog(String msg, boolean hadCancelBtn, final int postiveAction) {
        // Nothing is shown for a null or empty message, so a failure without a description is
        // silent.
        if (!StringUtil.isNullOrEmpty(msg)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(msg);
            builder.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (postiveAction) {
                        case -5006://重新绑定账号
                            AddAccountActivity.startAddAccountActivity(LoanApplyActivity.this);
                            break;
                        case -5004://修改公积金账号
                            Intent intent = GjjQueryActivity.getIntent(LoanApplyActivity.this, true, 0);
                            startActivity(intent);
                            break;
                    }
                }
            });
            if (hadCancelBtn)
                builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            // Only the buttons close the dialog, so the user must either confirm or, where it
            // exists, cancel.
            dialog.setCanceledOnTouchOutside(false);
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    /**
     * Submits product id, account, amount, period and per-period payment. A missing account or
     * period is sent as an empty string, though validate blocks submission unless a period is set.
     */
    private void requestApplyId() {
        showLoadingDialog(false);
        String url = Config.getInstanceConfig(this).applyLoan();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("cloanproid", mLoanProduct != null ? mLoanProduct.getCloanProId() : "");
        builder.add("caccount", mLoanApplyInfo != null ? mLoanApplyInfo.caccount : "");
        builder.add("imoney", mLoanAmountForm.getContent());//必填，贷款额度（imoney：1800 贷款1800元）
        builder.add("iperiod", mLoanRateInfo != null ? mLoanRateInfo.period : "");//必填，贷款期限（iperiod:6 贷款期数6个月）
        builder.add("iperiodmoney", mMonthlyPaymentForm.getContent());//iperiodmoney：208.33 每期还款金额
        OkhttpUtils.postRequest(this, url, builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissLoadingDialog();
                if (result.getCode() == 1) {
                    try {
                        JSONObject json = result.getResult().getJSONObject("results");
                        // optString returns an empty string when applyId is missing, so the next
                        // screen can start with an empty id.
                        String mApplyId = json.optString("applyId");
                        LoanAuthActivity.startLoanAuthActivity(LoanApplyActivity.this, mApplyId);
                        // Closes this form so that back navigation from the authorization screen
                        // does not return to an already submitted application.
                        finish();
                        Logger.i("贷款申请 applyId: " + mApplyId);
                    } catch (Exception e) {
                        showToast(R.string.gjj_friendly_error_toast);
                    }
                } else
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
            }
        });
    }

    /**
     * Loads the period and rate choices for the product into mMonthRates from the "monthRate"
     * field. A failure shows a toast and leaves the list null, so the period picker stays inert.
     */
    private void requestLoanRate() {
        String url = Config.getInstanceConfig(this).getLoanRateConfig();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("loanProductId", mLoanProduct != null ? mLoanProduct.getCloanProId() : "");
        OkhttpUtils.postRequest(this, url, builder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (result.getCode() == 1) {
                    try {
                        JSONObject json = result.getResult().getJSONObject("results");
                        mMonthRates = JsonUtil.decodeToList(json.optString("monthRate"), LoanRateInfo.class);
                    } catch (Exception e) {
                        showToast(R.string.gjj_friendly_error_toast);
                    }
                } else
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
            }
        });
    }

    /**
     * 选择贷款周期
     */
    private void showLoanRateDialog(List<LoanRateInfo> monthRates) {
        // Does nothing for a null or empty list, so the click has no effect before the rate
        // response arrives.
        if (!ExtendUtil.isListNullOrEmpty(monthRates)) {
            ListPickerDialog<LoanRateInfo> mPickerDialog = new ListPickerDialog<LoanRateInfo>(this);
            mPickerDialog.setItemsData(monthRates);
            mPickerDialog.setTitle("贷款周期");
            mPickerDialog.setOnListPickerChangedListener(new OnListPickerChangedListener<LoanRateInfo>() {
                @Override
                public void onListPickerChanged(View view, LoanRateInfo selectedItem) {
                    // The chosen item is both the period source for submission and the rate source
                    // for calcPeriodPaymentMoney, so the payment is recomputed right away.
                    mLoanRateInfo = selectedItem;
                    mPeriodForm.setContentText(getString(R.string.how_much_times,
                            NumberUtil.getInt(mLoanRateInfo.period, 0)));
                    mMonthlyPaymentForm.setContentText(String.format(Locale.US, "%.2f", calcPeriodPaymentMoney()));
                }
            });
            mPickerDialog.showDialog();
        }
    }

    private void showHintDialog(String msg) {
        if (!StringUtil.isNullOrEmpty(msg)) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(R.string.confirm_text, null)
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    /**
     * Ignores null input. Otherwise it pre-fills the amount with the maximum and shows "min-max"
     * as the hint, e.g. limits 1000.0 and 5000.0 give content "5000" and hint "1000-5000", with
     * fractions truncated by the int casts.
     */
    private void populateData(LoanApplyInfo loanApplyInfo) {
        if (loanApplyInfo != null) {
            mLoanPersonForm.setTitle(loanApplyInfo.caddressname).setContentText(loanApplyInfo.crealname);
            mLoanAmountForm.setContentText((int) loanApplyInfo.loanMaxAmount + "");
            mLoanAmountForm.setHintContent(((int) loanApplyInfo.loanMinAmount + "-" + (int) loanApplyInfo.loanMaxAmount));
        }
    }

    /**
     * 使用等额本息还款法，月供金额 = 〔贷款本金×月利率×(1＋月利率)＾还款月数〕÷〔(1＋月利率)＾还款月数-1 〕
     */
    private double calcPeriodPaymentMoney() {
        // Returns 0 when no period is chosen or when rate or period is not positive, which also
        // avoids dividing by zero when firstPart is 1.
        double money = 0;
        if (mLoanRateInfo != null) {
            //月利率 接口相应给的是月利率
            double monthRate = NumberUtil.getDouble(mLoanRateInfo.rate);
            double month = NumberUtil.getDouble(mLoanRateInfo.period);
            if (monthRate > 0 && month > 0) {
                double firstPart = Math.pow((1 + monthRate), month);
                // Example: amount 1800, rate 0.007, 6 periods gives firstPart ≈ 1.042741 and money
                // = 1800 × 0.007 × 1.042741 / 0.042741 ≈ 307.40.
                money = NumberUtil.getDouble(mLoanAmountForm.getContent(), 0.0F) * monthRate * firstPart / (firstPart - 1);
            }
        }
        return money;
    }

    /**
     * Returns true only for a non-empty amount that is a multiple of 100 and lies within [min,
     * max]; each failing case shows its own toast, and null info returns false silently. With
     * limits 1000 to 5000, input 1850 fails the multiple-of-100 rule and 6000 fails the range
     * check.
     */
    private boolean validateAmountInput(LoanApplyInfo loanApplyInfo) {
        boolean result = false;
        if (loanApplyInfo != null) {
            if (StringUtil.isNullOrEmpty(mLoanAmountForm.getContent())) {
                showToast("请输入贷款金额");
            } else {
                int minMoney = (int) loanApplyInfo.loanMinAmount;
                int maxMoney = (int) loanApplyInfo.loanMaxAmount;
                // Non-positive limits, such as a zero credit limit, reject every amount.
                if (minMoney <= 0 || maxMoney <= 0) {
                    showToast("请输入贷款金额");
                    return false;
                }
                int money = NumberUtil.getInt(mLoanAmountForm.getContent(), 0);
                if (money % 100 != 0)
                    showToast("贷款金额必须是100的倍数");
                else if (money < minMoney || money > maxMoney)
                    showToast("请输入贷款额度内的金额");
                else
                    result = true;
            }
        }
        return result;
    }

    /**
     * Checks in order: estimate success, presence of limit info, amount rules, a chosen positive
     * period, then a positive payment. Only the first failing check gives feedback.
     */
    private boolean validate(LoanApplyInfo loanApplyInfo) {
        boolean result = false;
        if (mResponseCode != 1) {
            requestLoanAmountFailed(mResponseCode, mResponseMsg);
        } else if (loanApplyInfo == null) {
            showToast(R.string.gjj_friendly_error_toast);
        } else if (validateAmountInput(loanApplyInfo)) {
            if (mLoanRateInfo == null || NumberUtil.getInt(mLoanRateInfo.period, 0) <= 0) {
                showToast(R.string.hint_loan_dead_line);
            } else if (NumberUtil.getDouble(mMonthlyPaymentForm.getContent(), 0.0F) <= 0) {
                //月还款额为0，请输入正确的贷款金额
            } else {
                result = true;
            }
        }
        return result;

    }

    /**
     * Entry point for other screens; the product travels as a Serializable extra under the key
     * that getIntentData reads.
     */
    public static void startLoanApplyActivity(Context context, LoanOrgsData loanProduct) {
        Intent intent = new Intent(context, LoanApplyActivity.class);
        intent.putExtra("LOAN_PRODUCT", loanProduct);
        context.startActivity(intent);
    }
}

/*
 * Shows the details of one loan order that another screen passes in through the launching intent.
 * The order's state decides whether a repayment-plan section is inflated from a stub, and an
 * expand switch shows or hides that section. A form POST sends the order's identifiers to the
 * loan-detail endpoint, and the decoded reply fills the text fields. For a disbursed loan, the
 * reply also fills the paid totals and builds one table row per repayment item in code.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.adapter.LoanOrderAdapter;
import com.lormevio.data.LoanDetailOrderInfo;
import com.lormevio.data.LoanOrderInfo;
import com.lormevio.data.RepaymentInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NumberUtil;
import com.lormevio.utils.StringUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LoanDetailOrderActivity extends BaseActivity {

    /**
     * Order passed in under the "LOAN_ORDER" extra. It may be null, and then no request is sent
     * and only the status text is set.
     */
    private LoanOrderInfo mLoanOrderInfo;

    private TextView mLoanProNameTv;
    private TextView mLoanStatusTv;
    private TextView mLoanAmountTv;
    private TextView mLoanPeriodTv;
    private TextView mLoanRateTv;
    private TextView mLoanWayTv;
    private TextView mMonthlyPaymentTv;
    private TextView mTotalInterestTv;

    private CheckedTextView mLoanPayingTv;
    private TextView mPaidPrincipalTv;
    private TextView mPaidInterestTv;
    private TextView mNextPaymentTimeTv;
    private LinearLayout mRowStatusTitlePanel;
    private LinearLayout mRepaymentPlanPanel;

    // 是否放款成功（istate == 9）
    private boolean mLoanSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_detail_order);
        initToolbar();
        initView();
        initData();
    }

    @Override
    protected void getIntentData(Intent intent) {
        super.getIntentData(intent);
        // The key must match the one used by startLoanDetailOrderActivity. The success flag is
        // computed here, so initView must run after this to know whether to inflate the repayment
        // stub.
        mLoanOrderInfo = (LoanOrderInfo) intent.getSerializableExtra("LOAN_ORDER");
        if (null != mLoanOrderInfo) {
            mLoanSuccess = mLoanOrderInfo.istate == 9;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.loan_detail));
    }

    private void initView() {
        mLoanProNameTv = (TextView) findViewById(R.id.tv_loan_pro_name);
        mLoanStatusTv = (TextView) findViewById(R.id.tv_loan_status);
        mLoanAmountTv = (TextView) findViewById(R.id.tv_loan_amount);
        mLoanPeriodTv = (TextView) findViewById(R.id.tv_loan_period);
        mLoanRateTv = (TextView) findViewById(R.id.tv_loan_rate);
        mLoanWayTv = (TextView) findViewById(R.id.tv_loan_way);
        mMonthlyPaymentTv = (TextView) findViewById(R.id.tv_monthly_payment);
        mTotalInterestTv = (TextView) findViewById(R.id.tv_total_interest);

        // The stub is inflated only for a disbursed order. Otherwise every repayment-plan field
        // stays null, so later code touches them only behind the same flag.
        if (mLoanSuccess) {
            ViewStub repaymentPlanVs = (ViewStub) findViewById(R.id.vs_repayment_plan);
            View rootView = repaymentPlanVs.inflate();

            mRepaymentPlanPanel = (LinearLayout) rootView.findViewById(R.id.repayment_plan_panel);
            mPaidPrincipalTv = (TextView) rootView.findViewById(R.id.tv_paid_principal);
            mPaidInterestTv = (TextView) rootView.findViewById(R.id.tv_paid_interest);
            mNextPaymentTimeTv = (TextView) rootView.findViewById(R.id.tv_next_payment_time);
            mRowStatusTitlePanel = (LinearLayout) rootView.findViewById(R.id.status_row_title_panel);

            mLoanPayingTv = (CheckedTextView) rootView.findViewById(R.id.tv_loan_paying);
            // 点击贷款还款计划扩展开关
            mLoanPayingTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling first means isChecked already holds the new state. Checked shows
                    // the title row and plan rows with an up arrow, and unchecked hides both with
                    // a down arrow.
                    mLoanPayingTv.toggle();
                    setRepaymentPlanViewVisible(mLoanPayingTv.isChecked() ? View.VISIBLE : View.GONE);
                    mLoanPayingTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, mLoanPayingTv.isChecked() ? R.drawable.gjj_arrow_up : R.drawable.gjj_arrow_down, 0);
                }
            });
        }
    }

    private void initData() {
        // A missing order is passed as -1, so the adapter's description for that value is shown.
        mLoanStatusTv.setText(LoanOrderAdapter.getOrderStatusDesc(mLoanOrderInfo != null ? mLoanOrderInfo.istate : -1));
        requestLoanDetail();
    }

    private void requestLoanDetail() {
        // Returns before showDialog, so a missing order never leaves a progress dialog open.
        if (null == mLoanOrderInfo) return;

        showDialog();

        String url = Config.getInstanceConfig(this).getLoanDetail();
        FormEncodingBuilder body = new FormEncodingBuilder();
        // 申请ID
        body.add("applyId", !StringUtil.isNullOrEmpty(mLoanOrderInfo.capplyid) ? mLoanOrderInfo.capplyid : "");
        // 申请人标识
        body.add("cuid", !StringUtil.isNullOrEmpty(mLoanOrderInfo.cuid) ? mLoanOrderInfo.cuid : "");
        // 贷款ID
        body.add("loanId", !StringUtil.isNullOrEmpty(mLoanOrderInfo.loanid) ? mLoanOrderInfo.loanid : "");
        // 订单ID
        body.add("loanOrderId", !StringUtil.isNullOrEmpty(mLoanOrderInfo.loanorderid) ? mLoanOrderInfo.loanorderid : "");

        OkhttpUtils.postRequest(this, url, body, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // The dialog is dismissed before the result is checked, so it closes on both
                // success and failure.
                dismissDialog();
                // A code of 1 means success, and the payload sits under the "results" object. Any
                // exception while reading or decoding it shows the generic friendly error instead.
                if (result.getCode() == 1) {
                    try {
                        JSONObject results = result.getResult().getJSONObject("results");
                        LoanDetailOrderInfo loanDetailOrderInfo = JsonUtil.decode(results.toString(), LoanDetailOrderInfo.class);
                        populateData(loanDetailOrderInfo);
                    } catch (Exception e) {
                        showToast(R.string.gjj_friendly_error_toast);
                    }
                } else {
                    // On failure, the server's description is passed along with the generic error
                    // resource.
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * A null decode result leaves every field as it was.
     */
    private void populateData(LoanDetailOrderInfo loanDetailOrderInfo) {
        if (null != loanDetailOrderInfo) {
            mLoanProNameTv.setText(loanDetailOrderInfo.cloanProName);
            mLoanAmountTv.setText(getString(mLoanSuccess ? R.string.loan_amount_got : R.string.loan_amount, loanDetailOrderInfo.imoney));
            mLoanPeriodTv.setText(getString(R.string.loan_period, loanDetailOrderInfo.iperiod));
            // Locale.US keeps a dot as the decimal separator. The rate is divided by 100 and shown
            // with four decimals, so a value that parses to 5 is shown as 0.0500%/日.
            mLoanRateTv.setText(String.format(Locale.US, "贷款利率：%.4f%%/日", NumberUtil.getDouble(loanDetailOrderInfo.borrowerLoanRate, 0f) / 100));
            mLoanWayTv.setText(getString(R.string.repayment_way, loanDetailOrderInfo.repayTypeDes));
            mMonthlyPaymentTv.setText(getString(R.string.monthly_payment, loanDetailOrderInfo.iperiodmoney));
            mTotalInterestTv.setText(getString(R.string.total_interest, loanDetailOrderInfo.totalPayInterest));

            // The paid-total and plan views exist only when the stub was inflated, so this guard
            // must match the one in initView.
            if (mLoanSuccess) {
                populateLoanSuccessData(loanDetailOrderInfo);
            }
        }
    }

    private void populateLoanSuccessData(LoanDetailOrderInfo loanDetailOrderInfo) {
        mPaidPrincipalTv.setText(getString(R.string.cny_unit, loanDetailOrderInfo.repayedPrincipal));
        mPaidInterestTv.setText(getString(R.string.cny_unit, loanDetailOrderInfo.repayedInterest));
        mNextPaymentTimeTv.setText(loanDetailOrderInfo.repayDate);
        List<RepaymentInfo> repaymentInfoList = loanDetailOrderInfo.repayPlanItems;
        populateRepaymentPlanData(mRepaymentPlanPanel, repaymentInfoList);
    }

    /**
     * Does nothing when the panel is null or the list is null or empty. Otherwise it appends one
     * row per item in list order.
     */
    private void populateRepaymentPlanData(LinearLayout planPanel, List<RepaymentInfo> repaymentInfoList) {
        if (null != planPanel && !ExtendUtil.isListNullOrEmpty(repaymentInfoList)) {
            for (RepaymentInfo repaymentInfo : repaymentInfoList) {
                populateRepaymentPlanRowData(planPanel, repaymentInfo);
            }
        }
    }

    /**
     * The row is 50dp high and holds six cells in this order: status name, period, actual total
     * paid, actual repay date, planned total, planned repay date.
     */
    private void populateRepaymentPlanRowData(LinearLayout planPanel, RepaymentInfo repaymentInfo) {
        LinearLayout itemPanel = new LinearLayout(this);
        LinearLayout.LayoutParams itemPanelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dip2px(this, 50f));
        itemPanel.setLayoutParams(itemPanelLp);

        // Status codes 1 to 5 map to a label. Any other code gives an empty cell.
        itemPanel.addView(buildEachRepaymentTextView(getRepaymentNameByStatus(repaymentInfo.status)));
        itemPanel.addView(buildEachRepaymentTextView(String.valueOf(repaymentInfo.period)));
        itemPanel.addView(buildEachRepaymentTextView(repaymentInfo.realTotalPay));
        itemPanel.addView(buildEachRepaymentTextView(repaymentInfo.realRepayDate));
        itemPanel.addView(buildEachRepaymentTextView(repaymentInfo.planTotalPay));
        itemPanel.addView(buildEachRepaymentTextView(repaymentInfo.planRepayDate));

        planPanel.addView(itemPanel);
    }

    /**
     * Every cell has weight 1, so the six cells share the row width equally. Null or empty content
     * becomes an empty string, and the text is centred.
     */
    private TextView buildEachRepaymentTextView(String content) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams textViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        textView.setText(StringUtil.isNullOrEmpty(content) ? "" : content);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(textViewLp);
        return textView;
    }

    /**
     * Sets the title row and the plan panel to the same visibility. It is only reached from the
     * switch's listener, which exists only after the stub is inflated, so both views are non-null
     * here.
     */
    private void setRepaymentPlanViewVisible(int visible) {
        mRowStatusTitlePanel.setVisibility(visible);
        mRepaymentPlanPanel.setVisibility(visible);
    }

    /**
     * For example, status 3 returns "提前还款", while 0 or 6 falls through the switch and returns "".
     */
    private String getRepaymentNameByStatus(int status) {
        String result = "";
        switch (status) {
            case 1:
                result = "待还款";
                break;
            case 2:
                result = "已还款";
                break;
            case 3:
                result = "提前还款";
                break;
            case 4:
                result = "逾期未还";
                break;
            case 5:
                result = "已追偿";
                break;
        }
        return result;
    }

    /**
     * Puts the order under "LOAN_ORDER" so getIntentData can read it back. The order is stored as
     * a Serializable extra.
     */
    public static void startLoanDetailOrderActivity(Context context, LoanOrderInfo loanOrderInfo) {
        Intent intent = new Intent(context, LoanDetailOrderActivity.class);
        intent.putExtra("LOAN_ORDER", loanOrderInfo);
        context.startActivity(intent);
    }
}

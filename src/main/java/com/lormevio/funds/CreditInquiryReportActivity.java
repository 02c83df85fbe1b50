/*
 * Shows one user's credit inquiry report. On creation it builds the views and, when the network is
 * up, starts the refresh layout, whose listener calls loadReportData to post to the report URL.
 * The response's report array is parsed with Gson. The entry whose login name equals the last
 * login name from CreditInquiryLogin1Activity is kept in mReportData and written into the summary
 * views by updateReportLayout. Tapping a section packs chosen lists from mReportData into a
 * heading-to-list map for CreditInquiryReportDetailActivity. A string flag stored per mobile
 * number, read by getReportIsSuccess and cleared by the newest-report button, records whether this
 * screen was opened for that user.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.data.CreditInquiryReportData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.NumberUtil;
import com.lormevio.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 征信报告页面
 */
public class CreditInquiryReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Prefix of the stored flag key; the full key appends "_" and the user's mobile number from
     * UserInfoActivity, so each number keeps its own flag, e.g. a mobile number M gives the key
     * CREDIT_INQUIRY_REPORT_IS_SUCCESS_M.
     */
    private static final String CREDIT_INQUIRY_REPORT_IS_SUCCESS = "CREDIT_INQUIRY_REPORT_IS_SUCCESS";

    private RefreshLayout mRefreshLayout;
    private TextView mNewestReportBtn;
    private FrameLayout mCreditRecordsLayout;
    private FrameLayout mLoanRecordsLayout;
    private FrameLayout mCommonRecordsLayout;
    private FrameLayout mQueryRecordsLayout;

    private TextView mReportNo;
    private TextView mReportDate;
    private TextView mReportViolate;
    private TextView mReportName;
    private TextView mReportMarital;
    private TextView mReportIdCard;
    private TextView mCreditAccountNum;
    private TextView mCreditNoCancellationNum;
    private TextView mCreditGuaranteeNum;
    private TextView mCreditOverdueNum;
    private TextView mCreditOverdueSeriousNum;
    private TextView mCreditOverdueSeriousTip;
    private TextView mLoanAccountNum;
    private TextView mLoanNoCancellationNum;
    private TextView mLoanGuaranteeNum;
    private TextView mLoanOverdueNum;
    private TextView mLoanOverdueSeriousNum;
    private TextView mLoanOverdueSeriousTip;
    private TextView mCreditArrearsNum;
    private TextView mCreditJudgmentNum;
    private TextView mCreditExecutionNum;
    private TextView mCreditPunishNum;
    private TextView mCreditTaxesNum;
    private TextView mCreditOrgsQueryNum;
    private TextView mCreditPersonalQueryNum;

    /**
     * Report chosen by the last successful load; it stays null until a report with a matching
     * login name is found, and every detail tap in onClick does nothing while it is null.
     */
    private CreditInquiryReportData mReportData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry_report);
        initView();
        // Without a connection no load is started and the views keep their layout defaults; the
        // refresh listener registered in initView is what calls loadReportData once a refresh
        // runs.
        if (isNetConneted()) {
            mRefreshLayout.autoRefresh();
        }
        // 数据获取成功，再次进入时，不用显示数据加载页面
        Utility.setSpData(this, CREDIT_INQUIRY_REPORT_IS_SUCCESS + "_" + UserInfoActivity.getUserMobileNo(this), "true");
    }

    /**
     * 上次进入到征信报告页面时，使用的是哪一个用户，该用户的征信报告是否成功生成
     *
     * @param context 上下文
     * @return true 成功获取到了征信报告；否则返回false
     */
    public static boolean getReportIsSuccess(Context context) {
        String result = Utility.getSpData(context, CREDIT_INQUIRY_REPORT_IS_SUCCESS + "_" + UserInfoActivity.getUserMobileNo(context));
        // Only the exact string "true" counts; the empty string written by the newest-report
        // button, or a missing value, yields false.
        return "true".equals(result);
    }

    /**
     * Tip 界面控件初始化
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry_report));

        mRefreshLayout = (RefreshLayout) findViewById(R.id.credit_report_refresh_layout);
        // Pull-to-refresh and autoRefresh both end in loadReportData, whose callback calls
        // refreshComplete so the indicator stops.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReportData();
            }
        });
        // The button and the four section layouts share this activity as their click listener;
        // onClick tells them apart by view id.
        mNewestReportBtn = (TextView) findViewById(R.id.credit_newest_report_btn);
        mNewestReportBtn.setOnClickListener(this);
        mCreditRecordsLayout = (FrameLayout) findViewById(R.id.credit_records_layout);
        mCreditRecordsLayout.setOnClickListener(this);
        mLoanRecordsLayout = (FrameLayout) findViewById(R.id.loan_records_layout);
        mLoanRecordsLayout.setOnClickListener(this);
        mCommonRecordsLayout = (FrameLayout) findViewById(R.id.credit_common_records_layout);
        mCommonRecordsLayout.setOnClickListener(this);
        mQueryRecordsLayout = (FrameLayout) findViewById(R.id.credit_query_records_layout);
        mQueryRecordsLayout.setOnClickListener(this);

        mReportNo = (TextView) findViewById(R.id.credit_report_no);
        mReportDate = (TextView) findViewById(R.id.credit_report_date);
        mReportViolate = (TextView) findViewById(R.id.credit_report_violate);
        mReportName = (TextView) findViewById(R.id.credit_report_name);
        mReportMarital = (TextView) findViewById(R.id.credit_report_marital);
        mReportIdCard = (TextView) findViewById(R.id.credit_report_idcard);
        mCreditAccountNum = (TextView) findViewById(R.id.credit_account_number);
        mCreditNoCancellationNum = (TextView) findViewById(R.id.credit_no_cancellation_number);
        mCreditGuaranteeNum = (TextView) findViewById(R.id.credit_guarantee_number);
        mCreditOverdueNum = (TextView) findViewById(R.id.credit_overdue_number);
        mCreditOverdueSeriousNum = (TextView) findViewById(R.id.credit_overdue_serious_number);
        mCreditOverdueSeriousTip = (TextView) findViewById(R.id.credit_overdue_serious_number_tip);
        mLoanAccountNum = (TextView) findViewById(R.id.loan_account_number);
        mLoanNoCancellationNum = (TextView) findViewById(R.id.loan_no_cancellation_number);
        mLoanGuaranteeNum = (TextView) findViewById(R.id.loan_guarantee_number);
        mLoanOverdueNum = (TextView) findViewById(R.id.loan_overdue_number);
        mLoanOverdueSeriousNum = (TextView) findViewById(R.id.loan_overdue_serious_number);
        mLoanOverdueSeriousTip = (TextView) findViewById(R.id.loan_overdue_serious_number_tip);
        mCreditArrearsNum = (TextView) findViewById(R.id.credit_arrears_number);
        mCreditJudgmentNum = (TextView) findViewById(R.id.credit_judgment_number);
        mCreditExecutionNum = (TextView) findViewById(R.id.credit_execution_number);
        mCreditPunishNum = (TextView) findViewById(R.id.credit_punish_number);
        mCreditTaxesNum = (TextView) findViewById(R.id.credit_taxes_number);
        mCreditOrgsQueryNum = (TextView) findViewById(R.id.credit_orgs_query_number);
        mCreditPersonalQueryNum = (TextView) findViewById(R.id.credit_personal_query_number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_newest_report_btn: {
                // 清除本地的报告获取成功标记，重新进入登录页面
                Utility.setSpData(this, CREDIT_INQUIRY_REPORT_IS_SUCCESS + "_" + UserInfoActivity.getUserMobileNo(this), "");
                // With the flag cleared to an empty string, getReportIsSuccess returns false for
                // this mobile number; the login screen is then opened and this screen finished, so
                // it is no longer on the back stack.
                Intent intent = new Intent(this, CreditInquiryLogin1Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            }
            // Credit card details combine getType0, getType1 and getType2 under three headings.
            case R.id.credit_records_layout:
                // 信用卡记录
                if (mReportData != null) {
                    // Each detail map uses the displayed heading as key and a report list as
                    // value; a null or empty list still goes in and is shown with a count of 0.
                    // Because it is a HashMap, the detail page lists sections in hash order, not
                    // in the order of these puts.
                    HashMap<String, List<String>> reportDetail = new HashMap<>();
                    reportDetail.put("发生过逾期的贷记卡账户明细", mReportData.getType0());
                    reportDetail.put("从未逾期和透支未超过60天的准贷记卡账户明细", mReportData.getType1());
                    reportDetail.put("透支超过60天的准贷记卡账户明细", mReportData.getType2());
                    Intent detailIntent = CreditInquiryReportDetailActivity.getIntent(this, reportDetail, "信用卡记录明细");
                    startActivity(detailIntent);
                }
                break;
            case R.id.loan_records_layout:
                // 贷款记录
                if (mReportData != null) {
                    HashMap<String, List<String>> reportDetail = new HashMap<>();
                    reportDetail.put("发生过逾期的账户明细", mReportData.getType5());
                    reportDetail.put("未逾期的账户明细", mReportData.getType6());
                    Intent intent = CreditInquiryReportDetailActivity.getIntent(this, reportDetail, "贷款记录明细");
                    startActivity(intent);
                }
                break;
            case R.id.credit_common_records_layout:
                // 公共记录
                if (mReportData != null) {
                    HashMap<String, List<String>> reportDetail = new HashMap<>();
                    reportDetail.put("欠税记录", mReportData.getType7());
                    reportDetail.put("民事判决记录", mReportData.getType8());
                    reportDetail.put("强制执行记录", mReportData.getType9());
                    reportDetail.put("行政处罚记录", mReportData.getType10());
                    reportDetail.put("电信欠费记录", mReportData.getType11());
                    Intent intent = CreditInquiryReportDetailActivity.getIntent(this, reportDetail, "公共记录明细");
                    startActivity(intent);
                }
                break;
            case R.id.credit_query_records_layout:
                // 查询记录
                if (mReportData != null) {
                    HashMap<String, List<String>> reportDetail = new HashMap<>();
                    // Query records pair getType3 and getType4, which sit between the credit card
                    // lists (0 to 2) and the loan lists (5 and 6) in the report object.
                    reportDetail.put("机构查询明细", mReportData.getType3());
                    reportDetail.put("个人查询明细", mReportData.getType4());
                    Intent intent = CreditInquiryReportDetailActivity.getIntent(this, reportDetail, "查询记录明细");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 加载征信数据
     */
    private void loadReportData() {
        String url = Config.getInstanceConfig(this).getURL_CREDIT_REPORT_DETAIL();
        // Posts with null parameters; the response arrives wrapped in a RequestMsg passed to
        // postResult.
        OkhttpUtils.postRequest(this, url, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // Stopping the refresh first means the indicator ends on success, on a server
                // error and on a parse failure alike.
                mRefreshLayout.refreshComplete(null);
                // Code 1 is the success branch; any other code shows the server's desc, or the
                // generic friendly error text when desc is empty.
                if (result.getCode() == 1) {
                    JSONObject jsonObj = result.getResult();
                    JSONArray reportJsonArr = jsonObj.optJSONArray("report");
                    if (reportJsonArr != null) {
                        Gson gson = new Gson();
                        try {
                            // The TypeToken keeps the element type, so Gson builds
                            // CreditInquiryReportData objects rather than generic maps.
                            List<CreditInquiryReportData> reportDataList = gson.fromJson(reportJsonArr.toString(), new TypeToken<List<CreditInquiryReportData>>() {
                            }.getType());
                            if (reportDataList != null && reportDataList.size() > 0) {
                                for (CreditInquiryReportData reportData : reportDataList) {
                                    // The first report whose login name equals the last login name
                                    // wins and the loop stops; if none matches, mReportData and
                                    // the views keep their previous values.
                                    if (CreditInquiryLogin1Activity.getLastLoginName(CreditInquiryReportActivity.this).equals(reportData.getLoginName())) {
                                        mReportData = reportData;
                                        updateReportLayout(mReportData);
                                        break;
                                    }
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            // 数据解析失败直接返回
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(result.getDesc())) {
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    } else {
                        showToast(result.getDesc());
                    }
                }
            }
        });
    }

    /**
     * 更新征信报告界面
     *
     * @param reportData 报告对象
     */
    private void updateReportLayout(CreditInquiryReportData reportData) {
        mReportNo.setText(reportData.getReportNo());
        mReportDate.setText(reportData.getReportDate());
        // Appends the suffix to the default count, e.g. a count of 2 shows as 2条违约记录.
        mReportViolate.setText(reportData.getDefaultNum() + "条违约记录");
        mReportName.setText(reportData.getRealName());
        mReportMarital.setText(reportData.getMaritalStatus());
        mReportIdCard.setText(reportData.getIdCard());
        mCreditAccountNum.setText(reportData.getCreditCcNo());
        mCreditNoCancellationNum.setText(reportData.getCreditCuNo());
        mCreditGuaranteeNum.setText(reportData.getCreditCgNo());
        mCreditOverdueNum.setText(reportData.getCreditCoNo());
        // The serious-overdue count arrives as text and is converted with NumberUtil.getInt only
        // to pick a colour: e.g. "3" gives 3 and turns the number and its tip red, while "0" gives
        // 0 and uses the second text colour. Both branches set a colour, so a refresh that drops
        // to zero undoes an earlier red.
        int creditSoNo = NumberUtil.getInt(reportData.getCreditSoNo());
        if (creditSoNo > 0) {
            mCreditOverdueSeriousNum.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_amount_red));
            mCreditOverdueSeriousTip.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_amount_red));
        } else {
            mCreditOverdueSeriousNum.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_second_2));
            mCreditOverdueSeriousTip.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_second_2));
        }
        mCreditOverdueSeriousNum.setText(reportData.getCreditSoNo());
        mLoanAccountNum.setText(reportData.getLoanCcNo());
        mLoanNoCancellationNum.setText(reportData.getLoanCuNo());
        mLoanGuaranteeNum.setText(reportData.getLoanCgNo());
        mLoanOverdueNum.setText(reportData.getLoanCoNo());
        // Same colour rule as the credit card serious-overdue count, applied to the loan count and
        // its tip.
        int loanSoNo = NumberUtil.getInt(reportData.getLoanSoNo());
        if (loanSoNo > 0) {
            mLoanOverdueSeriousNum.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_amount_red));
            mLoanOverdueSeriousTip.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_amount_red));
        } else {
            mLoanOverdueSeriousNum.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_second_2));
            mLoanOverdueSeriousTip.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_second_2));
        }
        mLoanOverdueSeriousNum.setText(reportData.getLoanSoNo());
        // The public-record and query counts are written as received, with no colour rule.
        mCreditArrearsNum.setText(reportData.getItaNo());
        mCreditJudgmentNum.setText(reportData.getIcjNo());
        mCreditExecutionNum.setText(reportData.getIceNo());
        mCreditPunishNum.setText(reportData.getIapNo());
        mCreditTaxesNum.setText(reportData.getIotNo());
        mCreditOrgsQueryNum.setText(reportData.getImiNo());
        mCreditPersonalQueryNum.setText(reportData.getIpiNo());
    }
}

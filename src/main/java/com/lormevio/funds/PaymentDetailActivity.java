/*
 * Shows one payment record fetched from the server by its record id and lets the user resume an
 * unfinished payment in a web page. The id comes from the start intent or from a later new intent,
 * and either path triggers the refresh layout. The refresh listener calls loadData, which posts
 * the id, decodes the JSON reply into a PaymentDetailData and passes it to updatePaymentDetail to
 * fill the text views and show or hide sections. The last decoded record is kept in
 * mPaymentDetail. The next reload compares against it and posts a list-refresh event on the bus
 * when the status or amount changed. The continue-pay click reads it to build the payment page
 * query.
 */
package com.lormevio.funds;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lormevio.busevents.PaymentRecordsRefreshEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.PaymentDetailData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PaymentDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which getStartIntent stores the record id and dealIntent reads it
     * back.
     */
    private static final String PAYMENT_RECORD_ID_PARAM = "PAYMENT_RECORD_ID_PARAM";

    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    /**
     * Prefix of a shared-data key; loadData appends the record id, so record "42" is looked up
     * under "LOCAL_SUCCESS_RECORD_ID_42".
     */
    public static final String LOCAL_SUCCESS_RECORD_ID_ = "LOCAL_SUCCESS_RECORD_ID_";


    /**
     * Sent as the "recordId" form field on every load; null when the intent carried no extra.
     */
    private String mRecordId;

    private RefreshLayout mRefreshLayout;

    private TextView mPaymentStatus;
    private TextView mPaymentAmount;// 支付金额
    private TextView mPaymentRate;// 手续费率

    private TextView mPaymentRecordId;// 申请单编号
    private TextView mPaymentName;
    private TextView mPaymentPhone;
    private TextView mPaymentIDCard;
    private TextView mPaymentCensus;
    private TextView mPaymentCensusType;
    private TextView mPaymentCompany;

    private TextView mPaymentCity;
    private TextView mPaymentStartMonth;
    private TextView mPaymentPeriod;
    private TextView mPaymentInitial;// 个金基数

    private TextView mSSPaymentStartMonth;
    private TextView mSSPaymentPeriod;
    private TextView mSSPaymentInitial;

    private TextView mPaymentPayBtn;

    /**
     * Null until the first successful decode; the click handler and the change check in loadData
     * both read this field.
     */
    private PaymentDetailData mPaymentDetail;//服务器查询到的数据


    /**
     * Pairs with dealIntent, which reads the same extra key back in onCreate or onNewIntent.
     */
    public static Intent getStartIntent(Context from, String recordId) {
        Intent intent = new Intent(from, PaymentDetailActivity.class);
        intent.putExtra(PAYMENT_RECORD_ID_PARAM, recordId);
        return intent;
    }

    /**
     * A null intent leaves the previous id in place rather than clearing it.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            mRecordId = intent.getStringExtra(PAYMENT_RECORD_ID_PARAM);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealIntent(getIntent());
        setContentView(R.layout.activity_payment_detail);
        initView();
        // When offline, no load starts here; a manual pull still reaches loadData, which only ends
        // the refresh indicator.
        if (isNetConneted()) {
            mRefreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealIntent(intent);

        // Hides the previous record's content while the new id loads; loadData shows it again only
        // after a reply decodes.
        findViewById(R.id.gjj_payment_detail_content_layout).setVisibility(View.GONE);

        if (isNetConneted()) {
            mRefreshLayout.autoRefresh();
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("缴存详情");

        mRefreshLayout = (RefreshLayout) findViewById(R.id.gjj_payment_refresh_layout);
        // Both the user's pull and autoRefresh end up here, so loadData is the single load path.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        mPaymentStatus = (TextView) findViewById(R.id.gjj_payment_status);
        mPaymentAmount = (TextView) findViewById(R.id.gjj_payment_amount);
        mPaymentRate = (TextView) findViewById(R.id.gjj_payment_rate);

        mPaymentRecordId = (TextView) findViewById(R.id.gjj_payment_recordid);
        mPaymentName = (TextView) findViewById(R.id.gjj_payment_name);
        mPaymentPhone = (TextView) findViewById(R.id.gjj_payment_phone);
        mPaymentIDCard = (TextView) findViewById(R.id.gjj_payment_idcard);
        mPaymentCensus = (TextView) findViewById(R.id.gjj_payment_census);
        mPaymentCensusType = (TextView) findViewById(R.id.gjj_payment_census_type);
        mPaymentCompany = (TextView) findViewById(R.id.gjj_payment_company);

        mPaymentCity = (TextView) findViewById(R.id.gjj_payment_city);
        mPaymentStartMonth = (TextView) findViewById(R.id.gjj_payment_start_month);
        mPaymentPeriod = (TextView) findViewById(R.id.gjj_payment_period);
        mPaymentInitial = (TextView) findViewById(R.id.gjj_payment_initial);

        mSSPaymentStartMonth = (TextView) findViewById(R.id.ss_payment_start_month);
        mSSPaymentPeriod = (TextView) findViewById(R.id.ss_payment_period);
        mSSPaymentInitial = (TextView) findViewById(R.id.ss_payment_initial);
        mPaymentPayBtn = (TextView) findViewById(R.id.gjj_payment_continue_pay);
        mPaymentPayBtn.setOnClickListener(this);
    }

    /**
     * Refills every field from one record; the pension and social-security sections are shown only
     * when their flag is exactly "1".
     */
    private void updatePaymentDetail(PaymentDetailData data) {

        if ("1".equals(data.getISPAYAF())) { //缴存公积金时才显示公积金信息
            findViewById(R.id.gjj_payment_layout_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.gjj_payment_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gjj_payment_layout_tip).setVisibility(View.GONE);
            findViewById(R.id.gjj_payment_layout).setVisibility(View.GONE);
        }

        if ("1".equals(data.getISPAYSI())) {//缴存社保时才显示社保信息
            findViewById(R.id.ss_payment_layout_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.ss_payment_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ss_payment_layout_tip).setVisibility(View.GONE);
            findViewById(R.id.ss_payment_layout).setVisibility(View.GONE);
        }

        // Clears all fields first, so fields the record does not set below keep no text from an
        // earlier record. These include the census type when the property is neither "1" nor "2",
        // and the section fields when a flag is off.
        mPaymentStatus.setText("");
        mPaymentAmount.setText("");
        mPaymentRate.setText("");

        mPaymentRecordId.setText("");
        mPaymentName.setText("");
        mPaymentPhone.setText("");
        mPaymentIDCard.setText("");
        mPaymentCensus.setText("");
        mPaymentCensusType.setText("");
        mPaymentCompany.setText("");

        mPaymentCity.setText("");
        mPaymentStartMonth.setText("");
        mPaymentPeriod.setText("");
        mPaymentInitial.setText("");

        mSSPaymentStartMonth.setText("");
        mSSPaymentPeriod.setText("");
        mSSPaymentInitial.setText("");

        mPaymentStatus.setText(data.getCURRENTSTATUSNAME());
        mPaymentAmount.setText(data.getAMOUNT());
        mPaymentRate.setText(data.getFEE());

        mPaymentRecordId.setText(data.getRECORDID());
        mPaymentName.setText(data.getPERSONALNAME());
        mPaymentPhone.setText(data.getPERSONALMOBILE());
        mPaymentIDCard.setText(data.getPERSONALIDCARDNO());
        mPaymentCensus.setText(data.getREGRESIDENCECITYNAME());

        // Property "1" gives the urban label and "2" the rural label; any other value, null
        // included, leaves the cleared empty text.
        if ("1".equals(data.getREGRESIDENCEPROPERTY())) {
            mPaymentCensusType.setText("(城镇户口)");
        } else if ("2".equals(data.getREGRESIDENCEPROPERTY())) {
            mPaymentCensusType.setText("(农村户口)");
        }

        mPaymentCompany.setText(data.getPERSONALCOMPANY());

        mPaymentCity.setText(data.getTOCITYNAME());

        if ("1".equals(data.getISPAYAF())) {
            mPaymentStartMonth.setText(data.getAFSTARTMONTY());
            mPaymentPeriod.setText(data.getAFEXCUTEMONTHS());
            mPaymentInitial.setText(data.getAFBASENUMBER());
        }


        if ("1".equals(data.getISPAYSI())) {
            mSSPaymentStartMonth.setText(data.getSISTARTMONTY());
            mSSPaymentPeriod.setText(data.getSIEXCUTEMONTHS());
            mSSPaymentInitial.setText(data.getSIBASENUMBER());
        }

        // The pay button shows only for the "待支付" (awaiting payment) and "支付失败" (payment failed)
        // statuses. A record that loadData relabelled from a local success marker therefore hides
        // it.
        if ("待支付".equals(data.getCURRENTSTATUSNAME()) || "支付失败".equals(data.getCURRENTSTATUSNAME())) {
            mPaymentPayBtn.setVisibility(View.VISIBLE);
        } else {
            mPaymentPayBtn.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        if (!isNetConneted()) {
            // The refresh is ended even without a network, so the spinner does not stay on screen.
            mRefreshLayout.refreshComplete(null);
        } else {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("recordId", mRecordId);
            OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_ORDER_DETAIL_PAYMENT(), builder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg requestMsg) {
                    // Ends the refresh before looking at the reply, so every branch below stops
                    // the indicator.
                    mRefreshLayout.refreshComplete(null);

                    if (requestMsg.getCode() == 1) {
                        // optJSONObject yields null when "results" is missing or is not an object,
                        // which takes the toast branch.
                        JSONObject result = requestMsg.getResult().optJSONObject("results");

                        if (result == null) {
                            showToast(R.string.gjj_friendly_error_toast);
                        } else {
                            PaymentDetailData data = JsonUtil.decode(result.toString(), PaymentDetailData.class);

                            if (data != null) {
                                findViewById(R.id.gjj_payment_detail_content_layout).setVisibility(View.VISIBLE);

                                if ("待支付".equals(data.getCURRENTSTATUSNAME())) {// 如果订单详情状态为待支付
                                    String localSuccId = Utility.getSpData(PaymentDetailActivity.this, LOCAL_SUCCESS_RECORD_ID_ + data.getRECORDID());
                                    // Any non-empty stored value counts as a marker; the stored
                                    // content itself is not read.
                                    if (!TextUtils.isEmpty(localSuccId)) {//并且本地存在支付成功记录
                                        data.setCURRENTSTATUSNAME("支付完成待处理");//强制修改列表状态为待处理
                                    }
                                }

                                // The first load never posts the event because mPaymentDetail is
                                // still null. For example, a previous status "待支付" with amount
                                // "100" followed by a reply of "支付失败" with amount "100" posts
                                // once.
                                if (mPaymentDetail != null && !TextUtils.isEmpty(mPaymentDetail.getCURRENTSTATUSNAME())) {//原本详情状态不为空，比较详情状态和金额，有变化则列表数据也需刷新
                                    if (!mPaymentDetail.getCURRENTSTATUSNAME().equals(data.getCURRENTSTATUSNAME()) || !mPaymentDetail.getAMOUNT().equals(data.getAMOUNT())) {
                                        BusProvider.getEventBus().post(new PaymentRecordsRefreshEvent());// 发消息刷新缴存记录列表
                                    }
                                }

                                // Stored before the views are filled, so the click handler always
                                // works with the record on screen.
                                mPaymentDetail = data;
                                updatePaymentDetail(mPaymentDetail);

                            } else {
                                // On a failed decode the content is hidden, but mPaymentDetail
                                // keeps the earlier record for the next comparison.
                                findViewById(R.id.gjj_payment_detail_content_layout).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        showToast(requestMsg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_payment_continue_pay:
                if (!TextUtils.isEmpty(mPaymentDetail.getPAYPAGEURL())) { //支付地址不为空才允许继续支付
                    // In debug builds, a non-cancellable dialog first shows the document number.
                    // Its copy button is the only way out, and after copying it opens the same
                    // payment page as the release path.
                    if (DEBUG) {
                        new AlertDialog.Builder(this).setTitle("亲亲小保订单编号(临时使用)").setMessage(mPaymentDetail.getDOCNO()).setPositiveButton("复制", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Below API 11 only the older text clipboard exists; ClipData and
                                // the content clipboard need API 11 or later.
                                if (Build.VERSION.SDK_INT < 11) {
                                    ClipboardManager clipboard;
                                    clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    clipboard.setText(mPaymentDetail.getDOCNO());
                                } else {
                                    android.content.ClipboardManager clipboard;
                                    clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("docNo", mPaymentDetail.getDOCNO());
                                    clipboard.setPrimaryClip(clip);
                                }
                                showToast("复制成功");

                                try {
                                    // Each value is URL-encoded on its own. The fail and succ page
                                    // URLs get "?recordId=" appended before encoding, so their "?"
                                    // and "=" stay inside one parameter. For record 42, succ
                                    // becomes the encoded form of QQXB_SUCCESS_PAGE_URL +
                                    // "?recordId=42".
                                    WebActivity.startQQXBWebActivity(PaymentDetailActivity.this, "继续支付", mPaymentDetail.getPAYPAGEURL(), "docNo=" + URLEncoder.encode(mPaymentDetail.getDOCNO(), "UTF-8") +
                                            "&notify=" + URLEncoder.encode(mPaymentDetail.getNOTIFY(), "UTF-8") +
                                            "&fail=" + URLEncoder.encode(WebActivity.QQXB_FAIL_PAGE_URL + "?recordId=" + mPaymentDetail.getRECORDID(), "UTF-8") +
                                            "&succ=" + URLEncoder.encode(WebActivity.QQXB_SUCCESS_PAGE_URL + "?recordId=" + mPaymentDetail.getRECORDID(), "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                }

                            }
                        }).setCancelable(false).show();

                    } else {
                        // Same page and query as the debug path, opened directly without the copy
                        // dialog.
                        try {
                            WebActivity.startQQXBWebActivity(PaymentDetailActivity.this, "继续支付", mPaymentDetail.getPAYPAGEURL(), "docNo=" + URLEncoder.encode(mPaymentDetail.getDOCNO(), "UTF-8") +
                                    "&notify=" + URLEncoder.encode(mPaymentDetail.getNOTIFY(), "UTF-8") +
                                    "&fail=" + URLEncoder.encode(WebActivity.QQXB_FAIL_PAGE_URL + "?recordId=" + mPaymentDetail.getRECORDID(), "UTF-8") +
                                    "&succ=" + URLEncoder.encode(WebActivity.QQXB_SUCCESS_PAGE_URL + "?recordId=" + mPaymentDetail.getRECORDID(), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                } else {
                    // An empty payment page URL stops the flow here with a toast instead of
                    // opening a web page.
                    showToast("找不到支付链接");
                }
                break;
            default:
                break;
        }
    }
}

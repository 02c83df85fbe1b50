/*
 * Lists the user's loan orders and sends a tap to the matching screen. onCreate sets up the list
 * with an empty-view image and an adapter, then posts to the loan list URL and passes the decoded
 * orders to the adapter. Tapping an order whose istate is 0 needs a second request for that
 * application's current step before a screen can be chosen. States 1 to 10 open the order detail
 * screen, and any other state shows a toast.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lormevio.adapter.LoanOrderAdapter;
import com.lormevio.common.log.Logger;
import com.lormevio.data.LoanOrderInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NumberUtil;
import com.lormevio.utils.StringUtil;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.List;

import org.json.JSONArray;

public class LoanOrderListActivity extends BaseActivity {

    private ListView mLoanOrderLv;
    private LoanOrderAdapter mLoanOrderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_order);
        initToolbar();
        iniView();
        iniData();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.gjj_user_center_myloan);
    }

    private void iniView() {
        ImageView emptyIV = (ImageView) findViewById(R.id.tv_empty_view);
        mLoanOrderLv = (ListView) findViewById(R.id.lv_loan_order);
        mLoanOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to adapter data, since the list has no header rows.
                LoanOrderInfo loanOrderInfo = (LoanOrderInfo) mLoanOrderAdapter.getItem(position);
                Logger.i(loanOrderInfo.toString());
                dealLoanOrderOnClick(loanOrderInfo);
            }
        });
        // The image shows whenever the adapter has no rows, including before the first response
        // arrives and after a failed request.
        mLoanOrderLv.setEmptyView(emptyIV);
        // The adapter starts empty; requestLoanList fills it when the response arrives.
        mLoanOrderAdapter = new LoanOrderAdapter(this, R.layout.list_loan_order_item);
        mLoanOrderLv.setAdapter(mLoanOrderAdapter);
    }

    private void iniData() {
        requestLoanList();
    }

    private void requestLoanList() {
        showDialog();
        String url = Config.getInstanceConfig(this).getLoanList();
        OkhttpUtils.postRequest(this, url, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                if (result.getCode() == 1) {
                    try {
                        // optJSONArray returns null when "list" is missing, and the toString call
                        // below then throws. Any exception in this block is swallowed, leaving the
                        // current rows and empty view as they were.
                        JSONArray listJsonArray = result.getResult().getJSONObject("results").optJSONArray("list");
                        List<LoanOrderInfo> loanOrderInfoList = JsonUtil.decodeToList(listJsonArray.toString(), LoanOrderInfo.class);
                        mLoanOrderAdapter.setAdapterData(loanOrderInfoList);
                    } catch (Exception e) {
                    }
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * A null order is ignored. State 0 means the application is incomplete, and its current step
     * is known only after requestLoanDetailInfo. States 1 to 10 all go to the same detail screen
     * with the whole order. Other values toast.
     */
    private void dealLoanOrderOnClick(final LoanOrderInfo loanOrderInfo) {
        if (loanOrderInfo != null) {
            switch (loanOrderInfo.istate) {
                case 0: // 先查询申请进度，再跳转到对应步骤
                    requestLoanDetailInfo(loanOrderInfo);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    LoanDetailOrderActivity.startLoanDetailOrderActivity(this, loanOrderInfo);
                    break;
                default:
                    showToast(R.string.gjj_friendly_error_toast);
                    break;
            }
        }
    }

    /**
     * Same routing as LoanIntroActivity's resume path. A null or empty applyId does nothing. State
     * 0 opens authorization, 1 the bank card step, and 2 or 3 the detail form. State 4 opens
     * nothing, and any other state toasts.
     */
    private void jumpToWhichLoanPage(int state, String applyId) {
        if (!StringUtil.isNullOrEmpty(applyId)) {
            switch (state) {
                case 0:
                    LoanAuthActivity.startLoanAuthActivity(this, applyId);
                    break;
                case 1:
                    LoanBankCardActivity.startLoanBankCardActivity(this, applyId);
                    break;
                case 2:
                case 3:
                    LoanFillDetailInfoActivity.startLoanFillDetailInfoActivity(this, applyId);
                    break;
                case 4:
                    break;
                default:
                    showToast(R.string.gjj_friendly_error_toast);
                    break;
            }
        }
    }

    /**
     * Posts the order's capplyid with itype 0 to the person-info URL. It then routes by the istate
     * in the response's results object, not by the list's istate. For example, a response istate
     * of "1" opens the bank card step for this application id.
     */
    private void requestLoanDetailInfo(final LoanOrderInfo loanOrderInfo) {
        if (loanOrderInfo != null) {
            showDialog();
            String url = Config.getInstanceConfig(this).queryPersonInfo();
            FormEncodingBuilder body = new FormEncodingBuilder();
            body.add("applyId", loanOrderInfo.capplyid);
            body.add("itype", "0");
            OkhttpUtils.postRequest(this, url, body, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    dismissDialog();
                    if (result.getCode() == 1) {
                        try {
                            // istate arrives as a string and is parsed with NumberUtil. A missing
                            // results object throws and is caught below with the friendly error
                            // toast.
                            int loanState = NumberUtil.getInt(result.getResult().getJSONObject("results").optString("istate"));
                            jumpToWhichLoanPage(loanState, loanOrderInfo.capplyid);
                        } catch (Exception e) {
                            showToast(R.string.gjj_friendly_error_toast);
                        }
                    } else {
                        showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }

    /**
     * Static launcher; the screen needs no extras because it loads everything from the server.
     */
    public static void startLoanOrderListActivity(Context context) {
        Intent intent = new Intent(context, LoanOrderListActivity.class);
        context.startActivity(intent);
    }
}

/*
 * Shows the details of one loan product and starts its application flow. The product arrives as
 * the Serializable extra LOAN_PRODUCT, set by startLoanIntroActivity and read in getIntentData. On
 * confirm, the server is asked whether an unfinished application exists. With none, a new
 * application starts at once; with one, a dialog lets the user restart or resume at the stored
 * step. Every path that opens another screen also finishes this one.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lormevio.data.LoanIncompleteOrderInfo;
import com.lormevio.data.LoanOrgsData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.NumberUtil;

import org.json.JSONObject;

public class LoanIntroActivity extends BaseActivity {
    /**
     * The product passed in. It is null if the extra was absent, and it is handed on unchanged to
     * LoanApplyActivity.
     */
    private LoanOrgsData mLoanProduct;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_intro);
        mContext = this;
        initToolbar();
        initView();
    }

    @Override
    protected void getIntentData(Intent intent) {
        super.getIntentData(intent);
        // The key must match the one used in startLoanIntroActivity.
        mLoanProduct = (LoanOrgsData) intent.getSerializableExtra("LOAN_PRODUCT");
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundResource(R.color.yellow_ffbc2f);
        mToolbar.setNavigationIcon(R.drawable.arrow_left_white);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.detail));
    }

    private void initView() {
        TextView lookMoreTv = (TextView) findViewById(R.id.tv_look_more);
        lookMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed page that does not depend on the chosen product.
                WebActivity.startWebActivity(LoanIntroActivity.this, "更多介绍", "http://app.example/loanweb/product/text.html");
            }
        });

        TextView confirmTv = (TextView) findViewById(R.id.tv_confirm);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIncompleteLoanOrder();
            }
        });
    }

    /**
     * Posts with no form body. Code 1 means an unfinished application exists, so its results
     * object is decoded and offered in a dialog. Code 0 starts a fresh application and closes this
     * screen. Other codes toast the server description. Any exception while decoding, such as a
     * missing results key, shows the friendly error toast.
     */
    private void requestIncompleteLoanOrder() {
        showDialog();
        String url = Config.getInstanceConfig(this).queryPreviousOrderstate();
        OkhttpUtils.postRequest(this, url, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                dismissDialog();
                if (result.getCode() == 1) {
                    try {
                        JSONObject results = result.getResult().getJSONObject("results");
                        LoanIncompleteOrderInfo mLoanIncompleteOrder = JsonUtil.decode(results.toString(), LoanIncompleteOrderInfo.class);
                        showOldOrderHintDialog(mLoanIncompleteOrder);
                    } catch (Exception e) {
                        showToast(R.string.gjj_friendly_error_toast);
                    }
                } else if (result.getCode() == 0) {//无之前申请数据，直接申请
                    LoanApplyActivity.startLoanApplyActivity(mContext, mLoanProduct);
                    finish();
                } else {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Both buttons finish this screen. The negative button starts a new application with the same
     * product, and the positive button resumes the old one by its state.
     */
    private void showOldOrderHintDialog(final LoanIncompleteOrderInfo loanIncompleteOrder) {
        AlertDialog alertDialog = new AlertDialog.Builder(LoanIntroActivity.this).setMessage("您有一个未完成的贷款申请，是否继续完善资料？")
                .setNegativeButton("重新申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoanApplyActivity.startLoanApplyActivity(mContext, mLoanProduct);
                        finish();
                    }
                }).setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jumpToWhichLoanPage(loanIncompleteOrder);
                        finish();
                    }
                }).create();
        // Taps outside the dialog do not dismiss it, so the user has to pick a button or leave
        // with back.
        alertDialog.setCanceledOnTouchOutside(false);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    // 根据未完成订单的状态跳转到对应的申请步骤
    private void jumpToWhichLoanPage(LoanIncompleteOrderInfo loanIncompleteOrder) {
        if (loanIncompleteOrder != null) {
            // istate is a string parsed with -1 as the fallback, so an unparsable value reaches
            // the default branch and toasts. State 0 opens authorization, 1 the bank card step,
            // and 2 or 3 the detail form. State 4 opens nothing, yet the positive button still
            // finishes the screen. A null order does nothing.
            int orderStatus = NumberUtil.getInt(loanIncompleteOrder.istate, -1);
            switch (orderStatus) {
                case 0:
                    LoanAuthActivity.startLoanAuthActivity(mContext, loanIncompleteOrder.capplyId);
                    break;
                case 1:
                    LoanBankCardActivity.startLoanBankCardActivity(mContext, loanIncompleteOrder.capplyId);
                    break;
                case 2:
                case 3:
                    LoanFillDetailInfoActivity.startLoanFillDetailInfoActivity(mContext, loanIncompleteOrder.capplyId);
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
     * Static launcher. The product must be Serializable, because getIntentData reads it back with
     * getSerializableExtra.
     */
    public static void startLoanIntroActivity(Context context, LoanOrgsData loanProduct) {
        Intent intent = new Intent(context, LoanIntroActivity.class);
        intent.putExtra("LOAN_PRODUCT", loanProduct);
        context.startActivity(intent);
    }
}

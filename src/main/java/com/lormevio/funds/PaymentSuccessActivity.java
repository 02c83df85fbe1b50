/*
 * Result screen shown after a payment attempt. getStartIntent packs a record id and a success
 * flag, onCreate unpacks them before building the views, and the flag chooses the title, icon and
 * tip text. The detail link opens that record's detail screen in a new task and closes this one.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PaymentSuccessActivity extends BaseActivity implements View.OnClickListener {


    /**
     * getStartIntent writes these extra keys and dealIntent reads them, so the two must stay
     * matched.
     */
    private static final String PAYMENT_RECORD_ID_PARAM = "PAYMENT_RECORD_ID_PARAM";
    private static final String PAYMENT_IS_SUCCESS_PARAM = "PAYMENT_IS_SUCCESS_PARAM";

    private boolean mIsSuccess ;
    private String mRecordId ;

    public static Intent getStartIntent(Context context, String recordId,boolean isSuccess) {
        Intent intent = new Intent(context, PaymentSuccessActivity.class);
        intent.putExtra(PAYMENT_RECORD_ID_PARAM, recordId);
        intent.putExtra(PAYMENT_IS_SUCCESS_PARAM,isSuccess);
        return intent;
    }

    /**
     * If the intent is null, the fields keep their defaults: a null id and false.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            mRecordId = intent.getStringExtra(PAYMENT_RECORD_ID_PARAM);
            // A missing flag defaults to false, so the failure title, icon and tip are shown.
            mIsSuccess = intent.getBooleanExtra(PAYMENT_IS_SUCCESS_PARAM,false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initView, because initView reads mIsSuccess.
        dealIntent(getIntent());
        setContentView(R.layout.activity_payment_success);

        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (mIsSuccess) {
            getSupportActionBar().setTitle("支付成功");
        }else{
            getSupportActionBar().setTitle("支付失败");
        }
        findViewById(R.id.gjj_payment_detail_link).setOnClickListener(this);

        ImageView resultImg = (ImageView) findViewById(R.id.gjj_payment_result_img);
        TextView resultTip = (TextView) findViewById(R.id.gjj_payment_result_tip) ;

        if (mIsSuccess) {
            resultImg.setImageResource(R.drawable.gjj_payment_success_icon);
            resultTip.setText("支付成功");
        }else{
            resultImg.setImageResource(R.drawable.gjj_payment_fail_icon);
            resultTip.setText("支付失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gjj_payment_detail_link:
                // Passes the stored id, which is null when the extra was absent.
                Intent intent = PaymentDetailActivity.getStartIntent(this, mRecordId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 新任务栈
                startActivity(intent);
                // The result screen finishes after starting the detail screen, so it is not left
                // behind the new task.
                finish();
                break;

            default:
                break;
        }
    }
}

/*
 * Entry screen for the credit query that jumps ahead when an earlier step is recorded as done. A
 * saved successful report opens the report screen; otherwise a saved login opens the login screen,
 * and in either case this screen finishes. If neither flag is set, the register and login buttons
 * open the first screen of their flows.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class CreditInquiryActivity extends BaseActivity implements View.OnClickListener {
    private TextView mCreditAccountRegister;
    private TextView mCreditAccountLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_inquiry);
        initView();

        // Runs after initView so the layout exists; when both flags hold, the report check wins.
        if (CreditInquiryReportActivity.getReportIsSuccess(this)) {
            Intent intent = new Intent(this, CreditInquiryReportActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so Back from the forwarded screen does not return
            // here.
            finish();
        } else if (CreditInquiryLogin1Activity.getLoginIsSuccess(this)) {
            Intent intent = new Intent(this, CreditInquiryLogin1Activity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));
        mCreditAccountRegister = (TextView) findViewById(R.id.credit_account_register);
        mCreditAccountRegister.setOnClickListener(this);
        mCreditAccountLogin = (TextView) findViewById(R.id.credit_account_login);
        mCreditAccountLogin.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_account_register:
                Intent registerIntent = new Intent(this, CreditInquiryRegister1Activity.class);
                startActivity(registerIntent);
                break;
            case R.id.credit_account_login:
                Intent loginIntent = new Intent(this, CreditInquiryLogin1Activity.class);
                startActivity(loginIntent);
                break;
            default:
                break;
        }
    }
}

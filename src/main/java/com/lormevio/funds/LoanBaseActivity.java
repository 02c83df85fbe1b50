/*
 * Gives the loan screens a fixed creation sequence, a styled toolbar, an exit confirmation, and
 * one shared loading dialog that subclasses show and dismiss around their requests.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * 贷款模块的基类
 */
public abstract class LoanBaseActivity extends BaseActivity {

    private View mContentLayout;
    /**
     * Created the first time it is needed and then reused for every later show and dismiss.
     */
    private Dialog mProgressDialog;

    public abstract int getContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before inflation so subclasses can set fields early. initView comes after
        // setContentView so its findViewById calls work, and initData runs last.
        initInitialData();
        mContentLayout = LayoutInflater.from(this).inflate(getContentLayout(), null);
        setContentView(mContentLayout);
        initToolbar();
        initView();
        initData();
    }

    @Override
    public void onBackPressed() {
        // Back press only shows the confirmation; the screen closes only when the user picks the
        // exit button.
        showBackHint();
    }

    @Override
    protected boolean onAttachSlider() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showBackHint();
        // Every menu item, not just the toolbar arrow, opens the exit confirmation, and returning
        // true marks the click as handled.
        return true;
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setBackgroundResource(R.color.gjj_white);
            mToolbar.setTitleTextColor(getResources().getColor(R.color.gjj_account_username));
            mToolbar.setNavigationIcon(R.drawable.arrow_left_blue);

            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getActivityTitle());
            }
        }
    }

    @StringRes
    protected int getActivityTitle() {
        // Returns 0 unless a subclass overrides it; initToolbar passes this value to setTitle.
        return 0;
    }

    protected void initInitialData() {}

    protected void initView() {}

    protected void initData() {}

    /**
     * 显示用户点击back键时的退出确认提示
     */
    private void showBackHint() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("是否确认退出贷款？")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton("继续", null).create();
        alertDialog.setCanceledOnTouchOutside(false);
        // A new dialog is built on each call, so this isShowing check sees only that fresh
        // instance.
        if (!alertDialog.isShowing()) alertDialog.show();
    }

    /**
     * The cancelable flag takes effect only when the dialog is first created. A later call with a
     * different flag keeps the first setting, and a call while it is showing does nothing.
     */
    protected synchronized void showLoadingDialog(boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.gjjProgressDialog);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setContentView(R.layout.progress_dialog_content);
        }
        if (!mProgressDialog.isShowing()) mProgressDialog.show();
    }

    protected synchronized void dismissLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        dismissLoadingDialog();
        super.onDestroy();
    }
}

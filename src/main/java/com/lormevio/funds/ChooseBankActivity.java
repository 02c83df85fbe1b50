/*
 * Lets the user pick a bank from a list fetched over HTTP and returns it to the caller as an
 * activity result. requestBanks shows the progress dialog and enqueues an OkHttp GET. The callback
 * runs off the main thread, so it decodes the JSON there and posts either the list or a failure
 * code to mHandler. On the main thread, mHandler dismisses the dialog and then fills the adapter
 * or shows a toast. Selecting a row through the adapter listener calls backLoanBankCardActivity,
 * which sets RESULT_OK with the bank under the "LOAN_BANK" extra and finishes.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;

import com.lormevio.adapter.LoanBankAdapter;
import com.lormevio.data.BankInfo;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class ChooseBankActivity extends BaseActivity
{
    private ListView mBankLv;
    private LoanBankAdapter mBankAdapter;

    /**
     * These two message codes are the only link between the network callback and WeakHandler; a
     * message with any other what is ignored.
     */
    private final int MSG_WHAT_BANK_SUCCESS = 1;

    private final int MSG_WHAT_BANK_FAILED = 2;

    /**
     * Created together with the activity on the main thread, so it is bound to the main looper and
     * handleMessage runs on the UI thread.
     */
    private Handler mHandler = new WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank);
        initToolbar();
        initView();
        initData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops any pending result messages so no list or toast is delivered after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initToolbar()
    {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("银行卡");
    }

    private void initView()
    {
        ImageView emptyView = (ImageView) findViewById(R.id.bank_empty_view);
        mBankLv = (ListView) findViewById(R.id.lv_bank);
        // The empty view shows while the adapter has no rows, which includes the time before the
        // request returns.
        mBankLv.setEmptyView(emptyView);
        mBankAdapter = new LoanBankAdapter(this, R.layout.list_simple_item);
        mBankAdapter.setOnBankSelectListener(new LoanBankAdapter.OnBankSelectListener()
        {
            @Override
            public void onBankSelected(BankInfo bankInfo)
            {
                backLoanBankCardActivity(bankInfo);
            }
        });
        mBankLv.setAdapter(mBankAdapter);
    }

    private void initData()
    {
        requestBanks();
    }

    private void requestBanks()
    {
        showDialog();

        String url = Config.getInstanceConfig(this).getXiaoYingBank();
        Request request = new Request.Builder().url(url).build();
        OkhttpUtils.getOkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                // Network errors such as a timeout or no connection arrive here and are reported
                // with the same generic failure as a bad status.
                mHandler.sendEmptyMessage(MSG_WHAT_BANK_FAILED);
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                // Only a successful HTTP status has its body passed to the JSON decoder; any other
                // status is reported as a failure.
                if (response != null && response.isSuccessful())
                {
                    // string() reads the whole body and closes it, so the successful path needs no
                    // separate close.
                    String responseStr = response.body().string();
                    List<BankInfo> mBanks = JsonUtil.decodeToList(responseStr, BankInfo.class);
                    Message message = Message.obtain();
                    message.what = MSG_WHAT_BANK_SUCCESS;
                    message.obj = mBanks;
                    mHandler.sendMessage(message);
                }
                else
                {
                    if (response != null)
                    {
                        // Closes the unread body of a non-successful response so its connection is
                        // released.
                        response.body().close();
                    }
                    mHandler.sendEmptyMessage(MSG_WHAT_BANK_FAILED);
                }
            }
        });
    }

    /**
     * 在主线程处理银行列表请求结果
     */
    private class WeakHandler extends Handler
    {
        WeakReference<Context> mContextRef;

        public WeakHandler(Context context)
        {
            mContextRef = new WeakReference<>(context);
        }


        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_WHAT_BANK_SUCCESS:
                    dismissDialog();
                    // msg.obj is the list decoded in onResponse. The unchecked cast relies on
                    // MSG_WHAT_BANK_SUCCESS only ever being sent with a List<BankInfo>.
                    mBankAdapter.setAdapterData((List<BankInfo>) msg.obj);
                    break;
                case MSG_WHAT_BANK_FAILED:
                    dismissDialog();
                    showToast(R.string.gjj_friendly_error_toast);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 返回申请贷款发送银行卡信息
     *
     * @param bankInfo 银行卡信息
     */
    private void backLoanBankCardActivity(BankInfo bankInfo)
    {
        Intent intent = new Intent(this, LoanBankCardActivity.class);
        intent.putExtra("LOAN_BANK", bankInfo);
        // The caller receives the BankInfo in onActivityResult under "LOAN_BANK"; putExtra accepts
        // it only because BankInfo is Parcelable or Serializable.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}

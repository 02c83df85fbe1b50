/*
 * Shows the user's payment records as a paged list, fetched from the order-list payment URL
 * fifteen rows at a time. Pull-to-refresh and load-more on the RefreshLayout both go through
 * loadData. loadData either starts again at page 1 or asks for the page after the one held in
 * mRecordCount. Each successful reply replaces mRecordCount with the server's page block, so that
 * field is the cursor shared between requests, and the adapter then replaces or appends rows.
 * Failed or unusable replies swap the list for an empty-state view, whose bottom link opens the
 * first payment step and closes this screen.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.adapers.PaymentRecordsAdapter;
import com.lormevio.busevents.PaymentRecordsRefreshEvent;
import com.lormevio.data.PaymentRecordData;
import com.lormevio.data.RecordCount;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.loadMore.LoadMoreHandler;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRecordsActivity extends BaseActivity {

    private ListView mList;
    private PaymentRecordsAdapter mAdapter;
    private RefreshLayout mRefreshLayout;
    private View mPaymentEmptyView;

    /**
     * Paging cursor taken from the last successful reply. It starts empty and is only ever
     * replaced whole, never changed in place here, so load-more always builds on the page number
     * the server last confirmed.
     */
    private RecordCount mRecordCount = new RecordCount();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_records);

        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("我的缴存");
        setSupportActionBar(toolbar);
    }

    private void initView() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        // Both the swipe refresh and the load-more handler lead into loadData. The RecordCount
        // passed to onLoadMore is ignored; loadData reads mRecordCount instead.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        mRefreshLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(RecordCount recordCount) {
                loadData(true);
            }
        });
        // Starts the first load as soon as both listeners are attached.
        mRefreshLayout.autoRefresh();
        mAdapter = new PaymentRecordsAdapter(getLayoutInflater());
        mList = (ListView) findViewById(R.id.list);
        mList.setAdapter(mAdapter);
        mPaymentEmptyView = findViewById(R.id.include_empty_payment);
        TextView mPaymentBottomTv = (TextView) findViewById(R.id.tv_payment_bottom);
        mPaymentBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen finishes after opening the first payment step, so going back does not
                // return to this list.
                openActivity(PaymentRecordsActivity.this, PaymentStep1Activity.class);
                finish();
            }
        });
    }

    private void loadData(final boolean isLoadMore) {
        // Offline: no request is sent. Whichever spinner is running is stopped with the unchanged
        // cursor, so the layout keeps its paging state, and the user gets a toast.
        if (!Utility.isNetworkConnected(this)) {
            RecordCount recordCount = mRecordCount;
            RefreshLayout refreshLayout = mRefreshLayout;
            if (!isLoadMore) {
                refreshLayout.refreshComplete(recordCount);
            }else{
                refreshLayout.loadMoreFinish(recordCount);
            }
            showToast(R.string.gjj_network_not_connected);
        }else{
            // Pages start at 1. For example, after a reply with pn "2", load-more asks for page 3.
            // A refresh clears the cursor before sending, so a failed refresh leaves it empty.
            int pn = 1;
            if(isLoadMore) {
                pn = mRecordCount.getPn() + 1;
            }else{
                mRecordCount = new RecordCount();
            }
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("pn", String.valueOf(pn));
            // Page size is fixed at 15 rows per request.
            formEncodingBuilder.add("ps", String.valueOf(15));
            OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_ORDER_LIST_PAYMENT(), formEncodingBuilder, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    // Code 1 means success. Any other code shows the server's description, with
                    // the friendly error string as the fallback, and takes the error path.
                    if (result.getCode() == 1) {
                        List<PaymentRecordData> listRecordData = new ArrayList<>();
                        try {
                            JSONObject resultObj = result.getResult().optJSONObject("results");
                            // The reply is used only when the results object is non-empty and
                            // holds a data array; anything else is a load error. An empty data
                            // array still passes this check and leads to the empty view below.
                            if (resultObj != null && resultObj.length() > 0&&resultObj.optJSONArray("data")!=null) {
                                JSONArray dataArr = resultObj.optJSONArray("data");
                                JSONObject pageObj = resultObj.optJSONObject("page");
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject rowJson = (JSONObject) dataArr.get(i);
                                    PaymentRecordData recordData = new PaymentRecordData();
                                    recordData.fromJson(rowJson);
                                    listRecordData.add(recordData);
                                }
                                // Page fields arrive as strings and are parsed into ints. For
                                // example, {"pn":"2","tp":"5","tr":"70"} gives pn 2, tp 5, tr 70.
                                String tr = pageObj.optString("tr");
                                String tp = pageObj.optString("tp");
                                String pn = pageObj.optString("pn");
                                RecordCount rc = new RecordCount();
                                rc.setPn(Integer.valueOf(pn));
                                rc.setTp(Integer.valueOf(tp));
                                rc.setTr(Integer.valueOf(tr));
                                mRecordCount = rc;
                                mRefreshLayout.refreshComplete(rc);
                                // The adapter replaces its rows on a refresh and appends them on a
                                // load-more, as chosen by isLoadMore.
                                mAdapter.updateData(listRecordData,isLoadMore);
                                // Visibility follows only the rows in this reply, not the
                                // adapter's total.
                                setPaymentEmptyViewVisible(listRecordData.isEmpty());
                            }else{
                                onLoadError(isLoadMore);
                            }
                        } catch (JSONException e) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                            onLoadError(isLoadMore);
                        }
                    }else{
                        showToast(result.getDesc(),R.string.gjj_friendly_error_toast);
                        onLoadError(isLoadMore);
                    }
                }
            });
        }
    }

    /**
     * Every failure shows the empty view. Load-more reports an error with -1 and null, and refresh
     * completes with a null cursor.
     */
    private void onLoadError(boolean isLoadMore){
        setPaymentEmptyViewVisible(true);
        if (isLoadMore) {
            mRefreshLayout.loadMoreError(-1,null);
        }else{
            mRefreshLayout.refreshComplete(null);
        }
    }


    /**
     * The list layout and the empty view are switched as a pair, so exactly one of them is
     * visible.
     */
    private void setPaymentEmptyViewVisible(boolean visible){
        mRefreshLayout.setVisibility(visible?View.GONE:View.VISIBLE);
        mPaymentEmptyView.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * When a PaymentRecordsRefreshEvent arrives at this subscriber, it starts the layout's
     * automatic refresh, the same entry point used at creation.
     */
    @Subscribe
    public void onPaymentRecordsRefreshEvent(PaymentRecordsRefreshEvent event) {
        mRefreshLayout.autoRefresh();
    }
}

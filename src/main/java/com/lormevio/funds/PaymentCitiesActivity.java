/*
 * Shows a two-level picker of provinces and cities and returns the chosen city to the caller.
 * onCreate reads an optional title, builds the list, and then POSTs for the province data, which
 * fills the first adapter. Tapping a province loads its cities into the second adapter and swaps
 * that adapter into the same RecyclerView. Tapping a city sends that city back as the result and
 * closes the screen. While cities are shown, back and the toolbar home button swap the province
 * adapter back in instead of leaving.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.lormevio.data.PaymentCityData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.BorderTextVeiw;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.Utility;

import java.util.List;

import org.json.JSONArray;

public class PaymentCitiesActivity extends BaseActivity {

    private static final String TAG = "GjjCitiesActivity";
    /**
     * Result logging is on only while LormevioFund.GLOBAL_DEBUG is on.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    /**
     * Extra key under which getStartIntent stores the toolbar title and dealIntent reads it back.
     */
    public static final String PAYMENT_PAYMENT_CITIES_PAGE_TITLE = "PAYMENT_PAYMENT_CITIES_PAGE_TITLE";
    /**
     * Result code passed to setResult together with the picked city item.
     */
    public static final int PAYMENT_CITY_SELECTED_CODE = 0;
    public static final int PAYMENT_CENSUS_AREA_CODE = 1;

    /**
     * Only one adapter is attached at a time, and back/home handling checks which one it is to
     * decide whether to step back a level.
     */
    private RecyclerView mRecylerView;
    private PaymentCitiesAdapter mAdapter;
    private PaymentCitiesSecAdapter mSecondAdapter;
    private String mPageTitle;

    /**
     * A null intent or a missing extra leaves mPageTitle null, so initView falls back to its fixed
     * default title.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            mPageTitle = intent.getStringExtra(PaymentCitiesActivity.PAYMENT_PAYMENT_CITIES_PAGE_TITLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads mPageTitle when it sets the toolbar title.
        dealIntent(getIntent());

        setContentView(R.layout.activity_gjj_cities);
        initView();
        // Runs after initView because the response callback writes into mAdapter and mRecylerView.
        loadCityList();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (!TextUtils.isEmpty(mPageTitle)) {
            toolbar.setTitle(mPageTitle);
        } else {
            toolbar.setTitle("选择城市");
        }
        setSupportActionBar(toolbar);

        mRecylerView = (RecyclerView) findViewById(R.id.city_list);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));
        // With null data mCity stays null, so getItemCount reports 0 and the list is empty until
        // the response arrives.
        mAdapter = new PaymentCitiesAdapter(null);
        mRecylerView.setAdapter(mAdapter);

        // Created up front but not attached; a province click fills it and swaps it in.
        mSecondAdapter = new PaymentCitiesSecAdapter(null);

        mRecylerView.setItemAnimator(new DefaultItemAnimator());
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        // startLayoutAnimation replays this animation each time the list is refilled or the
        // adapter is swapped. A delay of 0.4 staggers each row by that fraction of the animation's
        // duration.
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        lac.setDelay(0.4f);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        mRecylerView.setLayoutAnimation(lac);
    }

    private void loadCityList() {
        // When offline, no request is made and no dialog appears, so the list stays empty.
        if (isNetConneted()) {
            showDialog();

            final Config config = Config.getInstanceConfig(this);
            OkhttpUtils.postRequest(this, config.getURL_CITY_LIST_PAYMENT(), null, new CyHttpInterface() {
                @Override
                public void postResult(final RequestMsg result) {
                    // The dialog is dismissed before branching, so it closes on success and on
                    // error alike.
                    dismissDialog();
                    if (DEBUG) {
                        if (result.getResult() != null) {
                            Log.i(TAG, result.getResult().toString());
                        }
                    }

                    // Only code 1 is treated as success. Any other code passes the response's desc
                    // and a string resource to showToast.
                    if (result.getCode() == 1) {
                        // If the "results" array is absent, nothing is replaced and no animation
                        // plays.
                        JSONArray ja = result.getResult().optJSONArray("results");
                        if (ja != null) {
                            List<PaymentCityData> datas = JsonUtil
                                    .decodeToList(ja.toString(), PaymentCityData.class);

                            mAdapter.resetData(datas);
                            mRecylerView.startLayoutAnimation();
                        }
                    } else {
                        showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }

    /**
     * Builds the intent for opening this picker. A null or empty title gives the default toolbar
     * title.
     */
    public static Intent getStartIntent(Context context, String activityTitle) {
        Intent intent = new Intent(context, PaymentCitiesActivity.class);
        intent.putExtra(PaymentCitiesActivity.PAYMENT_PAYMENT_CITIES_PAGE_TITLE, activityTitle);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is handled here only at the city level. At the province level it falls through to
        // the base handling.
        if (item.getItemId() == android.R.id.home
                && mRecylerView.getAdapter() instanceof PaymentCitiesSecAdapter) {
            mRecylerView.setAdapter(mAdapter);
            mRecylerView.startLayoutAnimation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // At the city level, back returns to the province list. At the province level it leaves as
        // usual.
        if (mRecylerView.getAdapter() instanceof PaymentCitiesSecAdapter) {
            mRecylerView.setAdapter(mAdapter);
            mRecylerView.startLayoutAnimation();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * First level: one row per province. A click hands that province's cities to mSecondAdapter.
     */
    private class PaymentCitiesAdapter extends RecyclerView.Adapter<PaymentCitiesAdapter.Holder> {
        List<PaymentCityData> mCity;

        /**
         * A null argument leaves mCity null, which getItemCount counts as zero rows.
         */
        public PaymentCitiesAdapter(List<PaymentCityData> data) {
            if (data != null) {
                mCity = data;
            }
        }

        /**
         * Replaces the whole list reference, with no copy, and redraws every row.
         */
        public void resetData(List<PaymentCityData> data) {
            mCity = data;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Holder holder = new Holder(LayoutInflater.from(PaymentCitiesActivity.this)
                    .inflate(R.layout.city_list_item, parent, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            holder.tv.setText(mCity.get(position).getProvinceName());
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the entry at the position captured when the row was bound. Its city
                    // list and province name go to the second adapter before that adapter is
                    // attached.
                    PaymentCityData entity = mCity.get(position);
                    mSecondAdapter.resetData(entity.getCity(), entity.getProvinceName());

                    mRecylerView.setAdapter(mSecondAdapter);
                    mRecylerView.startLayoutAnimation();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCity == null ? 0 : mCity.size();
        }

        /**
         * The inflated root of city_list_item is cast directly, so that layout's root must be a
         * BorderTextVeiw. Left padding is 10 dp converted to pixels.
         */
        class Holder extends RecyclerView.ViewHolder {

            BorderTextVeiw tv;

            public Holder(View view) {
                super(view);

                tv = (BorderTextVeiw) view;
                tv.setParams(true, null);
                tv.setPaddingLeft(Utility.dip2px(PaymentCitiesActivity.this, 10), false);
            }
        }
    }

    /**
     * Second level: the cities of the province chosen last. A click returns the tapped city.
     */
    private class PaymentCitiesSecAdapter extends RecyclerView.Adapter<PaymentCitiesSecAdapter.Holder> {
        List<PaymentCityData.PaymentCityItem> mCity;
        String mProvinceName;

        public PaymentCitiesSecAdapter(List<PaymentCityData.PaymentCityItem> data) {
            if (data != null) {
                mCity = data;
            }
        }

        /**
         * The province name is kept alongside the cities so that the selected city can carry it
         * back to the caller.
         */
        public void resetData(List<PaymentCityData.PaymentCityItem> data, String provinceName) {
            mCity = data;
            mProvinceName = provinceName;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Holder holder = new Holder(LayoutInflater.from(PaymentCitiesActivity.this)
                    .inflate(R.layout.city_list_item, parent, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            holder.tv.setText(mCity.get(position).getCityName());
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    PaymentCityData.PaymentCityItem entity = mCity.get(position);
                    // Writes the province name onto the list's own item object before it is put in
                    // the result intent.
                    entity.setProvinceName(mProvinceName);
                    intent.putExtra("PaymentCityItem", entity);
                    // The result is set before finish so that the caller receives it under the
                    // "PaymentCityItem" extra.
                    PaymentCitiesActivity.this.setResult(PaymentCitiesActivity.PAYMENT_CITY_SELECTED_CODE, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCity == null ? 0 : mCity.size();
        }

        /**
         * Same cast and 10 dp left padding as the province holder, since both levels inflate
         * city_list_item.
         */
        class Holder extends RecyclerView.ViewHolder {

            BorderTextVeiw tv;

            public Holder(View view) {
                super(view);

                tv = (BorderTextVeiw) view;
                tv.setParams(true, null);
                tv.setPaddingLeft(Utility.dip2px(PaymentCitiesActivity.this, 10), false);
            }
        }
    }
}

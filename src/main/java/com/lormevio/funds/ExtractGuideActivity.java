/*
 * Shows the saved extraction estimate for the current city and a list of extraction tutorials
 * fetched from the guide endpoint. The city code is read once and drives three things: whether
 * local calculation is supported, which saved-result key is read, and which process and materials
 * pages open. updateGuideVirsualState runs once at creation and again on every local broadcast of
 * UPDATE_EXTRACT_GUIDE_VIRSUAL_STATE, so a new estimate appears while this screen is still open.
 * The tutorial rows are inflated into mCourseLayout, and each one opens its link in WebActivity.
 */
package com.lormevio.funds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.adapers.ViewHolder;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CalcGuideService;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提取指南: 与贷款指南同一形式。支持本地测算的城市显示上次提取测算的结果 (LoanCalcActivity 按城市保存,
 * 测算后广播 UPDATE_EXTRACT_GUIDE_VIRSUAL_STATE) 以及提取流程、所需材料页面; 其他城市显示不支持。
 * 下方为服务端的提取教程列表 (指南接口 measuresType 3)。
 */
public class ExtractGuideActivity extends BaseActivity {

    /**
     * Local broadcast action that makes this screen re-read the saved result. The receiver is
     * registered only from onCreate to onDestroy.
     */
    private static final String UPDATE_EXTRACT_GUIDE_VIRSUAL_STATE = "UPDATE_EXTRACT_GUIDE_VIRSUAL_STATE";

    private View mResultLayout;
    private View mNoSupportView;
    private TextView mMoney;
    private TextView mMoneyUnit;
    private TextView mReSubmit;
    private TextView mGuideDesc;
    private LinearLayout mCourseLayout;

    /**
     * Read once in onCreate, so a later city change is not seen until the screen is reopened.
     */
    private String mCityCode;
    private LocalBroadcastManager mLbm;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateGuideVirsualState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_guide);
        mCityCode = Utility.getCityCode(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("提取指南");

        mResultLayout = findViewById(R.id.extract_guide_result_layout);
        mNoSupportView = findViewById(R.id.extract_guide_nosupport_layout);
        mMoney = (TextView) findViewById(R.id.extract_guide_money);
        mMoneyUnit = (TextView) findViewById(R.id.extract_guide_money_unit);
        mReSubmit = (TextView) findViewById(R.id.extract_guide_resubmit);
        mGuideDesc = (TextView) findViewById(R.id.extract_guide_footer_desc);
        mCourseLayout = (LinearLayout) findViewById(R.id.extract_guide_course_layout);
        setViewClickListeners(R.id.extract_guide_process, R.id.extract_guide_required_data,
                R.id.extract_guide_resubmit);

        // Runs before the receiver is registered, so the first state comes from this direct call.
        // mCityCode must already be set.
        updateGuideVirsualState();
        mLbm = LocalBroadcastManager.getInstance(this);
        mLbm.registerReceiver(mReceiver, new IntentFilter(UPDATE_EXTRACT_GUIDE_VIRSUAL_STATE));
        initGuideItemsData();
    }

    /**
     * 按城市保存的测算结果: "-1" (默认) 未测算, "0" 不能提取, 其他为可提取金额。
     */
    private void updateGuideVirsualState() {
        // Unsupported cities hide the result block and the recalc button and return before the
        // stored result is read.
        boolean isSupport = CalcGuideService.isSupportLocalCalc(mCityCode);
        mNoSupportView.setVisibility(isSupport ? View.GONE : View.VISIBLE);
        mResultLayout.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        mReSubmit.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        if (!isSupport) {
            return;
        }
        String result = Utility.getSpData(this,
                LoanCalcActivity.LOCAL_EXTRACT_CALC_RESULT_KEY + "_" + mCityCode, "-1");
        // "-1" shows the prompt and "开始测算" with no unit or footer. "0" shows the not-eligible text
        // and "重新测算" with the footer but no unit. Any other string, such as "5000", is shown as it
        // is, with the unit, "重新测算" and the footer.
        boolean hasAmount = !"-1".equals(result) && !"0".equals(result);
        if ("-1".equals(result)) {
            mMoney.setText("测一测能提取多少公积金");
        } else if ("0".equals(result)) {
            mMoney.setText("暂不满足提取条件");
        } else {
            mMoney.setText(result);
        }
        mMoneyUnit.setVisibility(hasAmount ? View.VISIBLE : View.GONE);
        mReSubmit.setText("-1".equals(result) ? "开始测算" : "重新测算");
        mGuideDesc.setVisibility("-1".equals(result) ? View.GONE : View.VISIBLE);
    }

    /** 教程列表, 与贷款、缴存指南同一接口与数据 (results.data[]: lname, llink) */
    private void initGuideItemsData() {
        if (!isNetConneted()) {
            return;
        }
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // measuresType 3 picks the extraction tutorials from the shared guide endpoint.
        formEncodingBuilder.add("measuresType", "3");
        showDialog();
        String url = Config.getInstanceConfig(this).getURL_GUIDE_DATAS();
        OkhttpUtils.postRequest(this, url, formEncodingBuilder, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                // The dialog is dismissed for every outcome, before the result is checked.
                dismissDialog();
                JSONObject results = result.getResult() == null ? null : result.getResult().optJSONObject("results");
                JSONArray data = results == null ? null : results.optJSONArray("data");
                // Order matters: a failed code shows the server desc, or the generic text, even
                // when data is present. A success without results.data shows only the generic text
                // and builds no rows.
                if (result.getCode() != 1) {
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                } else if (data == null) {
                    showToast(getString(R.string.gjj_friendly_error_toast));
                } else {
                    initCourseLayout(data);
                }
            }
        });
    }

    private void initCourseLayout(JSONArray data) {
        // Cleared first so a second load replaces the rows instead of adding to them.
        mCourseLayout.removeAllViews();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            // Non-object entries are skipped. The gap uses the child count rather than i, so the
            // first row actually added has no top margin even after skipped entries.
            if (item == null) {
                continue;
            }
            // optString gives an empty string for a missing key. Both values are final because the
            // click listener captures them.
            final String name = item.optString("lname");
            final String link = item.optString("llink");
            View guideItem = LayoutInflater.from(this).inflate(R.layout.list_calc_guide_item, mCourseLayout, false);
            // 列表底色为分隔线颜色, 行间留 1px 即为分隔线
            if (mCourseLayout.getChildCount() > 0) {
                ((LinearLayout.LayoutParams) guideItem.getLayoutParams()).topMargin = 1;
            }
            TextView titleView = ViewHolder.get(guideItem, R.id.calc_guide_item_title);
            titleView.setText(name);
            guideItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.startWebActivity(ExtractGuideActivity.this, name, link);
                }
            });
            mCourseLayout.addView(guideItem);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extract_guide_process:
                WebActivity.startWebActivity(this, "提取流程", CalcGuideService.getExtractProcessUrl(mCityCode));
                break;
            case R.id.extract_guide_required_data:
                WebActivity.startWebActivity(this, "所需材料", CalcGuideService.getExtractRequiredUrl(mCityCode));
                break;
            case R.id.extract_guide_resubmit:
                // Opens the calculator in extract mode. When it saves a result and broadcasts,
                // this screen updates while it stays open underneath.
                startActivity(LoanCalcActivity.getStartIntent(this, LoanCalcActivity.UserCalcType.ExtractCalc));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // mLbm was set in onCreate, and the receiver is removed after the base teardown.
        super.onDestroy();
        mLbm.unregisterReceiver(mReceiver);
    }
}

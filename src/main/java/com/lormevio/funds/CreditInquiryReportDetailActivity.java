/*
 * Shows the detail lists for one section of the credit report. The caller builds the intent with
 * getIntent, packing a heading-to-list map and a title as extras. onCreate reads them in
 * dealIntent before initView, which sets the toolbar title and adds one inflated block per map
 * entry to report_detail_layout. Each block shows its heading, the list size, and one text row per
 * list item, each preceded by a thin divider.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 征信报告明细
 */
public class CreditInquiryReportDetailActivity extends BaseActivity {

    private static final String PARAM_REPORT_DETAIL_DATA = "PARAM_REPORT_DETAIL_DATA";
    private static final String PARAM_REPORT_DETAIL_TITLE = "PARAM_REPORT_DETAIL_TITLE";

    private HashMap<String, List<String>> mReportDetailData;
    private String mTitle;
    private LinearLayout mReportDetailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initView so that mTitle and mReportDetailData are already set
        // when the toolbar and rows are built.
        dealIntent(getIntent());
        setContentView(R.layout.activity_credit_inquiry_report_detail);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored fields are replaced here; initView is not called again, so the title and
        // rows built in onCreate stay as they were.
        dealIntent(intent);
    }

    /**
     * 处理页面跳转目的参数
     *
     * @param intent 跳转的intent
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            // Unchecked cast of the serializable extra; a missing extra leaves null, which
            // updateReportDetailLayout treats as nothing to show.
            mReportDetailData = (HashMap<String, List<String>>) intent.getSerializableExtra(PARAM_REPORT_DETAIL_DATA);
            mTitle = intent.getStringExtra(PARAM_REPORT_DETAIL_TITLE);
        }
    }

    /**
     * 获得该页面的intent
     *
     * @param context     上下文
     * @param detailData  明细数据
     * @param reportTitle 标题
     * @return 返回intent
     */
    public static Intent getIntent(Context context, HashMap<String, List<String>> detailData, String reportTitle) {
        Intent intent = new Intent(context, CreditInquiryReportDetailActivity.class);
        // The map travels as a Serializable extra, which HashMap is; that is why the parameter is
        // HashMap rather than Map.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_REPORT_DETAIL_DATA, detailData);
        intent.putExtra(PARAM_REPORT_DETAIL_TITLE, reportTitle);
        return intent;
    }

    /**
     * 界面控件初始化
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(mTitle);
        mReportDetailLayout = (LinearLayout) findViewById(R.id.report_detail_layout);
        updateReportDetailLayout(mReportDetailData);
    }

    /**
     * 根据用户获取的数据来更新征信报告明细界面
     *
     * @param reportDetailData 明细数据
     */
    private void updateReportDetailLayout(HashMap<String, List<String>> reportDetailData) {
        if (reportDetailData != null) {
            Set<Map.Entry<String, List<String>>> entrySet = reportDetailData.entrySet();
            View itemView;
            TextView typeText;
            TextView countText;
            LinearLayout itemLayout;
            for (Map.Entry<String, List<String>> entry : entrySet) {
                // Inflated with no parent, so the block gets its layout params when it is added to
                // mReportDetailLayout at the end of the loop.
                itemView = getLayoutInflater().inflate(R.layout.list_credit_inquiry_report_detail_item, null);
                typeText = (TextView) itemView.findViewById(R.id.report_detail_type);
                countText = (TextView) itemView.findViewById(R.id.report_detail_count);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.report_detail_item_layout);
                typeText.setText(entry.getKey());
                List<String> itemList = entry.getValue();
                // A non-empty list shows its size in deep blue and gets one row per item, e.g.
                // three strings give count 3, three dividers and three text rows; a null or empty
                // list shows 0 in red with no rows.
                if (itemList != null && itemList.size() > 0) {
                    countText.setText(String.valueOf(itemList.size()));
                    countText.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_deep_blue));
                    for (String itemInfo : itemList) {
                        View divider = new View(this);
                        // The divider is added before its size is set because addView supplies the
                        // layout params that are edited next; height 1 is in pixels.
                        itemLayout.addView(divider);
                        divider.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        divider.getLayoutParams().height = 1;
                        divider.setBackgroundResource(R.color.gjj_divider_color);
                        constructItemTextView(itemLayout, itemInfo);
                    }
                } else {
                    countText.setText("0");
                    countText.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_amount_red));
                }
                mReportDetailLayout.addView(itemView);
            }
        }
    }

    /**
     * 构造征信报告明细每一条数据的信息
     *
     * @param itemLayout 父布局对象
     * @param itemInfo   数据信息
     */
    private void constructItemTextView(LinearLayout itemLayout, String itemInfo) {
        TextView itemTextView = new TextView(this);
        // The view is added first so that getLayoutParams() is non-null. The width is set to
        // MATCH_PARENT and the height to WRAP_CONTENT.
        itemLayout.addView(itemTextView);
        itemTextView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        itemTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        itemTextView.setText(itemInfo);
        // Left padding is 12.5 dp turned into pixels by Utility.dip2px; top and bottom use the
        // item padding dimension and right is 0.
        itemTextView.setPadding(Utility.dip2px(this, 12.5f),
                getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_padding),
                0,
                getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_padding));
        itemTextView.setTextColor(ContextCompat.getColor(this, R.color.gjj_text_second_2));
        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.gjj_credit_item_second_size));
    }
}

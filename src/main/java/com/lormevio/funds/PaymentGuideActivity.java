/*
 * Shows the payment guide. On creation it posts measuresType "2" to the guide endpoint and turns
 * each element of the reply's "results.data" array into a CalcGuideItemData holding a name and a
 * link. It then builds one tappable row per entry, with divider lines between rows, and each row
 * opens its link in a web page. The submit button sends users with a stored "appId" to
 * PaymentStep1Activity and all others to the login box.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.adapers.ViewHolder;
import com.lormevio.data.CalcGuideItemData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGuideActivity extends BaseActivity {
    private LinearLayout mCourseLayout;
    private TextView mPaymentSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_guide);
        initView();
        // Views are set up first because the request callback fills mCourseLayout.
        initGuideItemsData();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("缴存指南");

        mCourseLayout = (LinearLayout) findViewById(R.id.payment_guide_course_layout);
        mPaymentSubmit = (TextView) findViewById(R.id.payment_guide_submit);
        mPaymentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(Utility.getSpData(PaymentGuideActivity.this, "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getSupportFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    Intent intent = new Intent(PaymentGuideActivity.this, PaymentStep1Activity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initGuideItemsData() {
        // Offline, no request and no dialog are made, and the guide list stays empty.
        if (isNetConneted()) {
            showDialog();

            FormEncodingBuilder formBody = new FormEncodingBuilder();
            formBody.add("measuresType", "2");
            String url = Config.getInstanceConfig(this).getURL_PAYMENT_GUIDE_DATAS();
            OkhttpUtils.postRequest(this, url, formBody, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg requestMsg) {
                    // The progress dialog is dismissed before any branch, so it closes on every
                    // reply.
                    dismissDialog();
                    if (requestMsg.getCode() == 1) {
                        try {
                            if (requestMsg.getResult() != null) {
                                // getJSONObject and getJSONArray throw JSONException when a key is
                                // missing, which the catch below turns into a toast.
                                JSONObject result = requestMsg.getResult().getJSONObject("results");
                                if (result != null && (result.getJSONArray("data") != null)) {
                                    JSONArray array = result.getJSONArray("data");

                                    ArrayList<CalcGuideItemData> dataList = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        // Each array element is cast to a JSON object; optString
                                        // gives "" for a missing "lname" or "llink".
                                        JSONObject object = (JSONObject) array.get(i);
                                        CalcGuideItemData data = new CalcGuideItemData();

                                        data.setLname(object.optString("lname"));
                                        data.setLlink(object.optString("llink"));

                                        dataList.add(data);
                                    }

                                    initCourseLayout(dataList);
                                }
                            }
                        } catch (JSONException e) {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }

                    } else {
                        showToast(requestMsg.getDesc(), R.string.gjj_friendly_error_toast);
                    }
                }
            });
        }
    }

    private void initCourseLayout(ArrayList<CalcGuideItemData> courseList) {
        // Removes old rows first so a repeated call does not stack duplicate rows.
        mCourseLayout.removeAllViews();
        for (int i = 0; i < courseList.size(); i++) {
            // A divider is added before every row except the first, so 3 entries give 5 children:
            // row, line, row, line, row.
            if (i > 0) {//添加分割线
                FrameLayout lineLayout = new FrameLayout(this);
                // The 1-pixel height makes the frame the visible line thickness.
                lineLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                lineLayout.setBackgroundResource(R.drawable.gjj_list_white_selector);

                View view = new View(this);
                view.setBackgroundResource(R.color.gjj_divider_color);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The left margin indents the line so it does not run to the left edge.
                flp.setMargins(getResources().getDimensionPixelSize(R.dimen.gjj_loan_guide_padding_left), 0, 0, 0);
                view.setLayoutParams(flp);

                lineLayout.addView(view);

                mCourseLayout.addView(lineLayout);
            }

            // Final so the click listener below can capture this row's data.
            final CalcGuideItemData itemData = courseList.get(i);

            // Inflated with the parent but not attached, so the row gets LinearLayout params and
            // is added only once by the addView call at the end.
            RelativeLayout courseItem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_calc_guide_item, mCourseLayout, false);
            TextView titleTxv = ViewHolder.get(courseItem, R.id.calc_guide_item_title);
            titleTxv.setText(itemData.getLname());

            courseItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.startWebActivity(PaymentGuideActivity.this, itemData.getLname(), itemData.getLlink());
                }
            });

            mCourseLayout.addView(courseItem);
        }
    }
}

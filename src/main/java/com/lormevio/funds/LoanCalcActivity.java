/*
 * Runs a multi-page form that collects inputs for either a loan calculation or an extraction
 * calculation, posts them to a server and stores the returned amount. getStartIntent builds the
 * page list from CalcDataService and passes it in the Intent; onCreate reads it back, and initView
 * creates one hidden ScrollView per page, so child i of mMainLayout always holds page i.
 * moveToTargetPage skips disabled pages and builds each page's views the first time it is shown,
 * and every row writes edits back into its LoanCalcItemData. Radio and switch rows can enable or
 * disable other rows and whole pages, and RefreshSubmit restyles the footer button after each
 * change. Validation runs before each forward step, and SubmitReport sends every enabled value,
 * then saves the result under a city-specific key, broadcasts, and finishes.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.adapers.ViewHolder;
import com.lormevio.data.LoanCalcItemData;
import com.lormevio.data.LoanCalcPageData;
import com.lormevio.data.LoanCalcSubItemPair;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CalcDataService;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.SlideSwitch;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoanCalcActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preference key prefixes for the stored results; SubmitReport appends "_" plus the city code,
     * so each city keeps its own saved amount, e.g. "LOCAL_LOAN_CALC_RESULT_KEY_" + mCityCode.
     */
    public static final String LOCAL_LOAN_CALC_RESULT_KEY = "LOCAL_LOAN_CALC_RESULT_KEY";
    public static final String LOCAL_EXTRACT_CALC_RESULT_KEY = "LOCAL_EXTRACT_CALC_RESULT_KEY";

    private static final String TAG = "LoanCalcActivity";
    public static final String PARAMS_CALC_CITY_CODE_KEY = "PARAMS_CALC_CITY_CODE_KEY";
    /**
     * Intent extra keys written by getStartIntent and read back by dealIntent; both the enum and
     * the page list travel as Serializable extras.
     */
    public static final String PARAMS_USER_CALC_TYPE_KEY = "PARAMS_USER_CALC_TYPE_KEY";
    public static final String PARAMS_LOAN_CALC_ITEM_DATA_KEY = "PARAMS_LOAN_CALC_ITEM_DATA_KEY";

    /**
     * Page models in display order; index i matches child i of mMainLayout. The enabled and loaded
     * flags and the item values inside are changed in place as the user works through the form.
     */
    private ArrayList<LoanCalcPageData<LoanCalcItemData>> mItemsSource;
    /**
     * Taken from Utility in dealIntent, not from the Intent; it is posted as "addressCode" and
     * suffixes the saved-result key.
     */
    private String mCityCode;
    private UserCalcType mCalcType;
    /**
     * FrameLayout holding one ScrollView per page, all stacked; only the current page (plus one
     * page during an animation) is visible.
     */
    private FrameLayout mMainLayout;

    //只让第一个输入框获取焦点
    private boolean isFirstEditView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads mCalcType and mItemsSource and would fail on nulls
        // otherwise.
        dealIntent(getIntent());
        setContentView(R.layout.activity_loan_calc);
        initView();
    }

    /**
     * 获得启动页面的Intent
     *
     * @param calcType 启动类型，贷款计算或者提取计算
     * @return Intent
     */
    public static Intent getStartIntent(Context context, UserCalcType calcType) {

        // The page list is built here, before the Activity starts, so the default balance can be
        // filled into the calculator's fields.
        Intent intent = new Intent(context, LoanCalcActivity.class);

        //从本地缓存中读取公积金余额
        String userBalance = Utility.getSpData(context, "GJJ_USER_DATA_BALANCE_LOCAL_KEY");
        String defaultBalance = "";
        if (!TextUtils.isEmpty(userBalance)) {
            defaultBalance = userBalance;
            if (!TextUtils.isEmpty(defaultBalance)) {
                try {
                    // Rounds the stored balance to a whole number, e.g. "12345.6" parses to
                    // 12345.6 and Math.round gives 12346, sent on as "12346"; a value that does
                    // not parse falls back to "".
                    defaultBalance = Long.toString(Math.round(Double.parseDouble(defaultBalance)));
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.toString());
                    defaultBalance = "";
                }
            }
        }

        // Starts empty and is replaced by the CalcDataService list for the chosen type, with the
        // rounded balance passed in as a default value.
        ArrayList<LoanCalcPageData<LoanCalcItemData>> dataSource = new ArrayList<>();
        if (calcType.equals(UserCalcType.LoanCalc)) {
            dataSource = CalcDataService.getLoanCalcDataSource(Utility.getCityCode(context),
                    defaultBalance);
        } else if (calcType.equals(UserCalcType.ExtractCalc)) {
            dataSource = CalcDataService.getExtractCalcDataSource(Utility.getCityCode(context),
                    defaultBalance);
        }

        intent.putExtra(PARAMS_USER_CALC_TYPE_KEY, calcType);
        // The page list must be Serializable to travel as an extra; dealIntent casts it back to
        // the same generic type.
        intent.putExtra(PARAMS_LOAN_CALC_ITEM_DATA_KEY, dataSource);
        return intent;
    }

    /**
     * A null Intent leaves mCalcType and mItemsSource null; later steps assume both are set.
     */
    private void dealIntent(Intent intent) {
        if (intent != null) {
            mCalcType = (UserCalcType) intent.getSerializableExtra(PARAMS_USER_CALC_TYPE_KEY);
            mCityCode = Utility.getCityCode(this);
            mItemsSource = (ArrayList<LoanCalcPageData<LoanCalcItemData>>) intent
                    .getSerializableExtra(PARAMS_LOAN_CALC_ITEM_DATA_KEY);
        }
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is chosen by calculation type; the two enum constants cover every case.
        if (mCalcType.equals(UserCalcType.LoanCalc)) {
            getSupportActionBar().setTitle(getString(R.string.gjj_loan_calc_title));
        } else if (mCalcType.equals(UserCalcType.ExtractCalc)) {
            getSupportActionBar().setTitle(getString(R.string.gjj_extract_calc_title));
        }

        //初始化页面布局
        mMainLayout = (FrameLayout) findViewById(R.id.loan_calc_main_layout);

        ScrollView scrollView;
        // Creates one empty, GONE ScrollView per page in list order, so later code can reach page
        // i with mMainLayout.getChildAt(i); the contents are built lazily by setPageLayout.
        for (LoanCalcPageData<LoanCalcItemData> listData : mItemsSource) {
            scrollView = new ScrollView(this);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            scrollView.setBackgroundResource(R.color.gjj_def_bg);
            scrollView.setVisibility(View.GONE);
            mMainLayout.addView(scrollView);
        }

        // Passing -1 makes the forward search start at index 0, showing the first enabled page;
        // with no current page, nothing is hidden or animated out.
        moveToTargetPage(LoanCalcNavigationType.NextPage, -1);
    }

    /**
     * 导航到指定页面
     *
     * @param navType       导航类型
     * @param currentPageNo 当前页
     */
    private void moveToTargetPage(final LoanCalcNavigationType navType, final int currentPageNo) {
        // Stays -1 when no enabled page exists in the chosen direction; then no page is made
        // visible and, for a forward move, no animation runs.
        int newPageNo = -1;
        // The forward search takes the nearest enabled page after the current one, skipping
        // disabled pages.
        if (navType.equals(LoanCalcNavigationType.NextPage)) {
            for (int pIndex = currentPageNo + 1; pIndex < mItemsSource.size(); pIndex++) {
                if (mItemsSource.get(pIndex).getIsEnable()) {
                    newPageNo = pIndex;
                    // An already built page only gets its footer reconfigured, because toggles on
                    // other pages may have changed which pages follow it and so whether it shows
                    // Next or Submit.
                    if (mItemsSource.get(pIndex).getIsLoaded()) {
                        updateFooterView(pIndex, false);
                    } else {
                        setPageLayout(pIndex);
                    }
                    // Runs after the footer is set up because setOnClickListener makes a view
                    // clickable again, which would undo a disabled state set earlier.
                    RefreshSubmit(pIndex);
                    break;
                }
            }
        } else {
            // The backward search mirrors the forward one, taking the nearest enabled page before
            // the current one.
            for (int pIndex = currentPageNo - 1; pIndex >= 0; pIndex--) {
                if (mItemsSource.get(pIndex).getIsEnable()) {
                    newPageNo = pIndex;
                    if (mItemsSource.get(pIndex).getIsLoaded()) {
                        updateFooterView(pIndex, false);
                    } else {
                        setPageLayout(pIndex);
                    }
                    RefreshSubmit(pIndex);
                    break;
                }
            }
        }

        Animation animation;
        //加载动画
        if (LoanCalcNavigationType.NextPage.equals(navType)) {
            animation = AnimationUtils.loadAnimation(this, R.anim.right_in);
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.right_out);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the page being left only after its animation finishes. For a forward move
                // the animation runs on the new page, so the old page stays under it until the new
                // page has slid in.
                if (currentPageNo >= 0) {
                    mMainLayout.getChildAt(currentPageNo).setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Backward moves animate the outgoing page, which has already been covered by setting the
        // target page VISIBLE below.
        if (currentPageNo >= 0 && LoanCalcNavigationType.PrePage.equals(navType)) {
            mMainLayout.getChildAt(currentPageNo).startAnimation(animation);
        }
        if (newPageNo >= 0) {
            mMainLayout.getChildAt(newPageNo).setVisibility(View.VISIBLE);
            // A forward move lands on page 0 only from the initial call with -1, so the first page
            // appears without animation; if page 0 is disabled, the first enabled page does
            // animate in.
            if (LoanCalcNavigationType.NextPage.equals(navType) && newPageNo != 0) {
                mMainLayout.getChildAt(newPageNo).startAnimation(animation);
            }
        }
    }

    /**
     * 根据页码设置布局
     *
     * @param pageNo 页码
     */
    private void setPageLayout(int pageNo) {
        // Builds page pageNo once: one row per item in list order, then the footer and the
        // description. Row i must stay child i of this layout, because verifyPageData and
        // setItemViewsEnabled find a row's views by item index.
        LinearLayout linearLayout;
        linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen
                .gjj_loan_calc_page_padding_bottom));
        // Disabled items are still added (as GONE rows) so the index alignment with the item list
        // holds.
        if (mItemsSource != null && mItemsSource.size() > pageNo) {
            LoanCalcPageData<LoanCalcItemData> pageItems = mItemsSource.get(pageNo);
            for (int i = 0; i < pageItems.size(); i++) {
                LoanCalcItemData data = pageItems.get(i);
                LinearLayout itemLinearLayout;
                // Dispatches on item type; any type other than Edit or Switch is built as a radio
                // row.
                if (data.getItemType().equals(LoanCalcItemData.LoanCalcItemType.Edit)) {
                    itemLinearLayout = getEditViewData(data, pageNo);
                } else if (data.getItemType().equals(LoanCalcItemData.LoanCalcItemType.Switch)) {
                    itemLinearLayout = getSwitchViewData(data, pageNo);
                } else {
                    itemLinearLayout = getRadioViewData(data, pageNo);
                }
                linearLayout.addView(itemLinearLayout);
            }
            // Passing true inflates a new footer; later calls pass false and reuse this one inside
            // the page.
            LinearLayout footerView = updateFooterView(pageNo, true);
            linearLayout.addView(footerView);

            LinearLayout footerDesc = constructFooterDesc(pageNo);
            linearLayout.addView(footerDesc);
        }

        //设置页面已经被加载
        mItemsSource.get(pageNo).setIsLoaded(true);

        ((ScrollView) (mMainLayout.getChildAt(pageNo))).addView(linearLayout);
    }

    /**
     * Sets the page's footer buttons by position: single Submit, Previous plus Submit on the last
     * enabled page, Next alone on page 0, or Previous plus Next. With isAdd false it edits the
     * footer already inside the built page, so that page must be loaded first. It runs again on
     * each visit and after page toggles, replacing the listeners each time.
     */
    private LinearLayout updateFooterView(final int pageNo, boolean isAdd) {
        LinearLayout footer;
        if (isAdd) {
            footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_loan_calc_footer,
                    null, false);
        } else {
            footer = (LinearLayout) mMainLayout.getChildAt(pageNo).findViewById(R.id.loan_calc_footer);
        }

        TextView leftBtn = ViewHolder.get(footer, R.id.loan_calc_pre);
        View splitor = ViewHolder.get(footer, R.id.loan_calc_button_splitor);
        TextView rightBtn = ViewHolder.get(footer, R.id.loan_calc_submit);
        // Listeners read the page number back from the tag instead of capturing it, so each click
        // acts on the page the button belongs to.
        leftBtn.setTag(pageNo);
        rightBtn.setTag(pageNo);

        // Example with pages [0 enabled, 1 disabled, 2 enabled]: page 0 has two enabled pages, so
        // it falls to the pageNo == 0 case (Next only), while page 2 has no enabled page after it
        // and gets Previous plus Submit.
        if (pageNo == 0 && getEnabledPageSize() == 1) {
            //仅有第一页或者只有一页可以操作
            leftBtn.setVisibility(View.GONE);
            splitor.setVisibility(View.GONE);
            rightBtn.setText(getString(R.string.gjj_loan_calc_submit_text));
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currPageNo = (int) v.getTag();
                    // Submission only starts when the current page passes validation; earlier
                    // pages were checked when the user left them with Next.
                    if (verifyPageData(currPageNo)) {
                        SubmitReport();
                    }
                }
            });
        } else if (getIsLastPage(pageNo)) {
            //最后一页
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setText(getString(R.string.gjj_loan_calc_pre_step));
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currPageNo = (int) v.getTag();
                    // Going back does not validate, so a half-filled page can be left.
                    moveToTargetPage(LoanCalcNavigationType.PrePage, currPageNo);
                }
            });
            splitor.setVisibility(View.VISIBLE);
            rightBtn.setText(getString(R.string.gjj_loan_calc_submit_text));
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currPageNo = (int) v.getTag();
                    if (verifyPageData(currPageNo)) {
                        SubmitReport();
                    }
                }
            });
        } else if (pageNo == 0) {
            leftBtn.setVisibility(View.GONE);
            splitor.setVisibility(View.GONE);
            rightBtn.setText(getString(R.string.gjj_loan_calc_next_step));
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currPageNo = (int) v.getTag();
                    if (verifyPageData(currPageNo)) {
                        moveToTargetPage(LoanCalcNavigationType.NextPage, currPageNo);
                    }
                }
            });
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setText(getString(R.string.gjj_loan_calc_pre_step));
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currPageNo = (int) v.getTag();
                    moveToTargetPage(LoanCalcNavigationType.PrePage, currPageNo);
                }
            });
            splitor.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(getString(R.string.gjj_loan_calc_next_step));
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currPageNo = (int) v.getTag();
                    if (verifyPageData(currPageNo)) {
                        moveToTargetPage(LoanCalcNavigationType.NextPage, currPageNo);
                    }
                }
            });
        }
        return footer;
    }

    /**
     * 页面底部描述
     *
     * @param pageNo 当前页码
     */
    private LinearLayout constructFooterDesc(int pageNo) {
        // Inflates the description block shown under the footer; it is hidden when the page
        // description is empty. setPageFooterDesc changes it later when a radio or switch choice
        // brings a new description.
        LinearLayout footerDesc = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
                .list_loan_calc_footer_desc, null, false);
        TextView descView = ViewHolder.get(footerDesc, R.id.loan_calc_footer_desc);
        descView.setText(mItemsSource.get(pageNo).getPageDesc());
        if (TextUtils.isEmpty(mItemsSource.get(pageNo).getPageDesc())) {
            footerDesc.setVisibility(View.GONE);
        } else {
            footerDesc.setVisibility(View.VISIBLE);
        }
        return footerDesc;
    }

    /**
     * 验证本页数据的正确性
     *
     * @param pageNo 页码
     * @return 返回当前页验证结果
     */
    private boolean verifyPageData(int pageNo) {
        // Checks the enabled items of the page in order and stops at the first failure, focusing
        // that row's EditText and setting its error text. A disabled page always passes.
        boolean enableFlag = true;
        LoanCalcPageData<LoanCalcItemData> pageItems = mItemsSource.get(pageNo);
        if (pageItems.getIsEnable()) {
            for (int index = 0; index < pageItems.size(); index++) {
                LoanCalcItemData item = pageItems.get(index);
                if (!item.isEnable()) {
                    continue;
                }
                // An item is checked when it is required, or when it is optional but has a
                // non-blank value; optional blank items are skipped. Only Edit items have format
                // and range checks.
                if (!item.getIsAllowEmpty() || (item.getIsAllowEmpty() && !TextUtils.isEmpty(item.getItemValue())
                        && !TextUtils.isEmpty(item.getItemValue().trim()))) {
                    if (item.getItemType().equals(LoanCalcItemData.LoanCalcItemType.Edit)) {
                        if (!TextUtils.isEmpty(item.getRegularExpression())) {
                            //根据正则表达式验证格式
                            boolean pFlag = Pattern.compile(item.getRegularExpression()).matcher(item.getItemValue
                                    ()).matches();
                            if (!pFlag) {
                                // Reaches the row through the page's single LinearLayout child,
                                // using the item index as the row index.
                                LinearLayout pageLayout = (LinearLayout) ((ScrollView) mMainLayout.getChildAt
                                        (pageNo))
                                        .getChildAt(0);
                                EditText editText = (EditText) pageLayout.getChildAt(index)
                                        .findViewById(R.id.loan_calc_edit);
                                editText.requestFocus();
                                editText.setError(item.getRegularExpressionTip());
                                return false;
                            }
                        }

                        // Numeric items are range checked after any regex check, so both must
                        // pass.
                        if (item.getEditDataType().equals(LoanCalcItemData.LoanCalcEditInputType.Number)
                                || item.getEditDataType().equals(LoanCalcItemData.LoanCalcEditInputType.Double)) {
                            //数字格式或者浮点格式数据校验
                            try {
                                // Example: maximum 30 and value "35" parse to 35.0 > 30, so the
                                // max tip is shown; a value of "abc" throws and shows the format
                                // error instead.
                                Double numValue = Double.parseDouble(item.getItemValue());
                                // NaN means no bound on that side; only a real number is compared.
                                if (!Double.isNaN(item.getMaxValue()) && numValue > item.getMaxValue()) {
                                    LinearLayout pageLayout = (LinearLayout) ((ScrollView) mMainLayout
                                            .getChildAt(pageNo)).getChildAt
                                            (0);
                                    EditText editText = (EditText) pageLayout.getChildAt(index)
                                            .findViewById(R.id.loan_calc_edit);
                                    editText.requestFocus();
                                    editText.setError(item.getMaxTip());
                                    return false;
                                }
                                if (!Double.isNaN(item.getMinValue()) && numValue < item.getMinValue()) {
                                    LinearLayout pageLayout = (LinearLayout) ((ScrollView) mMainLayout
                                            .getChildAt(pageNo)).getChildAt
                                            (0);
                                    EditText editText = (EditText) pageLayout.getChildAt(index)
                                            .findViewById(R.id.loan_calc_edit);
                                    editText.requestFocus();
                                    editText.setError(item.getMinTip());
                                    return false;
                                }
                            } catch (NumberFormatException e) {
                                Log.e(TAG, e.toString());
                                LinearLayout pageLayout = (LinearLayout) ((ScrollView) mMainLayout.getChildAt
                                        (pageNo)).getChildAt
                                        (0);
                                EditText editText = (EditText) pageLayout.getChildAt(index)
                                        .findViewById(R.id.loan_calc_edit);
                                editText.requestFocus();
                                editText.setError("格式错误！");
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return enableFlag;
    }

    /**
     * 是否到达最后一页，无论当前是哪一页，如果他后面所有页面都不可用则为最后一页，
     *
     * @param pageNo 页码
     * @return true最后一页，否则不是
     */
    private boolean getIsLastPage(int pageNo) {
        // True when no page after pageNo is enabled, e.g. for the final index the loop does not
        // run, so the result is true.
        boolean isLastPage = true;
        for (int pIndex = pageNo + 1; pIndex < mItemsSource.size(); pIndex++) {
            if (mItemsSource.get(pIndex).getIsEnable()) {
                isLastPage = false;
            }
        }
        return isLastPage;
    }

    /**
     * 获取可用计算页码个数
     *
     * @return 可用页码个数
     */
    private int getEnabledPageSize() {
        // Counts enabled pages; updateFooterView uses a count of 1 to show a single Submit on page
        // 0.
        int size = 0;
        for (LoanCalcPageData<LoanCalcItemData> page : mItemsSource) {
            if (page.getIsEnable()) {
                size++;
            }
        }
        return size;
    }

    /**
     * 提交计算结果
     */
    private void SubmitReport() {
        // Runs only when the network check passes; otherwise the tap does nothing. Every enabled
        // item on every enabled page becomes one form field, and disabled items and pages are left
        // out.
        if (isNetConneted()) {
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("addressCode", mCityCode);
            StringBuilder strValue = new StringBuilder();
            for (LoanCalcPageData<LoanCalcItemData> pageItems : mItemsSource) {
                if (pageItems.getIsEnable()) {
                    for (LoanCalcItemData item : pageItems.getListData()) {
                        if (item.isEnable()) {
                            // A non-blank value is sent, converted where needed; a blank value
                            // still sends the field, with an empty string.
                            if (!TextUtils.isEmpty(item.getItemValue()) && !TextUtils.isEmpty(item.getItemValue()
                                    .trim())) {
                                String value;
                                // Numeric Edit values are scaled by the unit factor when it is not
                                // 1.0, e.g. "50" with a factor of 10000 becomes 500000.0 and is
                                // sent as "500000.0" through Double.toString.
                                if (item.getItemType().equals(LoanCalcItemData.LoanCalcItemType.Edit)
                                        && (item.getEditDataType().equals(LoanCalcItemData.LoanCalcEditInputType
                                        .Number)
                                        || item.getEditDataType().equals(LoanCalcItemData.LoanCalcEditInputType.Double))
                                        && item.getItemUnitValue() != 1.0d) {

                                    Double dValue = Double.parseDouble(item.getItemValue());
                                    Double result = dValue * item.getItemUnitValue();
                                    value = result.toString();
                                } else {
                                    value = item.getItemValue();
                                }

                                // The field name is the key cut at the first "*", e.g. "rate*2"
                                // posts as "rate", so items whose keys differ only after the "*"
                                // share one form field name.
                                int strIndex = item.getItemKey().indexOf("*");
                                String ikey;
                                if (strIndex != -1) {
                                    ikey = item.getItemKey().substring(0, strIndex);
                                } else {
                                    ikey = item.getItemKey();
                                }
                                formEncodingBuilder.add(ikey, value);
                            } else {
                                int strIndex = item.getItemKey().indexOf("*");
                                String ikey;
                                if (strIndex != -1) {
                                    ikey = item.getItemKey().substring(0, strIndex);
                                } else {
                                    ikey = item.getItemKey();
                                }
                                formEncodingBuilder.add(ikey, "");
                            }
                        }
                    }
                }
            }
            // The progress dialog is dismissed first thing in the callback, whatever the result.
            showDialog();
            String url = "";
            // The endpoint comes from Config by calculation type; the form body is the same
            // builder for both.
            if (mCalcType.equals(UserCalcType.LoanCalc)) {
                url = Config.getInstanceConfig(LoanCalcActivity.this).getURL_LOAN_CALC();
            } else if (mCalcType.equals(UserCalcType.ExtractCalc)) {
                url = Config.getInstanceConfig(LoanCalcActivity.this).getURL_EXTRACT_CALC();
            }

            OkhttpUtils.postRequest(LoanCalcActivity.this, url,
                    formEncodingBuilder, new CyHttpInterface() {
                        @Override
                        public void postResult(RequestMsg result) {
                            dismissDialog();
                            // Code 1 counts as success; the amount is read from the "results"
                            // object, and if that object is missing the callback ends after
                            // closing the dialog.
                            if (result.getCode() == 1) {
                                JSONObject calcResult = result.getResult().optJSONObject("results");
                                if (calcResult != null) {
                                    if (mCalcType.equals(UserCalcType.LoanCalc)) {
                                        //贷款计算
                                        String amount = calcResult.optString("loanAmount");
                                        Double tempNum = 0.0;
                                        try {
                                            // A zero result is stored as "0", e.g. "0.00" parses
                                            // to 0.0 and saves "0"; any other number keeps the
                                            // server's string. The broadcast and finish() run only
                                            // after a successful save.
                                            tempNum = Double.parseDouble(amount);
                                            Utility.setSpData(LoanCalcActivity.this, LOCAL_LOAN_CALC_RESULT_KEY + "_" +
                                                    mCityCode, tempNum == 0.0 ? "0" : amount);
                                            LocalBroadcastManager.getInstance(LoanCalcActivity.this)
                                                    .sendBroadcast(new Intent("UPDATE_LOAN_GUIDE_VIRSUAL_STATE"));
                                            finish();
                                        } catch (NumberFormatException e) {
                                            Log.e(TAG, "贷款测算结果不是数字");
                                            showToast(getString(R.string.gjj_loan_calc_result_format_error));
                                        }
                                    } else if (mCalcType.equals(UserCalcType.ExtractCalc)) {
                                        //提取计算
                                        String amount = calcResult.optString("gjjDraw");
                                        Double tempNum = 0.0;
                                        try {
                                            tempNum = Double.parseDouble(amount);
                                            Utility.setSpData(LoanCalcActivity.this, LOCAL_EXTRACT_CALC_RESULT_KEY + "_"
                                                    + mCityCode, tempNum == 0.0 ? "0" : amount);
                                            LocalBroadcastManager.getInstance(LoanCalcActivity.this)
                                                    .sendBroadcast(new Intent("UPDATE_EXTRACT_GUIDE_VIRSUAL_STATE"));
                                            finish();
                                        } catch (NumberFormatException e) {
                                            Log.e(TAG, "提取测算结果不是数字");
                                            showToast(getString(R.string.gjj_loan_calc_result_format_error));
                                        }
                                    }
                                }
                            } else {
                                // Any other code shows a toast built from the server description
                                // and a friendly-error string resource; the form stays open for
                                // another try.
                                showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                            }
                        }
                    });
        }
    }

    /**
     * 构建输入框布局
     *
     * @param data 当前数据源
     */
    private LinearLayout getEditViewData(final LoanCalcItemData data, final int pageNo) {
        // Builds one text-input row bound to data. The split type picks no separator, a top line,
        // or top padding. Each text change writes back to data and re-evaluates the footer button,
        // so data, not the view, is what validation and submission read.
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
                .list_loan_calc_edit_item, null, false);
        FrameLayout topLine = ViewHolder.get(root, R.id.loan_calc_item_top_line);
        TextView editDesc = ViewHolder.get(root, R.id.loan_calc_edit_left);
        EditText editView = ViewHolder.get(root, R.id.loan_calc_edit);
        TextView unitDesc = ViewHolder.get(root, R.id.loan_calc_edit_right);

        if (data.isEnable()) {
            root.setVisibility(View.VISIBLE);
        } else {
            root.setVisibility(View.GONE);
        }
        if (LoanCalcItemData.LoanCalcSplitType.None.equals(data.getSplitType())) {
            root.setPadding(0, 0, 0, 0);
            topLine.setVisibility(View.GONE);
        } else if (LoanCalcItemData.LoanCalcSplitType.Line.equals(data.getSplitType())) {
            root.setPadding(0, 0, 0, 0);
            topLine.setVisibility(View.VISIBLE);
        } else if (LoanCalcItemData.LoanCalcSplitType.Space.equals(data.getSplitType())) {
            root.setPadding(0, getResources().getDimensionPixelSize(R.dimen.gjj_common_divier_height),
                    0, 0);
            topLine.setVisibility(View.GONE);
        }
        editDesc.setText(data.getItemDesc());
        if (LoanCalcItemData.LoanCalcEditInputType.Text.equals(data.getEditDataType())) {
            editView.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        } else if (LoanCalcItemData.LoanCalcEditInputType.Double.equals(data.getEditDataType())) {
            editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (LoanCalcItemData.LoanCalcEditInputType.Number.equals(data.getEditDataType())) {
            editView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The text is set before the watcher is added, so the first fill does not fire
        // afterTextChanged while the page is not yet inside its ScrollView, where RefreshSubmit
        // could not find the footer.
        editView.setText(data.getItemValue());
        editView.setHint(data.getEditHint());
        // A negative max length means no length filter.
        if (data.getMaxLength() >= 0) {
            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(data.getMaxLength())});
        }
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                data.setItemValue(s.toString());
                RefreshSubmit(pageNo);
            }
        };
        editView.addTextChangedListener(tw);
        // Puts the cursor after any prefilled value.
        editView.setSelection(editView.getText().length());
        // The flag is never reset, so only the first edit row built while the Activity runs gets
        // focus, even when later pages are built.
        if (isFirstEditView) {
            isFirstEditView = false;
            editView.requestFocus();
        }
        unitDesc.setText(data.getItemUnit());
        return root;
    }

    /**
     * 构建开关布局
     *
     * @param data  当前数据源
     * @param pager 当前页
     */
    private LinearLayout getSwitchViewData(final LoanCalcItemData data, final int pager) {
        // Builds a switch row. Its item value is the dictionary key whose value is "true" or
        // "false", and flipping the switch enables the items and pages linked to the matching pair
        // and disables those of the other pairs.
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
                .list_loan_calc_switch_item, null, false);
        FrameLayout topLine = ViewHolder.get(root, R.id.loan_calc_item_top_line);
        TextView switchDesc = ViewHolder.get(root, R.id.loan_calc_switch_left);
        SlideSwitch switchView = ViewHolder.get(root, R.id.loan_calc_switch);
        if (data.isEnable()) {
            root.setVisibility(View.VISIBLE);
        } else {
            root.setVisibility(View.GONE);
        }
        if (LoanCalcItemData.LoanCalcSplitType.None.equals(data.getSplitType())) {
            root.setPadding(0, 0, 0, 0);
            topLine.setVisibility(View.GONE);
        } else if (LoanCalcItemData.LoanCalcSplitType.Line.equals(data.getSplitType())) {
            root.setPadding(0, 0, 0, 0);
            topLine.setVisibility(View.VISIBLE);
        } else if (LoanCalcItemData.LoanCalcSplitType.Space.equals(data.getSplitType())) {
            root.setPadding(0, getResources().getDimensionPixelSize(R.dimen.gjj_common_divier_height),
                    0, 0);
            topLine.setVisibility(View.GONE);
        }
        switchDesc.setText(data.getItemDesc());

        // Sets the first position from the pair whose key equals the stored value, e.g. value "1"
        // with pair ("1", "true") turns the switch on. setStatus runs before the listener is set,
        // so it does not trigger the toggle logic.
        for (LoanCalcSubItemPair pair : data.getItemDictionary()) {
            if (data.getItemValue().equals(pair.getKey())) {
                boolean status = Boolean.parseBoolean(pair.getValue());
                switchView.setStatus(status);
                break;
            }
        }
        switchView.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(SlideSwitch obj, int status) {
                //状态改变
                if (1 == status) {
                    ArrayList<LoanCalcSubItemPair> subItems = data.getItemDictionary();
                    for (LoanCalcSubItemPair pair : subItems) {
                        String key = pair.getKey();
                        String val = pair.getValue();
                        if ("true".equals(val)) {
                            data.setItemValue(key);
                            setItemViewsEnabled(pair.getItemKeys(), true, pager, pair
                                    .getItemKeysForeignAssociation());
                            setPageViewsEnabled(pair.getPageKeys(), true, pager);
                            // The page description is replaced only when this item allows it.
                            if (data.getPageDescEnable()) {
                                setPageFooterDesc(pair.getPageDesc(), pager);
                            }
                        } else {
                            setItemViewsEnabled(pair.getItemKeys(), false, pager, pair
                                    .getItemKeysForeignAssociation());
                            setPageViewsEnabled(pair.getPageKeys(), false, pager);
                        }
                    }
                } else {
                    ArrayList<LoanCalcSubItemPair> subItems = data.getItemDictionary();
                    for (LoanCalcSubItemPair pair : subItems) {
                        String key = pair.getKey();
                        String val = pair.getValue();
                        if ("false".equals(val)) {
                            data.setItemValue(key);
                            setItemViewsEnabled(pair.getItemKeys(), true, pager, pair
                                    .getItemKeysForeignAssociation());
                            setPageViewsEnabled(pair.getPageKeys(), true, pager);
                            if (data.getPageDescEnable()) {
                                setPageFooterDesc(pair.getPageDesc(), pager);
                            }
                        } else {
                            setItemViewsEnabled(pair.getItemKeys(), false, pager, pair
                                    .getItemKeysForeignAssociation());
                            setPageViewsEnabled(pair.getPageKeys(), false, pager);
                        }
                    }
                }
                // Re-evaluates the footer button after the page's required set may have changed.
                RefreshSubmit(pager);
            }
        });
        return root;
    }

    /**
     * 构建单选布局
     *
     * @param data 当前数据源
     */
    private LinearLayout getRadioViewData(final LoanCalcItemData data, final int pageNo) {
        // Builds a radio row with one button per dictionary pair, each tagged with its pair.
        // Checking a pair stores its key as the item value and enables its linked items and pages;
        // the button the group unchecks disables its own.
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
                .list_loan_calc_radio_item, null, false);

        TextView radioDesc = ViewHolder.get(root, R.id.loan_calc_radio_desc);
        RadioGroup radioGroup = ViewHolder.get(root, R.id.loan_calc_radio_group);
        if (data.isEnable()) {
            root.setVisibility(View.VISIBLE);
        } else {
            root.setVisibility(View.GONE);
        }
        if (LoanCalcItemData.LoanCalcSplitType.Space.equals(data.getSplitType())) {
            root.setPadding(0, getResources().getDimensionPixelSize(R.dimen.gjj_common_divier_height),
                    0, 0);
        } else {
            root.setPadding(0, 0, 0, 0);
        }

        // HORIZONTAL puts the buttons side by side with equal widths; any other orientation stacks
        // them.
        if (LoanCalcItemData.LoanCalcOrientation.HORIZONTAL.equals(data.getItemOrientation())) {
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            radioGroup.setOrientation(LinearLayout.VERTICAL);
        }

        radioDesc.setText(data.getItemDesc());
        ArrayList<LoanCalcSubItemPair> subItems = data.getItemDictionary();
        RadioButton radioButton;
        for (LoanCalcSubItemPair pair : subItems) {
            radioButton = constructRadioButton(pair, data.getItemOrientation());
            radioGroup.addView(radioButton);
        }

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioButton = (RadioButton) radioGroup.getChildAt(i);
            LoanCalcSubItemPair pair = (LoanCalcSubItemPair) radioButton.getTag();
            // Pre-checks the button whose pair key equals the stored value. This happens before
            // the listener is attached, so the initial state causes no toggling.
            if (!TextUtils.isEmpty(data.getItemValue()) && pair.getKey().equals(data.getItemValue())) {
                radioButton.setChecked(true);
            }
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LoanCalcSubItemPair cPair = (LoanCalcSubItemPair) buttonView.getTag();
                    // When the user picks another button, the group unchecks the old one, and that
                    // call comes through here with isChecked false.
                    if (isChecked) {
                        data.setItemValue(cPair.getKey());
                        setItemViewsEnabled(cPair.getItemKeys(), true, pageNo, cPair
                                .getItemKeysForeignAssociation());
                        setPageViewsEnabled(cPair.getPageKeys(), true, pageNo);
                        if (data.getPageDescEnable()) {
                            setPageFooterDesc(cPair.getPageDesc(), pageNo);
                        }
                    } else {
                        setItemViewsEnabled(cPair.getItemKeys(), false, pageNo, cPair
                                .getItemKeysForeignAssociation());
                        setPageViewsEnabled(cPair.getPageKeys(), false, pageNo);
                    }
                    RefreshSubmit(pageNo);
                }
            });
        }
        return root;
    }


    /**
     * 设置当前页控件的启用或者禁用状态
     *
     * @param itemKeys 需要启用或者禁用的控件key
     * @param enabled  true-启用，false-禁用
     * @param pageNo   所属页码
     */
    private void setItemViewsEnabled(String[] itemKeys, boolean enabled, final int pageNo, String[]
            foreignKey) {
        if (itemKeys != null && itemKeys.length > 0) {
            LoanCalcPageData<LoanCalcItemData> itemDatas = mItemsSource.get(pageNo);
            LinearLayout currLayout = (LinearLayout) ((ScrollView) mMainLayout.getChildAt(pageNo))
                    .getChildAt(0);
            for (int k = 0; k < itemKeys.length; k++) {
                for (int index = 0; index < itemDatas.size(); index++) {
                    if (itemDatas.get(index).getItemKey().equals(itemKeys[k])) {
                        if (enabled) {
                            boolean foreignFlag = true;
                            // Example: enabling "rate" with foreign key "loanType" whose value is
                            // "2": if pair "2" does not list "rate", foreignFlag turns false and
                            // "rate" stays hidden. A blank value also blocks it, and a foreign key
                            // not found on the page has no effect.
                            if (foreignKey != null && foreignKey.length > 0 && foreignKey.length > k &&
                                    !TextUtils.isEmpty(foreignKey[k])) {
                                String[] fKeys = foreignKey[k].split(",");
                                for (String fkey : fKeys) {
                                    //外键关联判断
                                    for (int i = 0; i < itemDatas.size(); i++) {
                                        if (itemDatas.get(i).getItemKey().equals(fkey)) {
                                            if (!TextUtils.isEmpty(itemDatas.get(i).getItemValue())) {
                                                for (LoanCalcSubItemPair spair : itemDatas.get(i).getItemDictionary
                                                        ()) {
                                                    if (spair.getKey().equals(itemDatas.get(i).getItemValue())) {
                                                        if (!isIn(itemKeys[k],
                                                                spair.getItemKeys())) {
                                                            foreignFlag = false;
                                                        }
                                                        break;
                                                    }
                                                }
                                                break;
                                            } else {
                                                foreignFlag = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (foreignFlag) {
                                itemDatas.get(index).setIsEnable(true);
                                // The row index equals the item index because setPageLayout adds
                                // the rows in list order.
                                currLayout.getChildAt(index).setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The value stays in the model, but disabled items are skipped by
                            // verifyPageData, RefreshSubmit and SubmitReport, so a hidden value is
                            // not sent.
                            itemDatas.get(index).setIsEnable(false);
                            currLayout.getChildAt(index).setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置当前页关联页
     *
     * @param pageKeys 需要联动的页面Key
     * @param enabled  true—启用，false—禁用
     * @param pageNo   触发改变的当前页
     */
    private void setPageViewsEnabled(String[] pageKeys, boolean enabled, int pageNo) {
        // Sets the enabled flag of the first page matching each key. Page views are not rebuilt
        // here; navigation simply skips disabled pages, and validation and submission ignore them.
        if (pageKeys != null && pageKeys.length > 0) {
            for (String key : pageKeys) {
                for (int index = 0; index < mItemsSource.size(); index++) {
                    if (mItemsSource.get(index).getPageKey().equals(key)) {
                        if (enabled) {
                            mItemsSource.get(index).setIsEnable(true);
                        } else {
                            mItemsSource.get(index).setIsEnable(false);
                        }
                        break;
                    }
                }
            }

            //更新页底部
            updateFooterView(pageNo, false);
        }
    }

    /**
     * 更新页面描述
     *
     * @param desc 页面描述信息
     * @param pager 目标页码
     */
    private void setPageFooterDesc(String desc, final int pager) {
        // Updates both the shown text and the page model, and hides the block when the new
        // description is empty. The page must already be built, which is true because only its own
        // rows call this.
        LinearLayout footerDesc = (LinearLayout) mMainLayout.getChildAt(pager)
                .findViewById(R.id.loan_calc_footer_desc_layout);
        TextView descView = ViewHolder.get(footerDesc, R.id.loan_calc_footer_desc);
        descView.setText(desc);
        mItemsSource.get(pager).setPageDesc(desc);
        if (TextUtils.isEmpty(desc)) {
            footerDesc.setVisibility(View.GONE);
        } else {
            footerDesc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 构建RadioButton
     *
     * @param pair      当前对应的数据源
     * @param orientation radio的显示方向
     */
    private RadioButton constructRadioButton(LoanCalcSubItemPair pair, LoanCalcItemData.LoanCalcOrientation
            orientation) {
        // Builds a radio button with no button graphic, so only the background selector shows the
        // state. The text is the pair value and the tag is the pair itself, which the listeners
        // read back.
        RadioButton radioButton = new RadioButton(this);

        RadioGroup.LayoutParams layoutParams;
        if (LoanCalcItemData.LoanCalcOrientation.HORIZONTAL.equals(orientation)) {
            // Horizontal buttons get width 0 with weight 1 to split the row evenly; the 1-pixel
            // left margin, or the top margin when stacked, leaves a gap between buttons.
            layoutParams = new RadioGroup.LayoutParams(0,
                    getResources().getDimensionPixelSize(R.dimen.gjj_loan_calc_item_height), 1);
            layoutParams.setMargins(1, 0, 0, 0);
        } else {
            layoutParams = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.gjj_loan_calc_item_height));
            layoutParams.setMargins(0, 1, 0, 0);
        }

        radioButton.setLayoutParams(layoutParams);
        radioButton.setBackgroundResource(R.drawable.gjj_normal_radiobtn_selector);

        radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        radioButton.setPadding(0, 0, 0, 0);
        radioButton.setGravity(Gravity.CENTER);
        int[] colors = new int[]{ContextCompat.getColor(this, R.color.gjj_white), ContextCompat.getColor(this, R
                .color.gjj_text_primary)};
        // A checked button uses the white text color and an unchecked one uses the primary text
        // color; the negative attribute means "not checked".
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        radioButton.setTextColor(colorStateList);
        // The dimension is already in pixels, so the unit is COMPLEX_UNIT_PX to avoid scaling it
        // twice.
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen
                .gjj_loan_calc_normal_size));
        radioButton.setText(pair.getValue());
        radioButton.setTag(pair);
        return radioButton;
    }

    /***
     * 判断字符串数组中是否包含指定字符串。
     *
     * @param substring
     *            要查找的字符串。
     * @param source
     *            字符串数组。
     * @return 包含返回true，否则返回false
     */
    public static boolean isIn(String substring, String[] source) {
        // Exact, case-sensitive match; a null or empty array gives false. setItemViewsEnabled uses
        // it to check whether the chosen pair of a foreign item lists the key.
        if (source == null || source.length == 0) {
            return false;
        }
        for (int i = 0; i < source.length; i++) {
            String aSource = source[i];
            if (aSource.equals(substring)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 控制提交按钮显示
     *
     * @param pageNo 页码
     */
    private void RefreshSubmit(int pageNo) {
        // The button is active unless an enabled, required Edit or Radio item is blank; switch
        // items never block it. For example, a required Edit holding "  " trims to empty and
        // disables the button. A disabled page always leaves it active.
        boolean enableFlag = true;
        LoanCalcPageData<LoanCalcItemData> pageItems = mItemsSource.get(pageNo);
        if (pageItems.getIsEnable()) {
            for (LoanCalcItemData item : pageItems.getListData()) {
                if (item.isEnable() && !item.getIsAllowEmpty()) {
                    if (item.getItemType().equals(LoanCalcItemData.LoanCalcItemType.Edit)) {
                        if (TextUtils.isEmpty(item.getItemValue()) || TextUtils.isEmpty(item.getItemValue().trim())) {
                            enableFlag = false;
                        }
                    } else if (item.getItemType().equals(LoanCalcItemData.LoanCalcItemType.Radio)) {
                        if (TextUtils.isEmpty(item.getItemValue()) || TextUtils.isEmpty(item.getItemValue().trim())) {
                            enableFlag = false;
                        }
                    }
                }
            }
        }
        // Looks up the footer inside the page's ScrollView, so the page must already be built and
        // attached.
        LinearLayout footer = (LinearLayout) mMainLayout.getChildAt(pageNo).findViewById(R.id.loan_calc_footer);
        TextView rightBtn = ViewHolder.get(footer, R.id.loan_calc_submit);
        if (enableFlag) {
            rightBtn.setClickable(true);
            rightBtn.setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
            rightBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_white));
        } else {
            // setClickable(false) lasts only until updateFooterView next calls setOnClickListener,
            // which makes the button clickable again; that is why this method runs after the
            // footer is set up.
            rightBtn.setClickable(false);
            rightBtn.setTextColor(ContextCompat.getColor(this, R.color.gjj_login_submit_disabled_color));
            rightBtn.setBackgroundResource(R.drawable.gjj_login_submit_disabled);
        }
    }

    /**
     * Required by the View.OnClickListener interface; the footer buttons use their own listeners
     * instead.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 用户点击的动作类型
     */
    public enum LoanCalcNavigationType {
        /**
         * 上一步
         */
        PrePage,
        /**
         * 下一步
         */
        NextPage
    }

    /**
     * 用户测算的类别
     */
    public enum UserCalcType {
        /**
         * 提取测算
         */
        ExtractCalc,
        /**
         * 贷款测算
         */
        LoanCalc
    }
}

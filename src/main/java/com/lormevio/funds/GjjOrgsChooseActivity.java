/*
 * Lets the user pick a housing-fund or social-security organisation by city and returns it to the
 * caller as an "entity" extra with RESULT_OK. Business type 0 selects the housing-fund labels and
 * any other value the social-security ones. onCreate builds a header grid of nearby organisations
 * above a grouped expandable list, then posts a request for the supported organisations. When the
 * reply parses, updateGroupListView fills and sizes the grid, feeds the grouped list and keeps a
 * flattened copy for the search entry. A choice from the grid or from the group adapter's callback
 * ends in setActivityResult. mRequestingCount keeps the progress dialog open until each started
 * request has finished.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.adapers.GjjOrgsChooseGroupAdapter;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportOrgs;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：公积金城市列表选择界面
 */
public class GjjOrgsChooseActivity extends BaseActivity implements GjjOrgsChooseGroupAdapter.IOrgsChooseGroupAdapter {

    private static final String TAG = "GjjOrgsChooseActivity";
    /**
     * Masking with true leaves the global flag unchanged.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;


    /** 热门城市列 */
    public static final int HOT_RECYLER_COLUMN_COUNT = 2;
    /**
     * The extra key is read by dealIntent and forwarded to SearchCityActivity.
     */
    public static final String PARAM_DEFAULT_BUSINESS_TYPE = "PARAM_DEFAULT_BUSINESS_TYPE";

    private ExpandableListView mGroupList;
    private NearByOrgsAdapter mNearByAdapter;
    private LinearLayout mHotLayout;
    private RecyclerView mHotRecylerView;
    private GjjOrgsChooseGroupAdapter mGroupAdapter;
    private SupportOrgs mSupportOrgs;
    /**
     * This is the flattened list of all organisations across sections. It stays null until the
     * first successful reply, and until then the search entry opens nothing.
     */
    private ArrayList<SupportOrgs.ListEntity> mSupportOrgsListData;
    private PinyinComparator mPinyinComparator;

    //城市列表返回的请求是否结束(整理完结果)
    private int mRequestingCount = 0;

    //数据:社保公积金
    private int mBusinessType = 0;

    /**
     * 读取Intent参数
     */
    private void dealIntent(Intent intent) {
        mBusinessType = intent.getIntExtra(PARAM_DEFAULT_BUSINESS_TYPE, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before initView, which picks the header and hint texts from mBusinessType.
        dealIntent(getIntent());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgs_choose);
        initView();
        showDialog();
        loadSupportCities();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_city_choose));
        //热门城市
        mHotLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_city_choose_hot_layout, null, false);
        // Hidden until data arrives, so an empty header is not shown while loading or after a
        // failed request.
        mHotLayout.setVisibility(View.GONE);
        TextView hotHeader = (TextView) mHotLayout.findViewById(R.id.city_hot_header);
        if (mBusinessType==0) {
            hotHeader.setText("附近的公积金中心");
        } else {
            hotHeader.setText("附近的社保中心");
        }
        mHotLayout.findViewById(R.id.city_list_header).setVisibility(View.VISIBLE);
        mHotRecylerView = (RecyclerView) mHotLayout.findViewById(R.id.city_grid);
        mHotRecylerView.setLayoutManager(new GridLayoutManager(this, HOT_RECYLER_COLUMN_COUNT));
        mNearByAdapter = new NearByOrgsAdapter(null);
        mHotRecylerView.setAdapter(mNearByAdapter);
        mPinyinComparator = new PinyinComparator();

        //列表
        mGroupList = (ExpandableListView) findViewById(R.id.list);
        mGroupList.setGroupIndicator(null);
        mGroupList.setChildDivider(getResources().getDrawable(R.drawable.gjj_divider));
        // The activity is its own listener, so choices in the grouped list arrive in
        // CityChooseCallback.
        mGroupAdapter = new GjjOrgsChooseGroupAdapter(this, this, mBusinessType);
        // Added before setAdapter, which older ListView versions require for header views.
        mGroupList.addHeaderView(mHotLayout);
        mGroupList.setAdapter(mGroupAdapter);

        //搜索入口
        TextView mSearchCityTv = (TextView) findViewById(R.id.tv_search_city);
        mSearchCityTv.setHint(getString(R.string.city_orgs_search_hint, mBusinessType == 0 ? "公积金" : "社保"));
        mSearchCityTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_search_city:
                // Opens search only when the flattened list has entries.
                startSearchCityActivity(buildCityEntries(mSupportOrgsListData));
                break;
        }
    }


    private void loadSupportCities() {
        // With no network nothing is posted, and the dialog closes only if no other request is
        // still pending.
        if (isNetConneted()) {
            // Incremented before posting and decremented at the end of the callback, so the dialog
            // closes once the count returns to zero.
            ++mRequestingCount;
            String URL_SUPPORT_ORGS_PROVINCE = Config.getInstanceConfig(this).getURL_SUPPORT_ORGS_PROVINCE();
            OkhttpUtils.postRequest(this, URL_SUPPORT_ORGS_PROVINCE, null, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    try {
                        if (DEBUG) {
                            Log.i(TAG, result.getResult().toString());
                        }
                        // Any code other than 1 counts as a failure and shows the server's
                        // description alongside the generic error string.
                        if (result.getCode() != 1) {
                            showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                        } else {
                            JSONObject results = result.getResult().getJSONObject("results");
                            mSupportOrgs = JsonUtil.decode(results.toString(), SupportOrgs.class);
                            if (DEBUG) {
                                Log.i(TAG, "content:" + mSupportOrgs.toString());
                            }
                            // A null decoding result leaves the header and list unchanged.
                            if (mSupportOrgs != null) {
                                updateGroupListView();
                            }
                        }
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.toString());
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
                    //放网络请求的最后
                    --mRequestingCount;
                    // This sits after the try, so the dialog closes on failure as well as success.
                    if (mRequestingCount <= 0) {
                        dismissDialog();
                    }
                }
            });
        } else if (mRequestingCount <= 0) {
            dismissDialog();
        }
    }

    /** 填充列表数据并显示 */
    private void updateGroupListView() {
        // Flattened before the adapters are reset. The search entry reads this copy, not the
        // grouped data.
        mSupportOrgsListData = filledData(mSupportOrgs.getList());
        mNearByAdapter.resetData(mSupportOrgs.getNearbyOrgList());
        mHotLayout.setVisibility(View.VISIBLE);
        // The grid sits inside a list header, so its height is set here as rows times item height,
        // with rows = ceil(items / 2). For example, 5 nearby items with a 48px item height give
        // ceil(2.5) = 3 rows, or 144px; no items give 0.
        double pxHeight = Math.ceil((double) mNearByAdapter.getItemCount() / HOT_RECYLER_COLUMN_COUNT)*getResources().getDimensionPixelSize(R.dimen.gjj_city_choose_item_height);
        ViewGroup.LayoutParams hotLp = mHotRecylerView.getLayoutParams();
        hotLp.height = (int) pxHeight;
        mHotRecylerView.setLayoutParams(hotLp);
        mGroupAdapter.resetData(mSupportOrgs.getList());
    }


    /**
     * @param citys 城市数据
     * @return 过滤后的数据
     */
    private ArrayList<SupportOrgs.ListEntity> filledData(List<SupportOrgs.GroupEntity> citys) {
        // Flattens the sections into one list and tags each entry in place with its section
        // title's first letter in upper case, or "#" if that letter is not A–Z. A title "b…" tags
        // its entries "B", and "热门" tags them "#". Each title must be non-empty for substring(0,
        // 1).
        ArrayList<SupportOrgs.ListEntity> resultGroupList = new ArrayList<>();
        ArrayList<SupportOrgs.ListEntity> resultChildList;
        List<String> groupHeaders = new ArrayList<>();
        groupHeaders.add("近");
        for (SupportOrgs.GroupEntity group : citys) {
            String sortString = group.getSectiontitle().substring(0, 1)
                    .toUpperCase();
            groupHeaders.add(sortString);
            resultChildList = new ArrayList<SupportOrgs.ListEntity>();
            for (SupportOrgs.ListEntity city : group.getSectionorgs()) {
                if (sortString.matches("[A-Z]")) {
                    city.setCsortletter(sortString.toUpperCase());
                } else {
                    city.setCsortletter("#");
                }

                resultChildList.add(city);
            }
            resultGroupList.addAll(resultChildList);
        }

        return resultGroupList;
    }

    /**
     * Returns the chosen entity under "entity" with RESULT_OK and closes. Grid clicks and the
     * group adapter's callback both end here.
     */
    private void setActivityResult(SupportOrgs.ListEntity cityInfoEntity) {
        Intent intent = new Intent();
        intent.putExtra("entity", cityInfoEntity);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void CityChooseCallback(SupportOrgs.ListEntity cityInfoEntity) {
        setActivityResult(cityInfoEntity);
    }

    /** 跳转到城市查找界面 */
    private void startSearchCityActivity(ArrayList<SupportCity.ListEntity> cities) {
        // A null or empty list does nothing.
        if (!ExtendUtil.isListNullOrEmpty(cities)) {
            Intent intent = new Intent(this, SearchCityActivity.class);
            intent.putExtra("CITY_SEARCH_FROM", 1);
            intent.putExtra("CITY_LIST", cities);
            intent.putExtra(PARAM_DEFAULT_BUSINESS_TYPE, mBusinessType);
            startActivity(intent);
        }
    }


    /**
     * Converts each non-null organisation into a SupportCity entry made from its city code, its
     * organisation name and 0. A null or empty input yields an empty list.
     */
    private ArrayList<SupportCity.ListEntity> buildCityEntries(ArrayList<SupportOrgs.ListEntity> cities) {
        ArrayList<SupportCity.ListEntity> allCities = new ArrayList<>();
        if (!ExtendUtil.isListNullOrEmpty(cities)) {
            for (SupportOrgs.ListEntity city : cities) {
                if (city != null) {
                    allCities.add(new SupportCity.ListEntity(city.getCcitycode(),city.getCorgname(), 0));
                }
            }
        }
        return allCities;
    }


    /**
     * Orders "#"-tagged entries before lettered ones, and lettered ones alphabetically by tag.
     */
    public class PinyinComparator implements Comparator<SupportOrgs.ListEntity> {

        public int compare(SupportOrgs.ListEntity o1, SupportOrgs.ListEntity o2) {
            if (o2.getCsortletter().equals("#")) {
                return 1;
            } else if (o1.getCsortletter().equals("#")) {
                return -1;
            } else {
                return o1.getCsortletter().compareTo(o2.getCsortletter());
            }
        }
    }

    /**
     * 描述：附近的网点--recylerview 的adapter
     */
    private class NearByOrgsAdapter extends RecyclerView.Adapter<NearByOrgsAdapter.Holder> {

        /**
         * Null until resetData when built with null; getItemCount treats null as empty.
         */
        List<SupportOrgs.ListEntity> mCityList;

        public NearByOrgsAdapter(List<SupportOrgs.ListEntity> mCityList) {
            if (mCityList != null)
                this.mCityList = mCityList;
        }

        public void resetData(List<SupportOrgs.ListEntity> data) {
            this.mCityList = data;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Holder holder = new Holder(LayoutInflater.from(GjjOrgsChooseActivity.this)
                    .inflate(R.layout.list_city_choose_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            // The label is the organisation name plus a housing-fund or social-security suffix
            // chosen by the business type.
            holder.tv.setText(mCityList.get(position).getCorgname()+(mBusinessType==0?"公积金中心":"社保中心"));
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap returns the bound entry through setActivityResult, which finishes the
                    // activity.
                    setActivityResult(mCityList.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCityList == null ? 0 : mCityList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView tv;

            public Holder(View view) {
                super(view);
                // The item layout's root must be a TextView, since the whole view is cast.
                tv = (TextView) view;
            }
        }
    }
}

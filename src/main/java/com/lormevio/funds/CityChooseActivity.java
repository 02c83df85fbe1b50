/*
 * Lets the user pick a city from a server-supplied list and hands the choice back to the calling
 * screen. onCreate starts a location lookup and a post request for supported cities, and counts
 * each one as pending in mRequestingCount. Whichever callback brings that count to zero or below
 * closes the progress dialog and runs verifySwitchCity. A city can be picked from the located-city
 * label, the hot-city grid, the grouped list through CityChooseCallback, or the switch dialog, and
 * each of these paths ends in setActivityResult. The side bar letters are built from the server's
 * section titles and scroll the list to the matching group.
 */
package com.lormevio.funds;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lormevio.adapers.CityChooseGroupAdapter;
import com.lormevio.adapers.ViewHolder;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.LocationService;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.SideBar;
import com.lormevio.utils.Config;
import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能：选择城市
 */

public class CityChooseActivity extends BaseActivity implements LocationService.ILocationService, CityChooseGroupAdapter.ICityChooseGroupAdapter {
    private final static String TAG = "CityChooseActivity";
    private final static boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    private final int REQUEST_INTENT_CODE = 1;
    public static final String PARAM_CITY_NAME = "PARAM_CITY_NAME";
    /**
     * Preference key holding the yyyy-MM-dd day on which the switch-city dialog was last shown,
     * which limits that dialog to once a day.
     */
    public static final String LAST_SWITCH_CITY_TIP_TIME = "LAST_SWITCH_CITY_TIP_TIME";
    private TextView mLocatedCity;
    private RecyclerView mHotRecylerView;
    private CityAdapter mHotAdapter;
    private PinyinComparator mPinyinComparator;
    private ListView mGroupList;
    private SideBar mSideBar;
    private String mCity = "--";

    /**
     * The progress dialog closes and the switch check runs only when this count drops to zero or
     * below, so every increment needs a matching decrement in a callback.
     */
    private int mRequestingCount = 0;//可能有多个网络请求同时进行
    private SupportCity mSupportCity;
    /**
     * Flattened list of all cities built by filledData; it stays null until the city list arrives,
     * so isExistsCity returns null before then.
     */
    private List<SupportCity.ListEntity> mSupportCityListData;
    private CityChooseGroupAdapter mGroupAdapter;
    private AlertDialog mSwitchCityDialog;
    /**
     * City currently offered by the switch dialog; the dialog is reused, so its positive button
     * reads this field rather than a captured value.
     */
    private SupportCity.ListEntity mSwitchCityItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose);
        initView();
        LocationService mLocationService = LocationService.getInstance(CityChooseActivity.this, this);
        mLocationService.checkPermission(this);
        // The dialog is shown before either request starts, so it covers both the location lookup
        // and the city-list request.
        showDialog();
        // Counted before startLocation so that the decrement in LocationCallback balances it;
        // loadSupportCities adds its own count only when the network is connected.
        mRequestingCount++;
        mLocationService.startLocation();
        loadSupportCities();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_city_choose));

        mLocatedCity = (TextView) findViewById(R.id.city_name);
        // Shows the stored name from the previous lookup at once, before the new location arrives.
        mLocatedCity.setText(LocationService.getLastLocationCityName(getApplicationContext()));
        mLocatedCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing until the city list has loaded, or when the located name is
                // not a supported city, because isExistsCity returns null in both cases.
                SupportCity.ListEntity mCityItem = isExistsCity(mSupportCityListData, LocationService
                        .getLastLocationCityName(getApplicationContext()));
                if (mCityItem != null) {
                    setActivityResult(mCityItem);
                }
            }
        });

        // The hot-city grid is inflated as the list's header, so it scrolls with the groups and
        // takes list position 0.
        LinearLayout hotContentViewGroup = (LinearLayout) LayoutInflater.from(this).inflate(R.layout
                .list_city_choose_hot_layout, null, false);

        mHotRecylerView = ViewHolder.get(hotContentViewGroup, R.id.city_grid);
        // Four columns; updateGroupListView divides by the same 4 when it sizes the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mHotRecylerView.setLayoutManager(gridLayoutManager);
        mHotAdapter = new CityAdapter(null);
        mHotRecylerView.setAdapter(mHotAdapter);

        mPinyinComparator = new PinyinComparator();

        mGroupList = (ListView) findViewById(R.id.list);
        mGroupAdapter = new CityChooseGroupAdapter(getLayoutInflater(), this);

        // Added before setAdapter, which older ListView versions require for header views.
        mGroupList.addHeaderView(hotContentViewGroup);

        mGroupList.setAdapter(mGroupAdapter);

        mSideBar = (SideBar) findViewById(R.id.side_bar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //定位当前字母分组的选中位置
                if ("热".equals(s)) {
                    // "热" is the hot entry that filledData puts first in the side bar, and it
                    // scrolls to the header.
                    mGroupList.setSelection(0);
                } else {
                    int position = mGroupAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        // The +1 skips the header view, which the adapter's positions do not
                        // count; a section at adapter position 0 is list position 1.
                        mGroupList.setSelection(position + 1);
                    }
                }

            }
        });

        TextView mSearchCityTv = ((TextView) findViewById(R.id.tv_search_city));
        // Handled by this activity's onClick, which calls super.onClick first.
        mSearchCityTv.setOnClickListener(this);
    }

    private void loadSupportCities() {
        // With no network nothing is sent and the counter is not raised, so only the location
        // callback can close the dialog.
        if (isNetConneted()) {
            mRequestingCount++;
            String getCitiesUrl = Config.getInstanceConfig(this).getURL_SUPPORT_CITIES();
            OkhttpUtils.postRequest(this, getCitiesUrl, null, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    // Code 1 means success; any other code shows a toast and leaves the lists
                    // empty.
                    if (result.getCode() != 1) {
                        showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                    } else {
                        // The city data sits under the "results" key of the result object.
                        JSONObject content = result.getResult().optJSONObject("results");
                        mSupportCity = JsonUtil.decode(content.toString(), SupportCity.class);
                        if (DEBUG)
                            Log.i(TAG, "content:" + mSupportCity);
                        if (mSupportCity != null) {
                            updateGroupListView();
                        }
                    }
                    // Decremented on success and on failure alike, so the dialog still closes when
                    // the request fails.
                    mRequestingCount--;
                    if (mRequestingCount <= 0) {
                        dismissDialog();
                        verifySwitchCity();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_search_city:
                // Search stays inert until the city list has loaded.
                if (mSupportCity != null) {
                    startSearchCityActivity(getCityEntities(mSupportCity.getAllcitys()));
                }
                break;
        }
    }

    private void updateGroupListView() {

        // Rebuilds the flattened list and also redraws the side bar letters.
        mSupportCityListData = filledData(mSupportCity.getAllcitys());

        mHotAdapter.resetData(mSupportCity.getHotcity());

        //锁定Cites列表中RecylerView高度便于ListView中headview显示完整
        double mItemCount = Math.ceil((double)mHotAdapter.getItemCount() / 4);
        int mItemlines = (int) mItemCount;
        int mRecylerViewItemHeight = getResources().getDimensionPixelSize(R.dimen.gjj_city_choose_item_height);
        ViewGroup.LayoutParams layoutParams = mHotRecylerView.getLayoutParams();
        // Fixes the header's height so that the ListView shows the whole grid; for example, 9 hot
        // cities give ceil(9/4) = 3 rows, so the height is 3 × the item height.
        layoutParams.height = mItemlines * mRecylerViewItemHeight;
        mHotRecylerView.setLayoutParams(layoutParams);
        mGroupAdapter.updateData(mSupportCityListData, false);
    }

    /**
     * 为ListView填充数据
     */
    private List<SupportCity.ListEntity> filledData(List<SupportCity.GroupEntity> supportCities) {
        // Flattens the groups in server order without sorting, and gives each city a sort letter.
        List<SupportCity.ListEntity> resultGroupList = new ArrayList<>();

        //存储全部A-Z栏目名称
        List<String> mOnlySections = new ArrayList<>();
        // "热" goes first so the top side-bar entry maps to the hot header, as handled in the touch
        // listener.
        mOnlySections.add("热");
        for (SupportCity.GroupEntity mGroupEntityItem :
                supportCities) {
            // Two sections whose titles share a first letter add that letter to the side bar
            // twice.
            String mSectionTitle = mGroupEntityItem.getSectiontitle().substring(0, 1).toUpperCase();
            mOnlySections.add(mSectionTitle);
            List<SupportCity.ListEntity> mListEntityItems = mGroupEntityItem.getSectioncitys();
            for (SupportCity.ListEntity mListEntity :
                    mListEntityItems) {
                // The letter comes from the section title, not from the city's name; a section
                // titled "b" gives "B" to every city in it, and a title whose first character is
                // not A-Z gives "#".
                String pinyin = mSectionTitle;
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    mListEntity.setCsortletter(sortString);
                } else {
                    mListEntity.setCsortletter("#");
                }
                resultGroupList.add(mListEntity);
            }
        }
        //drawSide
        mSideBar.updateItems(mOnlySections.toArray(new String[mOnlySections.size()]));
        mSideBar.setVisibility(View.VISIBLE);

        return resultGroupList;
    }

    /**
     * Offers a switch only when the saved city differs from the last located city and the located
     * city is in the supported list; it runs only after all pending requests finish.
     */
    private void verifySwitchCity() {
        if (!Utility.getCity(getApplicationContext())
                .equals(LocationService.getLastLocationCityName(getApplicationContext()))) {
            SupportCity.ListEntity entity = isExistsCity(mSupportCityListData, LocationService
                    .getLastLocationCityName(getApplicationContext()));
            if (entity != null) {
                showSwitchCityDialog(entity);
            }
        }
    }

    private void showSwitchCityDialog(final SupportCity.ListEntity cityItem) {
        // 切换城市弹框每天一次
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowTime = sdf.format(new Date());
        String lastTipTime = Utility.getSpData(getApplicationContext(), LAST_SWITCH_CITY_TIP_TIME, "");
        // The day is compared as a string, and it is stored before the dialog is shown, so a
        // second call on the same day shows nothing, even for a different city.
        if (!nowTime.equals(lastTipTime)) {
            mSwitchCityItem = cityItem;
            Utility.setSpData(getApplicationContext(), LAST_SWITCH_CITY_TIP_TIME, nowTime);
            // The dialog is built once and reused; the positive listener uses the most recently
            // shown city.
            if (mSwitchCityDialog == null) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(this).setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setActivityResult(mSwitchCityItem);
                            }
                        });
                mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button only closes the dialog; the stored tip day stays, so
                        // no further prompt appears that day.
                        mSwitchCityDialog.cancel();
                    }
                });
                mBuilder.setCancelable(true);
                mSwitchCityDialog = mBuilder.create();
            }
            mSwitchCityDialog.setTitle("");
            mSwitchCityDialog.setMessage(getString(R.string.dialog_msg_location_changed, cityItem.getCcityname()));
            mSwitchCityDialog.show();
        }
    }

    /**
     * Linear search by exact name equality that returns the first match; it returns null for a
     * null list or when nothing matches.
     */
    private SupportCity.ListEntity isExistsCity(List<SupportCity.ListEntity> supportCity, String cityName) {
        if (supportCity != null) {
            for (SupportCity.ListEntity entity : supportCity) {
                if (entity.getCcityname().equals(cityName)) {
                    return entity;
                }
            }
        }
        return null;
    }

    @Override
    public void LocationCallback(BDLocation location, boolean issuccess) {
        mRequestingCount--;
        mLocatedCity.setText(LocationService.getLastLocationCityName(getApplicationContext()));
        if (mRequestingCount <= 0) {
            dismissDialog();
            verifySwitchCity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location started from onCreate either way; it starts again once the permission is granted.
        if (requestCode == LocationService.REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Raises the count and shows the dialog again so that the second location callback
            // balances it and closes the dialog.
            mRequestingCount++;
            showDialog();
            LocationService.getInstance(this, this).startLocation();
        }
    }

    /**
     * Every selection path ends here: the entity goes into the "entity" extra, its code and name
     * are saved under the user-city preference keys, and the screen finishes.
     */
    private void setActivityResult(SupportCity.ListEntity entity) {

        Intent mIntent = new Intent();
        mIntent.putExtra("entity", entity);
        CityChooseActivity.this.setResult(0, mIntent);
        //设置用户选择的城市和城市码
        Utility.setSpData(this, "PARAMS_USER_CITYCODE", entity.getCcitycode());
        Utility.setSpData(this, "PARAMS_USER_CITY", entity.getCcityname());
        finish();
    }

    @Override
    public void CityChooseCallback(SupportCity.ListEntity data) {
        setActivityResult(data);
    }

    /**
     * Flattens all groups, skipping null groups and groups with no cities; it returns an empty
     * list, never null.
     */
    private ArrayList<SupportCity.ListEntity> getCityEntities(List<SupportCity.GroupEntity> entities) {
        ArrayList<SupportCity.ListEntity> mListEntities = new ArrayList<SupportCity.ListEntity>();
        if (!ExtendUtil.isListNullOrEmpty(entities)) {
            for (SupportCity.GroupEntity mGroupEntity : entities) {
                if (mGroupEntity != null && !ExtendUtil.isListNullOrEmpty(mGroupEntity.getSectioncitys())) {
                    mListEntities.addAll(mGroupEntity.getSectioncitys());
                }
            }
        }

        return mListEntities;
    }

    /**
     * An empty list starts nothing.
     */
    private void startSearchCityActivity(ArrayList<SupportCity.ListEntity> data) {
        if (!ExtendUtil.isListNullOrEmpty(data)) {
            Intent intent = new Intent(this, SearchCityActivity.class);
            intent.putExtra("CITY_SEARCH_FROM", 0);
            intent.putExtra("CITY_LIST", data);
            startActivity(intent);
        }
    }


    /**
     * Backs the hot-city grid; a null list counts as zero items, so the grid stays empty until
     * resetData supplies data.
     */
    private class CityAdapter extends RecyclerView.Adapter<CityAdapter.Holder> {
        List<SupportCity.ListEntity> mCityList;

        public CityAdapter(List<SupportCity.ListEntity> mData) {
            if (mData != null) {
                this.mCityList = mData;
            }
        }

        public void resetData(List<SupportCity.ListEntity> mData) {
            this.mCityList = mData;
            this.notifyDataSetChanged();//必须要调用这个刷新数据的方法
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Holder rcyholder = new Holder(LayoutInflater.from(CityChooseActivity.this).inflate(R.layout
                    .list_city_choose_item, parent, false));
            return rcyholder;
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {

            // Only the displayed text drops "市"; the entity that is returned keeps its full name.
            holder.tv.setText(this.mCityList.get(position).getCcityname().replace("市", ""));
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time; resetData calls notifyDataSetChanged,
                    // which rebinds the rows, so the position matches the current list.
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

            public Holder(View itemView) {
                super(itemView);
                tv = (TextView) itemView;

            }
        }
    }

    /**
     * Orders cities by sort letter with "#" entries placed before the letters, and compares
     * letters as strings, so "A" comes before "B".
     */
    public class PinyinComparator implements Comparator<SupportCity.ListEntity> {

        public int compare(SupportCity.ListEntity o1, SupportCity.ListEntity o2) {

            if (o2.getCsortletter().equals("#")) {
                return 1;
            } else if (o1.getCsortletter().equals("#")) {
                return -1;
            } else {
                return o1.getCsortletter().compareTo(o2.getCsortletter());
            }

        }
    }
}

/*
 * Shows a pull-to-refresh list of branch offices near the device. onCreate asks LocationService
 * for permission and starts a location fix behind a progress dialog. LocationCallback stores the
 * fix and a success flag, then starts an automatic refresh. Each refresh, whether manual or
 * automatic, runs loadHomeData. It posts the city code, adds coordinates only after a successful
 * fix, parses the "results.list" array into GjjLocData items and gives them to the adapter.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.lormevio.adapers.GjjCityBranchAdapter;
import com.lormevio.data.GjjLocData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.LocationService;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：附近网点
 */
public class GjjCityBranchActivity extends BaseActivity implements LocationService.ILocationService {

    private final static String TAG = "GjjCityBranchActivity";
    private final static boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    /**
     * Every path through loadHomeData calls refreshComplete on this layout, so the spinner also
     * stops when there is no network or the reply has no body.
     */
    private RefreshLayout mRefreshLayout;
    private GjjCityBranchAdapter mAdapter;
    /**
     * Both are set only in LocationCallback. Until it runs, isLocationSuccess is false, so a
     * manual swipe posts the city code alone.
     */
    private BDLocation mLocation;
    private boolean isLocationSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_branch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("附近网点");
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { //刷新
                // Passes the field's current value, so a swipe made before the location callback
                // sends no coordinates.
                loadHomeData(isLocationSuccess);
            }
        });
        ListView mList = (ListView) findViewById(R.id.list);
        mAdapter = new GjjCityBranchAdapter(getLayoutInflater());
        mList.setAdapter(mAdapter);
        LocationService mLocService = LocationService.getInstance(this, this);
        mLocService.checkPermission(this);
        showDialog();
        mLocService.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // LocationService asks with this request code; location starts from onCreate either
            // way, and starts again once the permission is granted.
            case LocationService.REQUEST_LOCATION_PERMISSION:
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial and location is not restarted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (DEBUG) {
                        Log.i(TAG, "MSG_REQUEST_PERMISSION GRANTED");
                    }
                    showDialog();
                    LocationService.getInstance(this, this).startLocation();
                } else {
                    if (DEBUG) {
                        Log.i(TAG, "MSG_REQUEST_PERMISSION not GRANTED");
                    }
                }
                break;
        }
    }

    private void loadHomeData(boolean isLocationSuccess) {
        // Without a network connection no request is made.
        if (!isNetConneted()) {
            mRefreshLayout.refreshComplete(null);
            return;
        }
        FormEncodingBuilder form = new FormEncodingBuilder();
        form.add("ccitycode", Utility.getCityCode(this));
        if (isLocationSuccess) {
            // Seven decimal places are kept. The integer part is grouped by thousands using the
            // default locale's symbols, so 116.4073963 stays "116.4073963" while 1234.5 would
            // become "1,234.5000000".
            DecimalFormat df = new DecimalFormat("###,##0.0000000");
            form.add("clongitude", df.format(mLocation.getLongitude()));
            form.add("clatitude", df.format(mLocation.getLatitude()));
        }

        OkhttpUtils.postRequest(this, Config.getInstanceConfig(this).getURL_GJJ_HOME(), form, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (DEBUG && result.getResult()!=null) {
                    Log.i(TAG, result.getResult().toString());
                }
                // Completes the refresh before parsing, so the indicator also stops when the body
                // is null or malformed.
                mRefreshLayout.refreshComplete(null);
                ArrayList<GjjLocData> datas = new ArrayList<>();
                try {
                    // A null body leaves the adapter's current rows in place and shows no toast.
                    if (result.getResult() != null) {
                        JSONObject results = result.getResult().getJSONObject("results");
                        JSONArray jsonArray = results.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            GjjLocData data = new GjjLocData();
                            data.fromJson(jsonObject);
                            datas.add(data);
                        }
                        // Reached only if every entry parsed. A JSONException on any entry drops
                        // the whole batch and shows the generic error toast instead.
                        mAdapter.updateData(datas, false);
                    }
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                    showToast(getString(R.string.gjj_friendly_error_toast));
                }
            }
        });
    }


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GjjCityBranchActivity.class);
        // NEW_TASK lets this be started from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void LocationCallback(BDLocation location, boolean isSuccess) {
        dismissDialog();
        mLocation = location;
        this.isLocationSuccess = isSuccess;
        // A refresh starts only when the fix succeeded and the network is up; otherwise the list
        // stays as it is until the user swipes.
        if (isSuccess) {
            if (isNetConneted()) {
                mRefreshLayout.autoRefresh();
            }
        } else {
            // On failure the location is still stored, but the false flag keeps coordinates out of
            // later requests.
            showToast("定位失败，请稍后重试");
        }
    }
}

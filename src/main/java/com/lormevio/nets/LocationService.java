/*
 * Gives a page a one-shot Baidu location fix and remembers the last city found. A page builds an
 * instance with getInstance and its callback, calls checkPermission, then startLocation. The
 * client then calls onReceiveLocation. That method stops the client, judges success from the
 * location type, saves the city to shared preferences and hands the result to the callback.
 * getLastLocationCityName reads the saved city without needing an instance.
 */
package com.lormevio.nets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lormevio.utils.Utility;

/**
 * 定位服务：百度定位一次，成功时保存所在城市名，再把结果交给请求定位的页面
 */
public class LocationService implements BDLocationListener {
    // 上次定位到的城市名（如 "西安市"）
    private static final String SP_LAST_LOCATION_CITY = "LAST_LOCATION_CITY_NAME";
    // 页面在 onRequestPermissionsResult 中据此识别定位权限的申请
    public static final int REQUEST_LOCATION_PERMISSION = 100;

    /**
     * The application context is kept rather than the one passed in, so this service and its
     * client do not hold on to the calling page.
     */
    private final Context mContext;
    private final LocationClient mClient;
    private final ILocationService mListener;

    private LocationService(ILocationService listener, Context context) {
        mListener = listener;
        mContext = context.getApplicationContext();
        mClient = new LocationClient(mContext);
        LocationClientOption option = new LocationClientOption();
        // Address details are requested so that location.getCity() can carry a city name to save
        // in onReceiveLocation.
        option.setIsNeedAddress(true);
        mClient.setLocOption(option);
        // Registering this object is what routes each fix into onReceiveLocation.
        mClient.registerLocationListener(this);
    }

    /**
     * 为页面建一个定位服务，结果交给 listener
     */
    public static LocationService getInstance(ILocationService listener, Context context) {
        // Every call builds a new service with its own LocationClient; instances share nothing but
        // the saved city.
        return new LocationService(listener, context);
    }

    /**
     * 没有定位权限时向用户申请（requestCode 为 REQUEST_LOCATION_PERMISSION）
     */
    public void checkPermission(Activity activity) {
        // Only the coarse permission is tested; when it is granted nothing is requested. The
        // user's answer goes to the activity's onRequestPermissionsResult, and startLocation does
        // not wait for it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, REQUEST_LOCATION_PERMISSION);
        }
    }

    public void startLocation() {
        mClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // 只定位一次
        mClient.stop();
        int type = location.getLocType();
        // GPS, network and offline fixes count as success; any other type still reaches the
        // callback, with isSuccess false.
        boolean isSuccess = type == BDLocation.TypeGpsLocation
                || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation;
        // A failed fix or an empty city never overwrites the last good city.
        if (isSuccess && !TextUtils.isEmpty(location.getCity())) {
            Utility.setSpData(mContext, SP_LAST_LOCATION_CITY, location.getCity());
        }
        // Called after saving, so getLastLocationCityName inside the callback already returns the
        // new city.
        mListener.LocationCallback(location, isSuccess);
    }

    /**
     * 上次定位到的城市名，从未定位成功时为 ""
     */
    public static String getLastLocationCityName(Context context) {
        return Utility.getSpData(context, SP_LAST_LOCATION_CITY, "");
    }

    /**
     * 定位结果回调，isSuccess 为 false 时 location 里没有可用的位置
     */
    public interface ILocationService {
        void LocationCallback(BDLocation location, boolean isSuccess);
    }
}

// Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had: only what the app calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端。start() 后在主线程把一次定位结果交给注册的监听器。
 * 位置由 setTestLocation 给出（网络定位成功）；没有给出时答 TypeCriteriaException（定位失败）。
 */
public final class LocationClient {
    private static boolean sHasLocation;
    private static double sLatitude;
    private static double sLongitude;
    private static String sCity;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    /**
     * The context is ignored in this stub, while the real client uses it to bind to the location
     * service that the Baidu SDK declares in the manifest.
     */
    public LocationClient(Context context) {
    }

    /** 替身入口：设备此后所在的位置，city 如 "西安市" */
    public static synchronized void setTestLocation(double latitude, double longitude, String city) {
        sHasLocation = true;
        sLatitude = latitude;
        sLongitude = longitude;
        sCity = city;
    }

    /** 替身入口：此后没有位置来源，定位失败 */
    public static synchronized void clearTestLocation() {
        sHasLocation = false;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        synchronized (LocationClient.class) {
            if (!sHasLocation) {
                location.locType = BDLocation.TypeCriteriaException;
                return location;
            }
            location.locType = BDLocation.TypeNetWorkLocation;
            location.latitude = sLatitude;
            location.longitude = sLongitude;
            location.city = mOption.isNeedAddress ? sCity : null;
        }
        return location;
    }
}

// Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had: only what the app calls.
package com.baidu.location;

/**
 * 一次定位的结果，getLocType() 说明是否定位成功
 */
public class BDLocation {
    /** GPS 定位成功 */
    public static final int TypeGpsLocation = 61;
    /** 没有定位依据（无位置来源），定位失败 */
    public static final int TypeCriteriaException = 62;
    /** 离线定位成功 */
    public static final int TypeOffLineLocation = 66;
    /** 网络定位成功 */
    public static final int TypeNetWorkLocation = 161;

    int locType;
    double latitude;
    double longitude;
    String city;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 所在城市，如 "西安市"；选项未要地址时为 null */
    public String getCity() {
        return city;
    }
}

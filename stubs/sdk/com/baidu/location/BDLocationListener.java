// Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had: only what the app calls.
package com.baidu.location;

/**
 * 接收定位结果
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}

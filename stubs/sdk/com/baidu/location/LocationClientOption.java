// Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had: only what the app calls.
package com.baidu.location;

/**
 * 定位选项
 */
public class LocationClientOption {
    boolean isNeedAddress;

    /** 结果是否带地址（城市） */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}

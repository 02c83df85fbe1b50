package com.lormevio.data;

import android.util.SparseArray;

/**
 * 一个键对应的一组有序值, 如银行卡开户地区中的省份 (key) 与其城市 (values, 下标 0..n-1)。
 */
public class KeyValues<T> {
    public String key;
    public SparseArray<T> values;
}

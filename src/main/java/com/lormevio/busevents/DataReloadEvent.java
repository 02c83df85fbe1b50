/*
 * Event wrapping the caller's own map of GjjHisData lists rather than a copy; as a LinkedHashMap,
 * it iterates keys in insertion order.
 */
package com.lormevio.busevents;

import com.lormevio.data.GjjHisData;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DataReloadEvent {
    private LinkedHashMap<String, ArrayList<GjjHisData>> mData;

    public DataReloadEvent(LinkedHashMap<String, ArrayList<GjjHisData>> data) {
        this.mData = data;
    }

    public LinkedHashMap<String, ArrayList<GjjHisData>> getData() {
        return mData;
    }
}

package com.lormevio.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for a list placed inside a scrolling parent: the list lays out all its rows
 * and leaves vertical scrolling to the parent.
 */
public class NestedLinearManager extends LinearLayoutManager {

    public NestedLinearManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}

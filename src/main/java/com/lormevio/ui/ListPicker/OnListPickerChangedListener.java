/*
 * Callback receiving the tapped row view and the picked item.
 */
package com.lormevio.ui.ListPicker;

import android.view.View;

public interface OnListPickerChangedListener<T extends IListPickerItem> {
    void onListPickerChanged(View view, T selectedItem);
}

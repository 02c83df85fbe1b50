/*
 * Item shown by the list picker; getItemContent supplies its row text.
 */
package com.lormevio.ui.ListPicker;

public interface IListPickerItem {
    String getItemContent();
}

/*
 * Contract for a dialog that is filled with entry items, then shown.
 */
package com.lormevio.ui;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

public interface IAdvertisingDialog {
    void updateData(List<GjjHomeEntryItemData> datas);

    void showDialog();
}

/*
 * Contract for a fragment whose entry items are replaced as a whole.
 */
package com.lormevio.funds;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

public interface IEntrysFragment {
    void resetData(List<GjjHomeEntryItemData> quickEntryItemDatas);
}

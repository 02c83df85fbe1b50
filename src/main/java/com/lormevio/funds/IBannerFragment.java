/*
 * Contract for a banner fragment: replace its items, and start or stop their cycling.
 */
package com.lormevio.funds;

import com.lormevio.data.GjjHomeEntryItemData;

import java.util.List;

public interface IBannerFragment {
    void updateBanner(List<GjjHomeEntryItemData> banners);

    void startBannerLoop();

    void stopBannerLoop();
}

/*
 * Public rate and period pair whose picker content is the period text, not the rate.
 */
package com.lormevio.data;

import com.lormevio.ui.ListPicker.IListPickerItem;

public class LoanRateInfo implements IListPickerItem
{
    public String rate;        // 利率
    public String period;      // 时间

    @Override
    public String getItemContent() {
        return this.period;
    }
}

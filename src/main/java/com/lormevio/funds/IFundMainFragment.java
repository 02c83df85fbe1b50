/*
 * Contract for the main fund fragment: it runs home actions by code and notifies registered
 * listeners when an action succeeds or the home city changes.
 */
package com.lormevio.funds;

public interface IFundMainFragment {
    void doHomeAction(int action, boolean isManual);

    void addOnHomeActionCallBackListener(OnHomeActionCallBackListener l);
    interface OnHomeActionCallBackListener {
        void onHomeActionSuccessCallBack(int action, int businessType);
    }

    void addOnHomeCityChangedListener(OnHomeCityChangedListener l);
    interface OnHomeCityChangedListener{
        void onHomeCityChanged();
    }
}

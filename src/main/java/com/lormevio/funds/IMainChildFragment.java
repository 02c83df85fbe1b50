/*
 * Contract that gives a child fragment a reference to its main fund fragment.
 */
package com.lormevio.funds;

public interface IMainChildFragment {
    void setMainFragment(IFundMainFragment mainFragment);
}

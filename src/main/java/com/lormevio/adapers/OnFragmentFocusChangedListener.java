/*
 * Single callback that takes the position of the newly focused page.
 */
package com.lormevio.adapers;

public interface OnFragmentFocusChangedListener {
	//取得当前ViewPager显示的View的位置
	public void onFocusChanged(int position);
}

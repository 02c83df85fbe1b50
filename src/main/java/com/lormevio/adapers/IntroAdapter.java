/*
 * Shows three fixed intro pages in a ViewPager. Each page pairs an image with a text drawable
 * taken from parallel arrays at the same index.
 */
package com.lormevio.adapers;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gjj.xa.R;

public class IntroAdapter extends PagerAdapter {

	private LayoutInflater mInflater;

	int[] mImgRes = { R.drawable.gjj_intro_1_img, R.drawable.gjj_intro_2_img, R.drawable.gjj_intro_3_img };
	/**
	 * Must have at least as many entries as mImgRes, which sets the page count.
	 */
	int[] mTextRes = { R.drawable.gjj_intro_1_text, R.drawable.gjj_intro_2_text, R.drawable.gjj_intro_3_text };

	public IntroAdapter(LayoutInflater inflater) {
		this.mInflater = inflater;
	}

	@Override
	public int getCount() {
		return mImgRes.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Finds the page by the id that instantiateItem gave it, which equals its position. If no
		// child has that id, nothing is removed.
		for (int i = 0, j = container.getChildCount(); i < j; i++) {
			if (container.getChildAt(i).getId() == position) {
				container.removeViewAt(i);
				break;
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemLayout = mInflater.inflate(R.layout.view_intro_type1, container, false);

		ImageView mImg = (ImageView) itemLayout.findViewById(R.id.intro_img);
		ImageView mText = (ImageView) itemLayout.findViewById(R.id.intro_text);
		mImg.setImageResource(mImgRes[position]);
		mText.setImageResource(mTextRes[position]);

		// The page ids are 0, 1 and 2, and destroyItem matches on them.
		itemLayout.setId(position);
		container.addView(itemLayout);
		return itemLayout;
	}

}

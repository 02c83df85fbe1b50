/*
 * Pages through the intro slides from IntroAdapter and shows the start button only on the last
 * page. A click on the button is forwarded to the listener given to setStartBtnCallBack, and does
 * nothing while none is set.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.adapers.IntroAdapter;

/**
 * 介绍页：左右滑动的几页介绍（IntroAdapter），最后一页显示开始按钮，点击时回调
 * setStartBtnCallBack 设置的监听（由 IntroActivity 记录已看过并进入首页）。
 */
public class IntroFragment extends BaseFragment {

    /**
     * May be null; the start button then does nothing.
     */
    private View.OnClickListener mStartBtnCallBack;
    private ViewPager mPager;
    private View mStartBtn;

    public void setStartBtnCallBack(View.OnClickListener callBack) {
        mStartBtnCallBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        mPager = (ViewPager) view.findViewById(R.id.intro_pager);
        mPager.setAdapter(new IntroAdapter(inflater));
        mStartBtn = view.findViewById(R.id.intro_start_btn);
        mStartBtn.setOnClickListener(this);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateStartBtn(position);
            }
        });
        // Called directly because onPageSelected does not fire for the initial page; with 3 pages
        // the pager starts at 0, so the button begins hidden.
        updateStartBtn(mPager.getCurrentItem());
        return view;
    }

    /**
     * 开始按钮只在最后一页显示
     */
    private void updateStartBtn(int position) {
        // With 3 pages the last index is 2; a single-page adapter shows the button at once.
        boolean isLast = position == mPager.getAdapter().getCount() - 1;
        mStartBtn.setVisibility(isLast ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.intro_start_btn && mStartBtnCallBack != null) {
            mStartBtnCallBack.onClick(v);
        }
    }
}

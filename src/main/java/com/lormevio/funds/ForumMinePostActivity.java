/*
 * Shows the user's own forum replies and posts as two swipeable pages, with a switch-title control
 * bound to the same ViewPager. initView builds the fragment list, hands it to the pager adapter
 * and gives the switch title the pager and one label per page. When the switch title reports a
 * page change, pageChange tells that page's fragment it has gained focus.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.lormevio.adapers.LormevioPageAdapter;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.ui.LormevioSwitchTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForumMinePostActivity extends BaseActivity implements LormevioSwitchTitle.PageChangeListener {

    /**
     * Pages in pager order; an index here must match the label order given to the switch title and
     * the position passed to pageChange.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_post);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.forum_mine_post));
        setSupportActionBar(toolbar);
    }

    private void initView() {
        MyPostsFragment mMinePostsFragment = new MyPostsFragment();
        MineReplyPostFragment mMineReplyPostFragment = new MineReplyPostFragment();
        // Replies go in before posts, so page 0 is replies and page 1 is posts, the same order as
        // the two label strings below.
        mFragments.add(mMineReplyPostFragment);
        mFragments.add(mMinePostsFragment);
        LormevioPageAdapter mPagerAdapter = new LormevioPageAdapter(getSupportFragmentManager(), mFragments);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        LormevioSwitchTitle mSwitchTitle = (LormevioSwitchTitle) findViewById(R.id.post_tab_switch);
        mSwitchTitle.setParams(mViewPager, Arrays.asList(getString(R.string.forum_mine_comment), getString(R.string.forum_mine_post)), this);
    }

    @Override
    public void pageChange(int position) {
        // Only fragments that implement OnFragmentFocusChangedListener are told, and they receive
        // the page index rather than a flag.
        Fragment f = mFragments.get(position);
        if (f != null && f instanceof OnFragmentFocusChangedListener) {
            ((OnFragmentFocusChangedListener) f).onFocusChanged(position);
        }
    }
}

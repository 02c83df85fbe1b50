/*
 * Hosts a two-page message screen: a pager whose first page shows push messages and whose second
 * shows forum comments, switched by a title tab control. The forum unread count arrives as an
 * intent extra. It is handed to the comment page as an argument and drives a badge on the unread
 * hint view, and later bus events overwrite that badge text. Page changes reported by the tab
 * control are forwarded to whichever page implements the focus listener.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.lormevio.adapers.LormevioPageAdapter;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.busevents.ForumMessageEvent;
import com.lormevio.ui.LormevioSwitchTitle;
import com.lormevio.ui.customview.BadgeTextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的消息中心. “评论” 和 推送消息
 */
public class MyMessageActivity extends BaseActivity implements LormevioSwitchTitle.PageChangeListener {
    /**
     * Key shared by the launching intent extra and the comment fragment's arguments bundle.
     */
    public static final String INTENT_KEY_FORUM_UNREAD_COUNT = "INTENT_KEY_FORUM_UNREAD_COUNT";
    /**
     * The order of adds fixes the pager positions: 0 is push messages and 1 is forum comments, and
     * pageChange indexes this list directly by position.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private BadgeTextView mCommentBadge;
    private int mForumUnReadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_message);
        // Must run before initView, which copies mForumUnReadCount into the comment fragment's
        // arguments and the badge.
        getIntentData();
        initToolbar();
        initView();
        initData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if(intent != null) {
            // An absent extra, as when launched through startMessagePage, leaves the count at 0.
            mForumUnReadCount = intent.getIntExtra(INTENT_KEY_FORUM_UNREAD_COUNT, 0);
        }
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.gjj_white));
        mToolbar.setNavigationIcon(R.drawable.arrow_left_blue);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.gray_777777));
        mToolbar.setTitle(getString(R.string.gjj_message_pagetitle));
        setSupportActionBar(mToolbar);
    }

    private void initView() {
        PushMessageFragment mPushFragment = new PushMessageFragment();
        ForumCommentMinePostFragment mCommentFragment = new ForumCommentMinePostFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_KEY_FORUM_UNREAD_COUNT, mForumUnReadCount);
        mCommentFragment.setArguments(bundle);
        mFragments.add(mPushFragment);
        mFragments.add(mCommentFragment);
        LormevioPageAdapter mPagerAdapter = new LormevioPageAdapter(getSupportFragmentManager(), mFragments);
        ViewPager mMessageViewPager = (ViewPager) findViewById(R.id.pager);
        mMessageViewPager.setAdapter(mPagerAdapter);
        LormevioSwitchTitle mSwitchTitle = (LormevioSwitchTitle) findViewById(R.id.tab_switch);
        mSwitchTitle.setParams(mMessageViewPager, Arrays.asList(getResources().getStringArray(R.array.gjj_message_titles)), this);

        mCommentBadge = new BadgeTextView(this);
        mCommentBadge.setTargetView(findViewById(R.id.ll_forum_unread_msg_hint));
        mCommentBadge.setBadgeMargin(0, 3, 40, 0);

        // Counts from 1 to 99 show as they are and 100 or more collapse to "99+", so 150 shows
        // "99+". Zero leaves the badge text unset.
        if ( mForumUnReadCount > 0 && mForumUnReadCount < 100
                ) {
            mCommentBadge.setText(String.valueOf(mForumUnReadCount));
        }else if ( mForumUnReadCount >= 100
                ) {
            mCommentBadge.setText("99+");
        }
    }

    private void initData() {

    }

    /**
     * Bus handler that relies on initView having created mCommentBadge. A positive count is shown
     * as its full number, without the 99+ form used in initView, and a null event or non-positive
     * count shows "0".
     */
    @Subscribe
    public void onForumMsgEvent(ForumMessageEvent event) {
        if ( event != null && event.mMsgCount > 0
                ) {
            mCommentBadge.setText(String.valueOf(event.mMsgCount));
        }else {
            mCommentBadge.setText("0");
        }
    }

    public static void openMessageActivity(Context context, int forumUnReadCount) {
        Intent intent = new Intent(context, MyMessageActivity.class);
        // Negative counts are sent as 0, so -3 arrives as 0.
        intent.putExtra(INTENT_KEY_FORUM_UNREAD_COUNT, forumUnReadCount > 0 ? forumUnReadCount : 0 );
        context.startActivity(intent);
    }

    /**
     * Opens the screen without the unread extra, so the badge starts unset.
     */
    public static void startMessagePage(Context context) {
        Intent intent = new Intent(context, MyMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void pageChange(int position) {
        // position comes from the tab control and has to be 0 or 1 to match the two entries in
        // mFragments.
        Fragment f = mFragments.get(position);
        if(f != null && f instanceof OnFragmentFocusChangedListener) {
            ((OnFragmentFocusChangedListener) f).onFocusChanged(position);
        }
    }
}

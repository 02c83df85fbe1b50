/*
 * Shows one page of grouped history records in an expandable list, for the position and business
 * type given in the arguments built by getStartArgs. Its owner pushes data through resetData,
 * which toggles an empty-state image and opens the first group. An account-change event clears the
 * rows. canChildScrollUp tells the enclosing RefreshLayout whether the list has moved away from
 * its top, so a pull only starts a refresh at the top.
 */
package com.lormevio.funds;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.lormevio.adapter.GjjqueryAdapter;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.data.GjjHisData;
import com.lormevio.ui.RefreshLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GjjDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener, RefreshLayout.OnChildScrollUpListener {

    private static final String TAG = "GjjDetailFragment";
    public static final String POS = "POS";
    public static final String BUSINESS_TYPE = "BUSINESS_TYPE";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    private ImageView mNoDataView;
    private ExpandableListView mList;
    private int mBusinessType = 0;
    private int mPos;
    private GjjqueryAdapter mQueryAdapter;

    /**
     * These must be set as the fragment's arguments, because onCreateView reads both keys from
     * getArguments() without a null check.
     */
    public static Bundle getStartArgs(int pos, int type) {
        Bundle args = new Bundle();
        args.putInt(POS, pos);
        args.putInt(BUSINESS_TYPE, type);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPos = getArguments().getInt(POS);
        mBusinessType = getArguments().getInt(BUSINESS_TYPE);
        View view = inflater.inflate(R.layout.gjj_detail_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mList = (ExpandableListView) view.findViewById(R.id.list);
        mNoDataView = (ImageView) view.findViewById(R.id.list_nodata_view);
        // The adapter receives the business type once, here, so the type has to be in the
        // arguments before the view is created.
        mQueryAdapter = new GjjqueryAdapter(getContext(), mBusinessType);
        mList.setAdapter(mQueryAdapter);

        mList.setGroupIndicator(null);
        mList.setChildDivider(getResources().getDrawable(R.drawable.gjj_divider));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        if (DEBUG) {
            Log.i(TAG, "onChangeAccountEvent");
        }
        // Clears the rows and also hides the empty-state image, so after an account switch the
        // page shows neither stale data nor the no-data picture until resetData is called again.
        mQueryAdapter.resetData(null);
        mNoDataView.setVisibility(View.GONE);
    }

    public void resetData(LinkedHashMap<String, ArrayList<GjjHisData>> data) {
        try {
            // A null or empty map shows the empty-state image, and the adapter is still handed
            // that value, null included.
            if (data != null && data.size() > 0) {
                mNoDataView.setVisibility(View.GONE);
            } else {
                mNoDataView.setVisibility(View.VISIBLE);
            }
            mQueryAdapter.resetData(data);
            // Opens the first group whenever the list has any rows.
            if (mList.getCount()>0) {
                mList.expandGroup(0);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean canChildScrollUp() {
        if (mList != null) {
            // Below API 14 the check is done by hand: the list counts as scrolled if its first
            // visible position is past 0 or its first child's top is above the top padding.
            if (Build.VERSION.SDK_INT < 14) {
                if (mList instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) mList;
                    return absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                            .getTop() < absListView.getPaddingTop());
                } else {
                    return ViewCompat.canScrollVertically(mList, -1) || mList.getScrollY() > 0;
                }
            } else {
                // Direction -1 asks whether the list can still move toward its top.
                return ViewCompat.canScrollVertically(mList, -1);
            }
        }
        // With no list yet it reports false, so the parent may start a refresh.
        return false;
    }
}

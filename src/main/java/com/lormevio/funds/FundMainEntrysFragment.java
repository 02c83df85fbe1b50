/*
 * Shows the home screen's grid of entry shortcuts in a four-column RecyclerView. The grid is
 * filled first from the JSON list cached under ENTRY_LIST, and resetData later replaces it. The
 * display mode comes from the fragment arguments and is passed to the adapter; MultColor also adds
 * vertical padding around the grid.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.lormevio.adapers.HomeEntryAdapter;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FundMainEntrysFragment extends BaseFragment implements IEntrysFragment {

    public static final String PARAM_MAIN_ENTRYS_MODE = "PARAM_MAIN_ENTRYS_MODE";
    private RecyclerView mEntryList;
    private HomeEntryAdapter mEntryAdapter;
    /**
     * Read from the arguments before initView, which needs it for the adapter and the padding.
     */
    private MainEntrysMode mMainEntrysMode = MainEntrysMode.Default;

    public enum MainEntrysMode implements Serializable {
        Default,
        MultColor;
    }

    /**
     * Builds the bundle read back in onCreateView; passing null keeps Default.
     */
    public static Bundle getStartArgs(MainEntrysMode mode) {
        Bundle agrs = new Bundle();
        agrs.putSerializable(PARAM_MAIN_ENTRYS_MODE, mode);
        return agrs;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            Serializable smode = getArguments().getSerializable(PARAM_MAIN_ENTRYS_MODE);
            if (smode != null) {
                mMainEntrysMode = (MainEntrysMode) smode;
            }
        }

        View view = inflater.inflate(R.layout.fragment_fund_main_entrys, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mEntryAdapter = new HomeEntryAdapter(getContext(), getFragmentManager(), new ArrayList<GjjHomeEntryItemData>(), mMainEntrysMode);

        mEntryList = (RecyclerView) view.findViewById(R.id.gjj_entry);
        // Four equal columns; the adapter decides the cell contents.
        mEntryList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mEntryList.setAdapter(mEntryAdapter);
        // 设置item动画
        mEntryList.setItemAnimator(new DefaultItemAnimator());
        // 设置布局动画
        Animation animation = AnimationUtils.loadAnimation(
                getContext(), R.anim.bottom_in);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        // Each item's bottom-in animation starts 0.4 of the animation's duration after the
        // previous one, in adapter order.
        lac.setDelay(0.4f);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        mEntryList.setLayoutAnimation(lac);

        // Cached entries fill the grid at creation, so it is not blank before resetData supplies
        // new data.
        String entryListStr = Utility.getSpData(getContext(), "ENTRY_LIST");
        List<GjjHomeEntryItemData> entryList = JsonUtil.decodeToList(entryListStr,GjjHomeEntryItemData.class);
        mEntryAdapter.resetData(entryList);

        if(mMainEntrysMode == MainEntrysMode.MultColor){
            view.findViewById(R.id.gjj_entry_layout).setPadding(0, getResources().getDimensionPixelSize(R.dimen.gjj_default_margin), 0, getResources().getDimensionPixelSize(R.dimen.gjj_default_margin));
        }
    }

    @Override
    public void resetData(List<GjjHomeEntryItemData> data) {
        // Does nothing before onCreateView has built the adapter.
        if (mEntryAdapter != null)
            mEntryAdapter.resetData(data);
    }
}

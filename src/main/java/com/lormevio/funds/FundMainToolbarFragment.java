/*
 * Top bar of the home page: it shows the stored city, opens city choice and the message page, and
 * shows the forum unread count as a badge. The city name is refreshed in onCreateView and whenever
 * the home fragment passed to setMainFragment reports a city change. A chosen city comes back
 * through onActivityResult and is posted on the event bus. The unread count arrives in
 * onForumMessageEvent and is reset when messages are opened. The class also holds the advertising
 * dialog, creating it on the first showDialog and pushing later lists into it.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.ForumMessageEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.SupportCity;
import com.lormevio.ui.AdvertisingDialog;
import com.lormevio.ui.IAdvertisingDialog;
import com.lormevio.ui.customview.BadgeTextView;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;

/**
 * 首页顶部工具栏：左边当前城市（点击进入城市选择），中间标题，右边消息入口（论坛未读数角标）。
 * 也是首页广告弹窗的持有者：首页拿到新的广告列表后通过 IAdvertisingDialog 更新并弹出。
 */
public class FundMainToolbarFragment extends BaseFragment implements IMainChildFragment, IAdvertisingDialog {

    /**
     * Bundle key for the MainToolbarMode that getStartArgs writes and onCreateView reads.
     */
    public static final String PARAM_MAIN_TOOLBAR_MODE = "PARAM_MAIN_TOOLBAR_MODE";

    private MainToolbarMode mMainToolbarMode = MainToolbarMode.Default;
    private TextView mCityName;
    private BadgeTextView mMessageBadge;
    /**
     * Last count from ForumMessageEvent, reset to 0 on opening messages; it lives on the fragment,
     * so it outlasts view recreation.
     */
    private int mForumUnReadCount = 0;

    private AdvertisingDialog mAdvertisingDialog;
    /**
     * Kept so that a dialog created later by showDialog starts with the newest list received by
     * updateData.
     */
    private List<GjjHomeEntryItemData> mAdvertisingList;

    public enum MainToolbarMode implements Serializable {
        Default,
        Gray;//白底灰字
    }

    public static Bundle getStartArgs(MainToolbarMode mode) {
        Bundle agrs = new Bundle();
        agrs.putSerializable(PARAM_MAIN_TOOLBAR_MODE, mode);
        return agrs;
    }

    @Override
    public void setMainFragment(IFundMainFragment mainFragment) {
        // A null main fragment is ignored; each call adds another listener, and this class never
        // removes one.
        if (mainFragment != null) {
            // 首页城市变化（选择城市、定位切换）后刷新显示的城市名
            mainFragment.addOnHomeCityChangedListener(new IFundMainFragment.OnHomeCityChangedListener() {
                @Override
                public void onHomeCityChanged() {
                    updateCityName();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, or without a mode under the key, the toolbar keeps Default.
        if (getArguments() != null) {
            Serializable smode = getArguments().getSerializable(PARAM_MAIN_TOOLBAR_MODE);
            if (smode != null) {
                mMainToolbarMode = (MainToolbarMode) smode;
            }
        }
        View view = inflater.inflate(R.layout.fragment_fund_main_toolbar, container, false);
        mCityName = (TextView) view.findViewById(R.id.toolbar_city);
        TextView title = (TextView) view.findViewById(R.id.toolbar_title);
        TextView message = (TextView) view.findViewById(R.id.toolbar_message);
        // Both ids are dispatched in onClick.
        setViewClickListeners(view, R.id.toolbar_city, R.id.toolbar_message);

        if (mMainToolbarMode == MainToolbarMode.Gray) {
            int gray = ContextCompat.getColor(getContext(), R.color.gray_777777);
            mCityName.setTextColor(gray);
            title.setTextColor(gray);
            message.setTextColor(gray);
        }

        // The badge is attached to the message text view; a new one is made with each view, and
        // onDestroyView drops it.
        mMessageBadge = new BadgeTextView(getContext());
        mMessageBadge.setTargetView(message);
        updateMessageBadge();
        updateCityName();
        return view;
    }

    private void updateCityName() {
        // The city-change listener can fire while no view exists or the fragment has no Context;
        // then this does nothing.
        if (mCityName == null || getContext() == null) {
            return;
        }
        String city = Utility.getCity(getContext());
        // An empty stored city shows the choose-city prompt instead.
        mCityName.setText(TextUtils.isEmpty(city) ? "选择城市" : city);
    }

    private void updateMessageBadge() {
        if (mMessageBadge == null) {
            return;
        }
        // 0 时角标隐藏，100 及以上显示 "99+"
        mMessageBadge.setText(mForumUnReadCount >= 100 ? "99+" : String.valueOf(mForumUnReadCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_city:
                // Uses FundMainFragment.REQ_CODE, which onActivityResult checks to recognise the
                // city result.
                startActivityForResult(new Intent(getContext(), CityChooseActivity.class), FundMainFragment.REQ_CODE);
                break;
            case R.id.toolbar_message:
                // An empty stored appId is taken as logged out, so the user is sent to login
                // instead of messages.
                if (TextUtils.isEmpty(Utility.getSpData(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    // The count is passed to the message page before it is reset below.
                    MyMessageActivity.openMessageActivity(getContext(), mForumUnReadCount);
                    // 进入消息页即视为已读
                    mForumUnReadCount = 0;
                    updateMessageBadge();
                }
                break;
            default:
                break;
        }
    }

    /**
     * CityChooseActivity 已把城市存入设置，这里通知首页（及其他页面）城市已变
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying a non-null entity extra posts the event; resultCode itself is not
        // checked.
        if (requestCode == FundMainFragment.REQ_CODE && data != null) {
            SupportCity.ListEntity entity = (SupportCity.ListEntity) data.getSerializableExtra("entity");
            if (entity != null) {
                BusProvider.getEventBus().post(new CityChangeEvent(entity));
            }
        }
    }

    @Subscribe
    public void onForumMessageEvent(ForumMessageEvent event) {
        // Called by Otto; the badge updates now if a view exists, otherwise the count is shown on
        // the next onCreateView.
        mForumUnReadCount = event.mMsgCount;
        updateMessageBadge();
    }

    @Override
    public void updateData(List<GjjHomeEntryItemData> datas) {
        // Stored even while no dialog exists, so the first showDialog can apply it.
        mAdvertisingList = datas;
        if (mAdvertisingDialog != null) {
            mAdvertisingDialog.updateData(datas);
        }
    }

    @Override
    public void showDialog() {
        // Without a Context, nothing is created or shown.
        if (getContext() == null) {
            return;
        }
        // Created once and then reused; later lists reach it through updateData.
        if (mAdvertisingDialog == null) {
            mAdvertisingDialog = new AdvertisingDialog(getContext(), R.style.gjjDialog, getFragmentManager());
            mAdvertisingDialog.updateData(mAdvertisingList);
        }
        mAdvertisingDialog.showDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A showing dialog is dismissed with the view; the dialog object itself is kept for a
        // later showDialog.
        if (mAdvertisingDialog != null && mAdvertisingDialog.isShowing()) {
            mAdvertisingDialog.dismiss();
        }
        // Nulled so that the null checks in updateCityName and updateMessageBadge skip work while
        // no view exists.
        mCityName = null;
        mMessageBadge = null;
    }
}

/*
 * Shows the signed-in user's profile header (photo and nickname) above a list of menu entries, and
 * refreshes that header from the server when the user pulls down. onCreateView builds the views
 * and fills the header from values cached in shared preferences. A pull, a focus change or a bus
 * event runs refreshUserInfo, whose callback parses the reply into mUserInfo and calls
 * updateUserInfo in server mode, which also writes the photo and nickname back to the cache for
 * the next start. Login state is read from the "appId" preference and Utility.isLogined; both the
 * menu gates and the refresh switch depend on it.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.busevents.HeadPhotoChangedEvent;
import com.lormevio.busevents.LogOutEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.MessageDeliver;
import com.lormevio.busevents.NicknameChangedEvent;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.ShareDialog;
import com.lormevio.utils.Config;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the pager's focus callbacks and all menu clicks; onClick dispatches on the clicked
 * view's id.
 */
public class UserCenterFragment extends BaseFragment implements OnFragmentFocusChangedListener {
    private static final String TAG = "UserCenterFragment";
    /**
     * Logging follows the app-wide debug flag; the "& true" leaves its value unchanged.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
    private SimpleDraweeView mPhotoView;
    private TextView mUserNickName;
    /**
     * Stays null until a server reply has been parsed; onFocusChanged uses that null to decide
     * whether an automatic refresh is still needed.
     */
    private GjjUserInfo mUserInfo;
    private RefreshLayout mRefreshLayout;
    private ShareDialog mShareDialog;
    private View mMsgHint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must exist before updateUserInfo runs, because it writes straight into mPhotoView
        // and mUserNickName.
        View view = inflater.inflate(R.layout.fragment_user_center, null);
        initView(view);
        updateUserInfo(null, true);
        return view;
    }

    /**
     * Wires click handlers, scales the left icons of the menu rows to one common width, and sizes
     * the header. It also sets up pull-to-refresh so that it only works for a logged-in user whose
     * list is scrolled to the top.
     */
    private void initView(View view) {
        View headerLayout = view.findViewById(R.id.usercenter_head_layout);
        headerLayout.setOnClickListener(this);
        // Every menu icon is drawn at this width, and its height is derived so the icon's aspect
        // ratio is kept.
        int leftDrawableWidth = getResources().getDimensionPixelSize(R.dimen.gjj_user_center_item_icon_width);
        TextView tv = (TextView) view.findViewById(R.id.usercenter_accountmanage);
        tv.setOnClickListener(this);
        //缩放图片
        Drawable drawable = tv.getCompoundDrawables()[0];
        // The 1.0 forces floating-point division. For example, a 48x40 icon at width 60px gives
        // 60*(40/48.0)=50px; integer division would give 40/48=0 and an invisible icon.
        int leftDrawableHeightTemp = (int) (leftDrawableWidth * (drawable.getIntrinsicHeight() * 1.0 / drawable.getIntrinsicWidth()));
        drawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeightTemp);
        // setCompoundDrawables keeps the bounds set above; the intrinsic-bounds variant would undo
        // the scaling.
        tv.setCompoundDrawables(drawable, null, null, null);

        view.findViewById(R.id.usercenter_mypayment_layout).setOnClickListener(this);
        view.findViewById(R.id.usercenter_myloan_layout).setOnClickListener(this);
        view.findViewById(R.id.usercenter_mine_post).setOnClickListener(this);
        tv = (TextView) view.findViewById(R.id.tv_online_service);
        tv.setOnClickListener(this);
        drawable = tv.getCompoundDrawables()[0];
        leftDrawableHeightTemp = (int) (leftDrawableWidth * (drawable.getIntrinsicHeight() * 1.0 / drawable.getIntrinsicWidth()));
        drawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeightTemp);
        tv.setCompoundDrawables(drawable, null, null, null);
        tv = (TextView) view.findViewById(R.id.tv_we_chat);
        tv.setOnClickListener(this);
        drawable = tv.getCompoundDrawables()[0];
        leftDrawableHeightTemp = (int) (leftDrawableWidth * (drawable.getIntrinsicHeight() * 1.0 / drawable.getIntrinsicWidth()));
        drawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeightTemp);
        tv.setCompoundDrawables(drawable, null, null, null);

        tv = (TextView) view.findViewById(R.id.tv_share_app);
        tv.setOnClickListener(this);
        drawable = tv.getCompoundDrawables()[0];
        leftDrawableHeightTemp = (int) (leftDrawableWidth * (drawable.getIntrinsicHeight() * 1.0 / drawable.getIntrinsicWidth()));
        drawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeightTemp);
        tv.setCompoundDrawables(drawable, null, null, null);
        tv = (TextView) view.findViewById(R.id.tv_user_center_more);
        tv.setOnClickListener(this);
        drawable = tv.getCompoundDrawables()[0];
        leftDrawableHeightTemp = (int) (leftDrawableWidth * (drawable.getIntrinsicHeight() * 1.0 / drawable.getIntrinsicWidth()));
        drawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeightTemp);
        tv.setCompoundDrawables(drawable, null, null, null);

        mUserNickName = (TextView) view.findViewById(R.id.user_nickname);
        mPhotoView = (SimpleDraweeView) view.findViewById(R.id.usercenter_photo);

        // The stored name must match a drawable resource, because getIdentifier returns 0 for an
        // unknown name, and that id cannot be loaded.
        String defaultImgName = Utility.getSpData(getContext(), "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
        int imgId = getResources().getIdentifier(defaultImgName, "drawable", getContext().getPackageName());
        mPhotoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(getContext(), imgId));

        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        // Places the refresh spinner about 220dp down, below the header. Its start and end offsets
        // differ by only one pixel, so it barely travels.
        mRefreshLayout.setProgressViewOffset(true, Utility.dip2px(getContext(), 220f) + 10, Utility.dip2px(getContext(), 220f) + 11);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshUserInfo();
            }
        });
        //设置顶部标题高度
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        // The header takes the same default height that the home activity uses for its top
        // fragments.
        layoutParams.height = FundHomeActivity.getTopFragmentDefaultHeight(getActivity());
        headerLayout.setLayoutParams(layoutParams);

        //设置昵称位置
        int nicknameTopMargin = (FundHomeActivity.getTopFragmentDefaultHeight(getActivity()) - getResources().getDimensionPixelSize(R.dimen.gjj_user_center_head_photo_height)) / 2;
        //减去昵称高度
        nicknameTopMargin -= Utility.dip2px(getContext(), 16.5f);
        //居中
        nicknameTopMargin /= 2;
        RelativeLayout.LayoutParams mUserNickNameLayoutParam = (RelativeLayout.LayoutParams) mUserNickName.getLayoutParams();
        // The params object is changed in place without setLayoutParams; this works because the
        // view has not been laid out yet.
        mUserNickNameLayoutParam.topMargin = nicknameTopMargin;

        //添加ScrollView滑动监听
        ScrollView usercenterScrollViewLayout = (ScrollView) view.findViewById(R.id.usercenter_scrollview_layout);
        usercenterScrollViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events are checked. A pull can start a refresh only while the list
                // sits at its top, so scrolling back up inside the list is not taken as a refresh.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int scrollY = v.getScrollY();
                        if (scrollY <= 0 && Utility.isLogined(getContext())) {
                            mRefreshLayout.setEnabled(true);
                        } else {
                            mRefreshLayout.setEnabled(false);
                        }
                        break;
                }
                // Returning false leaves the event to the ScrollView so it keeps scrolling
                // normally.
                return false;
            }
        });
        // Sets the initial state, because the touch listener only updates it once the user starts
        // moving.
        if (Utility.isLogined(getContext())) {
            mRefreshLayout.setEnabled(true);
        } else {
            mRefreshLayout.setEnabled(false);
        }
        mMsgHint = view.findViewById(R.id.msg_hint);
        if (Boolean.parseBoolean("false")) {
            view.findViewById(R.id.tv_share_app).setVisibility(View.GONE);
        }
    }

    /**
     * Two modes. With needLocalData true, userInfo is ignored and the header comes from cached
     * preferences. With false, a non-null userInfo from the server is shown and written to the
     * cache; a null one changes nothing.
     */
    private void updateUserInfo(GjjUserInfo userInfo, boolean needLocalData) {
        if (needLocalData) {
            String photoUrl = Utility.getSpData(getContext(), "LOCAL_USER_INFO_PHOTO_KEY", "");
            if (!TextUtils.isEmpty(photoUrl)) {
                // fillUrl turns the stored value into a full address before it is loaded.
                mPhotoView.setImageURI(Uri.parse(Utility.fillUrl(photoUrl)));
            } else {
                String defaultImgName = Utility.getSpData(getContext(), "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
                int imgId = getResources().getIdentifier(defaultImgName, "drawable", getContext().getPackageName());
                mPhotoView.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/" + imgId));
            }
            if (Utility.isLogined(getContext())) {
                mUserNickName.setText(Utility.getSpData(getContext(), "LOCAL_USER_NICKNAME", ""));
            } else {
                // When logged out, the nickname slot shows a prompt instead of a name, even if a
                // cached nickname remains.
                mUserNickName.setText("登录后享受更多服务");
            }
        } else {
            if (userInfo != null) {
                // An empty icon leaves the current photo on screen, but the empty value is still
                // cached below, so the next local load falls back to the default picture.
                if (!TextUtils.isEmpty(userInfo.getCICON())) {
                    mPhotoView.setImageURI(Uri.parse(Utility.fillUrl(userInfo.getCICON())));
                }
                mUserNickName.setText(userInfo.getUserNickName());

                Utility.setSpData(getContext(), "LOCAL_USER_INFO_PHOTO_KEY", userInfo.getCICON());
                Utility.setSpData(getContext(), "LOCAL_USER_NICKNAME", userInfo.getUserNickName());
            }
        }
    }

    /**
     * Refreshes automatically when the page gains focus, but only for a logged-in user with an
     * "appId", a network connection and no parsed data yet, so repeated tab switches fetch at most
     * until one reply has been parsed.
     */
    @Override
    public void onFocusChanged(int position) {
        if (isAdded()) {
            if (Utility.isLogined(getContext())) {
                //刷新数据
                if (mUserInfo == null && isNetConneted() && !TextUtils.isEmpty(Utility.getSpData(getContext(), "appId"))) {
                    mRefreshLayout.autoRefresh();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.usercenter_head_layout:
                if (TextUtils.isEmpty(Utility.getSpData(getContext(), "appId"))) {
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    Intent intent = new Intent();
                    //跳转到个人信息界面
                    intent.setClass(getContext(), UserInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.usercenter_mypayment_layout:
                if (TextUtils.isEmpty(Utility.getSpData(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    //跳转
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PaymentRecordsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.usercenter_myloan_layout:
                if (TextUtils.isEmpty(Utility.getSpData(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    //我的借款订单
                    LoanOrderListActivity.startLoanOrderListActivity(getContext());
                }
                break;
            case R.id.usercenter_mine_post:
                if (TextUtils.isEmpty(Utility.getSpData(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    //我的帖子
                    openActivity(ForumMinePostActivity.class);
                }
                break;
            case R.id.usercenter_accountmanage:
                if (TextUtils.isEmpty(Utility.getSpData(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    //跳转登陆页面
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    //进入账户管理页面
                    AccountListActivity.startAccountList(getContext(), -1);
                }
                break;
            case R.id.tv_online_service:
                if (TextUtils.isEmpty(Utility.getSpData(getContext(), "appId"))) {
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    //跳转登陆页面
                    LoginHelper.switchLoginPage(getFragmentManager(), LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null, false);
                } else {
                    // 帮助与反馈
                    FeedbackHelpActivity.startActivity(getContext());
                }
                break;
            case R.id.tv_we_chat:
                //微信公众号
                WebActivity.startWebActivity(getContext(), getString(R.string.gjj_user_center_wxpublic), "http://app.example/app/wechat/index.html");
                break;
            case R.id.tv_share_app:
                //分享给好友
                if (mShareDialog == null) {
                    mShareDialog = new ShareDialog(getContext());
                }
                mShareDialog.show(getActivity());
                break;
            case R.id.tv_user_center_more:
                //设置
                Intent intent = new Intent();
                intent.setClass(getContext(), UserMoreActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Bus callbacks check for null because an event can arrive before onCreateView has created the
     * views.
     */
    @Subscribe
    public void onChangeNickName(NicknameChangedEvent nicknameChangedEvent) {
        if (mUserNickName != null) {
            mUserNickName.setText(nicknameChangedEvent.getNewName());
        }
    }

    @Subscribe
    public void onHeadPhotoChangedEvent(HeadPhotoChangedEvent headPhotoChangedEvent) {
        // Does not use the event's data; it fetches the whole profile again so the photo comes
        // from the server.
        if (mRefreshLayout != null) {
            mRefreshLayout.autoRefresh();
        }
    }

    /**
     * Called by the refresh listener, whether the user pulled or autoRefresh triggered it. Every
     * path ends with refreshComplete so the spinner never stays visible.
     */
    private void refreshUserInfo() {
        if (DEBUG) {
            Log.i(TAG, "refreshUserInfo");
        }
        if (isNetConneted()) {
            OkhttpUtils.postRequest(getContext(), Config.getInstanceConfig(getContext()).getURL_USER_INFO(), null, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg msg) {
                    //不管什么情况 回调之后都要收起refreshView
                    mRefreshLayout.refreshComplete(null);
                    // The callback can run after the fragment has been detached; then the spinner
                    // is stopped but no views or toasts are touched.
                    if (!isAdded()) {
                        return;
                    }
                    // A code of 1 means success. Any other code shows the server's description, or
                    // a generic message when the description is empty.
                    if (msg.getCode() == 1) {
                        if (msg.getResult() != null) {
                            try {
                                // getJSONObject throws if "results" is missing. The exception is
                                // then only logged and the header keeps its old values.
                                JSONObject jsonObj = msg.getResult().getJSONObject("results");
                                // mUserInfo is set before parsing, so it stays non-null even when
                                // fromJson throws, and onFocusChanged will then no longer
                                // auto-refresh.
                                mUserInfo = new GjjUserInfo();
                                mUserInfo.fromJson(jsonObj);
                                if (DEBUG) {
                                    Log.i(TAG, jsonObj.toString());
                                }
                                updateUserInfo(mUserInfo, false);
                            } catch (JSONException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    } else {
                        String errMsg = msg.getDesc();
                        if (!TextUtils.isEmpty(errMsg)) {
                            showToast(errMsg);
                        } else {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }
                    }
                }
            });
        } else {
            // Without a network there is nothing to fetch, so the pull is ended at once.
            mRefreshLayout.refreshComplete(null);
        }
    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        if (DEBUG) {
            Log.i(TAG, "receive login success event.");
        }
        // The header is first filled from cached preferences, and a server refresh follows when
        // the refresh layout exists.
        updateUserInfo(null, true);
        if (mRefreshLayout != null) {
            mRefreshLayout.setEnabled(true);
            mRefreshLayout.autoRefresh();
        }
    }

    @Subscribe
    public void onLogOutEvent(LogOutEvent event) {
        if (DEBUG) {
            Log.i(TAG, "receive LogOutEvent event.");
        }
        // After logout isLogined is false, so the local reload puts the login prompt in place of
        // the nickname. Disabling the refresh layout prevents pulls until the next login.
        updateUserInfo(null, true);
        if (mRefreshLayout != null) {
            mRefreshLayout.setEnabled(false);
        }
    }

    @Subscribe
    public void onMessageDeliver(MessageDeliver event) {
        if (mMsgHint != null && event != null) {
            // A message state of 1 shows the unread hint; any other value hides it.
            mMsgHint.setVisibility(event.getMsgState() == 1 ? View.VISIBLE : View.GONE);
        }
    }
}

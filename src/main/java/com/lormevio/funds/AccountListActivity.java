/*
 * Lists the user's bound accounts from the home endpoint and filters them by the enforced business
 * type before they reach AccountAdapter. The default business type lives in shared preferences
 * behind the two static helpers, and the adapter reads it on every bind to place the default mark.
 * A tap stores the tapped account's type as the default and announces it on the event bus. Then it
 * either finishes back to the caller or opens the detail screen for that type. Pull-to-refresh and
 * the bus events for added or updated accounts all run the same loadAccounts.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.adapers.BaseListAdapter;
import com.lormevio.adapers.ViewHolder;
import com.lormevio.busevents.AccountUpdateSuccessEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.DefaultBusinessTypeChangedEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.utils.Config;
import com.lormevio.utils.JsonUtil;
import com.lormevio.utils.SPUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 账户管理: 列出用户绑定的公积金/社保账户 (首页接口 results.accountList)。
 * 点选一个账户即把它的业务类型设为默认: 为结果启动或从账户明细进入时通知调用方 (ChangeAccountEvent) 并返回,
 * 否则打开该业务类型的账户明细; 也可从这里添加账户。
 */
public class AccountListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared-preferences key for the default business type. It is written only through
     * setDefaultBusinessType and read by getDefaultBusinessType, which the adapter also calls.
     */
    private static final String DEFAULT_BUSINESS_TYPE_KEY = "DEFAULT_BUSINESS_TYPE_KEY";
    private static final String PARAM_ENFORCE_BUSINESS_TYPE = "PARAM_ENFORCE_BUSINESS_TYPE";
    /**
     * Set only by startAccountListForResult. When true, a tap returns to the caller instead of
     * opening the account detail.
     */
    private static final String PARAM_FOR_RESULT = "PARAM_FOR_RESULT";
    /**
     * The result carries no data, only RESULT_OK. The chosen type travels in the
     * ChangeAccountEvent.
     */
    private static final int REQUEST_CODE_ACCOUNT_LIST = 1001;

    /** 只列出该业务类型的账户, -1 为全部 */
    private int mEnforceBusinessType = -1;
    private boolean mIsForResult;

    private SwipeRefreshLayout mRefreshLayout;
    private ListView mList;
    private AccountAdapter mAdapter;

    /**
     * 默认业务类型 (0 公积金, 1 社保), 首页余额区与账户明细按它选账户; 未设置过时为 -1。
     */
    public static int getDefaultBusinessType(Context context) {
        return SPUtil.getInt(context, DEFAULT_BUSINESS_TYPE_KEY, -1);
    }

    public static void setDefaultBusinessType(Context context, int businessType) {
        SPUtil.putInt(context, DEFAULT_BUSINESS_TYPE_KEY, businessType);
    }

    /**
     * @param enforceBusinessType 只列出该业务类型的账户, -1 为全部
     */
    public static void startAccountList(Context context, int enforceBusinessType) {
        Intent intent = new Intent(context, AccountListActivity.class);
        intent.putExtra(PARAM_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        context.startActivity(intent);
    }

    /**
     * 选账户后返回调用方 (RESULT_OK), 选中的业务类型随 ChangeAccountEvent 发出。
     */
    public static void startAccountListForResult(Activity activity, int enforceBusinessType) {
        Intent intent = new Intent(activity, AccountListActivity.class);
        intent.putExtra(PARAM_ENFORCE_BUSINESS_TYPE, enforceBusinessType);
        intent.putExtra(PARAM_FOR_RESULT, true);
        activity.startActivityForResult(intent, REQUEST_CODE_ACCOUNT_LIST);
    }

    @Override
    protected void getIntentData(Intent intent) {
        // Is -1 when the extra is absent, which shows every account. BaseActivity.onCreate calls
        // this before the views below are built.
        mEnforceBusinessType = intent.getIntExtra(PARAM_ENFORCE_BUSINESS_TYPE, -1);
        mIsForResult = intent.getBooleanExtra(PARAM_FOR_RESULT, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("账户管理");

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAccounts();
            }
        });
        mList = (ListView) findViewById(R.id.list);
        mAdapter = new AccountAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        setViewClickListeners(R.id.account_list_add);

        loadAccounts();
    }

    private void loadAccounts() {
        // With no network the spinner is stopped, since a pull may already have started it, and
        // isNetConneted has already shown its toast.
        if (!isNetConneted()) {
            mRefreshLayout.setRefreshing(false);
            return;
        }
        mRefreshLayout.setRefreshing(true);
        String url = Config.getInstanceConfig(this).getURL_HOME_NEW();
        OkhttpUtils.postRequest(this, url, null, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                mRefreshLayout.setRefreshing(false);
                // Code 1 is success. A missing results object or account list still reaches
                // showAccounts as null, which empties the list and reveals the empty view.
                if (result.getCode() == 1) {
                    JSONObject results = result.getResult() == null ? null : result.getResult().optJSONObject("results");
                    GjjDefaultUserData userData = results == null ? null
                            : JsonUtil.decode(results.toString(), GjjDefaultUserData.class);
                    showAccounts(userData == null ? null : userData.getAccountList());
                } else {
                    // Shows the server's desc when it is non-empty, otherwise the generic error
                    // text. The list keeps whatever it showed before.
                    showToast(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Filters by mEnforceBusinessType. With it set to 1 and accounts of types 0, 1, 1, two rows
     * show; with -1 all three do.
     */
    private void showAccounts(List<GjjDefaultUserData.AccountInfoEntity> accounts) {
        List<GjjDefaultUserData.AccountInfoEntity> shown = new ArrayList<>();
        if (accounts != null) {
            for (GjjDefaultUserData.AccountInfoEntity account : accounts) {
                if (mEnforceBusinessType == -1 || account.getBusinessType() == mEnforceBusinessType) {
                    shown.add(account);
                }
            }
        }
        mAdapter.updateData(shown, false);
        // 加载完成后才显示"没有账户"的提示
        mList.setEmptyView(findViewById(R.id.account_list_empty));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The default is stored before either branch, so screens that choose by the default pick
        // the tapped type; the choice is by type, not by the specific row.
        int businessType = mAdapter.getItem(position).getBusinessType();
        setDefaultBusinessType(this, businessType);
        BusProvider.getEventBus().post(new DefaultBusinessTypeChangedEvent());
        // A live GjjQueryActivity anywhere in the stack counts too, so a tap returns to it rather
        // than stacking a second detail screen on top.
        if (mIsForResult || hasActivity(GjjQueryActivity.class.getSimpleName())) {
            // 调用方 (贷款页面、账户明细) 收到事件后按该业务类型刷新
            BusProvider.getEventBus().post(new ChangeAccountEvent(businessType));
            setResult(RESULT_OK);
            finish();
        } else {
            startActivity(GjjQueryActivity.getIntent(this, businessType));
            // This screen stays open, so the rows are redrawn and the default mark moves to
            // accounts of the tapped type.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_list_add) {
            // The third argument is 1 only when the list is limited to type 1. For -1 or 0 it is
            // 0, so adding from the unfiltered list starts at type 0.
            startActivity(AddAccountActivity.getIntent(this, null,
                    mEnforceBusinessType == 1 ? 1 : 0, mEnforceBusinessType));
        }
    }

    /** 添加账户成功后 (约 1 秒后发出) 重新加载列表 */
    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        loadAccounts();
    }

    @Subscribe
    public void onAccountUpdateSuccessEvent(AccountUpdateSuccessEvent event) {
        loadAccounts();
    }

    /**
     * Rows come from getItem, so the adapter holds the already filtered list from showAccounts.
     */
    private class AccountAdapter extends BaseListAdapter<GjjDefaultUserData.AccountInfoEntity> {

        AccountAdapter() {
            super(getLayoutInflater());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.list_account_list_item, parent, false);
            }
            GjjDefaultUserData.AccountInfoEntity account = getItem(position);
            TextView title = ViewHolder.get(convertView, R.id.account_item_title);
            TextView name = ViewHolder.get(convertView, R.id.account_item_name);
            TextView date = ViewHolder.get(convertView, R.id.account_item_date);
            TextView defaultMark = ViewHolder.get(convertView, R.id.account_item_default);

            // Any type other than 1 is labelled 公积金. For example, address "A" with type 1 titles
            // the row "A 社保", and an empty address gives just "社保".
            String type = account.getBusinessType() == 1 ? "社保" : "公积金";
            title.setText(TextUtils.isEmpty(account.getCaddressName()) ? type : account.getCaddressName() + " " + type);
            name.setText(emptyAsDash(account.getCrealName()) + "  " + emptyAsDash(account.getCaccount()));
            date.setText("更新于 " + emptyAsDash(account.getUpdatedate()));
            // Compares against the stored default on every bind. Every account sharing that type
            // shows the mark, and none does while the default is still -1.
            defaultMark.setVisibility(account.getBusinessType() == getDefaultBusinessType(getContext())
                    ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private String emptyAsDash(String text) {
            return TextUtils.isEmpty(text) ? "--" : text;
        }
    }
}

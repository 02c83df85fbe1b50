/*
 * Resolves image addresses for home-page entries and carries out the action an entry describes:
 * prompting login, opening an app screen from an intent URI, opening a web page, or placing a
 * call. Entries that lead to the fund account need the home user data first. When it has not been
 * loaded, a progress dialog is shown, the data is fetched and stored in homeGjjUserData, and the
 * same entry is run again. The dialog and that user data are static and shared by every caller.
 */
package com.lormevio.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.funds.CreditInquiryLogin1Activity;
import com.lormevio.funds.FundMainFragment;
import com.lormevio.funds.GjjQueryActivity;
import com.lormevio.funds.WebActivity;
import com.gjj.xa.R;

import java.net.URISyntaxException;

public class NetEntryHelper {

    /**
     * Reused across calls while it belongs to the same context, as checked in showDialog.
     */
    private static Dialog mProgressDialog;

    //首页请求返回的用户信息
    public static GjjDefaultUserData homeGjjUserData;


    public static Uri getImgUri(Context context, String img) {
        Uri uri;
        if (!TextUtils.isEmpty(img) && img.startsWith("res://")) {
            String imgNamePath = img.replace("res://", "");
            int resId = context.getResources().getIdentifier(imgNamePath, "drawable", context.getPackageName());
            uri = Uri.parse("res://" + context.getPackageName() + "/" + resId);
        } else {
            uri = Uri.parse(Utility.fillUrl(img));
        }
        return uri;
    }

    public static void executeEntryAction(Context context , FragmentManager fragmentManager, final GjjHomeEntryItemData entity) {
        if (entity != null) {
            // The login check runs only when a FragmentManager is supplied, the entry demands
            // login and no appId is stored. With a null manager the entry's action runs without
            // this check.
            if (fragmentManager != null && entity.getLogincheck() == 1 && TextUtils.isEmpty(Utility.getSpData(context, "appId"))) {
                Toast.makeText(context, R.string.gjj_oprate_afterlogin, Toast.LENGTH_SHORT).show();
                LoginHelper.switchLoginPage(fragmentManager, LoginHelper.LoginState.NORMAL_LOGIN_BOX, "", null,false);
            } else if (entity.getType() == 0) {
                // For type 0, an Android param of "1" means the target is an intent URI, and
                // anything else opens the target as a web page titled with the entry title.
                // Unparsable targets, and intents with no matching activity, are ignored.
                if ("1".equals(entity.getAndroid_param())) {
                    if (!TextUtils.isEmpty(entity.getTarget())) {
                        Intent intent = null;
                        try {
                            intent = parseEntryIntent(context, entity.getTarget());
                            context.startActivity(intent);
                        } catch (URISyntaxException | ActivityNotFoundException e1) {
                        }
                    }
                } else {
                    WebActivity.startWebActivity(context, entity.getTitle(), Utility.fillUrl(entity.getTarget()));
                }
            } else if (1 == entity.getType()) {
                //对于跳公积金的，需要再请求下网络，根据返回结果进行分析跳转
                if (!TextUtils.isEmpty(entity.getAndroid_param()) &&
                        entity.getAndroid_param().contains("actiontype=queryaccountdetail")){
                    // The flag is set before the re-run, so the second pass goes to the branch
                    // below instead of fetching again.
                    if (!FundMainFragment.homeBalanceHasLoaded) {
                        showDialog(context);
                        FundMainFragment.doGetHomeData(context, new FundMainFragment.onHomeDataCallBack() {
                            @Override
                            public void homeDataCallBack(GjjDefaultUserData gjjUserData) {
                                FundMainFragment.homeBalanceHasLoaded = true;
                                homeGjjUserData = gjjUserData;
                                executeEntryAction(context, fragmentManager, entity);
                            }

                            @Override
                            public void requestCallBack() {
                                dismissDialog();
                            }
                        });
                        return;
                    }else if (homeGjjUserData != null) {
                        // The business type comes from a substring of the target:
                        // "PARAM_DEFAULT_BUSINESS_TYPE=0" gives 0, "=1" gives 1, and anything else
                        // gives -1. The first account with that type opens the query screen.
                        int requestBusinessType = -1;
                        if (!TextUtils.isEmpty(entity.getTarget()) &&
                                entity.getTarget().contains("PARAM_DEFAULT_BUSINESS_TYPE=0")) {
                            requestBusinessType = 0;
                        } else if (!TextUtils.isEmpty(entity.getTarget()) &&
                                entity.getTarget().contains("PARAM_DEFAULT_BUSINESS_TYPE=1")) {
                            requestBusinessType = 1;
                        }
                        if (homeGjjUserData.getAccountList() != null && homeGjjUserData.getAccountList().size() > 0) {
                            for (GjjDefaultUserData.AccountInfoEntity accountInfo : homeGjjUserData.getAccountList()) {
                                if (requestBusinessType == accountInfo.getBusinessType()) {
                                    Intent intent = GjjQueryActivity.getIntent(context, requestBusinessType);
                                    context.startActivity(intent);
                                    return;
                                }
                            }
                        }
                    }
                //对于跳个人征信的特别处理下
                }else if (!TextUtils.isEmpty(entity.getAndroid_param()) &&
                        entity.getAndroid_param().contains("actiontype=jumpcreditinquirylogin")) {
                    Intent intent = new Intent(context,CreditInquiryLogin1Activity.class);
                    context.startActivity(intent);
                    return;
                }
                // Reached when no account matched, the home data is missing, or the param names
                // another action. The target is then tried as an intent URI.
                if (!TextUtils.isEmpty(entity.getTarget())) {
                    Intent intent = null;
                    try {
                        intent = parseEntryIntent(context, entity.getTarget());
                        context.startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e1) {
                    }
                }

            } else if (2 == entity.getType()) {// call
                Utility.makeCall(context, entity.getTarget());
            }
        }
    }
    private static Intent parseEntryIntent(Context context, String target) throws URISyntaxException {
        // Every "pkg" in the target is replaced by this app's package name before parsing. The
        // selector is then removed and all four URI-permission grant flags are cleared, so the
        // started intent passes no URI grants along.
        Intent intent = Intent.parseUri(target.trim().replace("pkg", context.getPackageName()), 0);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }

    private static void showDialog(Context context) {
        if (mProgressDialog == null
                || ((ContextWrapper) mProgressDialog.getContext()).getBaseContext() != context) {
            mProgressDialog = new Dialog(context, R.style.gjjProgressDialog);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setContentView(R.layout.progress_dialog_content);
        }
        mProgressDialog.show();
    }

    private static void dismissDialog() {
        if (mProgressDialog!=null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}

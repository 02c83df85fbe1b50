/*
 * Seeds and refreshes home-screen settings kept in the key/value store behind Utility.getSpData
 * and setSpData. initEntryInfo writes built-in defaults for the quick-entry grid, banner list,
 * advertising list and loan tab, and each group is written only while its flag key is not "true".
 * doStartTask posts the home layout type, channel and stored loan tab version to the start URL.
 * Its async handler overwrites the upgrade fields, mqgid, contact QQ list and loan tab settings
 * with the server's values, then passes the parsed UpgradInfo and tab event to every StartCallBack
 * in the shared static list. doStartTask reads the tab version with a default of "1", so it also
 * works if initEntryInfo has not run.
 */
package com.lormevio.nets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.common.log.Logger;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpgradInfo;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only holder for the start-up storage keys, the listener list and the two start-up
 * routines.
 */
public final class AppStart
{

    private static final String TAG = "AppStart";

    //常量值，已全局使用 应用tag，通过tag存储数据
    public static final String SP_CONTACT_QQ             = "SP_CONTACT_QQ"; //存储联系QQ
    public static final String UPGRADE_CONTENT           = "UPGRADE_CONTENT"; //存储新版本的更新内容
    public static final String UPGRADE_VERSION           = "UPGRADE_VERSION"; //存储新版本的更新版本号
    public static final String UPGREADE_TYPE             = "UPGREADE_TYPE"; //存储更新的类型
    public static final String UPGREADE_URL              = "UPGREADE_URL"; //存储获取更新包的url
    public static final String ONLINE_SERVICE_TYPE       = "ONLINE_SERVICE_TYPE"; //选择在线客服的类型
    public static final String LOAN_PAGE_TAB_TITLE_VALUE = "贷款"; // 底部贷款tab的名称
    public static final String ENTRY_VERSION             = "ENTRY_VERSION"; //快捷入口
    public static final String ENTRY_LIST                = "ENTRY_LIST";
    public static final String BANNER_VERSION            = "BANNER_VERSION"; //横幅入口更新
    public static final String BANNER_LIST               = "BANNER_LIST";
    public static final String ADVERTISING_VERSION       = "ADVERTISING_VERSION"; //广告条入口更新
    public static final String ADVERTISING_LIST          = "ADVERTISING_LIST";
    public static final String ADVERTISING_DISPLAY       = "ADVERTISING_DISPLAY";
    /**
     * The value of each IS_FIRST_* key is the key itself. Changing a numeric suffix therefore
     * makes every install see that flag as unset, and the matching defaults are written again
     * once.
     */
    public static final String IS_FIRST_ENTRY_CACHED     = "IS_FIRST_ENTRY_CACHED_4";
    public static final String IS_FIRST_BANNER_CACHED    = "IS_FIRST_BANNER_CACHED";
    public static final String IS_FIRST_ENTRY_CACHED_TYPE1     = "IS_FIRST_ENTRY_CACHED_TYPE1_3";
    public static final String IS_FIRST_BANNER_CACHED_TYPE1    = "IS_FIRST_BANNER_CACHED_TYPE1_2";
    public static final String IS_FIRST_ENTRY_CACHED_TYPE2     = "IS_FIRST_ENTRY_CACHED_TYPE2_2";
    public static final String IS_FIRST_BANNER_CACHED_TYPE2    = "IS_FIRST_BANNER_CACHED_TYPE2_1";
    public static final String IS_FIRST_ADVERTISING_CACHED   = "IS_FIRST_ADVERTISING_CACHED_5";
    public static final String IS_FIRST_ADVERTISING_DISPLAY_CACHED   = "IS_FIRST_ADVERTISING_DISPLAY_CACHED_";
    public static final String IS_FIRST_LOAN_CACHED = "IS_FIRST_LOAN_CACHED_5";
    public static final String CHECK_UPDATE_TIME   = "CHECK_UPDATE_TIME";//检查版本更新的时间


    /**
     * Stays null until the first addStartCallBackListener call, and the response handler checks
     * for that. Duplicates are kept, so a listener added twice gets each callback twice.
     */
    private static List<StartCallBack> mStartCallBackListeners;


    /**
     * Receives doStartTask's results. For each listener, upgradeCallBack runs first and
     * loanTabCallBack right after. loanTabCallBack gets null when the response had no tabConfig.
     */
    public interface StartCallBack
    {
        public void upgradeCallBack(UpgradInfo info);
        public void loanTabCallBack(HomeTabUpdateEvent info);
    }

    /**
     * 添加ui回调接口
     *
     * @param cb 添加到队列中
     */
    public static void addStartCallBackListener(StartCallBack cb)
    {
        if (mStartCallBackListeners == null)
        {
            mStartCallBackListeners = new ArrayList<StartCallBack>();
        }

        // cb is stored as given, null included. A null entry would throw inside the response loop;
        // the catch there logs it, and later listeners are not notified for that response.
        mStartCallBackListeners.add(cb);
    }

    /**
     * Writes defaults only while a group's flag is unset, so values later saved from the server
     * are not replaced on every launch. The entry and banner defaults depend on
     * LormevioFund.getHomeFragmentType(). Types 0, 1 and 2 each have their own flag keys and JSON.
     * Any other value skips both groups, and only the advertising and loan defaults are
     * considered.
     */
    public static void initEntryInfo(Context context){
        int startType = LormevioFund.getHomeFragmentType();
        switch (startType){
            case 0:
                // Comparing with "true".equals(...) treats any other stored value, null included,
                // as unset.
                if(!"true".equals(Utility.getSpData(context, IS_FIRST_ENTRY_CACHED))){
                    //type:  0 h5  1 native
                    String tempEntryData = "[{\"type\":1,\"logincheck\":1,\"title\":\"查社保\",\"img\":\"res://gjj_ss_inquiry\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=1;end\",\"android_param\":\"actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查征信\",\"img\":\"res://gjj_credit_inquiry\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.CreditInquiryActivity;end\",\"android_param\":\"actiontype=jumpcreditinquirylogin\"},{\"type\":0,\"logincheck\":0,\"title\":\"找新房\",\"img\":\"res://gjj_estate_inquiry\",\"target\":\"http://m.housing.example?refereeID=REFEREE_ID\"},{\"type\":1,\"logincheck\":0,\"title\":\"缴存指南\",\"img\":\"res://gjj_payment_inquiry\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.PaymentGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"贷款指南\",\"img\":\"res://gjj_loan_guide\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"提取指南\",\"img\":\"res://gjj_extract\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ExtractGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"房贷计算器\",\"img\":\"res://gjj_calculator\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanCalculatorActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"全部服务\",\"img\":\"res://gjj_externs\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ServiceCenterActivity;end\"}]";
                    Utility.setSpData(context, ENTRY_VERSION, "11");
                    Utility.setSpData(context, ENTRY_LIST, tempEntryData);
                    Utility.setSpData(context, IS_FIRST_ENTRY_CACHED, "true");
                }
                if(!"true".equals(Utility.getSpData(context, IS_FIRST_BANNER_CACHED))){
                    String tempBannerData = "[{\"type\":0,\"logincheck\":0,\"title\":\"公积金专享贷款\",\"img\":\"res://gjj_banner_loan\",\"target\":\"https://openapi.loanpartner.example/h5tuiguang/aff?ref=REF_ID&sid=gjj01\"},{\"type\":0,\"logincheck\":0,\"title\":\"交行信用卡申请\",\"img\":\"http://andgjj.fundapp.example/image/home/banner_jhxykshengqing.png\",\"target\":\"http://www.cardportal.example/5/card/bank.html?ichannelid=101\"}]";
                    Utility.setSpData(context, BANNER_VERSION, "11");
                    Utility.setSpData(context, BANNER_LIST, tempBannerData);
                    Utility.setSpData(context, IS_FIRST_BANNER_CACHED, "true");
                }
                break;
            // Layout 1 puts an account query entry with PARAM_DEFAULT_BUSINESS_TYPE=0 ahead of the
            // type-1 one and has no calculator entry. Its banner list holds a single item.
            case 1:
                // Each layout has its own flags but shares ENTRY_LIST and BANNER_LIST. So if the
                // layout type changes to one not yet seeded, its defaults replace whatever another
                // layout wrote.
                if(!"true".equals(Utility.getSpData(context, IS_FIRST_ENTRY_CACHED_TYPE1))){
                    //type:  0 h5  1 native
                    String tempEntryData = "[{\"type\":1,\"logincheck\":1,\"title\":\"查公积金\",\"img\":\"res://gjj_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=0;end\",\"android_param\":\"actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查社保\",\"img\":\"res://gjj_ss_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=1;end\",\"android_param\":\"actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查征信\",\"img\":\"res://gjj_credit_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.CreditInquiryActivity;end\",\"android_param\":\"actiontype=jumpcreditinquirylogin\"},{\"type\":0,\"logincheck\":0,\"title\":\"找新房\",\"img\":\"res://gjj_estate_inquiry_2\",\"target\":\"http://m.housing.example?refereeID=REFEREE_ID\"},{\"type\":1,\"logincheck\":0,\"title\":\"缴存指南\",\"img\":\"res://gjj_payment_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.PaymentGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"贷款指南\",\"img\":\"res://gjj_loan_guide_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"提取指南\",\"img\":\"res://gjj_extract_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ExtractGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"全部服务\",\"img\":\"res://gjj_externs_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ServiceCenterActivity;end\"}]";
                    Utility.setSpData(context, ENTRY_VERSION, "11");
                    Utility.setSpData(context, ENTRY_LIST, tempEntryData);
                    Utility.setSpData(context, IS_FIRST_ENTRY_CACHED_TYPE1, "true");
                }
                if(!"true".equals(Utility.getSpData(context, IS_FIRST_BANNER_CACHED_TYPE1))){
                    String tempBannerData = "[{\"type\":0,\"logincheck\":0,\"title\":\"公积金专享贷款\",\"img\":\"res://gjj_banner_loan_3\",\"target\":\"https://openapi.loanpartner.example/h5tuiguang/aff?ref=REF_ID&sid=gjj01\"}]";
                    Utility.setSpData(context, BANNER_VERSION, "11");
                    Utility.setSpData(context, BANNER_LIST, tempBannerData);
                    Utility.setSpData(context, IS_FIRST_BANNER_CACHED_TYPE1, "true");
                }
                break;
            case 2:
                if(!"true".equals(Utility.getSpData(context, IS_FIRST_ENTRY_CACHED_TYPE2))){
                    //type:  0 h5  1 native
                    String tempEntryData = "[{\"type\":1,\"logincheck\":1,\"title\":\"查社保\",\"img\":\"res://gjj_ss_inquiry_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=1;end\",\"android_param\":\"actiontype=queryaccountdetail\"},{\"type\":1,\"logincheck\":1,\"title\":\"查征信\",\"img\":\"res://gjj_credit_inquriy_3\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.CreditInquiryActivity;end\",\"android_param\":\"actiontype=jumpcreditinquirylogin\"},{\"type\":0,\"logincheck\":0,\"title\":\"找新房\",\"img\":\"res://gjj_estate_inquiry_2\",\"target\":\"http://m.housing.example?refereeID=REFEREE_ID\"},{\"type\":1,\"logincheck\":0,\"title\":\"缴存指南\",\"img\":\"res://gjj_payment_inquiry_3\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.PaymentGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"贷款指南\",\"img\":\"res://gjj_loan_guide_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"提取指南\",\"img\":\"res://gjj_extract_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ExtractGuideActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"房贷计算器\",\"img\":\"res://gjj_calculator_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.LoanCalculatorActivity;end\"},{\"type\":1,\"logincheck\":0,\"title\":\"全部服务\",\"img\":\"res://gjj_externs_2\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.funds.ServiceCenterActivity;end\"}]";
                    Utility.setSpData(context, ENTRY_VERSION, "11");
                    Utility.setSpData(context, ENTRY_LIST, tempEntryData);
                    Utility.setSpData(context, IS_FIRST_ENTRY_CACHED_TYPE2, "true");
                }
                if(!"true".equals(Utility.getSpData(context, IS_FIRST_BANNER_CACHED_TYPE2))){
                    String tempBannerData = "[{\"type\":0,\"logincheck\":0,\"title\":\"公积金专享贷款\",\"img\":\"res://gjj_banner_loan_2\",\"target\":\"https://openapi.loanpartner.example/h5tuiguang/aff?ref=REF_ID&sid=gjj01\"},{\"type\":0,\"logincheck\":0,\"title\":\"交行信用卡申请\",\"img\":\"res://gjj_banner_credit_2\",\"target\":\"http://www.cardportal.example/5/card/bank.html?ichannelid=101\"}]";
                    Utility.setSpData(context, BANNER_VERSION, "11");
                    Utility.setSpData(context, BANNER_LIST, tempBannerData);
                    Utility.setSpData(context, IS_FIRST_BANNER_CACHED_TYPE2, "true");
                }
                break;
        }
        // The advertising defaults do not depend on the layout type: version "1", display "0" and
        // an empty list string.
        if(!"true".equals(Utility.getSpData(context, IS_FIRST_ADVERTISING_CACHED))){
                String tempAdverData = "";
                Utility.setSpData(context, ADVERTISING_VERSION, "1");
                Utility.setSpData(context, ADVERTISING_DISPLAY, "0");
                Utility.setSpData(context, ADVERTISING_LIST, tempAdverData);
                Utility.setSpData(context, IS_FIRST_ADVERTISING_CACHED, "true");
        }
        // Loan tab defaults. Version "1" is what doStartTask sends as tabVersion until the server
        // supplies another one.
        if(!"true".equals(Utility.getSpData(context, IS_FIRST_LOAN_CACHED))){
            Utility.setSpData(context, "LOAN_PAGE_INFO_VERSION", "1");
            // The feature switch picks which URL and title are stored for the loan tab; the icon
            // values are stored empty in both cases.
            boolean loanEnable = LormevioFund.isLoanFeatureEnabled();
            if (!loanEnable)
            {
                Utility.setSpData(context, "LOAN_PAGE_INFO_URL", "http://andgjj.fundapp.example/app/material/changjianwenti.html");
                Utility.setSpData(context, "LOAN_PAGE_INFO_TITLE", "百科");
            }
            else
            {
                Utility.setSpData(context, "LOAN_PAGE_INFO_URL", "http://www.cardportal.example/5/dk/?qd=gongjijin&xt=az&wz=");
                Utility.setSpData(context, "LOAN_PAGE_INFO_TITLE", "贷款");
            }
            Utility.setSpData(context, "LOAN_PAGE_INFO_ICON_SEL", "");
            Utility.setSpData(context, "LOAN_PAGE_INFO_ICON_UNSEL", "");
            Utility.setSpData(context, IS_FIRST_LOAN_CACHED, "true");
        }
    }

    /**
     * Builds the start request; the response is handled later in the CyHttpInterface callback, not
     * in this method. skin is the layout type as a decimal string (for example, 2 becomes "2").
     * tabVersion is the stored LOAN_PAGE_INFO_VERSION, or "1" if none is stored.
     */
    public static void doStartTask(final Context context){
        final String tabVer = Utility.getSpData(context, "LOAN_PAGE_INFO_VERSION", "1");
        Utility.SourceMsg sourceMsg = Utility.getUmengSourceMsg(context);
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("skin", String.valueOf(LormevioFund.getHomeFragmentType()));
        builder.add("channel", sourceMsg.getUmengChannel());
        builder.add("tabVersion", tabVer);

        String urlStr = Config.getInstanceConfig(context).getURL_START();
        
        // The HTTP helper gets the application context. The handler captures the caller's context
        // and uses it for its storage writes.
        OkhttpUtils.postRequest(context.getApplicationContext(), urlStr, builder, new CyHttpInterface()
        {
            @Override
            public void postResult(RequestMsg requestMsg)
            {
                // Only NullPointerException is caught. A null result, or a missing results or
                // config object, makes the handler throw at its first dereference. The error is
                // logged under TAG, and every later step, listener notification included, is
                // skipped.
                try
                {
                    JSONObject results = requestMsg.getResult().optJSONObject("results");
                    
                    UpgradInfo info = new UpgradInfo();
                    JSONObject app = results.optJSONObject("app");
                    info.fromJson(app);
                    // The upgrade fields are saved right after app is parsed and before config is
                    // used, so they are kept even if a later step throws. mType is stored through
                    // string concatenation, for example 2 becomes "2".
                    Utility.setSpData(context, UPGRADE_CONTENT, info.getmContent());
                    Utility.setSpData(context, UPGRADE_VERSION, info.getmAppVersion());
                    Utility.setSpData(context, UPGREADE_TYPE, info.getmType() + "");
                    Utility.setSpData(context, UPGREADE_URL, info.getmUpgradeUrl());

                    JSONObject configObj = results.optJSONObject("config");
                    // info also absorbs the config and activityConfig objects; this same instance
                    // is what upgradeCallBack receives.
                    info.fromConfigJson(configObj);

                    // optString gives an empty string when mqgid is absent, and that empty value
                    // is stored as well.
                    String mqgid = configObj.optString("mqgid");

                    Logger.i("mqgid:" + mqgid);

                    Utility.setSpData(context, "mqgid", mqgid);

                    JSONObject advertisingObj = results.optJSONObject("activityConfig");
                    info.fromAdvertisingJson(advertisingObj);

                    JSONArray qqList = results.optJSONArray("qqlist");
                    // Each non-empty cqqnum is followed by a comma: entries 111 and 222 give
                    // "111,222,". If the list is missing or empty, or no entry has a number, the
                    // previously stored SP_CONTACT_QQ is kept.
                    if (qqList != null && qqList.length() > 0)
                    {
                        String QQStr = "";
                        for (int i = 0; i < qqList.length(); i++)
                        {
                            JSONObject jsonObject = (JSONObject) qqList.opt(i);
                            String qq = jsonObject.optString("cqqnum");
                            if(!TextUtils.isEmpty(qq)){
                                QQStr += qq + ",";
                            }
                        }
                        if(!TextUtils.isEmpty(QQStr)){
                            Utility.setSpData(context, SP_CONTACT_QQ, QQStr);
                        }
                    }

                    // Stays null without tabConfig, and then listeners get null in
                    // loanTabCallBack.
                    HomeTabUpdateEvent tabEvent = null;

                    JSONObject tabConfig = results.optJSONObject("tabConfig");
                    if (tabConfig != null)
                    {
                        tabEvent = new HomeTabUpdateEvent();
                        // The tab event always targets index 1, the loan tab slot.
                        tabEvent.setTabIndex(1);
                        tabEvent.fromJson(tabConfig);
                        
                        // Saving the server's version means the next doStartTask sends it as
                        // tabVersion. These five writes replace the loan tab defaults from
                        // initEntryInfo.
                        Utility.setSpData(context, "LOAN_PAGE_INFO_VERSION",
                                String.valueOf(tabEvent.getTabVersion()));
                        Utility.setSpData(context, "LOAN_PAGE_INFO_URL", tabEvent.getTabPageUrl());
                        Utility.setSpData(context, "LOAN_PAGE_INFO_TITLE", tabEvent.getTabTitle());
                        Utility.setSpData(context, "LOAN_PAGE_INFO_ICON_SEL", tabEvent.getTabImgSelData());
                        Utility.setSpData(context, "LOAN_PAGE_INFO_ICON_UNSEL", tabEvent.getTabImgUnSelData());
                    }

                    // Listeners run only after all storage writes, so they can read the freshly
                    // stored values.
                    if (mStartCallBackListeners != null)
                    {
                        for (StartCallBack cb : mStartCallBackListeners)
                        {
                            cb.upgradeCallBack(info);
                            cb.loanTabCallBack(tabEvent);
                        }
                    }
                }
                catch (NullPointerException e)
                {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }
}

/*
 * Produces every server endpoint URL by prefixing a fixed path to the shared static DOMAIN. The
 * singleton sets DOMAIN from preferences when it is first created. After the stored value changes,
 * reloadConfig must be called again, since nothing else here rereads SP_DOMAIN. Getters build a
 * new string on each call, so a URL a caller saved before a DOMAIN change keeps the old root.
 */
package com.lormevio.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 服务器地址配置。DOMAIN 是所有接口的根地址，保存在 SharedPreference 的 SP_DOMAIN 中，
 * 为空时使用正式环境地址。每个接口地址在调用时才拼成 DOMAIN + 路径，
 * 所以 DOMAIN 被改写（调试页、动态域名）后立即对所有请求生效。
 */
public final class Config {

    /** 正式环境地址，SP_DOMAIN 为空时使用 */
    private static final String RELEASE_DOMAIN = "https://release-host.example";
    /**
     * Preference key read by reloadConfig. The stored value replaces the whole root, so it needs a
     * scheme and no trailing slash: every path starts with "/", and a root ending in "/" would
     * produce "//gjj/start.go".
     */
    private static final String SP_DOMAIN = "SP_DOMAIN";

    /** 当前的服务器根地址 */
    public static String DOMAIN = RELEASE_DOMAIN;

    /**
     * Created lazily by getInstanceConfig and kept for the rest of the process.
     */
    private static Config sInstance;
    /**
     * The application context is kept, so the static singleton does not hold on to whichever
     * Activity first asked for it.
     */
    private final Context mContext;

    private Config(Context context) {
        mContext = context.getApplicationContext();
        // Reading preferences here means the first getInstanceConfig call already updates DOMAIN.
        // Until then DOMAIN holds RELEASE_DOMAIN from its initializer.
        reloadConfig();
    }

    /**
     * Synchronized so two threads making the first call cannot build two instances. Later calls
     * ignore their context argument.
     */
    public static synchronized Config getInstanceConfig(Context context) {
        if (sInstance == null) {
            sInstance = new Config(context);
        }
        return sInstance;
    }

    /**
     * 从 SP_DOMAIN 重新读取根地址，未设置时回到正式环境地址
     */
    public void reloadConfig() {
        String domain = Utility.getSpData(mContext, SP_DOMAIN);
        // TextUtils.isEmpty treats both null and "" as unset. Any other stored string is used
        // exactly as stored, with no trimming or checking.
        DOMAIN = TextUtils.isEmpty(domain) ? RELEASE_DOMAIN : domain;
    }

    /**
     * DOMAIN is read on every call instead of being cached, which is what makes a reloadConfig, or
     * a direct assignment to DOMAIN, apply to the very next URL built.
     */
    private static String url(String path) {
        return DOMAIN + path;
    }

    /* ============================ 启动、首页 ============================ */

    /** 启动配置：升级信息、客服、tab 配置等 */
    public String getURL_START() {
        // With no stored domain this returns RELEASE_DOMAIN followed by "/gjj/start.go".
        return url("/gjj/start.go");
    }

    /** 首页账户余额数据 */
    public String getURL_HOME_NEW() {
        return url("/gjj/home.go");
    }

    /** 支持的城市（按字母分组） */
    public String getURL_SUPPORT_CITIES() {
        return url("/gjj/cities.go");
    }

    /** 支持的城市列表，用于定位后切换城市 */
    public String getURL_SUPPORT_CITIES_LIST() {
        return url("/gjj/cityList.go");
    }

    /** 全部服务 */
    public String getURL_SERVICE_ALL() {
        return url("/gjj/services.go");
    }

    /** 政策资讯 */
    public String getURL_POLICY_NEWS() {
        return url("/gjj/news.go");
    }

    /** 公积金网点（按城市和经纬度） */
    public String getURL_GJJ_HOME() {
        return url("/gjj/branches.go");
    }

    /** 办事指南，measuresType 1 为贷款，2 为缴存，3 为提取 */
    public String getURL_GUIDE_DATAS() {
        return url("/gjj/guide.go");
    }

    /** 代缴指南：与贷款指南同一接口，以 measuresType 区分 */
    public String getURL_PAYMENT_GUIDE_DATAS() {
        // Same string as getURL_GUIDE_DATAS. Changing the path in only one of the two would send
        // the two guide screens to different endpoints.
        return url("/gjj/guide.go");
    }

    /* ============================ 用户登录 ============================ */

    /** 手机号登录方式判断 */
    public String getURL_LOGIN_LOGIC() {
        return url("/user/loginLogic.go");
    }

    /** 图形验证码图片，调用方追加 ?rn=&mobileNo= */
    public String getURL_LOGIN_IMGYZM() {
        // The path has no "?", so the caller's suffix must begin with "?" as noted above.
        return url("/user/imgYzm.go");
    }

    /** 发送短信验证码 */
    public String getURL_GETYZM_CODE() {
        return url("/user/sendYzm.go");
    }

    /** 是否已发送过找回密码的验证码 */
    public String getURL_LOGIN_ISSENDEDYZM() {
        return url("/user/isSendedYzm.go");
    }

    /** 校验找回密码的短信验证码 */
    public String getURL_YZM_CHECK() {
        return url("/user/checkYzm.go");
    }

    /** 短信验证码登录 */
    public String getURL_LOGIN_CONFIRM() {
        return url("/user/login.go");
    }

    /** 密码登录 */
    public String getURL_LOGIN_WITHPWD() {
        return url("/user/pwdLogin.go");
    }

    /** 已登录用户设置密码 */
    public String getURL_SETPWD() {
        return url("/user/setPwd.go");
    }

    /** 找回密码后设置新密码 */
    public String getURL_SETNEWPWD() {
        return url("/user/resetPwd.go");
    }

    /** 用户中心信息 */
    public String getURL_USER_INFO() {
        return url("/user/info.go");
    }

    /** 修改昵称 */
    public String getURL_NICKNAME_CHANGE() {
        return url("/user/nickname.go");
    }

    /** 消息中心 */
    public String getURL_PUSH_MESSAGE() {
        return url("/user/messages.go");
    }

    /** 账户变动提醒设置 */
    public String getURL_SET_NOTIFY() {
        return url("/user/notify.go");
    }

    /* ============================ 公积金账户 ============================ */

    /** 城市登录配置 */
    public String getURL_LOGIN_CONFIG() {
        return url("/gjj/loginConfig.go");
    }

    /** 公积金账户登录（添加账户） */
    public String getURL_GJJ_ACOUNT_LOGIN() {
        return url("/gjj/accountLogin.go");
    }

    /** 公积金账户登录前获取短信验证码 */
    public String getURL_GJJ_ACOUNT_PRELOGIN() {
        return url("/gjj/accountPreLogin.go");
    }

    /** 分步登录（社保等）的账户登录，也用于其发送短信验证码 */
    public String getURL_GJJ_ACOUNT_SUFLOGIN() {
        return url("/gjj/accountSufLogin.go");
    }

    /** 账户登录验证码图片，调用方紧接着追加城市代码及 &appId=... */
    public String getURL_YZM() {
        // Unlike the other getters, this result already contains "?" and ends at "city=". The
        // appended city code becomes that parameter's value, and any further parameters must start
        // with "&".
        return url("/gjj/yzm.go?city=");
    }

    /** 分步登录验证码图片，调用方紧接着追加城市代码及 &appId=... */
    public String getURL_YZM_2() {
        // Same open "city=" ending as getURL_YZM, just on a different path.
        return url("/gjj/sufYzm.go?city=");
    }

    /** 账户明细 */
    public String getURL_QUERY_LIST() {
        return url("/gjj/queryList.go");
    }

    /** 强制刷新账户 */
    public String getURL_ENFORCE_REFRESH_ACCOUNT() {
        return url("/gjj/refreshAccount.go");
    }

    /** 公积金机构（按省份） */
    public String getURL_SUPPORT_ORGS_PROVINCE() {
        return url("/gjj/orgs.go");
    }

    /** 查询公积金账号 */
    public String getFUND_ACCOUNT() {
        return url("/gjj/queryAccount.go");
    }

    /** 查询公积金账号的短信验证码 */
    public String getFUND_ACCOUNT_YZM() {
        return url("/gjj/queryAccountYzm.go");
    }

    /** 找回公积金密码 */
    public String getFUND_PWD() {
        return url("/gjj/retrievePwd.go");
    }

    /** 找回公积金密码的短信验证码 */
    public String getYZM_PWD() {
        return url("/gjj/retrievePwdYzm.go");
    }

    /** 贷款额度测算 */
    public String getURL_LOAN_CALC() {
        return url("/gjj/loanCalc.go");
    }

    /** 提取额度测算 */
    public String getURL_EXTRACT_CALC() {
        return url("/gjj/extractCalc.go");
    }

    /** 房贷计算器利率 */
    public String getURL_LOAN_RATE() {
        return url("/gjj/loanRate.go");
    }

    /* ============================ 个人征信 ============================ */

    /** 征信验证码图片，调用方追加 ?appId=&accessToken=&itype= */
    public String getURL_CREDIT_YZM_IMG() {
        // No query string here, so the caller's appended parameters start with "?".
        return url("/credit/yzmImg.go");
    }

    /**
     * Built through url() like every other getter, so it follows the current DOMAIN.
     */
    public String getURL_CREDIT_LOGIN() {
        return url("/credit/login.go");
    }

    /** 身份验证问题 */
    public String getURL_CREDIT_QUESTIONS() {
        return url("/credit/questions.go");
    }

    /** 提交问题答案 */
    public String getURL_CREDIT_QUESTIONS_ANSWER() {
        return url("/credit/answer.go");
    }

    /** 高级身份验证的验证码提交 */
    public String getURL_CREDIT_QUESTIONS_YZM() {
        return url("/credit/questionsYzm.go");
    }

    /** 登录第三步：提交身份验证码 */
    public String getURL_CREDIT_LOGIN_SUBMIT_YZM() {
        return url("/credit/submitYzm.go");
    }

    /** 发送短信验证码 */
    public String getURL_CREDIT_SEND_YZM() {
        return url("/credit/sendYzm.go");
    }

    /** 注册第一步：校验姓名和身份证 */
    public String getURL_CREDIT_CHECK_IDCARD() {
        return url("/credit/checkIdcard.go");
    }

    public String getURL_CREDIT_REGISTER() {
        return url("/credit/register.go");
    }

    /** 找回密码第一步 */
    public String getURL_CREDIT_FORGET_PWD_1() {
        return url("/credit/forgetPwd.go");
    }

    /** 找回密码：提交短信验证码（和新密码） */
    public String getURL_CREDIT_FORGET_PWD_QUESTIONS() {
        return url("/credit/forgetPwdSubmit.go");
    }

    public String getURL_CREDIT_FORGET_USERNAME() {
        return url("/credit/forgetUsername.go");
    }

    /** 征信报告 */
    public String getURL_CREDIT_REPORT_DETAIL() {
        return url("/credit/report.go");
    }

    /* ============================ 社区 ============================ */

    public String getURL_FORUM_LIST_DATAS() {
        // The community getters drop the getURL_ naming, but they resolve against DOMAIN in the
        // same way.
        return url("/forum/articles.go");
    }

    public String getURL_FORUM_DETAIL_DATAS() {
        return url("/forum/detail.go");
    }

    public String getURL_FORUM_DETAIL_COMMENT() {
        return url("/forum/comment.go");
    }

    public String getDefaultTags() {
        return url("/forum/tags.go");
    }

    public String addArticle() {
        return url("/forum/addArticle.go");
    }

    public String myArticle() {
        return url("/forum/myArticles.go");
    }

    public String myReply() {
        return url("/forum/myReplies.go");
    }

    /** 与我相关的未读评论数 */
    public String commentAboutMeCnt() {
        // Separate from commentAboutMe, so the unread count can be fetched without loading the
        // comments.
        return url("/forum/unreadCount.go");
    }

    /** 与我相关的评论（别人对我的帖子、评论的评论） */
    public String commentAboutMe() {
        return url("/forum/commentAboutMe.go");
    }

    /* ============================ 贷款 ============================ */

    /** 未完成的贷款订单 */
    public String queryPreviousOrderstate() {
        return url("/loan/previousOrder.go");
    }

    /** 预估可贷额度 */
    public String getpreEvaluateAmount() {
        return url("/loan/preEvaluate.go");
    }

    /** 贷款期限及月利率 */
    public String getLoanRateConfig() {
        return url("/loan/rateConfig.go");
    }

    /** 申请贷款，返回 applyId */
    public String applyLoan() {
        return url("/loan/apply.go");
    }

    /** 查询申请人资料，itype 区分内容 */
    public String queryPersonInfo() {
        return url("/loan/queryPersonInfo.go");
    }

    /** 提交申请人资料，itype 区分步骤 */
    public String submitPersonInfo() {
        return url("/loan/submitPersonInfo.go");
    }

    /** 上传身份证照片 */
    public String uploadIdcardImg() {
        return url("/loan/uploadIdcard.go");
    }

    public String confirmLoan() {
        return url("/loan/confirm.go");
    }

    public String getLoanList() {
        return url("/loan/list.go");
    }

    public String getLoanDetail() {
        return url("/loan/detail.go");
    }

    /** 运营商详单：登录前查询需要哪些验证码 */
    public String perCallLogin() {
        return url("/loan/preCallLogin.go");
    }

    /** 运营商详单：登录 */
    public String callLogin() {
        return url("/loan/callLogin.go");
    }

    /** 运营商详单：获取验证码 */
    public String getCallYzm() {
        return url("/loan/callYzm.go");
    }

    /** 运营商详单：采集 */
    public String getCallGetCollect() {
        return url("/loan/callCollect.go");
    }

    /** 银行列表（GET） */
    public String getXiaoYingBank() {
        // Like every getter, this returns only the address; the GET in the note concerns how the
        // caller sends the request.
        return url("/loan/banks.go");
    }

    /** 开户行省市 */
    public String getXiaoYingCity() {
        return url("/loan/bankCities.go");
    }

    /* ============================ 社保代缴 ============================ */

    public String getURL_CITY_LIST_PAYMENT() {
        // The payment group has its own "/payment" path prefix under the same root.
        return url("/payment/cities.go");
    }

    public String getURL_CHECK_PHONE_SPPORT_PAYMENT() {
        return url("/payment/checkPhone.go");
    }

    /** 服务期限 */
    public String getURL_PAYMENT_PERIOD() {
        return url("/payment/period.go");
    }

    public String getURL_GET_BASIC_INFO_PAYMENT() {
        return url("/payment/basicInfo.go");
    }

    /** 费用计算 */
    public String getURL_CALC_COST_PAYMENT() {
        return url("/payment/calcCost.go");
    }

    public String getURL_SUBMIT_ORDER_PAYMENT() {
        return url("/payment/submitOrder.go");
    }

    public String getURL_ORDER_LIST_PAYMENT() {
        return url("/payment/orders.go");
    }

    public String getURL_ORDER_DETAIL_PAYMENT() {
        return url("/payment/orderDetail.go");
    }
}

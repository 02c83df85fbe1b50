// Stand-in for the loan part of the app's backend (the real server passes applications to lending
// partners; this one keeps them in memory, moves each one's state as its steps succeed and pays out
// nothing). Also serves the loan tab's page and points the start answer's tab config at it.
package com.lormevio.stubs;

import com.lormevio.utils.ExtendUtil;
import com.lormevio.utils.UserUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LoanRoutes implements BackendStub.Route {

    /** 一笔申请：用户填的字段、申请步骤 step（0 实名 1 绑卡 2/3 资料 4 已提交）、订单状态 istate、已传的身份证照片 */
    public static final class Application {
        public final String id, phone;
        public final Map<String, String> fields = new ConcurrentHashMap<>();
        public final Set<String> photos = new HashSet<>();
        public int step, istate;
        boolean callLogin;

        public Application(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    /** 贷款产品：id -> 名称（贷款页列出，选中后开始申请） */
    public final Map<String, String> products = new LinkedHashMap<>(Map.of("xy01", "公积金信用贷"));
    /** 借款人的公积金账户（手机号 -> 账号、姓名、所在地），额度据此估算；没有则回“未绑定账户” */
    public final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** 申请 id -> 申请，按提交先后 */
    public final Map<String, Application> applications = new LinkedHashMap<>();
    private final BackendStub s;

    private LoanRoutes(BackendStub s) {
        this.s = s;
    }

    /** 本服务的贷款部分 */
    public static LoanRoutes of(BackendStub s) {
        return (LoanRoutes) s.routes.get("/loan/partnerState.go");
    }

    static void install(BackendStub s) {
        LoanRoutes l = new LoanRoutes(s);
        s.routes.put("/loan/partnerState.go", l); // 放款方回报订单状态：applyId, istate
        BackendStub.Route start = s.routes.get("/gjj/start.go");
        s.routes.put("/gjj/start.go", p -> {
            s.startTab.putIfAbsent("tabVersion", 2);
            s.startTab.putIfAbsent("title", "贷款");
            s.startTab.putIfAbsent("pageUrl", s.base + "/loanweb/index.html");
            return start.handle(p);
        });
        s.routes.put("/loanweb/index.html", p -> l.page());
        s.routes.put("/loan/previousOrder.go", l::previous);
        s.routes.put("/loan/preEvaluate.go", p -> l.evaluate(s.user(p)));
        s.routes.put("/loan/rateConfig.go", p -> new JSONObject().put("monthRate", new JSONArray()
                .put(rate(3)).put(rate(6)).put(rate(12))));
        s.routes.put("/loan/apply.go", l::apply);
        s.routes.put("/loan/queryPersonInfo.go", p -> {
            Application a = l.app(p);
            return new JSONObject().put("istate", a.step).put("crealName", l.evaluate(a.phone).getString("crealname"));
        });
        s.routes.put("/loan/uploadIdcard.go", p -> {
            Application a = l.app(p);
            if (String.valueOf(p.get("file")).isEmpty() || !p.get("itype").matches("[123]")) {
                throw BackendStub.fail(-1, "图片上传失败");
            }
            a.photos.add(p.get("itype"));
            return null;
        });
        s.routes.put("/loan/submitPersonInfo.go", l::submit);
        s.routes.put("/loan/confirm.go", p -> {
            Application a = l.app(p);
            l.need(a, 3);
            a.step = 4;
            a.istate = 1;
            return null;
        });
        s.routes.put("/loan/list.go", l::list);
        s.routes.put("/loan/detail.go", p -> l.detail(l.app(p)));
        s.routes.put("/loan/preCallLogin.go", p -> l.call(l.app(p), 0));
        s.routes.put("/loan/callLogin.go", p -> {
            Application a = l.app(p);
            a.callLogin = String.valueOf(p.get("mobilePwd")).matches("\\d{6}");
            return a.callLogin ? l.call(a, 1) : new BackendStub.Raw("{\"code\":-1,\"desc\":\"服务密码错误\"}");
        });
        s.routes.put("/loan/callYzm.go", p -> {
            s.newCode("loan-call:" + l.app(p).id, "3".equals(p.get("itype")) ? 4 : 6);
            return null;
        });
        s.routes.put("/loan/callCollect.go", p -> {
            Application a = l.app(p);
            if (!a.callLogin) {
                throw BackendStub.fail(-1, "请先登录运营商");
            }
            if (!String.valueOf(p.get("verifyCode")).equals(s.code("loan-call:" + a.id))) {
                throw BackendStub.fail(-1, "验证码错误");
            }
            a.fields.put("callDetail", "collected");
            return null;
        });
        s.routes.put("/loan/banks.go", p -> new BackendStub.Raw(new JSONArray()
                .put(bank("ICBC", "工商银行")).put(bank("CCB", "建设银行")).put(bank("ABC", "农业银行")).toString()));
        s.routes.put("/loan/bankCities.go", p -> new BackendStub.Raw(new JSONObject().put("code", 1).put("desc", "")
                .put("data", new JSONObject().put("list", new JSONObject()
                        .put("广东", new JSONArray().put("广州").put("深圳"))
                        .put("浙江", new JSONArray().put("杭州").put("宁波")))).toString()));
    }

    @Override
    public synchronized Object handle(Map<String, String> p) {
        app(p, false).istate = Integer.parseInt(p.get("istate"));
        return null;
    }

    private Object page() {
        StringBuilder sb = new StringBuilder("<html><head><title>贷款</title></head><body><ul>");
        products.forEach((id, name) -> sb.append("<li><a href=\"#\" onclick=\"FundAndroid.callAndroidWithEnvent('")
                .append(id).append("','1','").append(name).append("','','')\">").append(name).append("</a></li>"));
        return new BackendStub.Raw(sb.append("</ul></body></html>").toString());
    }

    private static JSONObject rate(int months) throws Exception {
        return new JSONObject().put("period", String.valueOf(months)).put("rate", "0.007");
    }

    private static JSONObject bank(String code, String name) throws Exception {
        return new JSONObject().put("cbankCode", code).put("cbankName", name);
    }

    private JSONObject evaluate(String phone) throws Exception {
        String[] acc = accounts.get(phone);
        for (JSONObject a : s.accounts.getOrDefault(phone, List.of())) { // 用户添加的公积金账户（AccountRoutes）
            if (acc == null && a.optInt("businessType") == 0) {
                acc = new String[] {a.optString("caccount"), a.optString("crealName"), a.optString("caddressName")};
            }
        }
        if (acc == null) {
            throw BackendStub.fail(-5002, "您还没有绑定公积金账户，请先添加账户");
        }
        return new JSONObject().put("caccount", acc[0]).put("crealname", acc[1]).put("caddressname", acc[2])
                .put("loanMinAmount", 1000).put("loanMaxAmount", 50000);
    }

    private synchronized Object previous(Map<String, String> p) throws Exception {
        String phone = s.user(p);
        Application last = null;
        for (Application a : applications.values()) {
            if (a.phone.equals(phone) && a.step < 4) {
                last = a;
            }
        }
        if (last == null) {
            throw BackendStub.fail(0, "");
        }
        return new JSONObject().put("capplyId", last.id).put("istate", String.valueOf(last.step));
    }

    private synchronized Object apply(Map<String, String> p) throws Exception {
        JSONObject limit = evaluate(s.user(p));
        int money = Integer.parseInt(p.get("imoney"));
        if (!products.containsKey(p.get("cloanproid")) || money % 100 != 0
                || money < limit.getInt("loanMinAmount") || money > limit.getInt("loanMaxAmount")
                || !p.get("iperiod").matches("3|6|12")) {
            throw BackendStub.fail(-1, "申请信息有误");
        }
        Application a = new Application("A" + (applications.size() + 1), s.user(p));
        p.forEach((k, v) -> {
            if (!k.equals("accessToken")) {
                a.fields.put(k, v);
            }
        });
        applications.put(a.id, a);
        return new JSONObject().put("applyId", a.id);
    }

    private synchronized Application app(Map<String, String> p) {
        return app(p, true);
    }

    private synchronized Application app(Map<String, String> p, boolean own) {
        Application a = applications.get(p.get("applyId"));
        if (a == null || own && !a.phone.equals(s.user(p))) {
            throw BackendStub.fail(-1, "申请不存在");
        }
        return a;
    }

    private void need(Application a, int step) {
        if (a.step < step) {
            throw BackendStub.fail(-1, "请先完成前面的步骤");
        }
    }

    private synchronized Object submit(Map<String, String> p) {
        Application a = app(p);
        String type = String.valueOf(p.get("itype"));
        switch (type) {
            case "1": // 实名：身份证号与三张照片
                if (!UserUtil.verifyIDCard(p.get("cidCard"))) {
                    throw BackendStub.fail(-1, "身份证号码有误");
                }
                if (a.photos.size() < 3) {
                    throw BackendStub.fail(-1, "请上传身份证正面、反面和手持照片");
                }
                return store(a, p, 1);
            case "5": // 绑卡短信
            case "2": // 绑卡
                need(a, 1);
                if (String.valueOf(p.get("cbankCode")).isEmpty() || !luhn(p.get("cbankCard"))) {
                    throw BackendStub.fail(-1, "银行卡号有误");
                }
                if (!ExtendUtil.isValidMobileNumber(p.get("ccardMobile"))) {
                    throw BackendStub.fail(-1, "手机号有误");
                }
                String key = "loan-card:" + a.id + ":" + p.get("ccardMobile");
                if (type.equals("5")) {
                    s.newCode(key, 6);
                    return null;
                }
                if (!String.valueOf(p.get("ccardYzm")).equals(s.code(key))) {
                    throw BackendStub.fail(-1, "验证码错误");
                }
                return store(a, p, 2);
            case "3": // 详细资料与联系人
                need(a, 2);
                return store(a, p, 3);
            default:
                throw BackendStub.fail(-1, "参数错误");
        }
    }

    private Object store(Application a, Map<String, String> p, int step) {
        p.forEach((k, v) -> {
            if (!k.matches("accessToken|applyId|itype|ccardYzm")) {
                a.fields.put(k, v);
            }
        });
        a.step = Math.max(a.step, step);
        return null;
    }

    private static boolean luhn(String card) {
        if (card == null || !card.matches("\\d{16,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private synchronized Object list(Map<String, String> p) throws Exception {
        String phone = s.user(p);
        JSONArray list = new JSONArray();
        for (Application a : applications.values()) {
            if (a.phone.equals(phone)) {
                list.put(new JSONObject().put("capplyid", a.id).put("cuid", phone).put("loanid", a.id)
                        .put("loanorderid", a.id).put("cloanProName", products.get(a.fields.get("cloanproid")))
                        .put("imoney", a.fields.get("imoney")).put("iperiod", a.fields.get("iperiod"))
                        .put("iperiodmoney", a.fields.get("iperiodmoney")).put("istate", a.istate));
            }
        }
        return new JSONObject().put("list", list);
    }

    private Object detail(Application a) throws Exception {
        int n = Integer.parseInt(a.fields.get("iperiod"));
        double per = Double.parseDouble(a.fields.get("iperiodmoney"));
        JSONObject r = new JSONObject().put("cloanProName", products.get(a.fields.get("cloanproid")))
                .put("imoney", a.fields.get("imoney")).put("iperiod", String.valueOf(n))
                .put("borrowerLoanRate", String.format("%.2f", 0.007 / 30 * 10000)).put("repayTypeDes", "等额本息")
                .put("iperiodmoney", a.fields.get("iperiodmoney"))
                .put("totalPayInterest", String.format("%.2f", per * n - Double.parseDouble(a.fields.get("imoney"))));
        if (a.istate == 9) { // 已放款：还款计划，尚无还款
            LocalDate first = LocalDate.now().plusMonths(1);
            JSONArray plan = new JSONArray();
            for (int i = 1; i <= n; i++) {
                plan.put(new JSONObject().put("status", 1).put("period", i).put("planTotalPay", a.fields.get("iperiodmoney"))
                        .put("planRepayDate", first.plusMonths(i - 1).toString()));
            }
            r.put("repayedPrincipal", "0.00").put("repayedInterest", "0.00").put("repayDate", first.toString())
                    .put("repayPlanItems", plan);
        }
        return r;
    }

    /** 运营商详单登录的应答（整体解析）：手机号，登录后要短信验证码 */
    private Object call(Application a, int verifyCode) throws Exception {
        need(a, 3);
        return new BackendStub.Raw(new JSONObject().put("code", 1).put("desc", "").put("mobileNo", a.phone)
                .put("verifyCode", verifyCode).put("picCode", 0).toString());
    }
}

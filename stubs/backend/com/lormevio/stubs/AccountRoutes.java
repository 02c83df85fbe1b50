// Stand-in for the backend's fund and social-security account part (the real server signs in to the
// city centres for the user). Keeps each account a user adds (BackendStub.accounts), with the values
// the user entered; its balance and history are this stand-in's own record of the account: monthly
// deposits of a random amount from sign-in, one more for the current month on each refresh (social
// security: the month, the base and the personal part, 8% of it).
package com.lormevio.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountRoutes {

    /** 支持的中心: 城市代码 -> {名称, 拼音首字母, 是否分步登录, 网点 [名称, 地址, 电话, 纬度, 经度]} */
    private static final Object[][] CENTRES = {
            {"029", "西安", "X", false, new Object[][] {{"西安公积金高新网点", "高新路 1 号", "029-1", 34.23, 108.89},
                    {"西安公积金钟楼网点", "东大街 2 号", "029-2", 34.26, 108.95}}},
            {"010", "北京", "B", true, new Object[][] {{"北京公积金西城网点", "西单 3 号", "010-3", 39.91, 116.37}}},
    };

    private final BackendStub s;
    private final Random random = new Random();
    /** 分步登录第一步的输入: 用户 -> 表单 */
    private final Map<String, Map<String, String>> pendingSteps = new ConcurrentHashMap<>();
    /** 设了"恢复后通知我"的: 用户|城市|业务类型 */
    private final Set<String> notify = ConcurrentHashMap.newKeySet();

    private AccountRoutes(BackendStub s) {
        this.s = s;
    }

    static void install(BackendStub s) {
        AccountRoutes r = new AccountRoutes(s);
        s.routes.put("/gjj/orgs.go", r::orgs);
        s.routes.put("/gjj/loginConfig.go", r::loginConfig);
        s.routes.put("/gjj/yzm.go", p -> new BackendStub.Raw(s.newCode(r.yzmKey(p), 4)));
        s.routes.put("/gjj/sufYzm.go", p -> new BackendStub.Raw(s.newCode("suf" + r.yzmKey(p), 4)));
        s.routes.put("/gjj/accountPreLogin.go", p -> r.sendSms("sms:" + s.user(p)));
        s.routes.put("/gjj/accountLogin.go", r::login);
        s.routes.put("/gjj/accountSufLogin.go", r::sufLogin);
        s.routes.put("/gjj/queryList.go", r::queryList);
        s.routes.put("/gjj/refreshAccount.go", r::refresh);
        s.routes.put("/user/notify.go", r::setNotify);
        s.routes.put("/gjj/branches.go", r::branches);
        s.routes.put("/gjj/queryAccount.go", r::queryAccount);
        s.routes.put("/gjj/queryAccountYzm.go", p -> r.sendSms("queryAccount:" + p.get("mobileNo")));
        // 首页余额与账户管理读的用户账户列表 (/gjj/home.go 由 HomeRoutes 回答)
        HomeRoutes.of(s).added = r::home;
    }

    private static Object[] centre(String code) {
        for (Object[] c : CENTRES) {
            if (c[0].equals(code)) {
                return c;
            }
        }
        return null;
    }

    private String yzmKey(Map<String, String> p) {
        return "yzm:" + s.user(p) + ":" + p.get("city") + ":" + p.get("businessType");
    }

    private Object sendSms(String key) throws Exception {
        s.newCode(key, 6);
        return answer(1, "验证码已发送");
    }

    /** 只有 code 与 desc 的应答 (成功也带提示文字, 或 -4 带下一步) */
    private static BackendStub.Raw answer(int code, String desc) throws Exception {
        return new BackendStub.Raw(new JSONObject().put("code", code).put("desc", desc).toString());
    }

    private Object orgs(Map<String, String> p) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray nearby = new JSONArray();
        for (Object[] c : CENTRES) {
            JSONObject org = new JSONObject().put("ccitycode", c[0]).put("corgname", c[1]);
            list.put(new JSONObject().put("sectiontitle", c[2]).put("sectionorgs", new JSONArray().put(org)));
            if (c[0].equals(p.get("addressCode"))) {
                nearby.put(org);
            }
        }
        return new JSONObject().put("list", list).put("nearbyOrgList", nearby);
    }

    private static JSONObject input(String name, String hint, String submit, String btn) throws Exception {
        return new JSONObject().put("paramname", name).put("hint", hint).put("paramsubmit", submit)
                .put("paramsubmit_reflection", submit).put("btn", btn);
    }

    /** 中心的第一步输入: 西安为姓名、账号、密码、图形验证码; 北京为姓名、身份证号、密码, 再一步短信验证 */
    private static JSONArray inputs(Object[] c) throws Exception {
        JSONArray in = new JSONArray().put(input("姓名", "请输入姓名", "crealname", ""));
        if ((Boolean) c[3]) {
            return in.put(input("身份证号", "请输入身份证号", "caccount", "")).put(input("密码", "请输入密码", "pwd", ""));
        }
        return in.put(input("账号", "请输入账号", "caccount", "")).put(input("密码", "请输入密码", "pwd", ""))
                .put(input("验证码", "请输入验证码", "yzm", ""));
    }

    private Object loginConfig(Map<String, String> p) throws Exception {
        String user = s.user(p);
        Object[] c = centre(p.get("addressCode"));
        if (c == null) {
            throw new BackendStub.Fail(-3000, "该城市暂不支持");
        }
        String type = "1".equals(p.get("businessType")) ? "社保" : "公积金";
        JSONObject r = new JSONObject().put("addressCode", c[0]).put("locname", c[1] + type);
        if (s.maintaining.contains(c[0])) {
            boolean asked = notify.contains(user + "|" + c[0] + "|" + p.get("businessType"));
            return r.put("maintainflag", "true").put("maintain", new JSONObject().put("maintaincode", 0)
                    .put("maintainhint", c[1] + type + "中心官网维护中" + (asked ? "，已设置通知" : "")));
        }
        JSONObject help = new JSONObject().put("title", "忘记" + type + "账号").put("type", 0).put("android_param", "1")
                .put("target", "intent:#Intent;component=pkg/com.lormevio.funds.QueryCountActivity;end");
        return r.put("maintainflag", "false").put("newquestions", new JSONArray().put(help)).put("config",
                new JSONArray().put(new JSONObject().put("lname", type + "账号").put("lparam", "1").put("input", inputs(c))));
    }

    /** 第一步的必填项与图形码; 分步中心答 -4 与下一步的输入; 否则建账户 */
    private Object login(Map<String, String> p) throws Exception {
        String user = s.user(p);
        Object[] c = centre(p.get("city"));
        if (c == null || s.maintaining.contains(c[0])) {
            throw new BackendStub.Fail(-1, "该中心暂不能登录");
        }
        JSONArray in = inputs(c);
        for (int i = 0; i < in.length(); i++) {
            JSONObject f = in.getJSONObject(i);
            String v = p.get(f.getString("paramsubmit"));
            if (v == null || v.trim().isEmpty()) {
                throw new BackendStub.Fail(-1, f.getString("hint"));
            }
            if (f.getString("paramsubmit").equals("yzm") && !v.equals(s.code(yzmKey(p)))) {
                throw new BackendStub.Fail(-1, "验证码错误");
            }
        }
        if ((Boolean) c[3]) {
            pendingSteps.put(user, p);
            JSONObject step = new JSONObject().put("title", c[1] + "短信验证").put("addressCode", c[0])
                    .put("businessType", Integer.parseInt(p.get("businessType"))).put("viewConfig", new JSONArray()
                            .put(input("手机号", "请输入预留手机号", "mobile", ""))
                            .put(input("短信验证码", "请输入短信验证码", "smscode", "获取验证码")));
            return new BackendStub.Raw(new JSONObject().put("code", -4).put("desc", "").put("results", step).toString());
        }
        return addAccount(user, c, p);
    }

    /** 分步登录: 没有 smscode 时给预留手机发码, 有时核对后以第一步的输入建账户 */
    private Object sufLogin(Map<String, String> p) throws Exception {
        String user = s.user(p);
        Map<String, String> first = pendingSteps.get(user);
        if (first == null || !first.get("city").equals(p.get("city"))) {
            throw new BackendStub.Fail(-1, "请重新登录");
        }
        if (p.get("smscode") == null) {
            return sendSms("suf:" + user);
        }
        if (!p.get("smscode").equals(s.code("suf:" + user))) {
            throw new BackendStub.Fail(-1, "短信验证码错误");
        }
        pendingSteps.remove(user);
        return addAccount(user, centre(p.get("city")), first);
    }

    private static String month(Calendar cal) {
        return new SimpleDateFormat("yyyyMM", Locale.CHINA).format(cal.getTime());
    }

    private Object addAccount(String user, Object[] c, Map<String, String> p) throws Exception {
        int type = Integer.parseInt(p.get("businessType"));
        JSONObject entered = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("yzm") && !e.getKey().equals("accessToken") && !e.getKey().equals("appId")) {
                entered.put(e.getKey(), e.getValue());
            }
        }
        JSONObject a = new JSONObject().put("businessType", type).put("caddressCode", c[0])
                .put("caddressName", c[1]).put("caccount", p.get("caccount").trim())
                .put("crealName", p.get("crealname").trim()).put("entered", entered)
                .put("cpay", 100 * (5 + random.nextInt(26))).put("records", new JSONArray());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -(2 + random.nextInt(13)));
        while (!month(cal).equals(month(Calendar.getInstance()))) {
            deposit(a, cal);
            cal.add(Calendar.MONTH, 1);
        }
        a.put("updatedate", today());
        List<JSONObject> mine = s.accounts.computeIfAbsent(user, k -> new ArrayList<>());
        synchronized (mine) {
            mine.removeIf(o -> o.optInt("businessType") == type && o.optString("caddressCode").equals(c[0]));
            mine.add(a);
        }
        return summary(a);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** 公积金: 日期, 摘要, 金额; 社保: 月份 (yyyyMM), 缴费基数, 个人缴纳 (基数的 8%) */
    private static void deposit(JSONObject a, Calendar cal) throws Exception {
        boolean ss = a.getInt("businessType") == 1;
        a.getJSONArray("records").put(new JSONObject().put("item1", month(cal) + (ss ? "" : "10"))
                .put("item2", ss ? a.getInt("cpay") * 25 / 2 + ".00" : "汇缴").put("item3", a.getInt("cpay") + ".00"));
    }

    private static String balance(JSONObject a) throws Exception {
        long sum = 0;
        JSONArray rs = a.getJSONArray("records");
        for (int i = 0; i < rs.length(); i++) {
            sum += Math.round(Double.parseDouble(rs.getJSONObject(i).getString("item3")));
        }
        return sum + ".00";
    }

    private static JSONObject summary(JSONObject a) throws Exception {
        return new JSONObject().put("caccount", a.get("caccount")).put("crealname", a.get("crealName"))
                .put("cbalance", balance(a)).put("cpay", a.getInt("cpay") + ".00").put("cstate", "正常")
                .put("businessType", a.get("businessType"));
    }

    private List<JSONObject> accountsOf(String user, int type) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> mine = s.accounts.getOrDefault(user, new ArrayList<>());
        synchronized (mine) {
            for (JSONObject a : mine) {
                if (type < 0 || a.optInt("businessType") == type) {
                    out.add(a);
                }
            }
        }
        return out;
    }

    /** 该业务类型的账户各为一页: 概要与按年分组 (新的在前) 的明细 */
    private Object queryList(Map<String, String> p) throws Exception {
        int type = Integer.parseInt(p.get("businessType"));
        JSONArray list = new JSONArray();
        JSONObject r = new JSONObject().put("businessType", type).put("needYzm", false).put("list", list);
        for (JSONObject a : accountsOf(s.user(p), type)) {
            JSONObject page = summary(a).put("title", a.getString("caddressName") + (type == 1 ? "社保" : "公积金"))
                    .put("head", type == 1 ? new JSONArray().put("月份").put("缴费基数").put("个人缴纳")
                            : new JSONArray().put("日期").put("摘要").put("金额"));
            JSONArray years = new JSONArray();
            JSONArray rs = a.getJSONArray("records");
            for (int i = rs.length() - 1; i >= 0; i--) {
                String year = rs.getJSONObject(i).getString("item1").substring(0, 4) + "年";
                if (years.length() == 0 || !years.getJSONObject(years.length() - 1).getString("year").equals(year)) {
                    years.put(new JSONObject().put("year", year).put("record", new JSONArray()));
                }
                years.getJSONObject(years.length() - 1).getJSONArray("record").put(rs.getJSONObject(i));
            }
            list.put(page.put("records", years));
            r.put("addressCode", a.get("caddressCode")).put("addressName", a.get("caddressName"))
                    .put("maintainflag", String.valueOf(s.maintaining.contains(a.getString("caddressCode"))));
        }
        return r;
    }

    /** 强制刷新: 向中心重新取数, 本月的缴存入账; 中心维护中时失败 */
    private Object refresh(Map<String, String> p) throws Exception {
        String user = s.user(p);
        for (JSONObject a : accountsOf(user, Integer.parseInt(p.get("businessType")))) {
            if (a.getString("caddressCode").equals(p.get("addressCode"))) {
                if (s.maintaining.contains(p.get("addressCode"))) {
                    throw new BackendStub.Fail(-1, a.getString("caddressName") + "中心官网维护中，请稍后刷新");
                }
                synchronized (a) {
                    JSONArray rs = a.getJSONArray("records");
                    Calendar now = Calendar.getInstance();
                    if (!rs.getJSONObject(rs.length() - 1).getString("item1").startsWith(month(now))) {
                        deposit(a, now);
                    }
                    a.put("updatedate", today());
                }
                return new JSONObject().put("cbalance", balance(a)).put("businessType", a.get("businessType"))
                        .put("updateddays", 0);
            }
        }
        throw new BackendStub.Fail(-1, "账户不存在");
    }

    private Object setNotify(Map<String, String> p) {
        String key = s.user(p) + "|" + p.get("addressCode") + "|" + p.get("businesstype");
        if ("add".equals(p.get("handle"))) {
            notify.add(key);
        } else {
            notify.remove(key);
        }
        return notify.contains(key) ? 1 : 0;
    }

    /** 所在城市的网点; 给了经纬度时按距离由近及远, 附距离 */
    private Object branches(Map<String, String> p) throws Exception {
        Object[] c = centre(p.get("ccitycode"));
        List<JSONObject> out = new ArrayList<>();
        for (Object[] b : c == null ? new Object[0][] : (Object[][]) c[4]) {
            JSONObject o = new JSONObject().put("title", b[0]).put("addr", b[1]).put("phone", b[2]);
            if (p.get("clatitude") != null) {
                double km = distanceKm(Double.parseDouble(p.get("clatitude").replace(",", "")),
                        Double.parseDouble(p.get("clongitude").replace(",", "")), (Double) b[3], (Double) b[4]);
                o.put("km", km).put("distance", String.format(Locale.CHINA, "%.1fkm", km));
            }
            out.add(o);
        }
        out.sort((x, y) -> Double.compare(x.optDouble("km", 0), y.optDouble("km", 0)));
        return new JSONObject().put("list", new JSONArray(out));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** 查询账号: 先要短信验证 (答 0), 核对后按姓名与证件号在用户添加过的账户中查 */
    private Object queryAccount(Map<String, String> p) throws Exception {
        String user = s.user(p);
        if (p.get("checkCode") == null || p.get("checkCode").isEmpty()) {
            throw new BackendStub.Fail(0, "请输入短信验证码");
        }
        if (!p.get("checkCode").equals(s.code("queryAccount:" + p.get("mobileNo")))) {
            throw new BackendStub.Fail(-1, "短信验证码错误");
        }
        for (JSONObject a : accountsOf(user, 0)) {
            if (a.getString("crealName").equals(p.get("realName")) && a.getString("caccount").equals(p.get("cardNo"))) {
                return answer(1, "您的公积金账号为" + a.getString("caccount"));
            }
        }
        throw new BackendStub.Fail(-1, "未查到该证件的公积金账号");
    }

    private Object home(Map<String, String> p) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject a : accountsOf(s.user(p), -1)) {
            list.put(new JSONObject().put("caccount", a.get("caccount")).put("crealName", a.get("crealName"))
                    .put("caddressCode", a.get("caddressCode")).put("caddressName", a.get("caddressName"))
                    .put("updatedate", a.get("updatedate")).put("businessType", a.get("businessType"))
                    .put("balList", new JSONArray().put(new JSONObject().put("type", a.get("businessType"))
                            .put("cbalance", balance(a)))));
        }
        return new JSONObject().put("accountList", list);
    }
}

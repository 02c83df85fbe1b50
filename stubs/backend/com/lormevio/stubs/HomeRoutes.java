// Stand-in routes of the home area (part of the backend stand-in, see BackendStub): the home's
// account balances, supported cities, all services, news and policy, and a plain HTML page for
// the web pages that entries and articles open and for the help page of 帮助与反馈.
package com.lormevio.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 首页相关接口。状态都在本实例里（每个 BackendStub 一个），测试经 {@link #of(BackendStub)} 取到后可改。
 */
public final class HomeRoutes implements BackendStub.Route {

    static final String HOME = "/gjj/home.go";
    /** 网页：标题取查询参数 t */
    public static final String PAGE = "/gjj/page.html";

    /** 手机号 -> 该用户的账户（首页解析的 AccountInfoEntity 形状：caccount, businessType, balList[{type, cbalance}] …） */
    public final Map<String, JSONArray> accounts = new ConcurrentHashMap<>();
    /** 用户添加的账户（AccountRoutes）；accounts 里没有该用户时答这些 */
    BackendStub.Route added;
    /** 支持的城市：{ccitycode, ccityname, pinyin, hot} */
    public final List<JSONObject> cities = new CopyOnWriteArrayList<>();
    /** 全部服务：[{firsttitle, content:[入口]}] */
    public final JSONArray services = new JSONArray();
    /** 资讯与政策：{articleType "0" 资讯 / "1" 政策, addressCode（"" 为各城市都有）, ntitle, ndate} */
    public final List<JSONObject> articles = new CopyOnWriteArrayList<>();

    private final BackendStub s;

    private HomeRoutes(BackendStub s) throws Exception {
        this.s = s;
        city("029", "西安市", "xian", true);
        city("010", "北京市", "beijing", true);
        city("021", "上海市", "shanghai", false);
        city("0917", "宝鸡市", "baoji", false);
        city("0910", "咸阳市", "xianyang", false);
        services.put(new JSONObject().put("firsttitle", "公积金").put("content", new JSONArray()
                .put(entry(1, 1, "查公积金", "res://gjj_inquiry_2", native_("AddAccountActivity;i.PARAM_DEFAULT_BUSINESS_TYPE=0"))
                        .put("android_param", "actiontype=queryaccountdetail"))
                .put(entry(1, 0, "房贷计算器", "res://gjj_calculator_2", native_("LoanCalculatorActivity")))
                .put(entry(0, 0, "公积金百科", "res://gjj_externs_2", PAGE + "?t=公积金百科"))));
        article("0", "", "公积金贷款额度调整", "2026-12-01");
        article("1", "", "住房公积金缴存新规", "2026-11-20");
    }

    static void install(BackendStub s) {
        HomeRoutes h;
        try {
            h = new HomeRoutes(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.routes.put(HOME, h);
        s.routes.put("/gjj/cities.go", p -> h.cities());
        s.routes.put("/gjj/cityList.go", p -> new JSONObject().put("list", h.cityList(false)));
        s.routes.put("/gjj/services.go", p -> new JSONObject().put("entrys", h.services));
        s.routes.put("/gjj/news.go", h::news);
        BackendStub.Route page = p -> {
            String t = String.valueOf(p.getOrDefault("t", "")).replace("&", "&amp;").replace("<", "&lt;");
            return new BackendStub.Raw("<html><head><title>" + t + "</title></head><body><h1>" + t + "</h1></body></html>");
        };
        s.routes.put(PAGE, page);
        // 帮助与反馈的常见问题页 (FeedbackHelpActivity)
        s.routes.put("/app/material/changjianwenti.html", p -> page.handle(Map.of("t", "常见问题")));
    }

    /** 该服务的首页状态 */
    public static HomeRoutes of(BackendStub s) {
        return (HomeRoutes) s.routes.get(HOME);
    }

    /** 首页：未登录答 9009（首页按“无账户”显示占位页），登录后答该用户的账户 */
    @Override
    public Object handle(Map<String, String> p) throws Exception {
        if (p.get("accessToken") == null) {
            throw BackendStub.fail(9009, "未登录");
        }
        JSONArray set = accounts.get(s.user(p));
        return set == null && added != null ? added.handle(p) : new JSONObject().put("accountList", set == null ? new JSONArray() : set);
    }

    public void city(String code, String name, String pinyin, boolean hot) throws Exception {
        cities.add(new JSONObject().put("ccitycode", code).put("ccityname", name).put("pinyin", pinyin).put("hot", hot));
    }

    /** 一条资讯，网页为本服务的 PAGE */
    public void article(String type, String addressCode, String title, String date) throws Exception {
        articles.add(new JSONObject().put("articleType", type).put("addressCode", addressCode).put("ntitle", title)
                .put("ndate", date).put("arcurl", PAGE + "?t=" + title));
    }

    /** 一个首页入口：type 0 网页 1 应用内页面，target 为网页地址或 intent URI */
    public static JSONObject entry(int type, int logincheck, String title, String img, String target) throws Exception {
        return new JSONObject().put("type", type).put("logincheck", logincheck).put("title", title).put("img", img)
                .put("target", target);
    }

    /** 应用内页面的 intent URI，如 native_("PolicyNewsActivity") */
    public static String native_(String activity) {
        return "intent:#Intent;component=pkg/com.lormevio.funds." + activity + ";end";
    }

    private JSONArray cityList(boolean hotOnly) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject c : cities) {
            if (!hotOnly || c.optBoolean("hot")) {
                list.put(new JSONObject().put("ccitycode", c.get("ccitycode")).put("ccityname", c.get("ccityname"))
                        .put("itype", 0));
            }
        }
        return list;
    }

    /** {hotcity:[城市], allcitys:[{sectiontitle:"B", sectioncitys:[城市]}]}，分组按拼音首字母 */
    private JSONObject cities() throws Exception {
        Map<String, JSONArray> groups = new TreeMap<>();
        JSONArray all = cityList(false);
        for (int i = 0; i < cities.size(); i++) {
            groups.computeIfAbsent(cities.get(i).getString("pinyin").substring(0, 1).toUpperCase(), k -> new JSONArray())
                    .put(all.get(i));
        }
        JSONArray allcitys = new JSONArray();
        for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
            allcitys.put(new JSONObject().put("sectiontitle", g.getKey()).put("sectioncitys", g.getValue()));
        }
        return new JSONObject().put("hotcity", cityList(true)).put("allcitys", allcitys);
    }

    /** 按 articleType 与请求的 addressCode 过滤，按 pn/ps 分页：{data:[…], page:{pn, tp, tr}} */
    private Object news(Map<String, String> p) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : articles) {
            String city = a.getString("addressCode");
            if (a.getString("articleType").equals(p.get("articleType"))
                    && (city.isEmpty() || city.equals(p.getOrDefault("addressCode", "")))) {
                found.add(a);
            }
        }
        int pn = Integer.parseInt(p.getOrDefault("pn", "1"));
        int ps = Integer.parseInt(p.getOrDefault("ps", "15"));
        JSONArray data = new JSONArray();
        for (int i = (pn - 1) * ps; i < Math.min(found.size(), pn * ps); i++) {
            data.put(found.get(i));
        }
        return new JSONObject().put("data", data).put("page", new JSONObject().put("pn", pn)
                .put("tp", (found.size() + ps - 1) / ps).put("tr", found.size()));
    }
}

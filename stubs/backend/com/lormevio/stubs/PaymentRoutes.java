// Stand-in for the payment (代缴) billing service behind Config's /payment/* paths and the payment
// guide (/gjj/guide.go, measuresType 2). Cities, base ranges and fees are its own small catalogue;
// the cost is computed from the bases and periods sent; each submitted order is kept with what the
// user entered and stays unpaid (this stand-in never takes money: its pay page says so and leads
// to the fail address the app posted).
package com.lormevio.stubs;

import static com.lormevio.stubs.BackendStub.fail;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class PaymentRoutes {

    /** A city of the catalogue; open = the service takes orders there (others serve as household places only). */
    private static final class City {
        final String id, name, province;
        final boolean open;
        final int afMin, afMax, siMin, siMax;

        City(String id, String name, String province, boolean open, int afMin, int afMax, int siMin, int siMax) {
            this.id = id; this.name = name; this.province = province; this.open = open;
            this.afMin = afMin; this.afMax = afMax; this.siMin = siMin; this.siMax = siMax;
        }
    }

    private static final List<Integer> DURATIONS = List.of(3, 6, 12);
    private static final int AF_FEE = 20, SI_FEE = 30;           // service fee per month (元)
    private static final double AF_RATE = 0.24, SI_RATE = 0.30;  // contribution per month, share of the base

    private final BackendStub s;
    private final List<City> cities = List.of(
            new City("440100", "广州市", "广东省", true, 2100, 30000, 4000, 20000),
            new City("610100", "西安市", "陕西省", true, 1800, 20000, 3500, 17000),
            new City("610300", "宝鸡市", "陕西省", false, 0, 0, 0, 0));
    /** orders in submission order: the detail keys PaymentDetailActivity reads, plus USER */
    private final List<JSONObject> orders = new ArrayList<>();

    private PaymentRoutes(BackendStub s) {
        this.s = s;
    }

    static void install(BackendStub s) {
        PaymentRoutes r = new PaymentRoutes(s);
        s.routes.put("/payment/cities.go", p -> r.cities());
        s.routes.put("/payment/checkPhone.go", p -> {
            s.user(p);
            if (String.valueOf(p.get("personalMobile")).startsWith("14")) {
                throw fail(0, "很抱歉，上网卡号码(14号段)收不到缴存通知，不支持代缴业务，请更换手机号");
            }
            return null;
        });
        s.routes.put("/payment/period.go", p -> {
            JSONArray af = new JSONArray(), si = new JSONArray();
            r.open(p.get("tocity"));
            for (int d : DURATIONS) {
                af.put(new JSONObject().put("duration", d).put("serviceFee", String.valueOf(d * AF_FEE)));
                si.put(new JSONObject().put("duration", d).put("serviceFee", String.valueOf(d * SI_FEE)));
            }
            return new JSONObject().put("afList", af).put("siList", si);
        });
        s.routes.put("/payment/basicInfo.go", p -> r.basicInfo(p));
        s.routes.put("/payment/calcCost.go", p -> r.cost(p));
        s.routes.put("/payment/submitOrder.go", p -> r.submit(p));
        s.routes.put("/payment/orders.go", p -> r.orders(p));
        s.routes.put("/payment/orderDetail.go", p -> r.order(s.user(p), p.get("recordId")));
        // the pay page (PAYPAGEURL) that the app posts docNo, notify, fail and succ to; its link comes back
        // here (the app adds the same data to the first link it follows) and is sent on to the fail address
        s.routes.put("/payment/pay.go", p -> {
            if (p.containsKey("back")) {
                BackendStub.Raw back = new BackendStub.Raw("");
                back.location = p.get("fail");
                return back;
            }
            return new BackendStub.Raw("<html><head><title>订单支付</title></head><body><p>本服务不收款，订单仍为待支付。</p>"
                    + "<a href=\"" + s.base + "/payment/pay.go?back=1\">返回</a></body></html>");
        });
        s.routes.put("/payment/guide", p -> {
            City c = r.open(p.get("cityId"));
            return c.name + "：公积金基数" + c.afMin + "-" + c.afMax + "元，社保基数" + c.siMin + "-" + c.siMax
                    + "元；服务费公积金" + AF_FEE + "元/月，社保" + SI_FEE + "元/月。";
        });
        // the calculators' guides share this path: this stand-in answers the payment guide (type 2) only
        BackendStub.Route other = s.routes.get("/gjj/guide.go");
        s.routes.put("/gjj/guide.go", p -> {
            if (!"2".equals(p.get("measuresType"))) {
                if (other == null) {
                    throw fail(0, "不支持的指南类型");
                }
                return other.handle(p);
            }
            JSONArray data = new JSONArray();
            for (City c : r.cities) {
                if (c.open) {
                    data.put(new JSONObject().put("lname", c.name + "代缴指南").put("llink", s.base + "/payment/guide?cityId=" + c.id));
                }
            }
            return new JSONObject().put("data", data);
        });
    }

    private JSONArray cities() throws Exception {
        JSONArray out = new JSONArray();
        JSONObject prov = null;
        for (City c : cities) {
            if (prov == null || !prov.getString("provinceName").equals(c.province)) {
                prov = new JSONObject().put("provinceName", c.province).put("city", new JSONArray());
                out.put(prov);
            }
            prov.getJSONArray("city").put(new JSONObject().put("cityId", c.id).put("cityName", c.name));
        }
        return out;
    }

    private City city(String id) {
        for (City c : cities) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw fail(0, "未知城市");
    }

    private City open(String id) {
        City c = city(id);
        if (!c.open) {
            throw fail(0, c.name + "暂未开通代缴服务");
        }
        return c;
    }

    private Object basicInfo(Map<String, String> p) throws Exception {
        City c = open(p.get("tocity"));
        city(p.get("regResidenceCityId"));
        JSONArray months = new JSONArray();
        for (int i = 0; i < 3; i++) {
            months.put(YearMonth.now().plusMonths(i).toString());
        }
        return new JSONObject().put("isAFAvailable", 1).put("afMinNumber", c.afMin).put("afMaxNumber", c.afMax)
                .put("afAllowStartMonth", months).put("isSIAvailable", 1).put("siMinNumber", c.siMin)
                .put("siMaxNumber", c.siMax).put("siAllowStartMonth", months);
    }

    /** {amount (total to pay, fee included), fee} for the parts marked 1 in isPayAf / isPaySi */
    private JSONObject cost(Map<String, String> p) throws Exception {
        City c = open(p.get("tocity"));
        double total = 0, fee = 0;
        boolean any = false;
        for (String part : new String[]{"af", "si"}) {
            if (!"1".equals(p.get(part.equals("af") ? "isPayAf" : "isPaySi"))) {
                continue;
            }
            any = true;
            boolean af = part.equals("af");
            int base = Integer.parseInt(p.get(part + "BaseNumber"));
            int months = Integer.parseInt(p.get(part + "ExcuteMonths"));
            if (base < (af ? c.afMin : c.siMin) || base > (af ? c.afMax : c.siMax)) {
                throw fail(0, (af ? "公积金" : "社保") + "缴存基数不在" + c.name + "的范围内");
            }
            if (!DURATIONS.contains(months)) {
                throw fail(0, "服务期限不可选");
            }
            fee += months * (af ? AF_FEE : SI_FEE);
            total += base * (af ? AF_RATE : SI_RATE) * months;
        }
        if (!any) {
            throw fail(0, "请选择缴存项目");
        }
        return new JSONObject().put("amount", String.format("%.2f", total + fee)).put("fee", String.format("%.2f", fee));
    }

    private Object submit(Map<String, String> p) throws Exception {
        String user = s.user(p);
        JSONObject cost = cost(p);
        for (String k : new String[]{"personalName", "personalIdCardNo", "personalMobile", "personalCompany"}) {
            if (String.valueOf(p.getOrDefault(k, "")).isEmpty()) {
                throw fail(0, "缴存人资料不完整");
            }
        }
        String id = String.valueOf(orders.size() + 1);
        String docNo = "XB" + YearMonth.now().toString().replace("-", "") + String.format("%06d", orders.size() + 1);
        JSONObject o = new JSONObject().put("USER", user).put("RECORDID", id).put("DOCNO", docNo)
                .put("ADDDATE", String.valueOf(System.currentTimeMillis())).put("CURRENTSTATUSNAME", "待支付")
                .put("AMOUNT", cost.getString("amount")).put("FEE", cost.getString("fee"))
                .put("PAYPAGEURL", s.base + "/payment/pay.go").put("NOTIFY", s.base + "/payment/notify.go");
        for (String k : new String[]{"personalName", "personalIdCardNo", "personalMobile", "personalCompany", "tocityName",
                "regResidenceCityName", "regResidenceProperty", "isPaySi", "siBaseNumber", "siStartMonty",
                "siExcuteMonths", "isPayAf", "afBaseNumber", "afStartMonty", "afExcuteMonths"}) {
            o.put(k.toUpperCase(), p.getOrDefault(k, ""));
        }
        orders.add(o);
        return new JSONObject().put("payPageUrl", o.get("PAYPAGEURL")).put("docNo", docNo)
                .put("notify", o.get("NOTIFY")).put("recordId", id);
    }

    private Object orders(Map<String, String> p) throws Exception {
        String user = s.user(p);
        List<JSONObject> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).getString("USER").equals(user)) {
                mine.add(orders.get(i));
            }
        }
        int pn = Integer.parseInt(p.getOrDefault("pn", "1")), ps = Integer.parseInt(p.getOrDefault("ps", "15"));
        JSONArray data = new JSONArray();
        for (int i = (pn - 1) * ps; i < Math.min(mine.size(), pn * ps); i++) {
            JSONObject o = mine.get(i);
            data.put(new JSONObject().put("RECORDID", o.get("RECORDID")).put("AMOUNT", o.get("AMOUNT"))
                    .put("ADDDATE", o.get("ADDDATE")).put("CURRENTSTATUSNAME", o.get("CURRENTSTATUSNAME"))
                    .put("ISPAYSI", o.get("ISPAYSI")).put("ISPAYAF", o.get("ISPAYAF")));
        }
        return new JSONObject().put("data", data).put("page", new JSONObject().put("pn", String.valueOf(pn))
                .put("tp", String.valueOf((mine.size() + ps - 1) / ps)).put("tr", String.valueOf(mine.size())));
    }

    private Object order(String user, String id) {
        for (JSONObject o : orders) {
            if (o.optString("RECORDID").equals(id) && o.optString("USER").equals(user)) {
                return o;
            }
        }
        throw fail(0, "订单不存在");
    }
}

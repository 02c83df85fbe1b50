// Backend stand-in routes for the calculators and guides (see BackendStub): mortgage rates, the
// loan and extraction estimates (computed from the posted form by the plain rules below, not the
// fund centres' real rules) and the guide lists with the plain HTML pages their links open.
package com.lormevio.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

final class CalcRoutes {

    /** 公积金利率（五年以下/以上，%）与商业贷款利率表（日期, %） */
    final String lessFive = "2.75";
    final String moreFive = "3.25";
    final String[][] businessRates = {{"2015年10月24日基准利率", "4.90"}, {"基准利率9折", "4.41"}};
    /** 指南教程标题，按 measuresType（1 贷款，2 缴存，3 提取）；链接指向本服务的 /gjj/guidePage.go */
    final Map<String, List<String>> guides = Map.of("1", List.of("公积金贷款申请条件", "公积金贷款办理流程"),
            "3", List.of("公积金提取办理流程")); // 2 (payment) is PaymentRoutes'


    static void install(BackendStub s) {
        CalcRoutes c = new CalcRoutes();
        s.routes.put("/gjj/loanRate.go", p -> c.rates());
        s.routes.put("/gjj/loanCalc.go", p -> new JSONObject().put("loanAmount", c.loanAmount(p)));
        s.routes.put("/gjj/extractCalc.go", p -> new JSONObject().put("gjjDraw", c.draw(p)));
        s.routes.put("/gjj/guide.go", p -> c.guide(s, p.get("measuresType")));
        s.routes.put("/gjj/guidePage.go", p -> new BackendStub.Raw("<html><body><h1>"
                + c.guides.get(p.get("type")).get(Integer.parseInt(p.get("i"))) + "</h1></body></html>"));
    }

    private JSONObject rates() throws Exception {
        JSONArray business = new JSONArray();
        for (String[] r : businessRates) {
            business.put(new JSONObject().put("date", r[0]).put("rate", r[1]));
        }
        return new JSONObject().put("lessfive", lessFive).put("morefive", moreFive).put("businessloan", business);
    }

    /**
     * 贷款额度（元，取整）：未连续缴满 6 个月为 0；否则取 购房款 × 首付外比例（首套 70%，二套 40%）与
     * 本人及配偶月缴存额 × 12 × 贷款年限 的较小者。
     */
    private long loanAmount(Map<String, String> p) {
        if ("0".equals(p.get("isHFFillSix"))) {
            return 0;
        }
        double byPrice = num(p, "fund") * ("1".equals(p.get("houseType")) ? 0.4 : 0.7);
        double byDeposit = (num(p, "gjjMonthHF") + num(p, "mgjjMonthHF")) * 12 * num(p, "period");
        return Math.round(Math.min(byPrice, byDeposit));
    }

    /** 可提取额（元，取整）：余额，不超过所填用途金额（购房款/还款额，或月租 × 12）。 */
    private long draw(Map<String, String> p) {
        double balance = num(p, "gjjBalance");
        double cap = p.containsKey("chummage") ? num(p, "chummage") * 12
                : p.containsKey("fund") ? num(p, "fund") : p.containsKey("gjjAmount") ? num(p, "gjjAmount") : balance;
        return Math.round(Math.min(balance, cap));
    }

    private JSONObject guide(BackendStub s, String type) throws Exception {
        List<String> titles = guides.get(type);
        if (titles == null) {
            throw BackendStub.fail(0, "未知的指南类型");
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < titles.size(); i++) {
            data.put(new JSONObject().put("lname", titles.get(i))
                    .put("llink", s.base + "/gjj/guidePage.go?type=" + type + "&i=" + i));
        }
        return new JSONObject().put("data", data);
    }

    private static double num(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }
}

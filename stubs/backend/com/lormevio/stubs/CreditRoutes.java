// Credit-report part of the backend stand-in (see BackendStub). The real server signs in to the credit
// bureau on the user's behalf; this plain stand-in keeps the bureau's accounts in memory, checks their
// passwords, answers and codes, and builds a report from what the account holds. Credit screens read
// their fields at the top level of the answer ("question", "mobileNo", "report"), beside code and desc.
package com.lormevio.stubs;

import static com.lormevio.stubs.BackendStub.fail;

import com.lormevio.utils.Utility;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class CreditRoutes {

    /** 征信账户 */
    private static final class User {
        String name, pwd, realName, idCard, email, mobile;
        boolean level; // 答错问题后改用短信验证
        boolean awaiting; // 已通过验证，等身份验证码
        final List<String> queries = new ArrayList<>(); // 本人查询记录
    }

    /** 一个应用用户（手机号）在征信网站上的会话 */
    private static final class Session {
        String realName, idCard; // 注册第一步通过的身份
        User login; // 已登录的账户
        User forget; // 找回密码中的账户
        String newPwd; // 找回密码时设的新密码
        String answers; // 所发问题的正确选项，如 "2o1o3"
    }

    /** 1x1 PNG：验证码图片（Fresco 只取不解码） */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final BackendStub s;
    private final Map<String, User> users = new ConcurrentHashMap<>(); // 登录名 -> 账户
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private CreditRoutes(BackendStub s) {
        this.s = s;
    }

    static void install(BackendStub s) {
        CreditRoutes c = new CreditRoutes(s);
        s.routes.put("/credit/yzmImg.go", p -> {
            s.newCode("credit-img-" + s.user(p), 4);
            return new BackendStub.Raw(PNG);
        });
        s.routes.put("/credit/checkIdcard.go", c::checkIdcard);
        s.routes.put("/credit/sendYzm.go", c::sendYzm);
        s.routes.put("/credit/register.go", c::register);
        s.routes.put("/credit/login.go", c::login);
        s.routes.put("/credit/questions.go", c::questions);
        s.routes.put("/credit/answer.go", c::answers);
        s.routes.put("/credit/questionsYzm.go", c::questionsYzm);
        s.routes.put("/credit/submitYzm.go", c::submitYzm);
        s.routes.put("/credit/forgetPwd.go", c::forgetPwd);
        s.routes.put("/credit/forgetPwdSubmit.go", c::forgetPwdSubmit);
        s.routes.put("/credit/forgetUsername.go", c::forgetUsername);
        s.routes.put("/credit/report.go", c::report);
    }

    /** 顶层带字段的应答 */
    private static BackendStub.Raw answer(int code, String desc, Object... kv) throws Exception {
        JSONObject o = new JSONObject().put("code", code).put("desc", desc);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return new BackendStub.Raw(o.toString());
    }

    private Session session(Map<String, String> p) {
        return sessions.computeIfAbsent(s.user(p), k -> new Session());
    }

    private User signedIn(Map<String, String> p) {
        User u = session(p).login;
        if (u == null) {
            throw fail(0, "请先登录征信账户");
        }
        return u;
    }

    private void checkImg(Map<String, String> p) {
        if (p.get("yzm") == null || !p.get("yzm").equals(s.code("credit-img-" + s.user(p)))) {
            throw fail(0, "图片验证码错误");
        }
    }

    private void checkCode(String key, String yzm) {
        if (yzm == null || !yzm.equals(s.code(key))) {
            throw fail(0, "验证码错误");
        }
    }

    private User byId(String realName, String idCard) {
        for (User u : users.values()) {
            if (u.realName.equals(realName) && u.idCard.equalsIgnoreCase(idCard)) {
                return u;
            }
        }
        return null;
    }

    private Object checkIdcard(Map<String, String> p) throws Exception {
        checkImg(p);
        if (!Utility.checkIDcard(p.get("idCard")) || p.get("realName").isEmpty()) {
            throw fail(0, "姓名或身份证号码不正确");
        }
        if (byId(p.get("realName"), p.get("idCard")) != null) {
            throw fail(0, "该身份证已注册，请直接登录");
        }
        Session ses = session(p);
        ses.realName = p.get("realName");
        ses.idCard = p.get("idCard");
        return answer(1, "");
    }

    private Object sendYzm(Map<String, String> p) throws Exception {
        String mobile = p.get("mobileNo");
        if (!Utility.checkIsPhoneNumber(mobile)) {
            throw fail(0, "手机号码不正确");
        }
        s.newCode("credit-sms-" + mobile, 6);
        return answer(1, "验证码已发送至 " + mobile);
    }

    private Object register(Map<String, String> p) throws Exception {
        Session ses = session(p);
        if (ses.realName == null) {
            throw fail(0, "请先验证姓名和身份证号码");
        }
        String name = p.get("loginName");
        if (users.containsKey(name)) {
            throw fail(0, "登录名已被使用");
        }
        if (!p.get("password").equals(p.get("repass"))) {
            throw fail(0, "两次输入的密码不一致");
        }
        checkCode("credit-sms-" + p.get("mobileNo"), p.get("yzm"));
        User u = new User();
        u.name = name;
        u.pwd = p.get("password");
        u.realName = ses.realName;
        u.idCard = ses.idCard;
        u.email = p.get("email");
        u.mobile = p.get("mobileNo");
        users.put(name, u);
        ses.realName = null;
        return answer(1, "注册成功");
    }

    private Object login(Map<String, String> p) throws Exception {
        checkImg(p);
        User u = users.get(p.get("loginName"));
        if (u == null || !u.pwd.equals(p.get("password"))) {
            throw fail(0, "登录名或密码错误");
        }
        session(p).login = u;
        return answer(1, "");
    }

    /** 由账户资料出三道选择题，记下正确选项 */
    private JSONArray newQuestions(Session ses, User u) throws Exception {
        String[][] facts = {{"您注册时预留的手机号码后四位是？", u.mobile.substring(7)},
                {"您的身份证号码后四位是？", u.idCard.substring(u.idCard.length() - 4)},
                {"您注册时填写的电子邮箱是？", u.email}};
        JSONArray qs = new JSONArray();
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < facts.length; i++) {
            List<String> values = new ArrayList<>(List.of(facts[i][1]));
            while (values.size() < 4) {
                String v = i == 2 ? "u" + (1000 + random.nextInt(9000)) + "@example.com"
                        : String.valueOf(1000 + random.nextInt(9000));
                if (!values.contains(v)) {
                    values.add(v);
                }
            }
            Collections.shuffle(values, random);
            JSONArray options = new JSONArray();
            for (int j = 0; j < values.size(); j++) {
                options.put(new JSONObject().put("num", String.valueOf(j + 1)).put("value", values.get(j)));
            }
            qs.put(new JSONObject().put("questionNo", String.valueOf(i + 1)).put("questionName", facts[i][0])
                    .put("options", options));
            answers.append(i == 0 ? "" : "o").append(values.indexOf(facts[i][1]) + 1);
        }
        ses.answers = answers.toString();
        return qs;
    }

    /** itype 0：登录后取验证方式；1：重新验证。2 转第三步，3 改为短信验证 */
    private Object questions(Map<String, String> p) throws Exception {
        User u = signedIn(p);
        if ("0".equals(p.get("itype")) && u.awaiting) {
            return answer(2, "");
        }
        if (u.level) {
            s.newCode("credit-sms-" + u.mobile, 6);
            return answer(3, "验证码已发送至您的手机");
        }
        return answer(1, "", "question", newQuestions(session(p), u));
    }

    /** 验证通过：征信中心把身份验证码发到账户的手机 */
    private void passed(User u) {
        u.level = false;
        u.awaiting = true;
        s.newCode("credit-idcode-" + u.name, 6);
    }

    /** itype 1：登录验证的答案；2：找回密码的答案 */
    private Object answers(Map<String, String> p) throws Exception {
        Session ses = session(p);
        boolean forget = "2".equals(p.get("itype"));
        User u = forget ? ses.forget : signedIn(p);
        if (u == null || ses.answers == null) {
            throw fail(0, "请重新获取问题");
        }
        boolean right = ses.answers.equals(p.get("options"));
        ses.answers = null;
        if (!right) {
            u.level |= !forget;
            throw fail(0, "问题回答错误");
        }
        if (forget) {
            u.pwd = ses.newPwd;
            ses.forget = null;
            return answer(1, "密码已重置，请用新密码登录");
        }
        passed(u);
        return answer(1, "身份验证码将以短信发送至您的手机");
    }

    private Object questionsYzm(Map<String, String> p) throws Exception {
        User u = signedIn(p);
        checkCode("credit-sms-" + u.mobile, p.get("yzm"));
        passed(u);
        return answer(1, "");
    }

    private Object submitYzm(Map<String, String> p) throws Exception {
        User u = signedIn(p);
        if (!u.awaiting) {
            throw fail(0, "请先完成身份验证");
        }
        checkCode("credit-idcode-" + u.name, p.get("yzm"));
        u.awaiting = false;
        u.queries.add(LocalDate.now() + " 本人查询（互联网个人信用信息服务平台）");
        return answer(1, "身份验证成功");
    }

    private Object forgetPwd(Map<String, String> p) throws Exception {
        checkImg(p);
        User u = users.get(p.get("loginName"));
        if (u == null || u != byId(p.get("realName"), p.get("idCard"))) {
            throw fail(0, "登录名与身份信息不符");
        }
        session(p).forget = u;
        return answer(1, "", "mobileNo", u.mobile);
    }

    private Object forgetPwdSubmit(Map<String, String> p) throws Exception {
        Session ses = session(p);
        User u = ses.forget;
        if (u == null) { // 登录第二步的短信验证（CreditInquiryLogin2LevelActivity）也提交到这里
            User me = signedIn(p);
            checkCode("credit-sms-" + me.mobile, p.get("yzm"));
            passed(me);
            return answer(1, "");
        }
        checkCode("credit-sms-" + u.mobile, p.get("yzm"));
        if (p.get("password") == null || !p.get("password").equals(p.get("repass"))) {
            throw fail(0, "两次输入的密码不一致");
        }
        ses.newPwd = p.get("password");
        return answer(1, "", "question", newQuestions(ses, u));
    }

    private Object forgetUsername(Map<String, String> p) throws Exception {
        checkImg(p);
        User u = byId(p.get("realName"), p.get("idCard"));
        if (u == null) {
            throw fail(0, "未找到该身份信息的账户");
        }
        return answer(1, "您的登录名是 " + u.name);
    }

    /** 已登录账户的报告：替身的账户没有信贷记录，只有本人查询记录 */
    private Object report(Map<String, String> p) throws Exception {
        User u = signedIn(p);
        if (u.queries.isEmpty()) {
            throw fail(0, "报告尚未生成，请先完成身份验证");
        }
        JSONObject r = new JSONObject().put("loginName", u.name).put("reportNo", "R" + Math.abs(u.idCard.hashCode()))
                .put("reportDate", LocalDate.now().toString()).put("defaultNum", "0").put("realName", u.realName)
                .put("maritalStatus", "未知").put("idCard", u.idCard).put("ipiNo", String.valueOf(u.queries.size()))
                .put("type4", new JSONArray(u.queries));
        for (String k : new String[] {"creditCcNo", "creditCuNo", "creditCgNo", "creditCoNo", "creditSoNo", "loanCcNo",
                "loanCuNo", "loanCgNo", "loanCoNo", "loanSoNo", "itaNo", "icjNo", "iceNo", "iapNo", "iotNo", "imiNo"}) {
            r.put(k, "0");
        }
        return answer(1, "", "report", new JSONArray().put(r));
    }
}

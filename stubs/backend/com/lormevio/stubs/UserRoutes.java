// Stand-in for the backend's sign-in service (paths of Config's getURL_LOGIN_*, getURL_*YZM*, getURL_SETPWD,
// getURL_SETNEWPWD, getURL_USER_INFO, getURL_NICKNAME_CHANGE, the head-photo upload, and the fund-password
// retrieval codes): users, passwords, nicknames and head photos kept in memory per BackendStub.
package com.lormevio.stubs;

import com.lormevio.utils.Utility;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** 登录与用户：图形码/短信码随机下发并校验，用户、密码、昵称、头像留在内存里，再次登录找到同一用户。 */
final class UserRoutes {

    /** 一张 1x1 的 PNG：图形验证码的图片体（码本身记在 BackendStub.codes 里） */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");
    /** 客户端对密码做 md5(密码 + 此串) 后提交（LoginWithPwdFragment） */
    private static final String PWD_SALT = "http://www.funds.example/";

    private final BackendStub s;
    /** 已注册的用户：手机号 -> 昵称 */
    final Map<String, String> nicknames = new ConcurrentHashMap<>();
    /** 手机号 -> 登录密码 */
    final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** 手机号 -> 头像地址 / 头像字节 */
    final Map<String, String> icons = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    /** 已下发、尚未用掉短信码的手机号（再要码须先过图形码） */
    private final Set<String> smsPending = ConcurrentHashMap.newKeySet();
    /** 须先通过图形码才能发短信的手机号 */
    private final Set<String> needImg = ConcurrentHashMap.newKeySet();
    /** 找回密码时已校验过短信码、可以设新密码的手机号 */
    private final Set<String> resetAllowed = ConcurrentHashMap.newKeySet();

    private UserRoutes(BackendStub s) {
        this.s = s;
    }

    static void install(BackendStub s) {
        UserRoutes u = new UserRoutes(s);
        s.routes.put("/user/loginLogic.go", u::loginLogic);
        s.routes.put("/user/imgYzm.go", p -> {
            s.newCode("img:" + p.get("mobileNo"), 4);
            return new BackendStub.Raw(PNG);
        });
        s.routes.put("/user/sendYzm.go", u::sendYzm);
        s.routes.put("/user/isSendedYzm.go", u::isSendedYzm);
        s.routes.put("/user/checkYzm.go", p -> {
            u.checkSms(p.get("mobileNo"), p.get("yzm"));
            u.resetAllowed.add(p.get("mobileNo"));
            return null;
        });
        s.routes.put("/user/login.go", p -> {
            u.checkSms(p.get("mobileNo"), p.get("yzm"));
            return u.session(p.get("mobileNo"));
        });
        s.routes.put("/user/pwdLogin.go", u::pwdLogin);
        s.routes.put("/user/setPwd.go", p -> {
            u.passwords.put(s.user(p), u.validPwd(p.get("newPwd")));
            return null;
        });
        s.routes.put("/user/resetPwd.go", p -> {
            String phone = p.get("mobileNo");
            if (!u.resetAllowed.remove(phone)) {
                throw BackendStub.fail(1004, "请先验证手机号");
            }
            u.passwords.put(phone, u.validPwd(p.get("newPwd")));
            return null;
        });
        s.routes.put("/user/info.go", p -> {
            String phone = s.user(p);
            return new JSONObject().put("CMOBILENO", phone).put("CREALNAME", "")
                    .put("CICON", u.icons.getOrDefault(phone, "")).put("UGCCNICKID", u.register(phone));
        });
        s.routes.put("/user/nickname.go", u::nickname);
        s.routes.put("/user/headPhoto.go", p -> {
            String phone = s.user(p);
            String file = p.get("file");
            if (file == null || file.isEmpty()) {
                throw BackendStub.fail(1005, "请选择图片");
            }
            u.photos.put(phone, file.getBytes(StandardCharsets.ISO_8859_1));
            String icon = "/user/photo.go?u=" + phone + "&v=" + file.hashCode();
            u.icons.put(phone, icon);
            return new JSONObject().put("CICON", icon);
        });
        s.routes.put("/user/photo.go", p -> new BackendStub.Raw(u.photos.getOrDefault(p.get("u"), PNG)));
        // 找回公积金密码：短信码下发与校验（密码由公积金中心短信发给用户）
        s.routes.put("/gjj/retrievePwdYzm.go", p -> {
            u.sendSms(p.get("mobileNo"));
            return null;
        });
        s.routes.put("/gjj/retrievePwd.go", p -> {
            u.checkSms(p.get("mobileNo"), p.get("checkCode"));
            return null;
        });
    }

    /** 登录框的下一步（LoginHelper.LoginState 的序号作 code）：有密码 2；老用户 0，新用户 4（登录后提示设密码）；
     *  已发过短信码未用时先要图形码：老用户 1，新用户 3 */
    private Object loginLogic(Map<String, String> p) {
        String phone = p.get("mobileNo");
        if (!isPhone(phone)) {
            throw BackendStub.fail(1001, "手机号码格式不正确");
        }
        int state;
        if (passwords.containsKey(phone)) {
            state = 2;
        } else {
            boolean img = smsPending.contains(phone);
            if (img) {
                needImg.add(phone);
            }
            state = nicknames.containsKey(phone) ? (img ? 1 : 0) : (img ? 3 : 4);
        }
        throw BackendStub.fail(state, "");
    }

    /** 发短信码；带 imgYzm 时先校验图形码，需要图形码而没带或带错都拒绝 */
    private Object sendYzm(Map<String, String> p) {
        String phone = p.get("mobileNo");
        String img = p.get("imgYzm");
        if (img != null || needImg.contains(phone)) {
            if (img == null || !img.equals(s.code("img:" + phone))) {
                throw BackendStub.fail(-1001, "图形验证码错误");
            }
            needImg.remove(phone);
        }
        sendSms(phone);
        return null;
    }

    /** 找回登录密码的第一步：未注册 1011；已有未用的短信码时先要图形码（0）；否则下发短信码（1） */
    private Object isSendedYzm(Map<String, String> p) {
        String phone = p.get("mobileNo");
        if (!nicknames.containsKey(phone)) {
            throw BackendStub.fail(1011, "该手机号尚未注册");
        }
        if (smsPending.contains(phone)) {
            needImg.add(phone);
            throw BackendStub.fail(0, "");
        }
        sendSms(phone);
        return null;
    }

    private void sendSms(String phone) {
        if (!isPhone(phone)) {
            throw BackendStub.fail(1001, "手机号码格式不正确");
        }
        s.newCode("sms:" + phone, 6);
        smsPending.add(phone);
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private void checkSms(String phone, String yzm) {
        if (yzm == null || yzm.isEmpty() || !yzm.equals(s.code("sms:" + phone)) || !smsPending.remove(phone)) {
            throw BackendStub.fail(1003, "验证码错误");
        }
    }

    private Object pwdLogin(Map<String, String> p) throws Exception {
        String phone = p.get("mobileNo");
        String pwd = passwords.get(phone);
        if (pwd == null || !Utility.getMd5(pwd + PWD_SALT, false).equals(p.get("pwd"))) {
            throw BackendStub.fail(1006, "手机号或密码错误");
        }
        return session(phone);
    }

    /** 新用户注册，开会话，回 appId/accessToken */
    private JSONObject session(String phone) throws Exception {
        register(phone);
        String token = "t" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        s.sessions.put(token, phone);
        return new JSONObject().put("appId", "a" + phone).put("accessToken", token);
    }

    /** 首次见到的用户记下默认昵称（打码的手机号），返回其昵称 */
    private String register(String phone) {
        return nicknames.computeIfAbsent(phone, k -> k.substring(0, 3) + "****" + k.substring(7));
    }

    private String validPwd(String pwd) {
        if (pwd == null || !pwd.matches("[A-Za-z0-9]{6,16}")) {
            throw BackendStub.fail(1007, "密码须为6-16位字母或数字");
        }
        return pwd;
    }

    private Object nickname(Map<String, String> p) {
        String phone = s.user(p);
        String name = p.get("ugccnickid");
        for (Map.Entry<String, String> e : nicknames.entrySet()) {
            if (e.getValue().equals(name) && !e.getKey().equals(phone)) {
                throw BackendStub.fail(-2230, "该昵称已被使用");
            }
        }
        nicknames.put(phone, name);
        return null;
    }
}

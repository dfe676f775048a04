// Replaces the product's server: accounts (sms codes, registration, log-in by phone or QQ/WeChat,
// password reset, profile), the server clock, the version check and QQ's unionid look-up.
package ksserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

import ksserver.KsServer.Fail;
import ksserver.KsServer.Req;
import ksserver.Store.User;

import static ksserver.KsServer.ok;
import static ksserver.KsServer.store;

/**
 * Codes: "21" wrong phone or password, "22" wrong sms code, "23" phone already registered,
 * "24" phone not registered, "137" QQ/WeChat account not bound yet, "15" app up to date.
 */
final class Accounts {

    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(Map<String, KsServer.Service> t) {
        t.put("open.nowTime", r -> ok());
        t.put("sms.get", Accounts::smsGet);
        t.put("user.phoneReg", r -> ok(register(r).loginInfo()));
        t.put("user.login", Accounts::login);
        t.put("user.findPwd", Accounts::findPwd);
        t.put("user.qq", r -> snsLogin(r, "qq"));
        t.put("user.weixin", r -> snsLogin(r, "wx"));
        t.put("user.phoneBindQq", r -> phoneBind(r, "qq"));
        t.put("user.phoneBindWeixin", r -> phoneBind(r, "wx"));
        t.put("user.setUserInfo", Accounts::setUserInfo);
        t.put("version.check", Accounts::versionCheck);
    }

    /** phone, handle ("1" register, "2" forgotten password, "3" bind a new phone, "4" change password): keeps a new 4-digit code. */
    private static JSONObject smsGet(Req r) throws Fail {
        String phone = r.get("phone");
        String handle = r.get("handle");
        boolean known = store.byPhone(phone) != null;
        if (("1".equals(handle) || "3".equals(handle)) && known) {
            throw Fail.code("23", "该手机号已注册");
        }
        if (("2".equals(handle) || "4".equals(handle)) && !known) {
            throw Fail.code("24", "该手机号未注册");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        store.sms.put(phone + "_" + handle, code);
        store.lastSms.put(phone, code);
        return ok();
    }

    /** The code must be the one sent to this phone for one of the handles; it is used up. */
    static void checkCode(String phone, String code, String... handles) throws Fail {
        for (String handle : handles) {
            if (code != null && code.equals(store.sms.get(phone + "_" + handle))) {
                store.sms.remove(phone + "_" + handle);
                return;
            }
        }
        throw Fail.code("22", "验证码错误");
    }

    /** phone, pwd (md5), verifyCode, IMEI, brand: a new account, logged in, guide "0". */
    private static User register(Req r) throws Fail {
        String phone = r.get("phone");
        if (store.byPhone(phone) != null) {
            throw Fail.code("23", "该手机号已注册");
        }
        checkCode(phone, r.get("verifyCode"), "1");
        User u = new User(store.newId(), KsServer.now());
        u.phone = phone;
        u.pwd = r.get("pwd");
        u.login(r.get("brand"));
        store.users.put(u.ksid, u);
        return u;
    }

    private static JSONObject login(Req r) throws Fail {
        User u = store.byPhone(r.get("phone"));
        if (u == null || u.pwd == null || !u.pwd.equalsIgnoreCase(r.get("pwd"))) {
            throw Fail.code("21", "手机号或密码错误");
        }
        u.login(r.get("brand"));
        return ok(u.loginInfo());
    }

    private static JSONObject findPwd(Req r) throws Fail {
        User u = store.byPhone(r.get("phone"));
        if (u == null) {
            throw Fail.code("24", "该手机号未注册");
        }
        checkCode(u.phone, r.get("verifyCode"), "2", "4");
        u.pwd = r.get("pwd");
        return ok();
    }

    /** key "qq" / "wx": qq_openid / wx_openid ... -> the bound account logs in, else "137". */
    private static JSONObject snsLogin(Req r, String key) throws Fail {
        User u = store.bySns(key, r.get(key + "_openid"));
        if (u == null) {
            throw Fail.code("137", "该账号尚未绑定手机号");
        }
        u.login(r.get("brand"));
        return ok(u.loginInfo());
    }

    /** The sns log-in's fields + phone, pwd, verifyCode: a new phone account bound to that openid. */
    private static JSONObject phoneBind(Req r, String key) throws Fail {
        User u = register(r);
        u.sns.put(key, r.get(key + "_openid"));
        u.info.put("nickname", r.get(key + "_nickname"));
        if (r.get("avatar") != null) {
            u.info.put("avatar", r.get("avatar"));
        }
        return ok(u.loginInfo());
    }

    /** nickname, gender, province, city, avatar (URL kept, or base64 thumb), [avatar480 base64]: guide done. */
    private static JSONObject setUserInfo(Req r) throws Fail {
        User u = r.user();
        for (String key : new String[]{"nickname", "gender", "province", "city"}) {
            u.info.put(key, r.get(key));
        }
        saveAvatar(u, r.get("avatar"), r.get("avatar480"));
        u.info.put("guide", "1");
        return ok().fluentPut("avatar", u.info.getString("avatar"));
    }

    /** avatar: a URL, kept, or the base64 thumb, stored (as avatar480 when given) and served at a new URL. */
    static void saveAvatar(User u, String avatar, String avatar480) {
        if (avatar != null && !avatar.isEmpty() && !avatar.startsWith("http")) {
            String path = "/upload/avatar/" + u.ksid + "_" + store.newId() + ".jpg";
            store.files.put(path, Base64.getMimeDecoder().decode(avatar480 != null ? avatar480 : avatar));
            avatar = KsServer.baseUrl + path.substring(1);
        }
        if (avatar != null) {
            u.info.put("avatar", avatar);
        }
    }

    /**
     * QQ's GET oauth2.0/me?access_token=..&unionid=1: callback( {client_id, openid, unionid} ); the
     * ids are derived from the token, as every sign-in of the same QQ user carries the same token here.
     */
    static String qqMe(String rawQuery) {
        String token = "";
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            if (pair.startsWith("access_token=")) {
                token = pair.substring(13);
            }
        }
        String id = String.format("%032X", new BigInteger(1, md5(token)));
        return "callback( " + new JSONObject(true).fluentPut("client_id", "ks-stand-in")
                .fluentPut("openid", id).fluentPut("unionid", "UID_" + id).toJSONString() + " );";
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** version_code (int) below the one in data/version.json -> KsVersion, else "15". */
    private static JSONObject versionCheck(Req r) throws Fail {
        r.user();
        JSONObject latest = JSON.parseObject(KsServer.data("version.json"));
        if (r.p.getIntValue("version_code") >= (Integer) latest.remove("version_code")) {
            throw Fail.code("15", "已是最新版本");
        }
        return ok(latest);
    }
}

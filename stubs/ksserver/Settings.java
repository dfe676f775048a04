// Replaces the product's server: the settings area (profile fields, avatar, phone and QQ/WeChat
// bindings, feedback and log upload, push switches); its FAQ page is data/QA.html.
package ksserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import ksserver.KsServer.Fail;
import ksserver.KsServer.Req;
import ksserver.Store.User;

import static ksserver.KsServer.ok;
import static ksserver.KsServer.store;

/**
 * A QQ/WeChat binding keeps, beside the openid under "qq" / "wx", its "qq_nickname" and
 * "qq_unionid" (likewise "wx_...") in the user's sns map.
 * Codes: "16" feedback limit of the day reached, "17" binding refused (msg shown by the app),
 * "23" phone already registered.
 */
public final class Settings {

    /** Feedback a user may send a day. */
    private static final int FEEDBACK_A_DAY = 3;
    private static final String[] PROFILE = {"nickname", "my_slogan", "gender", "birthday", "height", "weight",
            "province", "city", "visible"};
    private static final String[] PUSH = {"new_fans", "group_apply", "group_activity", "remind_plan"};

    private Settings() {
    }

    static void register(Map<String, KsServer.Service> t) {
        t.put("user.setuseroneinfo", Settings::setOneInfo);
        t.put("user.setUserOneInfo", Settings::setOneInfo);
        t.put("user.setUserAvatar", Settings::setAvatar);
        t.put("user.userbind", Settings::userBind);
        t.put("user.cellphoneBind", Settings::cellphoneBind);
        t.put("user.qqBind", r -> snsBind(r, "qq"));
        t.put("user.wxBind", r -> snsBind(r, "wx"));
        t.put("user.qqUnbind", r -> snsUnbind(r, "qq"));
        t.put("user.wxUnbind", r -> snsUnbind(r, "wx"));
        t.put("user.feedback", Settings::feedback);
        t.put("user.uploadLog", Settings::uploadLog);
        t.put("user.getPushControl", r -> ok(push(r.user())));
        t.put("user.setPushControl", Settings::setPush);
    }

    // ---- read by tests ----

    /** What the settings keep for this user: push {new_fans ...}, sns {qq, qq_nickname ...}, feedback [{time, content}], logs [zip bytes]. */
    public static JSONObject stored(String ksid) {
        synchronized (KsServer.class) {
            User u = store.users.get(ksid);
            return new JSONObject(true).fluentPut("push", push(u).clone()).fluentPut("sns", new JSONObject(true).fluentPutAll(u.sns))
                    .fluentPut("feedback", new ArrayList<>(u.feedback)).fluentPut("logs", new ArrayList<>(u.logs));
        }
    }

    // ---- services ----

    /** Any of the profile fields sent (one a request from the app) replaces the kept one. */
    private static JSONObject setOneInfo(Req r) throws Fail {
        User u = r.user();
        for (String key : PROFILE) {
            if (r.get(key) != null) {
                u.info.put(key, r.get(key));
            }
        }
        return ok();
    }

    /** avatar (base64 100x100), avatar480 (base64), [avatar_url the old one] -> {avatar: the new URL}. */
    private static JSONObject setAvatar(Req r) throws Fail {
        User u = r.user();
        Accounts.saveAvatar(u, r.get("avatar"), r.get("avatar480"));
        return ok().fluentPut("avatar", u.info.getString("avatar"));
    }

    /** Status of each binding: "1" not bound, "3" phone bound (can be changed), "4" bound (can be unbound). */
    private static JSONObject userBind(Req r) throws Fail {
        User u = r.user();
        JSONObject o = ok();
        o.put("phone", u.phone == null ? "1" : "3");
        o.put("phonenum", u.phone == null ? "" : u.phone);
        for (String key : new String[]{"qq", "wx"}) {
            o.put(key, u.sns.containsKey(key) ? "4" : "1");
            o.put(key + "NickName", u.sns.getOrDefault(key + "_nickname", ""));
        }
        o.put("sina", "1");
        o.put("emailnum", "");
        return o;
    }

    /** phone, verifyCode (sms handle "3"), [pwd md5]: the account moves to the new phone. */
    private static JSONObject cellphoneBind(Req r) throws Fail {
        User u = r.user();
        String phone = r.get("phone");
        if (store.byPhone(phone) != null) {
            throw Fail.code("23", "该手机号已注册");
        }
        Accounts.checkCode(phone, r.get("verifyCode"), "3");
        u.phone = phone;
        if (r.get("pwd") != null) {
            u.pwd = r.get("pwd");
        }
        return ok();
    }

    /** key_openid, key_token, key_nickname, key_unionid: refused if that account is bound to another user. */
    private static JSONObject snsBind(Req r, String key) throws Fail {
        User u = r.user();
        User other = store.bySns(key, r.get(key + "_openid"));
        if (other != null && other != u) {
            throw Fail.code("17", "该账号已绑定其他用户");
        }
        u.sns.put(key, r.get(key + "_openid"));
        u.sns.put(key + "_nickname", r.get(key + "_nickname"));
        u.sns.put(key + "_unionid", r.get(key + "_unionid"));
        return ok();
    }

    private static JSONObject snsUnbind(Req r, String key) throws Fail {
        User u = r.user();
        if (u.sns.remove(key) == null) {
            throw Fail.code("17", "尚未绑定该账号");
        }
        u.sns.remove(key + "_nickname");
        u.sns.remove(key + "_unionid");
        return ok();
    }

    /** content: kept with its time; past FEEDBACK_A_DAY today, "16". */
    private static JSONObject feedback(Req r) throws Fail {
        User u = r.user();
        int today = 0;
        for (JSONObject f : u.feedback) {
            today += f.getString("time").startsWith(KsServer.today()) ? 1 : 0;
        }
        if (today >= FEEDBACK_A_DAY) {
            throw Fail.code("16", "今天的反馈次数已达上限");
        }
        u.feedback.add(new JSONObject(true).fluentPut("time", KsServer.now()).fluentPut("content", r.get("content")));
        return ok();
    }

    /** Multipart: data = the zip of the app's log files. */
    private static JSONObject uploadLog(Req r) throws Fail {
        r.user().logs.add((byte[]) r.p.get("data"));
        return ok();
    }

    /** The four switches, "1" (on) until set. */
    private static JSONObject push(User u) {
        for (String key : PUSH) {
            u.push.putIfAbsent(key, "1");
        }
        return u.push;
    }

    private static JSONObject setPush(Req r) throws Fail {
        JSONObject flags = push(r.user());
        for (String key : PUSH) {
            flags.put(key, r.get(key));
        }
        return ok();
    }
}

// Replaces the product's server: follows, joining groups and signing in at group activities.
package ksserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import ksserver.KsServer.Fail;
import ksserver.KsServer.Req;
import ksserver.Store.Group;
import ksserver.Store.User;

import static ksserver.KsServer.ok;
import static ksserver.KsServer.store;

/** Codes: "20" group refusal (msg shown by the app), "25" no such user / self-follow. */
final class Social {

    private Social() {
    }

    static void register(Map<String, KsServer.Service> t) {
        t.put("follow.follow", Social::follow);
        t.put("group.application", Social::apply);
        t.put("group.signActivity", Social::signActivity);
    }

    private static void count(User u, String key, int delta) {
        u.info.put(key, String.valueOf(Integer.parseInt(u.info.getString(key)) + delta));
    }

    private static Group group(Req r) throws Fail {
        Group g = store.groups.get(r.get("groupid"));
        if (g == null) {
            throw Fail.code("20", "跑团不存在");
        }
        return g;
    }

    /** userid -> {code, msg, status "1" when the follow is mutual}; the followed user gets a message. */
    private static JSONObject follow(Req r) throws Fail {
        User u = r.user();
        User target = store.users.get(r.get("userid"));
        if (target == null || target == u) {
            throw Fail.code("25", target == null ? "用户不存在" : "不能关注自己");
        }
        if (u.following.add(target.ksid)) {
            count(u, "followNum", 1);
            count(target, "fansNum", 1);
            store.message(target, "fans", u, u.info.getString("nickname") + " 关注了你", null);
        }
        return ok().fluentPut("status", target.following.contains(u.ksid) ? "1" : "0");
    }

    /** groupid: joincheck "0" joins at once, "1" waits for the leader; the leader gets a message either way. */
    private static JSONObject apply(Req r) throws Fail {
        User u = r.user();
        Group g = group(r);
        if (g.members.contains(u.ksid) || g.applicants.contains(u.ksid)) {
            throw Fail.code("20", g.members.contains(u.ksid) ? "您已是该跑团成员" : "已申请加入该跑团，请等待审核");
        }
        boolean open = "0".equals(g.info.getString("joincheck"));
        if (open) {
            g.members.add(u.ksid);
            g.info.put("nums", String.valueOf(g.members.size()));
        } else {
            g.applicants.add(u.ksid);
        }
        store.message(store.users.get(g.members.get(0)), open ? "group_join" : "group_apply", u,
                u.info.getString("nickname") + (open ? " 加入了跑团 " : " 申请加入跑团 ") + g.info.getString("groupname"),
                new JSONObject().fluentPut("groupid", g.id));
        return ok();
    }

    /** groupid, activityid, sign 1: a member signs in once -> info {groupid, groupname, activityid, activityname, signtime}. */
    private static JSONObject signActivity(Req r) throws Fail {
        User u = r.user();
        Group g = group(r);
        JSONObject activity = g.activities.get(r.get("activityid"));
        if (activity == null || !g.members.contains(u.ksid)) {
            throw Fail.code("20", activity == null ? "活动不存在" : "您还不是该跑团成员");
        }
        JSONObject signs = activity.getJSONObject("signs");
        if (signs.containsKey(u.ksid)) {
            throw Fail.code("20", "您已签到");
        }
        signs.put(u.ksid, KsServer.now());
        JSONObject info = new JSONObject(true);
        info.put("groupid", g.id);
        info.put("groupname", g.info.getString("groupname"));
        info.put("activityid", activity.getString("activityid"));
        info.put("activityname", activity.getString("activityname"));
        info.put("signtime", signs.getString(u.ksid));
        return ok(info);
    }
}

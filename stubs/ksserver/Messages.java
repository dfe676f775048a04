// Replaces the product's server: the message box (kinds with unread counts, lists, group
// applications handled from the list, deleting).
package ksserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ksserver.KsServer.Fail;
import ksserver.KsServer.Req;
import ksserver.Store.Group;
import ksserver.Store.User;

import static ksserver.KsServer.ok;
import static ksserver.KsServer.store;

/**
 * The box holds the messages Store.message() adds; the app sees them in two kinds: "1" group
 * messages (applications, joins ...), "2" new fans. A row's handle_status: "0" a notice about a
 * group, "1" an application waiting, "2" accepted, "3" refused, "4" a new fan.
 * Codes: "14" / "15" empty page / no more, "32" no such message or application.
 */
final class Messages {

    private static final String[] KINDS = {"1", "2"};
    private static final String[] NAMES = {"跑团消息", "新的粉丝"};

    private Messages() {
    }

    static void register(Map<String, KsServer.Service> t) {
        t.put("message.home", Messages::home);
        t.put("message.lists", Messages::lists);
        t.put("message.application", Messages::application);
        t.put("message.delete", Messages::delete);
        t.put("message.deleteAll", Messages::deleteAll);
        t.put("message.unreadMessages", r -> ok().fluentPut("friend_count", String.valueOf(unread(r.user(), "2"))));
    }

    private static String kind(JSONObject m) {
        return "fans".equals(m.getString("type")) ? "2" : "1";
    }

    /** The messages of one kind, newest first. */
    private static List<JSONObject> of(User u, String kind) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : u.messages) {
            if (kind(m).equals(kind)) {
                list.add(0, m);
            }
        }
        return list;
    }

    private static int unread(User u, String kind) {
        int n = 0;
        for (JSONObject m : of(u, kind)) {
            n += "0".equals(m.getString("read")) ? 1 : 0;
        }
        return n;
    }

    /** () -> MessageType per kind that has messages: the latest one's content, time and sender avatar, unread count. */
    private static JSONObject home(Req r) throws Fail {
        User u = r.user();
        JSONArray info = new JSONArray();
        for (int i = 0; i < KINDS.length; i++) {
            List<JSONObject> list = of(u, KINDS[i]);
            if (!list.isEmpty()) {
                JSONObject o = new JSONObject(true);
                o.put("type", KINDS[i]);
                o.put("name", NAMES[i]);
                o.put("content", list.get(0).getString("content"));
                o.put("time", list.get(0).getString("createtime"));
                o.put("msg_count", String.valueOf(unread(u, KINDS[i])));
                o.put("avatar", list.get(0).getString("avatar"));
                info.add(o);
            }
        }
        if (info.isEmpty()) {
            throw Fail.code("14", "暂无消息");
        }
        return ok(info);
    }

    /** type, page -> Message rows of that kind, 10 a page; they count as read. */
    private static JSONObject lists(Req r) throws Fail {
        User u = r.user();
        JSONArray info = new JSONArray();
        for (JSONObject m : Social.page(r, 10, of(u, r.get("type")))) {
            m.put("read", "1");
            User from = store.users.get(m.getString("userid"));
            JSONObject o = new JSONObject(true);
            o.put("usermsgid", m.getString("messageid"));
            o.put("title", Social.card(u, from).getString("nickname"));
            o.put("time", m.getString("createtime"));
            o.put("content", m.getString("content"));
            o.put("handle_status", m.getString("handle_status") != null ? m.getString("handle_status")
                    : "fans".equals(m.getString("type")) ? "4" : "group_apply".equals(m.getString("type")) ? "1" : "0");
            o.put("userid", from.ksid);
            o.put("avatar", m.getString("avatar"));
            o.put("gender", from.info.getString("gender"));
            o.put("groupid", m.getString("groupid"));
            o.put("exists", store.groups.containsKey(m.getString("groupid")) ? "1" : "0");
            info.add(o);
        }
        return ok(info);
    }

    private static JSONObject find(User u, String usermsgid) throws Fail {
        for (JSONObject m : u.messages) {
            if (m.getString("messageid").equals(usermsgid)) {
                return m;
            }
        }
        throw Fail.code("32", "消息不存在");
    }

    /** usermsgid, status "1" accept / "0" refuse: the group leader answers a waiting application; accepted joins. */
    private static JSONObject application(Req r) throws Fail {
        User u = r.user();
        JSONObject m = find(u, r.get("usermsgid"));
        Group g = store.groups.get(m.getString("groupid"));
        String applicant = m.getString("userid");
        if (!"group_apply".equals(m.getString("type")) || m.getString("handle_status") != null || g == null
                || !g.applicants.remove(applicant)) {
            throw Fail.code("32", "该申请已处理或已撤销");
        }
        boolean accept = "1".equals(r.get("status"));
        if (accept) {
            g.members.add(applicant);
            g.info.put("nums", String.valueOf(g.members.size()));
        }
        m.put("handle_status", accept ? "2" : "3");
        return ok();
    }

    /** usermsgid: the message leaves the box. */
    private static JSONObject delete(Req r) throws Fail {
        User u = r.user();
        u.messages.remove(find(u, r.get("usermsgid")));
        return ok();
    }

    /** type: every message of that kind leaves the box. */
    private static JSONObject deleteAll(Req r) throws Fail {
        User u = r.user();
        u.messages.removeAll(of(u, r.get("type")));
        return ok();
    }
}

// Replaces the product's server: running groups, their members, notices and activities.
package ksserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ksserver.KsServer.Fail;
import ksserver.KsServer.Req;
import ksserver.Store.Group;
import ksserver.Store.Record;
import ksserver.Store.User;

import static ksserver.KsServer.ok;
import static ksserver.KsServer.store;

/**
 * A group's leader is its first member. Lists come a page at a time: code "14" = nothing at all,
 * "15" = no more. Codes: "2" missing input, "201" not a member, "202" no such group, "203" name
 * taken, "207" leader only, "208" the user leads as many groups as allowed, "209" the leader can't
 * quit, "210" not in the group, "211" no such notice, "213" no such activity, "214" activity ended,
 * "216" already enrolled, "217" not enrolled, "218" activity started; "16" (unjoin) activity
 * started, "16"/"17" (cancel application) already accepted / no application.
 */
final class Groups {

    /** Groups one account may lead (the app's default for "group_num"). */
    static final int LIMIT = 2;
    private static final int PAGE = 10;
    private static final String FORM_KEYS = "name sex phone idNum blood size urgentName urgentPhone";

    private Groups() {
    }

    static void register(Map<String, KsServer.Service> t) {
        t.put("Group.getInfo", r -> ok(view(group(r), r.user())));
        t.put("group.myCreateGroup", Groups::myCreated);
        t.put("group.myJoinGroup", Groups::myJoined);
        t.put("group.search", Groups::search);
        t.put("group.nearby", Groups::nearby);
        t.put("group.hotlists", Groups::hotlists);
        t.put("group.create", Groups::create);
        t.put("group.edit", Groups::edit);
        t.put("group.dissolution", Groups::dissolve);
        t.put("group.cancleapplication", Groups::cancelApplication);
        t.put("group.readHint", Groups::readHint);
        t.put("group.logout", Groups::logout);
        t.put("group.report", Groups::report);
        t.put("group.addAlias", Groups::addAlias);
        t.put("group.getmemberlist", Groups::members);
        t.put("group.getAllMember", Groups::members);
        t.put("group.delete", Groups::delete);
        t.put("group.transfer", Groups::transfer);
        t.put("group.getMemberRank", Groups::memberRank);
        t.put("group.memberDynamics", Groups::dynamics);
        t.put("group.todaySigns", Groups::todaySigns);
        t.put("group.notice", Groups::notices);
        t.put("group.postNotice", Groups::postNotice);
        t.put("group.editNotice", Groups::editNotice);
        t.put("group.delNotice", Groups::delNotice);
        t.put("group.readNotice", Groups::readNotice);
        t.put("group.latestActivity", Groups::activities);
        t.put("group.postActivity", r -> saveActivity(r, null));
        t.put("group.editActivity", r -> saveActivity(r, activity(leader(r), r)));
        t.put("group.delActivity", Groups::delActivity);
        t.put("group.joinActivity", Groups::join);
        t.put("group.unjoinActivity", Groups::unjoin);
        t.put("group.enrollList", Groups::enrollList);
        t.put("group.getSignList", Groups::signList);
        t.put("group.getActivityUserInfo", Groups::joinInfo);
        t.put("group.export", Groups::export);
    }

    // ---- look-ups ----

    private static Group group(Req r) throws Fail {
        Group g = store.groups.get(r.get("groupid"));
        if (g == null) {
            throw Fail.code("202", "跑团不存在或已解散");
        }
        return g;
    }

    /** The group, if the signed-in user is a member. */
    private static Group member(Req r) throws Fail {
        Group g = group(r);
        if (!g.members.contains(r.user().ksid)) {
            throw Fail.code("201", "您已不是该跑团成员");
        }
        return g;
    }

    /** The group, if the signed-in user leads it. */
    private static Group leader(Req r) throws Fail {
        Group g = member(r);
        if (!g.members.get(0).equals(r.user.ksid)) {
            throw Fail.code("207", "您没有该操作的权限");
        }
        return g;
    }

    private static JSONObject activity(Group g, Req r) throws Fail {
        JSONObject a = g.activities.get(r.get("activityid"));
        if (a == null) {
            throw Fail.code("213", "活动不存在或已删除");
        }
        return a;
    }

    /** The group holding the activity of r's "activityid": [group, activity]. */
    private static Object[] activityAnywhere(Req r) throws Fail {
        for (Group g : store.groups.values()) {
            if (g.activities.containsKey(r.get("activityid"))) {
                return new Object[]{g, g.activities.get(r.get("activityid"))};
            }
        }
        throw Fail.code("213", "活动不存在或已删除");
    }

    private static int created(User u) {
        int n = 0;
        for (Group g : store.groups.values()) {
            n += g.members.get(0).equals(u.ksid) ? 1 : 0;
        }
        return n;
    }

    private static String need(Req r, String key) throws Fail {
        String value = r.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw Fail.code("2", "缺少必要的请求参数: " + key);
        }
        return value;
    }

    // ---- views ----

    /** KSGroup as the viewer sees it: type "1" outsider, "2" applying, "3" member, "4" leader. */
    static JSONObject view(Group g, User viewer) {
        JSONObject v = new JSONObject(true);
        v.putAll(g.info);
        double km = 0;
        for (String ksid : g.members) {
            km += km(store.users.get(ksid), "", "0");
        }
        v.put("nums", String.valueOf(g.members.size()));
        v.put("ks_id", g.members.get(0));
        v.put("distance", new DecimalFormat("0.##").format(km));
        v.put("type", g.members.get(0).equals(viewer.ksid) ? "4" : g.members.contains(viewer.ksid) ? "3"
                : g.applicants.contains(viewer.ksid) ? "2" : "1");
        v.put("alias", g.aliases.getOrDefault(viewer.ksid, ""));
        v.put("unread", String.valueOf(g.unread.getOrDefault(viewer.ksid, 0)));
        return v;
    }

    private static JSONArray views(List<Group> groups, User viewer) {
        JSONArray list = new JSONArray();
        for (Group g : groups) {
            list.add(view(g, viewer));
        }
        return list;
    }

    /** KSUserInfo of a member, named by the alias they set in the group. */
    private static JSONObject person(Group g, String ksid) {
        User u = store.users.get(ksid);
        JSONObject p = new JSONObject(true);
        for (String key : new String[]{"userid", "nickname", "my_slogan", "gender", "avatar", "city"}) {
            p.put(key, u.info.getString(key));
        }
        String alias = g == null ? null : g.aliases.get(ksid);
        if (alias != null) {
            p.put("alias", alias);
            p.put("nickname", alias);
        }
        return p;
    }

    private static JSONArray people(Group g, List<String> ksids) {
        JSONArray list = new JSONArray();
        for (String ksid : ksids) {
            list.add(person(g, ksid));
        }
        return list;
    }

    /** Kilometres the user ran since the day ("" = ever); filter "1" outdoor runs, "2" indoor, else all. */
    private static double km(User u, String since, String filter) {
        double km = 0;
        for (Record rec : u.alive()) {
            boolean outdoor = "1".equals(rec.day.getString("type"));
            if (rec.day.getString("starttime").compareTo(since) >= 0
                    && ("1".equals(filter) ? outdoor : !"2".equals(filter) || !outdoor)) {
                km += Double.parseDouble(rec.day.getString("distance"));
            }
        }
        return km;
    }

    private static String pace(double seconds, double km) {
        long s = km <= 0 ? 0 : Math.round(seconds / km);
        return String.format("%d'%02d\"", s / 60, s % 60);
    }

    /** GroupActivity as the viewer sees it: enabled "0" once started; status "0" ended, "1" enrolled or leading, "2" open; type "1" enrolled. */
    private static JSONObject activityView(Group g, JSONObject a, User viewer) {
        JSONObject v = new JSONObject(true);
        v.putAll(a);
        v.remove("signs");
        v.remove("enrolls");
        boolean enrolled = enrolls(a).containsKey(viewer.ksid);
        boolean ended = started(a);
        v.put("groupid", g.id);
        v.put("total", String.valueOf(enrolls(a).size()));
        v.put("enabled", ended ? "0" : "1");
        v.put("status", ended ? "0" : enrolled || g.members.get(0).equals(viewer.ksid) ? "1" : "2");
        v.put("type", enrolled ? "1" : "0");
        return v;
    }

    /** ksid -> ActivityJoinInfo of the enrolled members. */
    private static JSONObject enrolls(JSONObject a) {
        if (!a.containsKey("enrolls")) {
            a.put("enrolls", new JSONObject(true));
        }
        return a.getJSONObject("enrolls");
    }

    private static Date start(JSONObject a) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(a.getString("date") + " " + a.getString("time"));
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    private static boolean started(JSONObject a) {
        return !start(a).after(new Date());
    }

    /** Keeps a base64 JPEG among the served files and returns its URL. */
    private static String saveImage(String base64, String name) {
        String path = "/upload/group/" + name + "_" + store.newId() + ".jpg";
        store.files.put(path, Base64.getMimeDecoder().decode(base64));
        return KsServer.baseUrl + path.substring(1);
    }

    /** A message to every member but the sender. */
    private static void tell(Group g, User from, String type, String content, JSONObject extra) {
        for (String ksid : g.members) {
            if (!ksid.equals(from.ksid)) {
                store.message(store.users.get(ksid), type, from, content, extra.fluentPut("groupid", g.id));
            }
        }
    }

    // ---- groups ----

    /** () -> [KSGroup] led by the user, and group_num = how many one may lead. */
    private static JSONObject myCreated(Req r) throws Fail {
        User u = r.user();
        List<Group> list = new ArrayList<>();
        for (Group g : store.groups.values()) {
            if (g.members.get(0).equals(u.ksid)) {
                list.add(g);
            }
        }
        if (list.isEmpty()) {
            throw Fail.code("14", "暂无数据");
        }
        return ok(views(list, u)).fluentPut("group_num", String.valueOf(LIMIT));
    }

    /** page -> [KSGroup] the user joined (not leads). */
    private static JSONObject myJoined(Req r) throws Fail {
        User u = r.user();
        List<Group> list = new ArrayList<>();
        for (Group g : store.groups.values()) {
            if (g.members.indexOf(u.ksid) > 0) {
                list.add(g);
            }
        }
        return ok(views(Social.page(r, PAGE, list), u));
    }

    /** keyword, page -> [KSGroup] whose name holds the keyword, or whose id it is. */
    private static JSONObject search(Req r) throws Fail {
        User u = r.user();
        String keyword = need(r, "keyword");
        List<Group> list = new ArrayList<>();
        for (Group g : store.groups.values()) {
            if (g.info.getString("groupname").contains(keyword) || g.id.equals(keyword)) {
                list.add(g);
            }
        }
        return ok(views(Social.page(r, PAGE, list), u));
    }

    /** longitude, latitude, page -> [KSGroup] nearest first. */
    private static JSONObject nearby(Req r) throws Fail {
        User u = r.user();
        double lat = Double.parseDouble(need(r, "latitude"));
        double lng = Double.parseDouble(need(r, "longitude"));
        List<Group> list = new ArrayList<>(store.groups.values());
        list.sort(Comparator.comparingDouble(g -> Math.hypot(Double.parseDouble(g.info.getString("latitude")) - lat,
                (Double.parseDouble(g.info.getString("longitude")) - lng) * Math.cos(Math.toRadians(lat)))));
        return ok(views(Social.page(r, PAGE, list), u));
    }

    /** page -> [KSGroup] with the most members first. */
    private static JSONObject hotlists(Req r) throws Fail {
        User u = r.user();
        List<Group> list = new ArrayList<>(store.groups.values());
        list.sort(Comparator.comparingInt(g -> -g.members.size()));
        return ok(views(Social.page(r, PAGE, list), u));
    }

    private static void checkName(String name, Group self) throws Fail {
        for (Group g : store.groups.values()) {
            if (g != self && g.info.getString("groupname").equals(name)) {
                throw Fail.code("203", "跑团名称已存在");
            }
        }
    }

    /** name, province, city, desc, place, address, longitude, latitude, joincheck, avatar480, avatar -> a group the user leads. */
    private static JSONObject create(Req r) throws Fail {
        User u = r.user();
        String name = need(r, "name");
        checkName(name, null);
        if (created(u) >= LIMIT) {
            throw Fail.code("208", "创建跑团数量已达上限");
        }
        JSONObject seed = new JSONObject(true);
        seed.put("groupid", store.newId());
        seed.put("groupname", name);
        seed.put("avatar", saveImage(r.get("avatar480") != null ? r.get("avatar480") : need(r, "avatar"), "g" + seed.getString("groupid")));
        seed.put("province", r.get("province"));
        seed.put("city", r.get("city"));
        seed.put("introduction", r.get("desc"));
        seed.put("createtime", KsServer.now());
        seed.put("joincheck", "1".equals(r.get("joincheck")) ? "1" : "0");
        for (String key : new String[]{"place", "address", "latitude", "longitude"}) {
            seed.put(key, r.get(key));
        }
        seed.put("members", new JSONArray().fluentAdd(u.ksid));
        seed.put("activities", new JSONArray());
        Group g = new Group(seed);
        store.groups.put(g.id, g);
        return ok();
    }

    /** groupid + the fields that change: joincheck | avatar480, avatar | province, city | place, address, longitude, latitude | name | desc. */
    private static JSONObject edit(Req r) throws Fail {
        Group g = leader(r);
        if (r.get("name") != null) {
            checkName(need(r, "name"), g);
            g.info.put("groupname", r.get("name"));
        }
        if (r.get("desc") != null) {
            g.info.put("introduction", r.get("desc"));
        }
        if (r.get("avatar") != null) {
            g.info.put("avatar", saveImage(r.get("avatar480") != null ? r.get("avatar480") : r.get("avatar"), "g" + g.id));
        }
        for (String key : new String[]{"joincheck", "province", "city", "place", "address", "longitude", "latitude"}) {
            if (r.get(key) != null) {
                g.info.put(key, r.get(key));
            }
        }
        return ok();
    }

    /** groupid -> {msg ""}: the leader disbands the group. */
    private static JSONObject dissolve(Req r) throws Fail {
        store.groups.remove(leader(r).id);
        return ok();
    }

    private static JSONObject cancelApplication(Req r) throws Fail {
        User u = r.user();
        Group g = group(r);
        if (g.members.contains(u.ksid)) {
            throw Fail.code("16", "您已通过申请");
        }
        if (!g.applicants.remove(u.ksid)) {
            throw Fail.code("17", "您已取消申请或已被拒绝");
        }
        return ok();
    }

    /** groupid, type "1": the member has seen the new activities. */
    private static JSONObject readHint(Req r) throws Fail {
        member(r).unread.remove(r.user.ksid);
        return ok();
    }

    private static JSONObject logout(Req r) throws Fail {
        Group g = member(r);
        if (g.members.get(0).equals(r.user.ksid)) {
            throw Fail.code("209", "团长不能退出跑团，请先转让跑团");
        }
        leave(g, r.user.ksid);
        return ok();
    }

    private static void leave(Group g, String ksid) {
        g.members.remove(ksid);
        g.aliases.remove(ksid);
        g.unread.remove(ksid);
        g.info.put("nums", String.valueOf(g.members.size()));
    }

    private static JSONObject report(Req r) throws Fail {
        Group g = member(r);
        g.reports.add(new JSONObject(true).fluentPut("userid", r.user.ksid).fluentPut("content", need(r, "content"))
                .fluentPut("time", KsServer.now()));
        return ok();
    }

    /** groupid, alias: the name the member goes by in this group ("" drops it). */
    private static JSONObject addAlias(Req r) throws Fail {
        Group g = member(r);
        String alias = r.get("alias");
        if (alias == null || alias.isEmpty()) {
            g.aliases.remove(r.user.ksid);
        } else {
            g.aliases.put(r.user.ksid, alias);
        }
        return ok();
    }

    /** groupid -> [KSUserInfo] of the members, leader first. */
    private static JSONObject members(Req r) throws Fail {
        Group g = member(r);
        return ok(people(g, g.members));
    }

    /** groupid, userid: the leader removes a member. */
    private static JSONObject delete(Req r) throws Fail {
        Group g = leader(r);
        String ksid = r.get("userid");
        if (!g.members.contains(ksid) || g.members.get(0).equals(ksid)) {
            throw Fail.code("210", "该成员不在跑团中");
        }
        leave(g, ksid);
        return ok();
    }

    /** groupid, userid: the member becomes the leader. */
    private static JSONObject transfer(Req r) throws Fail {
        Group g = leader(r);
        String ksid = r.get("userid");
        if (!g.members.contains(ksid) || g.members.get(0).equals(ksid)) {
            throw Fail.code("210", "该成员不在跑团中");
        }
        if (created(store.users.get(ksid)) >= LIMIT) {
            throw Fail.code("208", "对方创建跑团数量已达上限");
        }
        g.members.remove(ksid);
        g.members.add(0, ksid);
        return ok();
    }

    /**
     * groupid, type (1 week, 2 month, 3 year, else ever), filter (0 all, 1 outdoor, 2 indoor), page, [sort]:
     * the user's own row first (page 1; with a sort, the leader's), then the members by distance, or with sort 1..4 by distance
     * high / low or by joining early / late. Each row: KSUserInfo + rank, distance, avg (pace).
     */
    private static JSONObject memberRank(Req r) throws Fail {
        Group g = member(r);
        Calendar c = Calendar.getInstance();
        String type = String.valueOf(r.get("type"));
        if ("1".equals(type)) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else if ("2".equals(type)) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if ("3".equals(type)) {
            c.set(Calendar.DAY_OF_YEAR, 1);
        }
        boolean period = "1".equals(type) || "2".equals(type) || "3".equals(type);
        String since = period ? new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) : "";
        String filter = r.get("filter") == null ? "0" : r.get("filter");
        List<JSONObject> rows = new ArrayList<>();
        JSONObject mine = null;
        for (String ksid : g.members) {
            User u = store.users.get(ksid);
            JSONObject row = person(g, ksid);
            double km = km(u, since, filter);
            double seconds = 0;
            for (Record rec : u.alive()) {
                seconds += rec.day.getString("starttime").compareTo(since) >= 0 ? Double.parseDouble(rec.day.getString("time")) : 0;
            }
            row.put("distance", new DecimalFormat("0.00").format(km));
            row.put("avg", pace(seconds, km(u, since, "0")));
            rows.add(row);
            mine = ksid.equals(r.user.ksid) ? row : mine;
        }
        JSONObject leader = rows.get(0); // members are kept leader first
        List<JSONObject> byKm = new ArrayList<>(rows);
        byKm.sort(Comparator.comparingDouble(row -> -row.getDoubleValue("distance")));
        for (int i = 0; i < byKm.size(); i++) {
            byKm.get(i).put("rank", String.valueOf(i + 1));
        }
        String sort = String.valueOf(r.get("sort"));
        if (!"3".equals(sort) && !"4".equals(sort)) {
            rows = byKm;
        }
        if ("2".equals(sort) || "4".equals(sort)) {
            Collections.reverse(rows);
        }
        List<JSONObject> list = new ArrayList<>(Social.page(r, PAGE, rows));
        if (r.get("page") == null || "1".equals(r.get("page"))) {
            // the member list (the one caller that sends a sort) heads with the leader, the rank screens with the caller
            list.add(0, r.get("sort") == null ? mine : leader);
        }
        return ok(list);
    }

    // ---- members' runs ----

    /** groupid, page -> [GroupMember]: the members' runs, newest first. */
    private static JSONObject dynamics(Req r) throws Fail {
        User viewer = r.user();
        Group g = group(r);
        List<Record> runs = new ArrayList<>();
        List<String> owners = new ArrayList<>();
        for (String ksid : g.members) {
            for (Record rec : store.users.get(ksid).alive()) {
                runs.add(rec);
                owners.add(ksid);
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < runs.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparing((Integer i) -> runs.get(i).day.getString("starttime")).reversed());
        JSONArray list = new JSONArray();
        for (int i : Social.page(r, PAGE, order)) {
            Record rec = runs.get(i);
            JSONObject m = person(g, owners.get(i));
            long time = Long.parseLong(rec.day.getString("time"));
            boolean outdoor = "1".equals(rec.day.getString("type"));
            m.put("detailid", String.valueOf(rec.detailid));
            m.put("type", rec.day.getString("type"));
            m.put("run_type_image", "");
            m.put("info", outdoor ? "完成了一次户外跑" : "完成了一次室内跑");
            m.put("distance", rec.day.getString("distance"));
            m.put("time", String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60));
            m.put("pace", pace(time, Double.parseDouble(rec.day.getString("distance"))));
            m.put("starttime", rec.day.getString("starttime"));
            m.put("likes", String.valueOf(rec.likes.size()));
            m.put("is_like", rec.likes.contains(viewer.ksid) ? "1" : "0");
            list.add(m);
        }
        return ok(list);
    }

    /** groupid -> {todaySigns}: members who ran today. */
    private static JSONObject todaySigns(Req r) throws Fail {
        r.user();
        int n = 0;
        for (String ksid : group(r).members) {
            for (Record rec : store.users.get(ksid).alive()) {
                if (rec.day.getString("starttime").startsWith(KsServer.today())) {
                    n++;
                    break;
                }
            }
        }
        return ok(new JSONObject().fluentPut("todaySigns", String.valueOf(n)));
    }

    // ---- notices ----

    /** groupid, page -> [GroupNotice] newest first. */
    private static JSONObject notices(Req r) throws Fail {
        r.user();
        List<JSONObject> list = new ArrayList<>(group(r).notices.values());
        Collections.reverse(list);
        return ok(Social.page(r, PAGE, list));
    }

    private static JSONObject notice(Group g, Req r) throws Fail {
        JSONObject n = g.notices.get(r.get("noticeid"));
        if (n == null) {
            throw Fail.code("211", "公告不存在或已删除");
        }
        return n;
    }

    /** groupid, title, content -> {noticeid, image}; each member gets a message. */
    private static JSONObject postNotice(Req r) throws Fail {
        Group g = leader(r);
        JSONObject n = new JSONObject(true);
        n.put("noticeid", store.newId());
        n.put("groupid", g.id);
        n.put("title", need(r, "title"));
        n.put("content", need(r, "content"));
        n.put("createtime", KsServer.now().substring(0, 16));
        n.put("image", g.info.getString("avatar"));
        n.put("ksids", "");
        g.notices.put(n.getString("noticeid"), n);
        tell(g, r.user, "group_notice", g.info.getString("groupname") + " 发布了公告：" + n.getString("title"),
                new JSONObject().fluentPut("noticeid", n.getString("noticeid")));
        return ok(new JSONObject(true).fluentPut("noticeid", n.getString("noticeid")).fluentPut("image", n.getString("image")));
    }

    private static JSONObject editNotice(Req r) throws Fail {
        JSONObject n = notice(leader(r), r);
        n.put("title", need(r, "title"));
        n.put("content", need(r, "content"));
        return ok();
    }

    private static JSONObject delNotice(Req r) throws Fail {
        Group g = leader(r);
        g.notices.remove(notice(g, r).getString("noticeid"));
        return ok();
    }

    /** groupid, noticeid: the member read it (joins "ksids"). */
    private static JSONObject readNotice(Req r) throws Fail {
        JSONObject n = notice(member(r), r);
        String ksids = n.getString("ksids");
        if (!(("," + ksids + ",").contains("," + r.user.ksid + ","))) {
            n.put("ksids", ksids.isEmpty() ? r.user.ksid : ksids + "," + r.user.ksid);
        }
        return ok();
    }

    // ---- activities ----

    /** groupid, page -> [GroupActivity] latest posted first. */
    private static JSONObject activities(Req r) throws Fail {
        User u = r.user();
        Group g = group(r);
        List<JSONObject> list = new ArrayList<>(g.activities.values());
        Collections.reverse(list);
        JSONArray views = new JSONArray();
        for (JSONObject a : Social.page(r, PAGE, list)) {
            views.add(activityView(g, a, u));
        }
        return ok(views);
    }

    /**
     * groupid, [activityid], name, date, time, venue, address, lat, lng, [form], desc, avatar (base64 poster)
     * -> {avatar, activityid, enabled, tag1, tag2, total, week, status}. A new activity reaches each
     * member as a message and as an unread mark on the group.
     */
    private static JSONObject saveActivity(Req r, JSONObject old) throws Fail {
        Group g = leader(r);
        if (old != null && started(old)) {
            throw Fail.code("218", "活动已开始，无法修改");
        }
        JSONObject a = new JSONObject(true);
        if (old != null) {
            a.putAll(old);
        }
        a.put("activityname", need(r, "name"));
        a.put("date", need(r, "date"));
        a.put("time", need(r, "time"));
        if (started(a)) {
            throw Fail.code("214", "活动时间已过");
        }
        a.put("venue", need(r, "venue"));
        a.put("address", r.get("address") == null ? "" : r.get("address"));
        a.put("lat", need(r, "lat"));
        a.put("lng", need(r, "lng"));
        a.put("introduction", r.get("desc"));
        if (r.get("form") != null || old == null) {
            a.put("form", r.get("form") == null ? "{}" : r.get("form"));
        }
        if (r.get("avatar") != null && !r.get("avatar").isEmpty()) {
            a.put("avatar", saveImage(r.get("avatar"), "a" + g.id));
        }
        Calendar c = Calendar.getInstance();
        c.setTime(start(a));
        a.put("week", "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
        int hour = c.get(Calendar.HOUR_OF_DAY);
        a.put("tag1", JSON.parseObject(a.getString("form")).containsValue("1") ? "需报名信息" : "");
        a.put("tag2", hour < 10 ? "晨跑" : hour >= 18 ? "夜跑" : "");
        if (old != null) {
            old.putAll(a);
        } else {
            a.put("activityid", store.newId());
            a.put("groupid", g.id);
            a.put("signs", new JSONObject(true));
            g.activities.put(a.getString("activityid"), a);
            for (String ksid : g.members.subList(1, g.members.size())) {
                g.unread.merge(ksid, 1, Integer::sum);
            }
            tell(g, r.user, "group_activity", g.info.getString("groupname") + " 发布了活动：" + a.getString("activityname"),
                    new JSONObject().fluentPut("activityid", a.getString("activityid")));
        }
        JSONObject v = activityView(g, a, r.user);
        JSONObject info = new JSONObject(true);
        for (String key : new String[]{"avatar", "activityid", "enabled", "tag1", "tag2", "total", "week", "status"}) {
            info.put(key, v.getString(key));
        }
        return ok(info);
    }

    private static JSONObject delActivity(Req r) throws Fail {
        Group g = leader(r);
        g.activities.remove(activity(g, r).getString("activityid"));
        return ok();
    }

    /** groupid, activityid + the fields the activity's form asks for: the member enrolls. */
    private static JSONObject join(Req r) throws Fail {
        Group g = member(r);
        JSONObject a = activity(g, r);
        if (started(a)) {
            throw Fail.code("214", "活动已结束");
        }
        if (enrolls(a).containsKey(r.user.ksid)) {
            throw Fail.code("216", "您已报名该活动");
        }
        JSONObject form = JSON.parseObject(a.getString("form"));
        JSONObject joinInfo = new JSONObject(true).fluentPut("id", store.newId());
        for (String key : FORM_KEYS.split(" ")) {
            if ("1".equals(form.getString(key))) {
                joinInfo.put(key, need(r, key));
            }
        }
        enrolls(a).put(r.user.ksid, joinInfo);
        return ok();
    }

    private static JSONObject unjoin(Req r) throws Fail {
        Group g = member(r);
        JSONObject a = activity(g, r);
        if (!enrolls(a).containsKey(r.user.ksid)) {
            throw Fail.code("217", "您尚未报名该活动");
        }
        if (started(a)) {
            throw Fail.code("16", "活动已开始，无法取消报名");
        }
        enrolls(a).remove(r.user.ksid);
        return ok();
    }

    /** activityid -> [KSUserInfo] enrolled, latest first. */
    private static JSONObject enrollList(Req r) throws Fail {
        r.user();
        Object[] found = activityAnywhere(r);
        List<String> ksids = new ArrayList<>(enrolls((JSONObject) found[1]).keySet());
        Collections.reverse(ksids);
        return ok(people((Group) found[0], ksids));
    }

    /** activityid -> GroupActivitySignInfo {signed, unsign (enrolled, not signed), form "1" if it asks for fields}. */
    private static JSONObject signList(Req r) throws Fail {
        r.user();
        Object[] found = activityAnywhere(r);
        JSONObject a = (JSONObject) found[1];
        JSONObject signs = a.getJSONObject("signs");
        JSONArray signed = new JSONArray();
        JSONArray unsign = new JSONArray();
        List<String> ksids = new ArrayList<>(signs.keySet());
        for (String ksid : enrolls(a).keySet()) {
            if (!ksids.contains(ksid)) {
                ksids.add(ksid);
            }
        }
        for (String ksid : ksids) {
            JSONObject p = person((Group) found[0], ksid);
            JSONObject s = new JSONObject(true);
            s.put("ks_id", ksid);
            s.put("activity_id", a.getString("activityid"));
            s.put("signed", signs.containsKey(ksid) ? "1" : "0");
            s.put("gender", p.getString("gender"));
            s.put("signtime", signs.containsKey(ksid) ? signs.getString(ksid) : "");
            s.put("nickname", p.getString("nickname"));
            s.put("avatar", p.getString("avatar"));
            (signs.containsKey(ksid) ? signed : unsign).add(s);
        }
        String form = JSON.parseObject(a.getString("form")).containsValue("1") ? "1" : "0";
        return ok(new JSONObject(true).fluentPut("signed", signed).fluentPut("unsign", unsign).fluentPut("form", form));
    }

    /** activityid, userid -> ActivityJoinInfo the member filled in (for the leader). */
    private static JSONObject joinInfo(Req r) throws Fail {
        Object[] found = activityAnywhere(r);
        Group g = (Group) found[0];
        if (!g.members.get(0).equals(r.user().ksid)) {
            throw Fail.code("207", "您没有该操作的权限");
        }
        JSONObject info = enrolls((JSONObject) found[1]).getJSONObject(r.get("userid"));
        if (info == null) {
            throw Fail.code("217", "该用户尚未报名该活动");
        }
        return ok(info);
    }

    /** activityid, email: the leader gets the enrolment table by mail; "15" if nobody enrolled. */
    private static JSONObject export(Req r) throws Fail {
        Object[] found = activityAnywhere(r);
        Group g = (Group) found[0];
        JSONObject a = (JSONObject) found[1];
        if (!g.members.get(0).equals(r.user().ksid)) {
            throw Fail.code("207", "您没有该操作的权限");
        }
        String email = need(r, "email");
        if (enrolls(a).isEmpty()) {
            throw Fail.code("15", "暂无报名数据");
        }
        StringBuilder text = new StringBuilder("ksid,昵称," + FORM_KEYS.replace(' ', ',') + ",签到时间\n");
        for (Map.Entry<String, Object> e : enrolls(a).entrySet()) {
            JSONObject info = (JSONObject) e.getValue();
            text.append(e.getKey()).append(',').append(person(g, e.getKey()).getString("nickname"));
            for (String key : FORM_KEYS.split(" ")) {
                text.append(',').append(info.getString(key) == null ? "" : info.getString(key));
            }
            text.append(',').append(a.getJSONObject("signs").getString(e.getKey()) == null ? "" : a.getJSONObject("signs").getString(e.getKey()));
            text.append('\n');
        }
        store.mails.add(new JSONObject(true).fluentPut("to", email)
                .fluentPut("subject", a.getString("activityname") + " 报名信息").fluentPut("text", text.toString()));
        return ok();
    }
}

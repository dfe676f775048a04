// Replaces the product's server: follows, joining groups and signing in at group activities,
// runners (search, rank, nearby, profile page, likes, blacklist, reports, aliases).
package ksserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ksserver.KsServer.Fail;
import ksserver.KsServer.Req;
import ksserver.Store.Group;
import ksserver.Store.User;

import static ksserver.KsServer.ok;
import static ksserver.KsServer.store;

/**
 * Codes: "14" nothing on page 1, "15" no more pages, "20" group refusal (msg shown by the app),
 * "25" no such user / self-follow / not followed, "26" no such record, "30" blacklisted by the other
 * user, "31" report without a reason.
 * Lists show a runner under the alias the viewer gave him, if any.
 */
final class Social {

    /** Best-time distances of user.userBest, with the names the runner page shows. */
    private static final double[] BEST_KM = {5, 10, 21.0975, 42.195};
    private static final String[] BEST_NAMES = {"5KM", "10KM", "半马", "全马"};

    private Social() {
    }

    static void register(Map<String, KsServer.Service> t) {
        t.put("follow.follow", Social::follow);
        t.put("group.application", Social::apply);
        t.put("group.signActivity", Social::signActivity);
        t.put("follow.cancel", Social::cancel);
        t.put("follow.getFriends", r -> list(r, 20, friends(r.user())));
        t.put("follow.getFollowUsers", r -> list(r, 20, users(r.user().following)));
        t.put("follow.getFans", Social::fans);
        t.put("user.searchuser", Social::search);
        t.put("user.getFriendsRank", Social::rank);
        t.put("user.nearby", Social::nearby);
        t.put("user.hotlists", Social::hot);
        t.put("user.getUserInfoById", Social::userInfo);
        t.put("user.UserDynamics", Social::dynamics);
        t.put("user.userBest", Social::best);
        t.put("record.like", r -> like(r, true));
        t.put("record.canclelike", r -> like(r, false));
        t.put("user.addBlack", r -> black(r, true));
        t.put("user.removeBlack", r -> black(r, false));
        t.put("user.report", Social::report);
        t.put("user.addAlias", Social::alias);
    }

    /** One page of a list: "14" when the first page is empty, "15" past the end. */
    static <T> List<T> page(Req r, int size, List<T> all) throws Fail {
        int page = Math.max(1, r.p.getIntValue("page"));
        if (all.isEmpty()) {
            throw Fail.code("14", "暂无数据");
        }
        if ((page - 1) * size >= all.size()) {
            throw Fail.code("15", "没有更多数据了");
        }
        return all.subList((page - 1) * size, Math.min(all.size(), page * size));
    }

    /** A page of runners as KSUserInfo cards seen by the caller. */
    private static JSONObject list(Req r, int size, List<User> all) throws Fail {
        JSONArray info = new JSONArray();
        for (User u : page(r, size, all)) {
            info.add(card(r.user, u));
        }
        return ok(info);
    }

    private static List<User> users(Iterable<String> ksids) {
        List<User> list = new ArrayList<>();
        for (String ksid : ksids) {
            list.add(store.users.get(ksid));
        }
        return list;
    }

    /** Users who follow each other with u. */
    private static List<User> friends(User u) {
        List<User> list = new ArrayList<>();
        for (User other : users(u.following)) {
            if (other.following.contains(u.ksid)) {
                list.add(other);
            }
        }
        return list;
    }

    /** KSUserInfo as the viewer sees it: nickname = his alias if he gave one, status "1" = they follow each other. */
    static JSONObject card(User viewer, User u) {
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"ksid", "userid", "nickname", "gender", "avatar", "province", "city", "my_slogan", "followNum", "fansNum"}) {
            o.put(key, u.info.getString(key));
        }
        String alias = viewer.aliases.getOrDefault(u.ksid, "");
        o.put("alias", alias);
        if (!alias.isEmpty()) {
            o.put("nickname", alias);
        }
        o.put("status", viewer.following.contains(u.ksid) && u.following.contains(viewer.ksid) ? "1" : "0");
        return o;
    }

    private static User target(Req r) throws Fail {
        User target = store.users.get(r.get("userid"));
        if (target == null) {
            throw Fail.code("25", "用户不存在");
        }
        return target;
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
        if (target.black.contains(u.ksid)) {
            throw Fail.code("30", "对方已将你加入黑名单");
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

    /** userid -> {code, msg, status "1" when the two were following each other}. */
    private static JSONObject cancel(Req r) throws Fail {
        User u = r.user();
        User target = target(r);
        if (!u.following.remove(target.ksid)) {
            throw Fail.code("25", "尚未关注该跑友");
        }
        count(u, "followNum", -1);
        count(target, "fansNum", -1);
        return ok().fluentPut("status", target.following.contains(u.ksid) ? "1" : "0");
    }

    /** page -> the users following the caller, newest first; the new-fan messages count as read. */
    private static JSONObject fans(Req r) throws Fail {
        User u = r.user();
        List<User> fans = new ArrayList<>();
        for (User other : store.users.values()) {
            if (other.following.contains(u.ksid)) {
                fans.add(0, other);
            }
        }
        for (JSONObject m : u.messages) {
            if ("fans".equals(m.getString("type"))) {
                m.put("read", "1");
            }
        }
        return list(r, 20, fans);
    }

    /** keyword -> the other users whose nickname contains it or whose ksid it is. */
    private static JSONObject search(Req r) throws Fail {
        User u = r.user();
        String keyword = r.get("keyword");
        List<User> found = new ArrayList<>();
        for (User other : store.users.values()) {
            if (other != u && keyword != null && !keyword.isEmpty()
                    && (other.info.getString("nickname").contains(keyword) || other.ksid.equals(keyword))) {
                found.add(other);
            }
        }
        return list(r, 20, found);
    }

    /**
     * type "1" week, "2" month, "3" year, "4" all time; filter "0" all, "1" outdoor, "2" indoor runs; page ->
     * the caller and his friends by distance: cards + rank, distance (km), avg (pace per km).
     */
    private static JSONObject rank(Req r) throws Fail {
        User u = r.user();
        Calendar from = Calendar.getInstance();
        String type = r.get("type");
        if ("1".equals(type)) {
            from.setFirstDayOfWeek(Calendar.MONDAY);
            from.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else if ("2".equals(type)) {
            from.set(Calendar.DAY_OF_MONTH, 1);
        } else if ("3".equals(type)) {
            from.set(Calendar.DAY_OF_YEAR, 1);
        } else {
            from.setTimeInMillis(0);
        }
        String since = new SimpleDateFormat("yyyy-MM-dd").format(from.getTime());
        String filter = r.get("filter");
        List<User> runners = friends(u);
        runners.add(0, u);
        final Map<User, double[]> totals = new HashMap<>();
        for (User runner : runners) {
            double[] total = new double[2];
            for (Store.Record rec : runner.alive()) {
                String kind = rec.day.getString("type");
                if (rec.day.getString("starttime").compareTo(since) >= 0 && ("1".equals(filter) ? "1".equals(kind)
                        : !"2".equals(filter) || !"1".equals(kind))) {
                    total[0] += Double.parseDouble(rec.day.getString("distance"));
                    total[1] += Double.parseDouble(rec.day.getString("time"));
                }
            }
            totals.put(runner, total);
        }
        runners.sort(Comparator.comparingDouble((User runner) -> -totals.get(runner)[0]));
        JSONArray info = new JSONArray();
        List<User> shown = page(r, 20, runners);
        for (User runner : shown) {
            double[] total = totals.get(runner);
            JSONObject o = card(u, runner);
            o.put("rank", String.valueOf(runners.indexOf(runner) + 1));
            o.put("distance", total[0] == 0 ? "0" : String.format("%.2f", total[0]));
            o.put("avg", pace(total[0] == 0 ? 0 : total[1] / total[0]));
            info.add(o);
        }
        return ok(info);
    }

    /** Seconds per km as m'ss". */
    private static String pace(double seconds) {
        long s = Math.round(seconds);
        return String.format("%d'%02d\"", s / 60, s % 60);
    }

    /**
     * longitude, latitude, page: keeps the caller's position -> the other users with a position, nearest
     * first: cards + range (km away), distance (km of the last run) and agotime (last log-in), "无记录" if none.
     */
    private static JSONObject nearby(Req r) throws Fail {
        User u = r.user();
        u.info.put("longitude", r.get("longitude"));
        u.info.put("latitude", r.get("latitude"));
        final Map<User, Double> range = new HashMap<>();
        List<User> near = new ArrayList<>();
        for (User other : store.users.values()) {
            if (other != u && other.info.getString("latitude") != null) {
                range.put(other, km(u, other));
                near.add(other);
            }
        }
        near.sort(Comparator.comparingDouble(range::get));
        JSONArray info = new JSONArray();
        for (User other : page(r, 20, near)) {
            JSONObject o = card(u, other);
            o.put("range", String.format("%.2f", range.get(other)));
            List<Store.Record> runs = other.alive();
            o.put("distance", runs.isEmpty() ? "无记录" : runs.get(runs.size() - 1).day.getString("distance"));
            o.put("agotime", other.loginTime == null ? "无记录" : ago(other.loginTime));
            info.add(o);
        }
        return ok(info);
    }

    /** Great-circle distance in km between two users' positions. */
    private static double km(User a, User b) {
        double lat1 = Math.toRadians(a.info.getDoubleValue("latitude"));
        double lat2 = Math.toRadians(b.info.getDoubleValue("latitude"));
        double dLng = Math.toRadians(b.info.getDoubleValue("longitude") - a.info.getDoubleValue("longitude"));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String ago(String time) {
        try {
            long minutes = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()) / 60000;
            return minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes < 1440 ? minutes / 60 + "小时前" : minutes / 1440 + "天前";
        } catch (ParseException e) {
            return "无记录";
        }
    }

    /** page "1" -> up to 8 other users who ran the most (recommended runners). */
    private static JSONObject hot(Req r) throws Fail {
        User u = r.user();
        List<User> runners = new ArrayList<>(store.users.values());
        runners.remove(u);
        runners.sort(Comparator.comparingInt((User runner) -> -runner.alive().size()));
        return list(r, 8, runners);
    }

    /**
     * userid -> KSUserInfo: the card with his own nickname and the caller's alias, type "1" not followed /
     * "2" followed / "3" the caller, black "0" the caller / "1" not / "2" blacklisted by the caller.
     */
    private static JSONObject userInfo(Req r) throws Fail {
        User u = r.user();
        User target = target(r);
        JSONObject o = card(u, target);
        o.put("nickname", target.info.getString("nickname"));
        o.put("type", target == u ? "3" : u.following.contains(target.ksid) ? "2" : "1");
        o.put("black", target == u ? "0" : u.black.contains(target.ksid) ? "2" : "1");
        return ok(o);
    }

    /** userid, page -> his runs, newest first, as GroupMember rows with likes and whether the caller likes each. */
    private static JSONObject dynamics(Req r) throws Fail {
        User u = r.user();
        User target = target(r);
        List<Store.Record> runs = target.alive();
        runs.sort(Comparator.comparing((Store.Record rec) -> rec.day.getString("starttime")).reversed());
        JSONObject card = card(u, target);
        JSONArray info = new JSONArray();
        for (Store.Record rec : page(r, 10, runs)) {
            JSONObject o = new JSONObject(true);
            for (String key : new String[]{"userid", "nickname", "gender", "avatar", "city"}) {
                o.put(key, card.getString(key));
            }
            String kind = rec.day.getString("type");
            long time = Long.parseLong(rec.day.getString("time"));
            o.put("detailid", String.valueOf(rec.detailid));
            o.put("type", kind);
            o.put("run_type_image", "");
            o.put("info", "1".equals(kind) ? "完成了一次户外跑步" : "完成了一次室内跑步");
            o.put("distance", rec.day.getString("distance") + "公里");
            o.put("time", String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60));
            o.put("pace", pace(time / Double.parseDouble(rec.day.getString("distance"))));
            o.put("starttime", rec.day.getString("starttime").replace('-', '/'));
            o.put("likes", String.valueOf(rec.likes.size()));
            o.put("is_like", rec.likes.contains(u.ksid) ? "1" : "0");
            info.add(o);
        }
        return ok(info);
    }

    /**
     * userid -> RunnerBest for 5 km, 10 km, half and full marathon: SB this year's and PB the all-time best,
     * "HH:mm:ss" estimated at the average pace of each run at least that long, "-1" if none, with their detailids.
     */
    private static JSONObject best(Req r) throws Fail {
        r.user();
        User target = target(r);
        String year = KsServer.today().substring(0, 4);
        JSONArray info = new JSONArray();
        for (int i = 0; i < BEST_KM.length; i++) {
            double sb = 0;
            double pb = 0;
            JSONObject o = new JSONObject(true).fluentPut("name", BEST_NAMES[i]).fluentPut("SB_detailid", "").fluentPut("PB_detailid", "");
            for (Store.Record rec : target.alive()) {
                double d = Double.parseDouble(rec.day.getString("distance"));
                double t = Double.parseDouble(rec.day.getString("time")) * BEST_KM[i] / d;
                if (d >= BEST_KM[i] && (pb == 0 || t < pb)) {
                    pb = t;
                    o.put("PB_detailid", String.valueOf(rec.detailid));
                }
                if (d >= BEST_KM[i] && rec.day.getString("starttime").startsWith(year) && (sb == 0 || t < sb)) {
                    sb = t;
                    o.put("SB_detailid", String.valueOf(rec.detailid));
                }
            }
            info.add(o.fluentPut("SB", clock(sb)).fluentPut("PB", clock(pb)));
        }
        return ok(info);
    }

    private static String clock(double seconds) {
        long s = Math.round(seconds);
        return s == 0 ? "-1" : String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** detailid: the caller likes (or no longer likes) this run of anyone. */
    private static JSONObject like(Req r, boolean like) throws Fail {
        User u = r.user();
        for (User owner : store.users.values()) {
            for (Store.Record rec : owner.alive()) {
                if (String.valueOf(rec.detailid).equals(r.get("detailid"))) {
                    if (like) {
                        rec.likes.add(u.ksid);
                    } else {
                        rec.likes.remove(u.ksid);
                    }
                    return ok();
                }
            }
        }
        throw Fail.code("26", "记录不存在");
    }

    /** userid -> {code "0", msg}: msg "" when the blacklist changed, else why not. A blacklisted user cannot follow the caller. */
    private static JSONObject black(Req r, boolean add) throws Fail {
        User u = r.user();
        User target = target(r);
        boolean changed = add ? target != u && u.black.add(target.ksid) : u.black.remove(target.ksid);
        return ok().fluentPut("msg", changed ? "" : add ? "已在黑名单中" : "不在黑名单中");
    }

    /** userid, type "1" ads / "2" porn: the report is kept. */
    private static JSONObject report(Req r) throws Fail {
        User u = r.user();
        User target = target(r);
        if (!"1".equals(r.get("type")) && !"2".equals(r.get("type"))) {
            throw Fail.code("31", "请选择举报原因");
        }
        store.reports.add(new JSONObject(true).fluentPut("from", u.ksid).fluentPut("userid", target.ksid)
                .fluentPut("type", r.get("type")).fluentPut("time", KsServer.now()));
        return ok();
    }

    /** userid, alias: the caller's name for that user in his lists ("" removes it). */
    private static JSONObject alias(Req r) throws Fail {
        User u = r.user();
        User target = target(r);
        String alias = r.get("alias");
        if (alias == null || alias.isEmpty()) {
            u.aliases.remove(target.ksid);
        } else {
            u.aliases.put(target.ksid, alias);
        }
        return ok();
    }
}

// Replaces the product's server: the data it keeps (users, sms codes, records, groups, plans,
// follows, messages), in memory, seeded from stubs/ksserver/data/seed.json.
package ksserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    /** sms codes by phone + "_" + handle, and the last code per phone. */
    final Map<String, String> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    /** Mails sent out (group activity enrolment exports): {to, subject, text}. */
    final List<JSONObject> mails = new ArrayList<>();
    /** Uploaded files (avatars) by URL path. */
    final Map<String, byte[]> files = new HashMap<>();
    /** Reports of users: {from, userid, type, time}. */
    final List<JSONObject> reports = new ArrayList<>();
    /** Ids handed out: ksids, detailids, month recordids, plan ids, message ids. */
    private int nextId = 10100;
    /** Sync timestamps: strictly increasing milliseconds. */
    private long clock;

    Store() {
        JSONObject seed = JSON.parseObject(KsServer.data("seed.json"));
        for (JSONObject u : seed.getJSONArray("users").toJavaList(JSONObject.class)) {
            User user = new User(u.getString("ksid"), u.getString("regdate"));
            user.phone = (String) u.remove("phone");
            user.pwd = (String) u.remove("pwd");
            JSONArray runs = (JSONArray) u.remove("records");
            JSONArray matches = (JSONArray) u.remove("matches");
            JSONObject plan = (JSONObject) u.remove("plan");
            user.info.putAll(u);
            users.put(user.ksid, user);
            // seed runs are records the user had uploaded (summary, with its km milestones "mps" if given),
            // seed matches races entered
            for (int i = 0; runs != null && i < runs.size(); i++) {
                JSONObject run = runs.getJSONObject(i);
                Records.add(this, user, new JSONObject().fluentPut("mps", run.remove("mps")).fluentPut("summary", run));
            }
            if (matches != null) {
                user.matches.addAll(matches.toJavaList(JSONObject.class));
            }
            if (plan != null) {
                Plans.seed(this, user, plan);
            }
        }
        for (JSONObject g : seed.getJSONArray("groups").toJavaList(JSONObject.class)) {
            Group group = new Group(g);
            groups.put(group.id, group);
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    long clock() {
        return clock;
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    User bySns(String key, String openid) {
        for (User u : users.values()) {
            if (openid != null && openid.equals(u.sns.get(key))) {
                return u;
            }
        }
        return null;
    }

    /** Adds an unread message to a user's box. */
    void message(User to, String type, User from, String content, JSONObject extra) {
        JSONObject m = new JSONObject(true);
        m.put("messageid", newId());
        m.put("type", type);
        m.put("userid", from.ksid);
        m.put("nickname", from.info.getString("nickname"));
        m.put("avatar", from.info.getString("avatar"));
        m.put("content", content);
        m.put("createtime", KsServer.now());
        m.put("read", "0");
        if (extra != null) {
            m.putAll(extra);
        }
        to.messages.add(m);
    }

    static final class User {
        final String ksid;
        String phone;
        /** MD5 hex of the password, as the app sends it. */
        String pwd;
        String token;
        /** The token the last log-in replaced: using it means "logged in elsewhere" (ret 402). */
        String oldToken;
        String loginTime;
        String brand;
        /** sns openids by "qq" / "wx". */
        final Map<String, String> sns = new HashMap<>();
        /** Public profile: the KSUserInfo and AuthAccount fields (ksid, userid, nickname, guide, regdate ...). */
        final JSONObject info = new JSONObject(true);
        final List<Record> records = new ArrayList<>();
        /** Per month "yyyy-MM": its recordid, target and the timestamp of its last change. */
        final Map<String, String> monthIds = new HashMap<>();
        final Map<String, String> targets = new HashMap<>();
        final Map<String, Long> monthChanged = new HashMap<>();
        /** Races the user entered (RunnerMatch objects). */
        final List<JSONObject> matches = new ArrayList<>();
        final Set<String> following = new LinkedHashSet<>();
        final List<JSONObject> messages = new ArrayList<>();
        /** Settings: push switches, feedback sent ({time, content}), uploaded log zips. */
        final JSONObject push = new JSONObject(true);
        final List<JSONObject> feedback = new ArrayList<>();
        final List<byte[]> logs = new ArrayList<>();
        /** Users this one blacklisted, and the aliases this one gave to others (ksid -> alias). */
        final Set<String> black = new LinkedHashSet<>();
        final Map<String, String> aliases = new HashMap<>();
        Plan plan;
        /** Plans over: ended or given up. */
        final List<Plan> pastPlans = new ArrayList<>();

        User(String ksid, String regdate) {
            this.ksid = ksid;
            info.put("ksid", ksid);
            info.put("userid", ksid);
            info.put("nickname", "");
            info.put("gender", "");
            info.put("province", "");
            info.put("city", "");
            info.put("avatar", "");
            info.put("my_slogan", "");
            info.put("birthday", "");
            info.put("fansNum", "0");
            info.put("followNum", "0");
            info.put("guide", "0");
            info.put("regdate", regdate);
        }

        /** Starts a new session: the previous token stops working (ret 402). */
        void login(String brand) {
            oldToken = token;
            token = UUID.randomUUID().toString().replace("-", "");
            loginTime = KsServer.now();
            this.brand = brand;
        }

        /** What user.login and the registrations return: account + profile. */
        JSONObject loginInfo() {
            JSONObject o = new JSONObject(true);
            o.putAll(info);
            o.put("token", token);
            o.put("run_times", String.valueOf(alive().size()));
            return o;
        }

        List<Record> alive() {
            List<Record> list = new ArrayList<>();
            for (Record r : records) {
                if (r.deleted == 0) {
                    list.add(r);
                }
            }
            return list;
        }
    }

    /** One uploaded run: the SportData as sent, and the DayStats row the history shows. */
    static final class Record {
        final int detailid;
        final JSONObject sport;
        final JSONObject day;
        final String month;
        final long inserted;
        long deleted;
        /** ksids of the users who like this run. */
        final Set<String> likes = new LinkedHashSet<>();

        Record(int detailid, JSONObject sport, JSONObject day, long inserted) {
            this.detailid = detailid;
            this.sport = sport;
            this.day = day;
            this.month = day.getString("starttime").substring(0, 7);
            this.inserted = inserted;
        }
    }

    /** A group: its KSGroup fields, members (leader first), pending applicants and activities. */
    static final class Group {
        final String id;
        final JSONObject info;
        final List<String> members = new ArrayList<>();
        final Set<String> applicants = new LinkedHashSet<>();
        /** Activities by id (GroupActivity fields); each keeps "signs": ksid -> sign time. */
        final Map<String, JSONObject> activities = new LinkedHashMap<>();
        /** Notices by id (GroupNotice fields; "ksids" = the readers, comma separated). */
        final Map<String, JSONObject> notices = new LinkedHashMap<>();
        /** Per member: the alias set in this group, and the activities posted since the last look. */
        final Map<String, String> aliases = new HashMap<>();
        final Map<String, Integer> unread = new HashMap<>();
        final List<JSONObject> reports = new ArrayList<>();

        Group(JSONObject seed) {
            members.addAll(((JSONArray) seed.remove("members")).toJavaList(String.class));
            for (JSONObject a : ((JSONArray) seed.remove("activities")).toJavaList(JSONObject.class)) {
                a.put("signs", new JSONObject(true));
                activities.put(a.getString("activityid"), a);
            }
            info = seed;
            id = seed.getString("groupid");
        }
    }

    /** A user's training plan: its UserPlan fields and one day object per date. */
    static final class Plan {
        final JSONObject head = new JSONObject(true);
        /** UserTrainPlanDetail objects; training days carry "done" ("1" once a run on that date was uploaded). */
        final List<JSONObject> days = new ArrayList<>();
    }
}

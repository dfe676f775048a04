// Replaces the product's server: training plans (catalogue in data/plans.json, the user's plan).
package ksserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import ksserver.KsServer.Fail;
import ksserver.KsServer.Req;
import ksserver.Store.Plan;
import ksserver.Store.User;

import static ksserver.KsServer.ok;
import static ksserver.KsServer.store;

/**
 * A plan is a list of sessions laid on the weekdays the user picked, one day object per date from
 * the start to the last session. Day status: 1 done, -1 missed, -2 to come, 0 rest day.
 * Codes: "601" no plan, "17" a plan is already running, "27" no training day picked, "28" no such plan,
 * "14" plan_user_id is not the user's plan, "15" no plan over yet. A plan is over once its last day has
 * passed or it was given up (its end_time then becomes that day); the record lists the plans that are over.
 */
final class Plans {

    private Plans() {
    }

    static void register(Map<String, KsServer.Service> t) {
        t.put("plan.getPlanList", Plans::planList);
        t.put("plan.createPlan", Plans::create);
        t.put("plan.getUserPlan", Plans::userPlan);
        t.put("plan.getUserPlanDetail", Plans::userPlanDetail);
        t.put("plan.cancelPlan", Plans::cancel);
        t.put("plan.getUserFinishedPlan", Plans::finished);
    }

    private static JSONArray catalogue() {
        return JSON.parseArray(KsServer.data("plans.json"));
    }

    /** position "1".."4" (5K, 10K, half, full) -> [TrainPlanDetail{plan_id, position, title, times, describe}]. */
    private static JSONObject planList(Req r) throws Fail {
        r.user();
        JSONArray list = new JSONArray();
        for (JSONObject plan : catalogue().toJavaList(JSONObject.class)) {
            if (plan.getString("position").equals(r.get("position"))) {
                JSONObject item = new JSONObject(true);
                item.put("plan_id", plan.getString("plan_id"));
                item.put("position", plan.getString("position"));
                item.put("title", plan.getString("title"));
                item.put("times", String.valueOf(plan.getJSONArray("sessions").size()));
                item.put("describe", plan.getJSONObject("describe").toJSONString());
                list.add(item);
            }
        }
        return ok(list);
    }

    /** plan_id, start_type ("1" today, "2" next Monday), week_1..week_7 (Monday..Sunday, '1' = train) -> UserPlan. */
    private static JSONObject create(Req r) throws Fail {
        User u = r.user();
        if (u.plan != null && u.plan.head.getString("end_time").compareTo(KsServer.today()) >= 0) {
            throw Fail.code("17", "您已有进行中的训练计划");
        }
        String week = "";
        for (int i = 1; i <= 7; i++) {
            week += r.get("week_" + i);
        }
        if (!week.contains("1")) {
            throw Fail.code("27", "请选择训练日");
        }
        Calendar c = Calendar.getInstance();
        if ("2".equals(r.get("start_type"))) {
            do {
                c.add(Calendar.DATE, 1);
            } while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        }
        Plan plan = lay(store, r.get("plan_id"), c, week);
        if (plan == null) {
            throw Fail.code("28", "训练计划不存在");
        }
        if (u.plan != null) {
            u.pastPlans.add(u.plan);
        }
        u.plan = plan;
        return ok(view(plan));
    }

    /** The catalogue plan's sessions laid from day c on the weekdays of week (Monday..Sunday, '1' = train); null if no such plan. */
    static Plan lay(Store s, String planId, Calendar c, String week) {
        JSONObject template = null;
        for (JSONObject plan : catalogue().toJavaList(JSONObject.class)) {
            template = plan.getString("plan_id").equals(planId) ? plan : template;
        }
        if (template == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        JSONArray sessions = template.getJSONArray("sessions");
        Plan plan = new Plan();
        for (int n = 0; n < sessions.size(); c.add(Calendar.DATE, 1)) {
            JSONObject day = new JSONObject(true);
            day.put("plan_detail_id", Long.parseLong(s.newId()));
            day.put("date", format.format(c.getTime()));
            if (week.charAt((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) == '1') {
                JSONObject session = sessions.getJSONObject(n++);
                day.put("title", session.getString("title"));
                day.put("describe", session.toJSONString());
                day.put("plan_day", String.valueOf(n));
                day.put("done", "0");
            }
            plan.days.add(day);
        }
        plan.head.put("plan_user_id", s.newId());
        plan.head.put("plan_id", template.getString("plan_id"));
        plan.head.put("title", template.getString("title"));
        plan.head.put("start_time", plan.days.get(0).getString("date"));
        plan.head.put("end_time", plan.days.get(plan.days.size() - 1).getString("date"));
        return plan;
    }

    /** A seed plan {plan_id, start "yyyy-MM-dd", week}: laid as the user had created it then, its days done by the user's runs. */
    static void seed(Store s, User u, JSONObject spec) {
        Calendar c = Calendar.getInstance();
        c.setTime(spec.getDate("start"));
        u.plan = lay(s, spec.getString("plan_id"), c, spec.getString("week"));
        for (Store.Record rec : u.records) {
            runDone(u, rec.day.getString("starttime").substring(0, 10));
        }
    }

    private static JSONObject userPlan(Req r) throws Fail {
        User u = r.user();
        if (u.plan == null) {
            throw Fail.code("601", "暂无训练计划");
        }
        return ok(view(u.plan));
    }

    /** The user's running plan named by plan_user_id. */
    private static Plan running(Req r) throws Fail {
        Plan plan = r.user().plan;
        if (plan == null || !plan.head.getString("plan_user_id").equals(r.get("plan_user_id"))) {
            throw Fail.code("14", "训练计划不存在");
        }
        return plan;
    }

    /** plan_user_id -> [{date, status}], one per day of the plan, status as detail_status. */
    private static JSONObject userPlanDetail(Req r) throws Fail {
        JSONArray list = new JSONArray();
        for (JSONObject day : view(running(r)).getJSONArray("data").toJavaList(JSONObject.class)) {
            list.add(new JSONObject(true).fluentPut("date", day.getString("date")).fluentPut("status", day.getString("detail_status")));
        }
        return ok(list);
    }

    /** plan_user_id -> the plan is given up: over as of today. */
    private static JSONObject cancel(Req r) throws Fail {
        Plan plan = running(r);
        User u = r.user();
        if (plan.head.getString("end_time").compareTo(KsServer.today()) > 0) {
            plan.head.put("end_time", KsServer.today());
        }
        u.pastPlans.add(plan);
        u.plan = null;
        return ok();
    }

    /** The plans that are over -> [TrainRecord{title, times (training days), finished (days done), end_time, plan_id, plan_user_id, ks_id}]. */
    private static JSONObject finished(Req r) throws Fail {
        User u = r.user();
        JSONArray list = new JSONArray();
        for (Plan plan : u.pastPlans) {
            list.add(record(u, plan));
        }
        if (u.plan != null && u.plan.head.getString("end_time").compareTo(KsServer.today()) < 0) {
            list.add(record(u, u.plan));
        }
        if (list.isEmpty()) {
            throw Fail.code("15", "暂无训练记录");
        }
        return ok(list);
    }

    private static JSONObject record(User u, Plan plan) {
        int times = 0;
        int finished = 0;
        for (JSONObject day : plan.days) {
            times += day.containsKey("done") ? 1 : 0;
            finished += "1".equals(day.getString("done")) ? 1 : 0;
        }
        JSONObject o = new JSONObject(true);
        o.put("title", plan.head.getString("title"));
        o.put("times", String.valueOf(times));
        o.put("finished", String.valueOf(finished));
        o.put("end_time", plan.head.getString("end_time"));
        o.put("plan_id", plan.head.getString("plan_id"));
        o.put("plan_user_id", plan.head.getString("plan_user_id"));
        o.put("ks_id", u.ksid);
        return o;
    }

    /** UserPlan with each day's detail_status as of today. */
    private static JSONObject view(Plan plan) {
        JSONArray data = new JSONArray();
        for (JSONObject day : plan.days) {
            JSONObject d = new JSONObject(true);
            d.putAll(day);
            String done = (String) d.remove("done");
            d.put("detail_status", done == null ? 0 : done.equals("1") ? 1
                    : day.getString("date").compareTo(KsServer.today()) < 0 ? -1 : -2);
            data.add(d);
        }
        JSONObject o = new JSONObject(true);
        o.putAll(plan.head);
        o.put("data", data);
        return o;
    }

    /** A run uploaded for this date marks its training day done; true when that finishes the plan. */
    static boolean runDone(User u, String date) {
        if (u.plan == null) {
            return false;
        }
        boolean marked = false;
        boolean pending = false;
        for (JSONObject day : u.plan.days) {
            if ("0".equals(day.getString("done")) && day.getString("date").equals(date)) {
                day.put("done", "1");
                marked = true;
            } else if ("0".equals(day.getString("done")) && day.getString("date").compareTo(date) > 0) {
                pending = true;
            }
        }
        return marked && !pending;
    }
}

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
 * Codes: "601" no plan, "17" a plan is already running, "27" no training day picked, "28" no such plan.
 */
final class Plans {

    private Plans() {
    }

    static void register(Map<String, KsServer.Service> t) {
        t.put("plan.getPlanList", Plans::planList);
        t.put("plan.createPlan", Plans::create);
        t.put("plan.getUserPlan", Plans::userPlan);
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
        JSONObject template = null;
        for (JSONObject plan : catalogue().toJavaList(JSONObject.class)) {
            template = plan.getString("plan_id").equals(r.get("plan_id")) ? plan : template;
        }
        if (template == null) {
            throw Fail.code("28", "训练计划不存在");
        }
        String week = "";
        for (int i = 1; i <= 7; i++) {
            week += r.get("week_" + i);
        }
        if (!week.contains("1")) {
            throw Fail.code("27", "请选择训练日");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        if ("2".equals(r.get("start_type"))) {
            do {
                c.add(Calendar.DATE, 1);
            } while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        }
        JSONArray sessions = template.getJSONArray("sessions");
        Plan plan = new Plan();
        for (int n = 0; n < sessions.size(); c.add(Calendar.DATE, 1)) {
            JSONObject day = new JSONObject(true);
            day.put("plan_detail_id", Long.parseLong(store.newId()));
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
        plan.head.put("plan_user_id", store.newId());
        plan.head.put("plan_id", template.getString("plan_id"));
        plan.head.put("title", template.getString("title"));
        plan.head.put("start_time", plan.days.get(0).getString("date"));
        plan.head.put("end_time", plan.days.get(plan.days.size() - 1).getString("date"));
        u.plan = plan;
        return ok(view(plan));
    }

    private static JSONObject userPlan(Req r) throws Fail {
        User u = r.user();
        if (u.plan == null) {
            throw Fail.code("601", "暂无训练计划");
        }
        return ok(view(u.plan));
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

// Replaces the product's server: run records (upload, history sync, totals, delete).
package ksserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import ksserver.KsServer.Fail;
import ksserver.KsServer.Req;
import ksserver.Store.Record;
import ksserver.Store.User;

import static ksserver.KsServer.ok;
import static ksserver.KsServer.store;

/**
 * Timestamps are the store's clock (milliseconds, strictly increasing); a sync sends back the last
 * one it got. Codes: "17" record already uploaded (msg "detailid_timestamp"), "26" no such record.
 */
final class Records {

    /** Best-time distances in km for record.home's score, kmname "1".."4", and record.bestList's names. */
    private static final double[] SCORE_KM = {5, 10, 21.0975, 42.195};
    private static final String[] SCORE_NAMES = {"5KM", "10KM", "半马", "全马"};
    /** Races a page of user.UserEvent. */
    private static final int RACE_PAGE = 10;

    private Records() {
    }

    static void register(Map<String, KsServer.Service> t) {
        t.put("record.upload", Records::upload);
        t.put("record.GetAllRecords", Records::getAll);
        t.put("record.home", Records::home);
        t.put("record.delete", Records::delete);
        t.put("record.settarget", Records::setTarget);
        t.put("record.bestList", Records::bestList);
        t.put("user.UserEvent", Records::userEvent);
        t.put("record.addEvent", Records::addEvent);
        t.put("record.editEvent", Records::editEvent);
        t.put("record.delEvent", Records::delEvent);
        t.put("record.getRecordDetail", Records::detail);
    }

    /** data = Base64 of the compressed (zlib, or gzip) UTF-8 JSON of entity.SportData. */
    private static JSONObject decode(String data) {
        byte[] bytes = Base64.getMimeDecoder().decode(data);
        try (InputStream in = bytes.length > 1 && bytes[0] == 31 && bytes[1] == (byte) 0x8b
                ? new GZIPInputStream(new ByteArrayInputStream(bytes))
                : new InflaterInputStream(new ByteArrayInputStream(bytes))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("record data not readable", e);
        }
    }

    /** The record keeps the SportData; its DayStats row is built from the summary as the app builds its own. */
    private static JSONObject upload(Req r) throws Fail {
        User u = r.user();
        JSONObject sport = decode(r.get("data"));
        JSONObject summary = sport.getJSONObject("summary");
        String date = summary.getString("date");
        int time = summary.getIntValue("time");
        for (Record rec : u.alive()) {
            if (rec.day.getString("starttime").equals(date) && rec.day.getString("time").equals(String.valueOf(time))) {
                throw Fail.code("17", rec.detailid + "_" + store.clock());
            }
        }
        Record rec = add(store, u, sport);
        JSONObject info = new JSONObject(true);
        info.put("detailid", String.valueOf(rec.detailid));
        info.put("timestamp", String.valueOf(rec.inserted));
        info.put("plan_info", new JSONObject().fluentPut("finish", Plans.runDone(u, date.substring(0, 10)) ? "1" : "0"));
        return ok(info);
    }

    /** Keeps the SportData as the user's record, with the DayStats row built from its summary; also for seed runs. */
    static Record add(Store s, User u, JSONObject sport) {
        JSONObject summary = sport.getJSONObject("summary");
        String date = summary.getString("date");
        int time = summary.getIntValue("time");
        double dist = summary.getDoubleValue("dist");
        int detailid = Integer.parseInt(s.newId());
        JSONObject day = new JSONObject(true);
        day.put("starttime", date);
        day.put("day", date.substring(8, 10));
        day.put("distance", new DecimalFormat("##0.00").format(dist));
        day.put("pace", String.valueOf((int) (time / dist)));
        day.put("time", String.valueOf(time));
        day.put("type", summary.getString("type"));
        day.put("totalenergy", new DecimalFormat("##0.0").format(summary.getDoubleValue("energy")));
        day.put("detailid", detailid);
        Record rec = new Record(detailid, sport, day, s.tick());
        u.records.add(rec);
        u.monthChanged.put(rec.month, rec.inserted);
        return rec;
    }

    /** timestamp "" -> {months, days, timestamp}; else the changes since it: {insert, delete, update, timestamp}. */
    private static JSONObject getAll(Req r) throws Fail {
        User u = r.user();
        String since = r.get("timestamp");
        JSONObject info = new JSONObject(true);
        if (since == null || since.isEmpty()) {
            JSONArray days = new JSONArray();
            for (Record rec : u.alive()) {
                days.add(rec.day);
            }
            info.put("months", months(u, Long.MIN_VALUE));
            info.put("days", days);
        } else {
            long ts = since.matches("\\d+") ? Long.parseLong(since) : 0;
            JSONArray insert = new JSONArray();
            JSONArray delete = new JSONArray();
            for (Record rec : u.records) {
                if (rec.deleted == 0 && rec.inserted > ts) {
                    insert.add(rec.day);
                } else if (rec.deleted > ts) {
                    delete.add(String.valueOf(rec.detailid));
                }
            }
            info.put("insert", insert);
            info.put("delete", delete);
            info.put("update", months(u, ts));
        }
        info.put("timestamp", String.valueOf(store.clock()));
        return ok(info);
    }

    /** MonthStats {year, month, distance, target, recordid} of the months changed after ts. */
    private static JSONArray months(User u, long ts) {
        // the month under way is kept from its start, so that its target can be set before a run
        u.monthChanged.putIfAbsent(KsServer.today().substring(0, 7), 0L);
        Map<String, Double> distances = new TreeMap<>();
        for (String month : u.monthChanged.keySet()) {
            distances.put(month, 0.0);
        }
        for (Record rec : u.alive()) {
            distances.put(rec.month, distances.get(rec.month) + Double.parseDouble(rec.day.getString("distance")));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Double> e : distances.entrySet()) {
            if (u.monthChanged.get(e.getKey()) > ts) {
                if (!u.monthIds.containsKey(e.getKey())) {
                    u.monthIds.put(e.getKey(), store.newId());
                }
                JSONObject m = new JSONObject(true);
                m.put("year", e.getKey().substring(0, 4));
                m.put("month", e.getKey().substring(5, 7));
                m.put("distance", new DecimalFormat("##0.00").format(e.getValue()));
                m.put("target", u.targets.getOrDefault(e.getKey(), "-1"));
                m.put("recordid", u.monthIds.get(e.getKey()));
                list.add(m);
            }
        }
        return list;
    }

    /** RecordTotal: lifetime totals and first day, best times (estimated at each record's average pace), races by kind. */
    private static JSONObject home(Req r) throws Fail {
        User u = r.user();
        double time = 0;
        double distance = 0;
        double energy = 0;
        String start = "";
        double[] best = new double[SCORE_KM.length];
        for (Record rec : u.alive()) {
            double t = Double.parseDouble(rec.day.getString("time"));
            double d = Double.parseDouble(rec.day.getString("distance"));
            time += t;
            distance += d;
            energy += Double.parseDouble(rec.day.getString("totalenergy"));
            String day = rec.day.getString("starttime").substring(0, 10);
            start = start.isEmpty() || day.compareTo(start) < 0 ? day : start;
            for (int i = 0; i < SCORE_KM.length; i++) {
                if (d >= SCORE_KM[i] && (best[i] == 0 || t * SCORE_KM[i] / d < best[i])) {
                    best[i] = t * SCORE_KM[i] / d;
                }
            }
        }
        JSONObject history = new JSONObject(true);
        history.put("totaltime", String.valueOf((long) time));
        history.put("totaldistance", new DecimalFormat("##0.00").format(distance));
        history.put("totalenergy", new DecimalFormat("##0.0").format(energy));
        history.put("start", start);
        JSONArray score = new JSONArray();
        for (int i = 0; i < SCORE_KM.length; i++) {
            long s = Math.round(best[i]);
            score.add(new JSONObject(true).fluentPut("kmname", String.valueOf(i + 1))
                    .fluentPut("kmtime", s == 0 ? "-1" : String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)));
        }
        int[] counts = new int[3];
        for (JSONObject m : u.matches) {
            String km = m.getString("matchdistance");
            counts["42".equals(km) ? 0 : "21".equals(km) ? 1 : 2]++;
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < counts.length; i++) {
            data.add(new JSONObject(true).fluentPut("matchname", String.valueOf(i + 1)).fluentPut("matchcount", String.valueOf(counts[i])));
        }
        JSONObject match = new JSONObject(true).fluentPut("total", String.valueOf(u.matches.size())).fluentPut("data", data);
        return ok(new JSONObject(true).fluentPut("history", history).fluentPut("score", score).fluentPut("match", match));
    }

    /**
     * detailid (+ userid, the owner, when another runner's record is looked at) -> {code, msg, visible, info}:
     * info is the SportData as uploaded (a seed run has its summary alone, so empty lists stand in for the rest);
     * visible is the owner's "visible" setting ("1" unless set: the track shows on the map).
     */
    private static JSONObject detail(Req r) throws Fail {
        User u = r.user();
        User owner = r.get("userid") == null ? u : store.users.get(r.get("userid"));
        for (Record rec : owner == null ? new ArrayList<Record>() : owner.alive()) {
            if (String.valueOf(rec.detailid).equals(r.get("detailid"))) {
                JSONObject sport = new JSONObject(true);
                sport.putAll(rec.sport);
                for (String list : new String[]{"points", "mps", "lmps"}) {
                    sport.putIfAbsent(list, new JSONArray());
                }
                return ok(sport).fluentPut("visible", owner.info.getString("visible") == null ? "1" : owner.info.getString("visible"));
            }
        }
        throw Fail.code("26", "记录不存在");
    }

    /** detailid -> TimeStamp {timestamp}. */
    private static JSONObject delete(Req r) throws Fail {
        User u = r.user();
        for (Record rec : u.alive()) {
            if (String.valueOf(rec.detailid).equals(r.get("detailid"))) {
                rec.deleted = store.tick();
                u.monthChanged.put(rec.month, rec.deleted);
                return ok(new JSONObject().fluentPut("timestamp", String.valueOf(rec.deleted)));
            }
        }
        throw Fail.code("26", "记录不存在");
    }

    /** recordid (a month's, from the sync) + target km -> TimeStamp {timestamp}; the month syncs again with its target. */
    private static JSONObject setTarget(Req r) throws Fail {
        User u = r.user();
        for (Map.Entry<String, String> month : u.monthIds.entrySet()) {
            if (month.getValue().equals(r.get("recordid"))) {
                u.targets.put(month.getKey(), r.get("target"));
                u.monthChanged.put(month.getKey(), store.tick());
                return ok(new JSONObject().fluentPut("timestamp", String.valueOf(store.clock())));
            }
        }
        throw Fail.code("26", "记录不存在");
    }

    /**
     * filter "0" all, "1" outdoor, "2" treadmill -> per distance {name, SB, SB_detailid, PB, PB_detailid}: the
     * season's (this year's) and the personal best time, at the run's average pace, and that run; "-1" / "" if none.
     */
    private static JSONObject bestList(Req r) throws Fail {
        User u = r.user();
        JSONArray list = new JSONArray();
        for (int i = 0; i < SCORE_KM.length; i++) {
            JSONObject row = new JSONObject(true).fluentPut("name", SCORE_NAMES[i]);
            for (String season : new String[]{"SB", "PB"}) {
                Record best = null;
                for (Record rec : u.alive()) {
                    if (Double.parseDouble(rec.day.getString("distance")) >= SCORE_KM[i]
                            && ("0".equals(r.get("filter")) || rec.day.getString("type").equals(r.get("filter")))
                            && ("PB".equals(season) || rec.month.startsWith(KsServer.today().substring(0, 4)))
                            && (best == null || paceTime(rec, SCORE_KM[i]) < paceTime(best, SCORE_KM[i]))) {
                        best = rec;
                    }
                }
                long s = best == null ? 0 : Math.round(paceTime(best, SCORE_KM[i]));
                row.put(season, best == null ? "-1" : String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
                row.put(season + "_detailid", best == null ? "" : String.valueOf(best.detailid));
            }
            list.add(row);
        }
        return ok(list);
    }

    /** Seconds the run would take for km at its average pace. */
    private static double paceTime(Record rec, double km) {
        return Double.parseDouble(rec.day.getString("time")) * km / Double.parseDouble(rec.day.getString("distance"));
    }

    /**
     * userid (the runner whose page it is; else the caller) + page -> RunnerMatch list, newest first, each
     * numbered ("rank") in date order; "14" when the runner has none, "15" past the last page.
     */
    private static JSONObject userEvent(Req r) throws Fail {
        r.user();
        User u = store.users.get(r.get("userid") == null ? r.get("ksid") : r.get("userid"));
        if (u == null) {
            throw Fail.code("15", "用户不存在");
        }
        List<JSONObject> races = new ArrayList<>(u.matches);
        races.sort(Comparator.comparing(m -> m.getString("year") + "-" + m.getString("matchdate")));
        int page = r.get("page") == null ? 1 : Integer.parseInt(r.get("page"));
        JSONArray list = new JSONArray();
        for (int i = races.size() - 1 - (page - 1) * RACE_PAGE; i >= 0 && list.size() < RACE_PAGE; i--) {
            list.add(new JSONObject(true).fluentPutAll(races.get(i)).fluentPut("rank", String.valueOf(i + 1)));
        }
        if (races.isEmpty()) {
            throw Fail.code("14", "暂无赛事");
        }
        if (list.isEmpty()) {
            throw Fail.code("15", "没有更多数据了");
        }
        return ok(list);
    }

    /** matchname, matchdate "yyyy-MM-dd", matchdistance ("21" half, "42" full, else km), matchscore "HH:MM:SS". */
    private static JSONObject addEvent(Req r) throws Fail {
        r.user().matches.add(putRace(new JSONObject(true).fluentPut("matchid", store.newId()), r));
        return ok();
    }

    /** eventid + the fields of addEvent. */
    private static JSONObject editEvent(Req r) throws Fail {
        putRace(race(r), r);
        return ok();
    }

    private static JSONObject delEvent(Req r) throws Fail {
        r.user().matches.remove(race(r));
        return ok();
    }

    /** The caller's race named by eventid; "26" if none. */
    private static JSONObject race(Req r) throws Fail {
        for (JSONObject race : r.user().matches) {
            if (race.getString("matchid").equals(r.get("eventid"))) {
                return race;
            }
        }
        throw Fail.code("26", "赛事不存在");
    }

    /** Keeps the race as RunnerMatch: date split into year and "MM-dd", type "1" full / "2" half / "0" other. */
    private static JSONObject putRace(JSONObject race, Req r) {
        String date = r.get("matchdate");
        String km = r.get("matchdistance");
        race.put("matchname", r.get("matchname"));
        race.put("matchdate", date.substring(5, 10));
        race.put("year", date.substring(0, 4));
        race.put("matchdistance", km);
        race.put("matchscore", r.get("matchscore"));
        race.put("type", "42".equals(km) ? "1" : "21".equals(km) ? "2" : "0");
        return race;
    }
}

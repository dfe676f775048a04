// Replaces the product's server (POST http://203.0.113.20:91/V0.7/), the Mob weather API
// (http://apicloud.mob.com/) and QQ's unionid look-up (https://graph.qq.com/oauth2.0/me) with a
// small loopback HTTP server keeping its data in memory.
package ksserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Answers POST /V0.7/ by the request's "service" with the envelope the app parses:
 * {ret, msg, time, unread, data} where data is the JSON text {code, msg, info, ...}.
 * ret 200 = handled, 401 = bad token, 402 = the account logged in elsewhere (msg = {logintime, brand}),
 * 400 = unknown service, 500 = the service broke (stack trace on stderr). data.code "0" = ok; the
 * other codes are listed where they are thrown.
 * unread = {hasMsg, count} of the unread messages, on requests that passed the token check.
 * Bodies are JSON (both clients) or multipart/form-data (user.uploadLog).
 * Tests and the launcher call start() / stop(); the app never starts it.
 */
public final class KsServer {

    /** One service: reads the request, returns the data object or throws Fail. */
    interface Service {
        JSONObject call(Req r) throws Fail;
    }

    /** The dispatch table; each area adds its services in its register(). */
    private static final Map<String, Service> SERVICES = new HashMap<>();

    static {
        Accounts.register(SERVICES);
        Records.register(SERVICES);
        Plans.register(SERVICES);
        Groups.register(SERVICES);
        Social.register(SERVICES);
        Settings.register(SERVICES);
        Messages.register(SERVICES);
    }

    private static HttpServer http;
    private static int port;
    static String baseUrl;
    static Store store;

    private KsServer() {
    }

    /**
     * Starts the server on 127.0.0.1 with fresh seed data and points the app at it (system properties
     * ks.server, ks.mob.server and ks.qq.server). The first start takes a free port; later starts in the same JVM
     * take that port again, because the app keeps the address it read first.
     */
    public static synchronized String start() throws IOException {
        stop();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", KsServer::handle);
        http.start();
        port = http.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + port + "/";
        store = new Store();
        System.setProperty("ks.server", baseUrl);
        System.setProperty("ks.mob.server", baseUrl);
        System.setProperty("ks.qq.server", baseUrl);
        return baseUrl;
    }

    /** Serves again after stop(), on the same port with the data kept: the network is back. */
    public static synchronized void resume() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", KsServer::handle);
        http.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    // ---- read by tests through the server itself ----

    /** The last SMS code sent to this phone (any handle), or null. */
    public static synchronized String lastSmsCode(String phone) {
        return store.lastSms.get(phone);
    }

    /** The account registered with this phone (profile, ksid, md5 pwd), or null. */
    public static synchronized JSONObject user(String phone) {
        Store.User u = store.byPhone(phone);
        return u == null ? null : u.loginInfo().fluentPut("phone", u.phone).fluentPut("pwd", u.pwd);
    }

    /** The records this user holds (not deleted): each the uploaded SportData with its "detailid". */
    public static synchronized List<JSONObject> records(String ksid) {
        List<JSONObject> list = new ArrayList<>();
        for (Store.Record rec : store.users.get(ksid).alive()) {
            list.add(new JSONObject(rec.sport).fluentPut("detailid", rec.detailid));
        }
        return list;
    }

    /** Monthly distance targets this user set: "yyyy-MM" -> km. */
    public static synchronized Map<String, String> monthTargets(String ksid) {
        return new HashMap<>(store.users.get(ksid).targets);
    }

    /** Messages sent to this user (new fans, group applications ...). */
    public static synchronized List<JSONObject> messages(String ksid) {
        return new ArrayList<>(store.users.get(ksid).messages);
    }

    /** Reports of users: {from, userid, type "1" ads / "2" porn, time}. */
    public static synchronized List<JSONObject> reports() {
        return new ArrayList<>(store.reports);
    }

    /** Member ksids of a group, leader first. */
    public static synchronized List<String> groupMembers(String groupid) {
        return new ArrayList<>(store.groups.get(groupid).members);
    }

    /** Each group as kept: its fields, members (leader first), applicants, per member unread and aliases, reports, notices and activities (with "enrolls", "signs"). */
    public static synchronized List<JSONObject> groups() {
        List<JSONObject> list = new ArrayList<>();
        for (Store.Group g : store.groups.values()) {
            list.add(JSON.parseObject(JSON.toJSONString(new JSONObject(true).fluentPut("info", g.info).fluentPut("members", g.members)
                    .fluentPut("applicants", g.applicants).fluentPut("unread", g.unread).fluentPut("aliases", g.aliases).fluentPut("reports", g.reports).fluentPut("notices", g.notices.values()).fluentPut("activities", g.activities.values()))));
        }
        return list;
    }

    /** Mails the server sent (activity enrolment exports): {to, subject, text}. */
    public static synchronized List<JSONObject> mails() {
        return new ArrayList<>(store.mails);
    }

    // ---- transport ----

    private static void handle(HttpExchange ex) throws IOException {
        byte[] in = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (KsServer.class) {
            if (ex.getRequestMethod().equals("POST") && path.equals("/V0.7/")) {
                out = answer(ex.getRequestHeaders().getFirst("Content-Type"), in).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/v1/weather/query") || path.equals("/environment/query")) {
                out = Weather.answer(path, ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/oauth2.0/me")) {
                out = Accounts.qqMe(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/QA.html") || path.equals("/infoHR.html")) {
                out = data(path.substring(1)).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (store.files.containsKey(path)) {
                out = store.files.get(path);
                type = "image/jpeg";
            } else {
                status = 404;
                out = new byte[0];
            }
        }
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip") && out.length > 0) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(out);
            }
            out = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** JSON body, or multipart/form-data: text parts as strings, file parts as byte[]. */
    private static JSONObject decode(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/")) {
            JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            return json == null ? new JSONObject() : json;
        }
        JSONObject form = new JSONObject();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String key = head.substring(name + 6, head.indexOf('"', name + 6));
            form.put(key, head.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Runs the service the request names and wraps its result in the envelope (ret 500 if the service broke). */
    private static String answer(String contentType, byte[] body) {
        Req r = new Req(null);
        JSONObject env = new JSONObject(true);
        JSONObject data = null;
        int ret = 200;
        String msg = "";
        try {
            r = new Req(decode(contentType, body));
            Service service = SERVICES.get(r.get("service"));
            if (service == null) {
                throw Fail.ret(400, "unknown service: " + r.get("service"));
            }
            data = service.call(r);
        } catch (Fail f) {
            ret = f.ret;
            msg = f.ret == 200 ? "" : f.getMessage();
            data = f.ret == 200 ? new JSONObject(true).fluentPut("code", f.code).fluentPut("msg", f.getMessage()) : null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            ret = 500;
            msg = e.toString();
        }
        env.put("ret", ret);
        env.put("msg", msg);
        env.put("time", now());
        if (r.user != null) {
            int unread = 0;
            for (JSONObject m : r.user.messages) {
                unread += "0".equals(m.getString("read")) ? 1 : 0;
            }
            env.put("unread", new JSONObject(true).fluentPut("hasMsg", unread > 0).fluentPut("count", unread));
        }
        if (data != null) {
            env.put("data", data.toJSONString());
        }
        return env.toJSONString();
    }

    // ---- shared by the services ----

    /** A request: its JSON fields, and the signed-in user once user() has checked ksid + token. */
    static final class Req {
        final JSONObject p;
        Store.User user;

        Req(JSONObject p) {
            this.p = p;
        }

        String get(String key) {
            return p.getString(key);
        }

        Store.User user() throws Fail {
            Store.User u = store.users.get(get("ksid"));
            String token = get("token");
            if (u != null && token != null && token.equals(u.token)) {
                return user = u;
            }
            if (u != null && token != null && token.equals(u.oldToken)) {
                throw Fail.ret(402, new JSONObject(true).fluentPut("logintime", u.loginTime).fluentPut("brand", u.brand).toJSONString());
            }
            throw Fail.ret(401, "token invalid");
        }
    }

    /** A refusal: ret 200 with data {code, msg}, or another ret with the envelope's msg. */
    static final class Fail extends Exception {
        final int ret;
        final String code;

        private Fail(int ret, String code, String msg) {
            super(msg);
            this.ret = ret;
            this.code = code;
        }

        static Fail code(String code, String msg) {
            return new Fail(200, code, msg);
        }

        static Fail ret(int ret, String msg) {
            return new Fail(ret, null, msg);
        }
    }

    static JSONObject ok() {
        return new JSONObject(true).fluentPut("code", "0").fluentPut("msg", "");
    }

    static JSONObject ok(Object info) {
        return ok().fluentPut("info", info);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A file of stubs/ksserver/data, from the classpath or else from the project directory; null if absent. */
    static String data(String name) {
        try (InputStream in = KsServer.class.getResourceAsStream("data/" + name)) {
            if (in != null) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
            File file = new File("stubs/ksserver/data/" + name);
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

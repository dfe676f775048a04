/*
 * Builds OkHttp calls for the sport server and for two city lookup endpoints, and returns them as
 * unexecuted Call objects that the caller must execute or enqueue. Most record methods fill a
 * JSONObject with a service name plus the signed-in account's ksid and token. They then pass it
 * through getRequest, which logs it without the token and posts it as JSON to baseUrl plus
 * "V0.7/"; the server picks the operation from the service field. Every call shares one lazily
 * built OkHttpClient, and every request carries a string tag. Record uploads base64-encode
 * compressed sport data inside the JSON, while log uploads send a zip file as multipart form data.
 */
package com.fenvavo.run.network;

import android.text.TextUtils;
import android.util.Base64;

import com.logging.print.LogPrinter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.utils.CompressUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import io.chgocn.plug.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    /**
     * Host-and-port strings derived from baseUrl in the static block at the end of the class, with
     * port 91 swapped for 89 or 92.
     */
    public static final String hostPort89;
    public static final String hostPort92;
    /**
     * Shared client created on first use by getClient. It is volatile so the double-checked lock
     * in getClient never hands another thread a half-built instance.
     */
    private static volatile OkHttpClient client;
    private static final String logTag;
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType zipMediaType = MediaType.parse("application/zip; charset=utf-8");
    private static final MediaType textMediaType = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType jpegMediaType = MediaType.parse("image/jpeg");
    private static final MediaType pngMediaType = MediaType.parse("image/png");

    public ApiClient() {
    }

    /**
     * Content-Disposition header for a multipart file part; name and filename are inserted as
     * given, inside double quotes.
     */
    private static Headers formDataFileHeader(String name, String filename) {
        return Headers.of("Content-Disposition", "form-data; name=\"" + name + "\"; filename=\"" + filename + "\"");
    }

    /**
     * Double-checked locking: the unsynchronized read keeps the common path lock-free. The second
     * check inside the lock stops two threads that both saw null from each building a client.
     * Connect timeout is 10 s; write and read timeouts are 30 s each.
     */
    private static OkHttpClient getClient() {
        if (ApiClient.client == null) {
            synchronized (ApiClient.class) {
                if (ApiClient.client == null) {
                    Logger.d(ApiClient.logTag, "OkHttpClient instance created");
                    OkHttpClient newClient = new OkHttpClient();
                    newClient.setConnectTimeout(10, TimeUnit.SECONDS);
                    newClient.setWriteTimeout(30, TimeUnit.SECONDS);
                    newClient.setReadTimeout(30, TimeUnit.SECONDS);
                    // Assigned only after the timeouts are set, so no thread can pick up an
                    // unconfigured client.
                    ApiClient.client = newClient;
                }
            }
        }
        return ApiClient.client;
    }

    /**
     * Serializes the record to JSON, encodes it as UTF-8 and compresses it with CompressUtils. It
     * then base64-encodes the result with flag 0 (Base64.DEFAULT), which wraps the output with
     * newline characters that uploadRecord strips.
     */
    private static String encodeSportData(SportData sportData) {
        String data = JSONObject.toJSONString(sportData);
        // Stays empty if UTF-8 encoding fails, so in that case an empty array is what gets
        // compressed.
        byte[] bytes = new byte[0];
        try {
            bytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(CompressUtils.compress(bytes), 0);
    }

    /**
     * The host comes from the ks.mob.server system property, read on every call, so unlike baseUrl
     * it can change at runtime; url is appended unchanged.
     */
    private static String buildMobUrl(String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(System.getProperty("ks.mob.server", "http://apicloud.mob.com/")).append(url);
        return sb.toString();
    }

    // Copy of the request body for logging, without the account token
    private static String toLogJson(Map map) {
        if (map == null) {
            return "null";
        }
        // Working on a copy keeps the token in the map that is actually sent. A null map logs as
        // the text "null".
        JSONObject copy = new JSONObject();
        copy.putAll(map);
        copy.remove("token");
        return copy.toJSONString();
    }

    /**
     * Posts record.addEvent with the event name, date, distance and score as strings, plus ksid
     * and token.
     */
    public static Call addEventRecord(String evnetName, String startDate, String distance, String score) {
        JSONObject service = new JSONObject();
        service.put("service", "record.addEvent");
        service.put("ksid", getKsid());
        service.put("matchname", evnetName);
        service.put("matchdate", startDate);
        service.put("matchdistance", distance);
        service.put("matchscore", score);
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "addEventRecord"));
    }

    private static Headers formDataHeader(String name) {
        return Headers.of("Content-Disposition", "form-data; name=\"" + name + "\"");
    }

    public static Call bestListRecord(String filter) {
        JSONObject service = new JSONObject();
        service.put("service", "record.bestList");
        service.put("ksid", getKsid());
        service.put("filter", filter);
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "bestListRecord"));
    }

    /**
     * Sends a caller-built map, such as one from getRequestMap, as JSON. The tag is the first
     * extra argument if one is passed, otherwise the map's service value: commonRequest(map) with
     * service "record.home" is tagged "record.home". Unlike getRequest, it also sets an explicit
     * Content-Type header and logs through LogPrinter.
     */
    public static Call commonRequest(Map req, String... tag) {
        String json = toLogJson(req);
        LogPrinter.i("KT", json);
        String key;
        if (tag != null && tag.length > 0) {
            key = tag[0];
        } else {
            key = (String) req.get("service");
        }
        Request request = new Request.Builder().addHeader("Content-Type", "application/json").url(KsInterface.baseUrl + "V0.7/").tag(key).post(RequestBody.create(jsonMediaType, JSON.toJSONString(req))).build();
        return getClient().newCall(request);
    }

    public static Call dayRecord(String recordId, String detailId, String year, String month, String filter) {
        JSONObject service = new JSONObject();
        service.put("service", "record.day");
        service.put("ksid", getKsid());
        service.put("recordid", recordId);
        service.put("detailid", detailId);
        service.put("year", year);
        service.put("month", month);
        service.put("filter", filter);
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "dayRecord"));
    }

    /**
     * Tags the call with the body's service value and posts the JSON text as is to a fixed address
     * rather than to baseUrl.
     */
    public static Call deflaterRequest(JSONObject req) {
        String key = (String) req.get("service");
        Request request = new Request.Builder().tag(key).url("http://192.168.1.170").post(RequestBody.create(jsonMediaType, req.toJSONString())).build();
        return getClient().newCall(request);
    }

    public static Call delEventRecord(String eventId) {
        JSONObject service = new JSONObject();
        service.put("service", "record.delEvent");
        service.put("ksid", getKsid());
        service.put("eventid", eventId);
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "delEventRecord"));
    }

    public static Call deleteRecord(String detailid) {
        JSONObject service = new JSONObject();
        service.put("service", "record.delete");
        service.put("ksid", getKsid());
        service.put("detailid", detailid);
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "deleteRecord"));
    }

    public static Call editEventRecord(String eventId, String evnetName, String startDate, String distance, String score) {
        JSONObject service = new JSONObject();
        service.put("service", "record.editEvent");
        service.put("ksid", getKsid());
        service.put("eventid", eventId);
        service.put("matchname", evnetName);
        service.put("matchdate", startDate);
        service.put("matchdistance", distance);
        service.put("matchscore", score);
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "editEventRecord"));
    }

    /**
     * City and province are concatenated into the query without URL encoding. A null or empty
     * province becomes an empty value, while a null city becomes the text "null".
     */
    public static Call environmentApi(String city, String province) {
        Request.Builder request = new Request.Builder().url(buildMobUrl("environment/query?key=YOUR_MOB_APP_KEY&city=" + city + "&province=" + (TextUtils.isEmpty(province) ? "" : province))).tag("environmentApi").get();
        return getClient().newCall(request.build());
    }

    public static Call getAllRecords(String timestamp) {
        JSONObject service = new JSONObject();
        service.put("service", "record.GetAllRecords");
        service.put("ksid", getKsid());
        service.put("timestamp", timestamp);
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "getAllRecords"));
    }

    /**
     * Reads the current authenticated account's ksid from AppContext at each call, so requests
     * built after a login change carry the new account.
     */
    public static String getKsid() {
        return AppContext.getInstance().getAuthAccount().getKsid();
    }

    /**
     * Same body shape as the other record calls, but built with getRequestByGzip, so the request
     * asks for a gzip-encoded response.
     */
    public static Call getRecordDetail(String detailid) {
        JSONObject service = new JSONObject();
        service.put("service", "record.getRecordDetail");
        service.put("ksid", getKsid());
        service.put("detailid", detailid);
        service.put("token", getToken());
        return getClient().newCall(getRequestByGzip(service, "getRecordDetail"));
    }

    /**
     * Shared path for most JSON calls: logs the tag followed by the body without its token, then
     * builds a POST to baseUrl plus "V0.7/" with the JSON body and the given tag.
     */
    public static Request getRequest(JSONObject req, String tag) {
        Logger.e("ApiCall 上传的Json: ", tag + toLogJson(req));
        RequestBody requestBody = RequestBody.create(jsonMediaType, req.toJSONString());
        return new Request.Builder().url(KsInterface.baseUrl + "V0.7/").tag(tag).post(requestBody).build();
    }

    public static Request getRequestByGzip(JSONObject req, String tag) {
        Logger.e("ApiCall 上传的Json: ", tag + toLogJson(req));
        RequestBody requestBody = RequestBody.create(jsonMediaType, req.toJSONString());
        return new Request.Builder().url(KsInterface.baseUrl + "V0.7/").tag(tag).addHeader("Accept-Encoding", "gzip").post(requestBody).build();
    }

    /**
     * Sends the plain JSON text labelled as application/zip; nothing is compressed here, and
     * unlike the other builders it logs nothing.
     */
    public static Request getRequestByZip(JSONObject req, String tag) {
        RequestBody requestBody = RequestBody.create(zipMediaType, req.toJSONString());
        return new Request.Builder().url(KsInterface.baseUrl + "V0.7/").tag(tag).post(requestBody).build();
    }

    /**
     * Raw type: callers declare the map with String or Object values (some put numbers).
     */
    public static HashMap getRequestMap(String service) {
        // Starts a body with service, ksid and token already filled; callers can add their own
        // fields and send it with commonRequest, which takes a raw Map.
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("service", service);
        postParams.put("ksid", AppContext.getInstance().getAuthAccount().getKsid());
        postParams.put("token", AppContext.getInstance().getAccountToken());
        return postParams;
    }

    public static String getToken() {
        return AppContext.getInstance().getAccountToken();
    }

    public static Call homeRecord() {
        JSONObject service = new JSONObject();
        service.put("service", "record.home");
        service.put("ksid", getKsid());
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "homeRecord"));
    }

    public static Call monthRecord(String year, String filter) {
        JSONObject service = new JSONObject();
        service.put("service", "record.month");
        service.put("ksid", getKsid());
        service.put("year", year);
        service.put("filter", filter);
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "monthRecord"));
    }

    /**
     * Sends only the service field, with no ksid or token; the tag "openNowTime" differs from the
     * method name.
     */
    public static Call nowTime() {
        JSONObject service = new JSONObject();
        service.put("service", "open.nowTime");
        return getClient().newCall(getRequest(service, "openNowTime"));
    }

    public static Call setTargetRecord(String id, String target) {
        JSONObject service = new JSONObject();
        service.put("service", "record.settarget");
        service.put("ksid", getKsid());
        service.put("recordid", id);
        service.put("target", target);
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "setTargetRecord"));
    }

    /**
     * Multipart form upload: the service, token and ksid parts have no content type, and the data
     * part carries the file as application/zip under the file's own name. It goes to the same
     * endpoint as the JSON calls, with Accept-Encoding set to zip.
     */
    public static Call uploadLog(File file) {
        MultipartBuilder formBody = new MultipartBuilder().type(MultipartBuilder.FORM);
        formBody.addPart(formDataHeader("service"), RequestBody.create(null, "user.uploadLog"));
        formBody.addPart(formDataFileHeader("data", file.getName()), RequestBody.create(zipMediaType, file));
        formBody.addPart(formDataHeader("token"), RequestBody.create(null, getToken()));
        formBody.addPart(formDataHeader("ksid"), RequestBody.create(null, getKsid()));
        RequestBody requestBody = formBody.build();
        Request request = new Request.Builder().url(KsInterface.baseUrl + "V0.7/").addHeader("Accept-Encoding", "zip").tag("uploadLog").post(requestBody).build();
        return getClient().newCall(request);
    }

    /**
     * The encoded record goes in the data field. The newline characters (0x0A) added by the base64
     * wrapping are removed so that the value is one unbroken string.
     */
    public static Call uploadRecord(SportData data) {
        Logger.e(logTag, "upload record");
        JSONObject service = new JSONObject();
        service.put("service", "record.upload");
        service.put("ksid", getKsid());
        service.put("data", encodeSportData(data).replaceAll("\\x0A", ""));
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "uploadRecord"));
    }

    /**
     * userid is filled with the same value as ksid.
     */
    public static Call userEvent(String page) {
        JSONObject service = new JSONObject();
        service.put("service", "user.UserEvent");
        service.put("ksid", getKsid());
        service.put("userid", getKsid());
        service.put("page", page);
        service.put("token", getToken());
        return getClient().newCall(getRequest(service, "userEvent"));
    }

    public static Call weatherApi(String city, String province) {
        Request.Builder request = new Request.Builder().url(buildMobUrl("v1/weather/query?key=YOUR_MOB_APP_KEY&city=" + city + "&province=" + (TextUtils.isEmpty(province) ? "" : province))).tag("weatherApi").get();
        return getClient().newCall(request.build());
    }

    /**
     * Takes ksid and token from the caller rather than from AppContext, so the caller decides
     * which account the request is made for.
     */
    public static Call weekmonthRecord(String ksid, String style, String type, String token) {
        JSONObject service = new JSONObject();
        service.put("service", "record.weekmonth");
        service.put("ksid", ksid);
        service.put("style", style);
        service.put("type", type);
        service.put("token", token);
        return getClient().newCall(getRequest(service, "weekmonthRecord"));
    }

    static {
        logTag = ApiClient.class.getSimpleName();
        String hostPort = KsInterface.baseUrl.replaceAll("^http://|/$", "");
        hostPort92 = hostPort.replaceFirst(":91$", ":92");
        hostPort89 = hostPort.replaceFirst(":91$", ":89");
    }
}

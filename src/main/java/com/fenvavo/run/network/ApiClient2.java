/*
 * Builds JSON request bodies for the app's own backend and for the mob weather/environment
 * service, sends them through Retrofit as RxJava Observables, and unwraps the replies. init() must
 * run before any request method: it builds one shared OkHttpClient, then two Retrofit instances
 * bound to it, then the two service proxies. Until then the proxies are null. Every backend
 * request carries a service name plus the ksid and token read from AppContext at call time. Many
 * replies pass through ResultMapper, which turns a non-"0" code into a KsApiException, and every
 * returned Observable is composed with RxUtils.rxSchedulerHelper.
 */
package com.fenvavo.run.network;

import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.fenvavo.plug.share.entity.Environment;
import com.fenvavo.plug.share.entity.MobResponseResult;
import com.fenvavo.plug.share.entity.Weather;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.rxnet.JsonConverterFactory;
import com.fenvavo.run.dao.TimeStamp;
import com.fenvavo.run.entity.ActivityJoinInfo;
import com.fenvavo.run.entity.GroupActivitySignInfo;
import com.fenvavo.run.entity.KsDebris;
import com.fenvavo.run.entity.KsVersion;
import com.fenvavo.run.entity.RecordResponse;
import com.fenvavo.run.entity.RecordTotal;
import com.fenvavo.run.entity.ResponseInitData;
import com.fenvavo.run.entity.RunnerBest;
import com.fenvavo.run.entity.RunnerMatch;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.entity.TrainPlanDetail;
import com.fenvavo.run.entity.TrainRecord;
import com.fenvavo.run.entity.UserPlan;
import com.fenvavo.run.utils.CompressUtils;
import com.fenvavo.run.utils.RxUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Func1;

/**
 * Singleton facade over two Retrofit services; all network state lives in static fields, so the
 * instance itself holds nothing and every caller shares the same client.
 */
public class ApiClient2 {

    /**
     * Service proxies stay null until init() runs; calling a request method earlier fails with a
     * NullPointerException on these fields.
     */
    private static KsInterface ksService = null;
    private static MobInterface mobService = null;

    private static Retrofit ksRetrofit = null;
    private static Retrofit mobRetrofit = null;


    /**
     * Shared by both Retrofit instances, so timeouts, retry and interceptor settings apply to both
     * base URLs.
     */
    private static OkHttpClient okHttpClient = null;

    private static final String TAG = ApiClient2.class.getSimpleName();

    // JSON, compressed, then Base64
    private static String encodeSportData(SportData sportData) {
        // Serializes with fastjson, then compresses and Base64-encodes, so the server gets a text
        // field rather than raw JSON.
        String s = JSONObject.toJSONString(sportData);
        // Empty-array fallback: if the UTF-8 lookup threw, an empty payload would be compressed
        // and encoded instead of failing.
        byte[] bytes = new byte[0];
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT wraps output with line feeds every 76 characters, which is why
        // uploadRecord strips 0x0A afterwards.
        return Base64.encodeToString(CompressUtils.compress(bytes), Base64.DEFAULT);
    }

    private static void initOkHttpClient() {
        // Retries on connection failure with a 10-second connect timeout; the Stetho network
        // interceptor sees each request as it goes over the wire.
        okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();
    }

    private static void initKsRetrofit() {
        // The backend replies are decoded by the project's JsonConverterFactory rather than Gson,
        // so the Func1 mappers receive ResponseResult objects built by that converter.
        ksRetrofit = new Retrofit.Builder()
                .baseUrl(KsInterface.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    private static void initMobRetrofit() {
        // The base URL can be overridden with the ks.mob.server system property; otherwise the
        // default host is used. Replies are decoded with Gson into MobResponseResult.
        mobRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("ks.mob.server", "http://apicloud.mob.com/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance() first touches this class, and class
     * initialization makes that thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final ApiClient2 INSTANCE = new ApiClient2();
    }

    public static ApiClient2 getInstance() {
        return ApiClient2.InstanceHolder.INSTANCE;
    }

    /**
     * Read on each call rather than cached, so a request always uses the account logged in at that
     * moment.
     */
    public static String getKsid() {
        return AppContext.getInstance().getAuthAccount().getKsid();
    }

    public static String getToken() {
        return AppContext.getInstance().getAccountToken();
    }

    /**
     * Order matters: the client must exist before the Retrofit builders read it, and each Retrofit
     * must exist before create() is called on it.
     */
    public static void init() {
        initOkHttpClient();
        initKsRetrofit();
        initMobRetrofit();
        ksService = ksRetrofit.create(KsInterface.class);
        mobService = mobRetrofit.create(MobInterface.class);
    }

    /**
     * Pattern for most backend calls: build the body, call the proxy, unwrap with ResultMapper,
     * then apply the shared schedulers.
     */
    public Observable<List<RunnerBest>> bestListRecord(String filter) {
        JSONObject obj = new JSONObject();
        obj.put("service", "record.bestList");
        obj.put("ksid", getKsid());
        obj.put("filter", filter);
        obj.put("token", getToken());
        return ksService.bestListRecord(obj)
                .map(new ResultMapper<List<RunnerBest>>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<JSONObject> bindTreadmills(String tuuid) {
        JSONObject obj = new JSONObject();
        obj.put("service", "user.bindTreadmills");
        obj.put("tuuid", tuuid);
        obj.put("ksid", getKsid());
        obj.put("token", getToken());
        // No ResultMapper here, so the raw reply reaches the subscriber and a non-zero code does
        // not raise an error.
        return ksService.bindTreadmills(obj).compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<UserPlan> createPlan(String planId, String startType, String weekTime) {
        JSONObject obj = new JSONObject();
        obj.put("service", "plan.createPlan");
        obj.put("ksid", getKsid());
        obj.put("token", getToken());
        obj.put("plan_id", planId);
        obj.put("start_type", startType);
        // weekTime needs at least seven characters, otherwise charAt throws. Index 0 maps to
        // week_7 and indexes 1–6 to week_1..week_6. For example, "1010100" gives week_7='1',
        // week_1='0', week_2='1', week_3='0', week_4='1', week_5='0', week_6='0'.
        obj.put("week_7", weekTime.charAt(0));
        obj.put("week_1", weekTime.charAt(1));
        obj.put("week_2", weekTime.charAt(2));
        obj.put("week_3", weekTime.charAt(3));
        obj.put("week_4", weekTime.charAt(4));
        obj.put("week_5", weekTime.charAt(5));
        obj.put("week_6", weekTime.charAt(6));
        return ksService.createPlan(obj)
                .map(new ResultMapper<UserPlan>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<KsDebris> debris() {
        JSONObject obj = new JSONObject();
        obj.put("service", "user.debris");
        obj.put("ksid", getKsid());
        obj.put("token", getToken());
        return ksService.debris(obj)
                .map(new ResultMapper<KsDebris>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<TimeStamp> deleteRecord(String detailid) {
        JSONObject obj = new JSONObject();
        obj.put("service", "record.delete");
        obj.put("ksid", getKsid());
        obj.put("detailid", detailid);
        obj.put("token", getToken());
        // Sent through the generic ksRequest endpoint rather than a dedicated proxy method; the
        // service field is what selects the operation.
        return ksService.ksRequest(obj)
                .map(new ResultMapper<TimeStamp>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<Environment> environment(String lng, String lat) {
        // Keeps only the first element of the result list. An empty or null list makes get(0)
        // throw inside map, and RxJava delivers that throwable to onError.
        return mobService.environment("YOUR_MOB_APP_KEY", lng, lat)
                .map(new Func1<MobResponseResult<List<Environment>>, Environment>() {
                    @Override
                    public Environment call(MobResponseResult<List<Environment>> listMobResponseResult) {
                        return listMobResponseResult.getResult().get(0);
                    }
                })
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<JSONObject> follow(String userid) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "follow.follow");
        jsonObject.put("ksid", getKsid());
        jsonObject.put("userid", userid);
        jsonObject.put("token", getToken());
        // Like bindTreadmills, returns the unchecked reply, so callers must inspect the code
        // themselves.
        return ksService.follow(jsonObject)
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<ActivityJoinInfo> getActivityUserInfo(String activityid, String userid) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "group.getActivityUserInfo");
        jsonObject.put("ksid", getKsid());
        jsonObject.put("userid", userid);
        jsonObject.put("activityid", activityid);
        jsonObject.put("token", getToken());
        return ksService.getActivityUserInfo(jsonObject)
                .map(new ResultMapper<ActivityJoinInfo>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<JSONObject> getAllRecords(String timestamp) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "record.GetAllRecords");

        jsonObject.put("ksid", getKsid());
        jsonObject.put("timestamp", timestamp);
        jsonObject.put("token", getToken());
        // ResultMapper returns the info part as a JSONObject, leaving its parsing to the caller.
        return ksService.getAllRecords(jsonObject)
                .map(new ResultMapper<JSONObject>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<ResponseInitData> getInitData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "user.getInitData");
        jsonObject.put("ksid", getKsid());
        jsonObject.put("token", getToken());
        return ksService.getInitData(jsonObject)
                .map(new ResultMapper<ResponseInitData>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<List<TrainPlanDetail>> getPlanList(String position) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "plan.getPlanList");
        jsonObject.put("position", position);
        jsonObject.put("ksid", getKsid());
        jsonObject.put("token", getToken());
        return ksService.getPlanList(jsonObject)
                .map(new ResultMapper<List<TrainPlanDetail>>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<JSONObject> getPushControl() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "user.getPushControl");
        jsonObject.put("ksid", getKsid());
        jsonObject.put("token", getToken());
        return ksService.getPushControl(jsonObject)
                .map(new ResultMapper<JSONObject>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<JSONObject> getRecordDetail(String detailid, String userid, boolean my) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "record.getRecordDetail");
        // userid is only sent when my is true; otherwise the server receives just the caller's own
        // ksid and the detailid.
        if (my) jsonObject.put("userid", userid);
        jsonObject.put("ksid", getKsid());
        jsonObject.put("detailid", detailid);
        jsonObject.put("token", getToken());
        // Returns the full reply without ResultMapper, so error codes are not converted to
        // exceptions.
        return ksService.getRecordDetail(jsonObject)
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<List<TrainRecord>> getUserFinishedPlan() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "plan.getUserFinishedPlan");
        jsonObject.put("ksid", getKsid());
        jsonObject.put("token", getToken());
        return ksService.getUserFinishedPlan(jsonObject)
                .map(new ResultMapper<List<TrainRecord>>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<UserPlan> getUserPlan(String planUserId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "plan.getUserPlan");
        jsonObject.put("ksid", getKsid());
        jsonObject.put("plan_user_id", planUserId);
        jsonObject.put("token", getToken());
        return ksService.getUserPlan(jsonObject)
                .map(new ResultMapper<UserPlan>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<JSONObject> groupApply(String groupid) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "group.application");
        jsonObject.put("ksid", getKsid());
        jsonObject.put("groupid", groupid);
        jsonObject.put("token", getToken());
        return ksService.groupApply(jsonObject)
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<GroupActivitySignInfo> groupGetSignList(String activityid) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "group.getSignList");
        jsonObject.put("ksid", getKsid());
        jsonObject.put("activityid", activityid);
        jsonObject.put("token", getToken());
        return ksService.groupGetSignList(jsonObject)
                .map(new ResultMapper<GroupActivitySignInfo>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<JSONObject> groupSignActivity(String groupid, String activityid) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "group.signActivity");
        jsonObject.put("ksid", getKsid());
        jsonObject.put("groupid", groupid);
        // Always sends sign=1; this method can only sign up, never withdraw.
        jsonObject.put("sign", 1);
        jsonObject.put("activityid", activityid);
        jsonObject.put("token", getToken());
        // Logged at error level, so this trace shows even when lower log levels are filtered.
        Log.e(TAG, "groupSignActivity: groupid=" + groupid + ", activityid=" + activityid);
        return ksService.groupSignActivity(jsonObject)
                .map(new ResultMapper<JSONObject>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<RecordTotal> homeRecord() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "record.home");
        jsonObject.put("ksid", getKsid());
        jsonObject.put("token", getToken());
        return ksService.homeRecord(jsonObject)
                .map(new ResultMapper<RecordTotal>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<JSONObject> setPushControl(String new_fans, String group_apply, String group_activity, String remind_plan) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "user.setPushControl");
        jsonObject.put("new_fans", new_fans);
        jsonObject.put("group_apply", group_apply);
        jsonObject.put("group_activity", group_activity);
        jsonObject.put("remind_plan", remind_plan);
        jsonObject.put("ksid", getKsid());
        jsonObject.put("token", getToken());
        // The four flags are passed through as given strings; the reply is not unwrapped, so a
        // failure code arrives as ordinary data.
        return ksService.setPushControl(jsonObject)
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<RecordResponse> uploadRecord(SportData sportData) {
        Log.e(TAG, "uploadRecord()");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "record.upload");
        jsonObject.put("ksid", getKsid());
        // Encoding runs synchronously on the calling thread before the Observable exists, so the
        // schedulers applied later do not cover compression.
        String result = encodeSportData(sportData);
        // Removes the line feeds Base64.DEFAULT inserted. For example, 100 compressed bytes encode
        // to 136 characters, split as 76 + line feed + 60 + line feed; after this line the field
        // is the unbroken 136-character string.
        result = result.replaceAll("\\x0A", "");
        jsonObject.put("data", result);
        jsonObject.put("token", getToken());
        return ksService.uploadRecord(jsonObject)
                .map(new ResultMapper<RecordResponse>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<List<RunnerMatch>> userEvent(String page) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "user.UserEvent");
        jsonObject.put("ksid", getKsid());
        // userid is set to the caller's own ksid, so this always asks for the current user's
        // events.
        jsonObject.put("userid", getKsid());
        jsonObject.put("page", page);
        jsonObject.put("token", getToken());
        return ksService.userEvent(jsonObject)
                .map(new ResultMapper<List<RunnerMatch>>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<KsVersion> versionCheck(int version) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service", "version.check");
        jsonObject.put("ksid", getKsid());
        jsonObject.put("version_code", version);
        // app_type is fixed at 1 for every version check from this client.
        jsonObject.put("app_type", 1);
        jsonObject.put("token", getToken());
        return ksService.versionCheck(jsonObject)
                .map(new ResultMapper<KsVersion>())
                .compose(RxUtils.rxSchedulerHelper());
    }

    public Observable<Weather> weather(String lng, String lat) {
        // Same first-element rule as environment(): an empty or null result list surfaces as an
        // error through onError.
        return mobService.weather("YOUR_MOB_APP_KEY", lng, lat)
                .map(new Func1<MobResponseResult<List<Weather>>, Weather>() {
                    @Override
                    public Weather call(MobResponseResult<List<Weather>> listMobResponseResult) {
                        return listMobResponseResult.getResult().get(0);
                    }
                })
                .compose(RxUtils.rxSchedulerHelper());
    }

    // Unwraps the server envelope; a non-"0" code becomes a KsApiException
    private class ResultMapper<T> implements Func1<ResponseResult<T>, T> {
        @Override
        public T call(ResponseResult<T> result) {
            // Logs every unwrapped reply at error level, including its info payload.
            Log.e(TAG, result.toString());
            // The code is compared as the string "0". Any other value throws, and because this
            // runs inside map, the subscriber gets the KsApiException in onError instead of a
            // value.
            if (!result.getCode().equals("0")) {
                throw new KsApiException(result.getCode(), result.getMsg());
            }
            // Only the info part is passed downstream; code and msg are dropped once the reply is
            // accepted.
            return result.getInfo();
        }
    }
}

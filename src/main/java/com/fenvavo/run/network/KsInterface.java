/*
 * Declares Retrofit endpoints for the sport server as Rx Observables, each posting its JSON body
 * to "V0.7/" relative to the client's base URL. The server therefore tells operations apart by the
 * body's service field rather than by path. Replies are either parsed into ResponseResult with a
 * typed info payload or left as a raw JSONObject for the caller to read. ApiClient also reads
 * baseUrl directly to build OkHttp requests to the same endpoint and to derive its alternate host
 * strings.
 */
package com.fenvavo.run.network;

import com.alibaba.fastjson.JSONObject;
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
import com.fenvavo.run.entity.TrainPlanDetail;
import com.fenvavo.run.entity.TrainRecord;
import com.fenvavo.run.entity.UserPlan;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface KsInterface {
    /**
     * Evaluated once when the interface is initialized, so the ks.server system property must be
     * set before first use; later changes to it are not seen.
     */
    public static final String baseUrl = defaultBaseUrl();

    /**
     * Returns the ks.server property, or a built-in default ending in port 91 and a trailing
     * slash; Retrofit needs that slash to resolve the relative "V0.7/" paths.
     */
    static String defaultBaseUrl() {
        return System.getProperty("ks.server", "http://203.0.113.20:91/");
    }

    @POST("V0.7/")
    Observable<ResponseResult<List<RunnerBest>>> bestListRecord(@Body JSONObject body);

    @POST("V0.7/")
    Observable<JSONObject> bindTreadmills(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<UserPlan>> createPlan(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<KsDebris>> debris(@Body JSONObject body);

    @POST("V0.7/")
    Observable<JSONObject> follow(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<ActivityJoinInfo>> getActivityUserInfo(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<JSONObject>> getAllRecords(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<ResponseInitData>> getInitData(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<List<TrainPlanDetail>>> getPlanList(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<JSONObject>> getPushControl(@Body JSONObject body);

    /**
     * Sets Content-Type and Accept explicitly, and leaves the reply as an untyped JSONObject.
     */
    @Headers({"Content-Type: application/json;charset=utf-8", "Accept: application/json"})
    @POST("V0.7/")
    Observable<JSONObject> getRecordDetail(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<List<TrainRecord>>> getUserFinishedPlan(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<UserPlan>> getUserPlan(@Body JSONObject body);

    @POST("V0.7/")
    Observable<JSONObject> groupApply(@Body JSONObject body);

    @Headers({"Content-Type: application/json"})
    @POST("V0.7/")
    Observable<ResponseResult<GroupActivitySignInfo>> groupGetSignList(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<JSONObject>> groupSignActivity(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<RecordTotal>> homeRecord(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<TimeStamp>> ksRequest(@Body JSONObject body);

    @POST("V0.7/")
    Observable<JSONObject> setPushControl(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<RecordResponse>> uploadRecord(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<List<RunnerMatch>>> userEvent(@Body JSONObject body);

    @POST("V0.7/")
    Observable<ResponseResult<KsVersion>> versionCheck(@Body JSONObject body);
}

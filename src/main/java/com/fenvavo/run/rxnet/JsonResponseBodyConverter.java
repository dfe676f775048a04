/*
 * Unwraps the server's JSON envelope for Retrofit. It reads the whole body, parses it as
 * ResponseJson, and refreshes the shared date strings and the unread-message event. It then
 * returns the data field parsed into the requested type, or throws HttpApiException with ret and
 * msg for BaseNetSubscriber to handle. The side effects run before the success check, so they
 * happen for failed responses too.
 */
package com.fenvavo.run.rxnet;

import com.debug.log.DebugLog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.HttpApiException;
import com.fenvavo.run.utils.CommonUtils;

import io.chgocn.plug.util.Logger;
import io.chgocn.plug.network.ResponseJson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Converter;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Type type;

    public JsonResponseBodyConverter(Type type){
        this.type = type;
    }

    private T parseBody(ResponseBody responseBody) throws IOException {
        try {
            // The body is read completely as UTF-8 into a single string.
            BufferedSource bufferedSource = Okio.buffer(responseBody.source());
            String jsonStr = bufferedSource.readUtf8();
            bufferedSource.close();

            Logger.e("KsResponseBodyConverter","body : "+jsonStr);

            // Parse the whole response body , first
            ResponseJson jsonResponse = JSONObject.parseObject(jsonStr, ResponseJson.class);

            // With no server time, local dates from CommonUtils are used; otherwise both forms
            // come from the server time. Either way, the static ApiCallback fields and the strings
            // stored under the same two keys are overwritten.
            if(jsonResponse.getTime()==null){
                ApiCallback.hengDate = CommonUtils.getInstance().getData();
                ApiCallback.xieDate = CommonUtils.getInstance().getXieData();
                AppContext.setNoClearString("today_time_heng", ApiCallback.hengDate);
                AppContext.setNoClearString("today_time_xie", ApiCallback.xieDate);
            }else{
                ApiCallback.hengDate = CommonUtils.getInstance().getChangeDateFormat(jsonResponse.getTime());
                ApiCallback.xieDate = jsonResponse.getTime();
                AppContext.setNoClearString("today_time_heng", ApiCallback.hengDate);
                AppContext.setNoClearString("today_time_xie", ApiCallback.xieDate);
            }
            // The red-point event is posted only when the envelope has an unread section.
            if (jsonResponse.getUnread()!=null){
                Event.DiscoverRedPointEvent redEvent = new Event.DiscoverRedPointEvent();
                redEvent.visible = jsonResponse.getUnread().hasMsg();
                DebugLog.i(jsonResponse.getUnread().hasMsg());
                EventBus.getDefault().post(redEvent);
            }
            if (jsonResponse.isSuccessful()) {
                // Only the data field is parsed into the type; the rest of the envelope is
                // dropped.
                return JSON.parseObject(jsonResponse.getData(), type);
            } else {
                Logger.e("KsResponseBodyConverter","ret: " + jsonResponse.getRet()+" msg: " + jsonResponse.getMsg());
                throw new HttpApiException(jsonResponse.getRet(), jsonResponse.getMsg());
            }
        } finally {
            // Closing in finally releases the body even when reading or parsing throws.
            responseBody.close();
        }
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return parseBody(value);
    }
}

package com.fenvavo.run.network;

import com.fenvavo.plug.share.entity.Environment;
import com.fenvavo.plug.share.entity.MobResponseResult;
import com.fenvavo.plug.share.entity.Weather;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit GET endpoints for environment and weather lookups by city and province, on the same
 * paths that ApiClient builds by hand. Key, city and province go in as query parameters, which
 * Retrofit URL-encodes.
 */
public interface MobInterface {
    @GET("environment/query?")
    Observable<MobResponseResult<List<Environment>>> environment(@Query("key") String key, @Query("city") String city, @Query("province") String province);

    @GET("v1/weather/query?")
    Observable<MobResponseResult<List<Weather>>> weather(@Query("key") String key, @Query("city") String city, @Query("province") String province);
}

/*
 * Serializes any request value with fastjson into a JSON request body.
 */
package com.fenvavo.run.rxnet;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public RequestBody convert(T value) throws IOException {
        // The whole value is serialized into one byte array before the body is built.
        return RequestBody.create(MEDIA_TYPE_JSON,JSON.toJSONBytes(value));
    }
}

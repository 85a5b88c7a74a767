/*
 * Retrofit endpoints for any URL, relative to the base host or absolute, that return the server
 * envelope with untyped data; the params variants send the map as URL query parameters, POST
 * included.
 */
package com.talsalio.h5lib.i.api;

import com.talsalio.h5lib.i.response.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.HTTP;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

public interface ApiService {

    @HTTP(method = "POST", hasBody = true)
    Observable<BaseResponse<Object>> post(@Url String url);

    @HTTP(method = "POST", hasBody = true)
    Observable<BaseResponse<Object>> postWithParams(@Url String url, @QueryMap Map<String, Object> params);

    @HTTP(method = "GET")
    Observable<BaseResponse<Object>> get(@Url String url);

    @HTTP(method = "GET")
    Observable<BaseResponse<Object>> getWithParams(@Url String url, @QueryMap Map<String, Object> params);
}

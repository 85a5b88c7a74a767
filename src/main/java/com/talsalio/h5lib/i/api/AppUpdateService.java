/*
 * Fetches app version info from a fixed absolute URL, so RetrofitClient's base host does not
 * apply; params become query parameters.
 */
package com.talsalio.h5lib.i.api;

import com.talsalio.h5lib.bean.AppVersion;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.HashMap;

public interface AppUpdateService {
    /**
     * 检查app是否有更新
     */
    @GET("https://app.example/api/home/GetUpdateApp")
    Observable<AppVersion> checkAppUpdate(@QueryMap HashMap<String, String> params);
}

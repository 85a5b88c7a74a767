/*
 * Holds one process-wide Retrofit instance: init builds it once for a base host, and create
 * returns service proxies from it. A call to create before init throws NullPointerException, and
 * later init calls with another host have no effect.
 */
package com.talsalio.h5lib.i.network;

import com.talsalio.h5lib.net.converter.JsonConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class RetrofitClient {
    private static RetrofitClient instance;
    private static Retrofit retrofit;

    private RetrofitClient() {}

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                // Checked again inside the lock so that two racing threads cannot each build an
                // instance.
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    private synchronized static Retrofit getRetrofit() {
        if (retrofit != null) {
            return retrofit;
        }

        throw new NullPointerException();
    }

    public <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }

    public synchronized void init(String host) {
        if (retrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
            builder.connectTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(host);
            retrofitBuilder.client(client);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            // Converter factories are tried in the order they are added, so Gson gets the first
            // chance at each type.
            retrofitBuilder.addConverterFactory(new JsonConverterFactory());
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

            retrofit = retrofitBuilder.build();
        }
    }
}

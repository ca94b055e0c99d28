/*
 * Builds Retrofit API proxies for the pay server, with Gson for bodies and RxJava 2 for call
 * results, all sharing one OkHttp client.
 */
package com.raldator.zh.bafenyipaylib.request.htto_config;

import com.raldator.zh.bafenyilib.config.BFYConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the pay server. The base URL is read on each call, so a changed API
 * setting (BFYConfig.host) takes effect at once.
 */
public class RxService {
    /**
     * Retrofit rejects a base URL that does not end in a slash, and an override through
     * bfy.api.base must end in one as well.
     */
    public static final String BASE_URL = "https://api.payservice.example/";

    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public static <T> T createApi(Class<T> clazz) {
        // A new Retrofit is built on each call, and a proxy that a caller keeps keeps the base URL
        // it was built with.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BFYConfig.host(BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(clazz);
    }
}

/*
 * Retrofit declarations for the payment service's four GET endpoints. Every parameter, including
 * the sign from PayRequest.getSign, travels in the query map, and each call yields an RxJava
 * Observable of the decoded JSON map.
 */
package com.raldator.zh.bafenyipaylib.request;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface APIFunction {
    //支付接口
    @GET("rest/pay/v1/wxpay")
    Observable<HashMap<String, Object>> getWechatPayUrl(@QueryMap Map<String, String> map);

    //支付结果查询接口
    @GET("rest/pay/v1/result")
    Observable<HashMap<String, Object>> getPayResult(@QueryMap Map<String, String> map);

    //上报错误接口
    @GET("rest/ex/v1/report")
    Observable<HashMap<String, Object>> reportError(@QueryMap Map<String, String> map);

    // 时间戳接口
    @GET("rest/comm/v1/timestamp")
    Observable<HashMap<String, String>> getTimeStampApi();
}

package com.raldator.zh.bafenyipaylib.request;

import h.a.l_2;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface APIFunction {
    //支付接口
    @GET("rest/pay/v1/wxpay")
    l_2<HashMap<String, Object>> getWechatPayUrl(@QueryMap Map<String, String> map);

    //支付结果查询接口
    @GET("rest/pay/v1/result")
    l_2<HashMap<String, Object>> getPayResult(@QueryMap Map<String, String> map);

    //上报错误接口
    @GET("rest/ex/v1/report")
    l_2<HashMap<String, Object>> reportError(@QueryMap Map<String, String> map);

    // 时间戳接口
    @GET("rest/comm/v1/timestamp")
    l_2<HashMap<String, String>> getTimeStampApi();
}

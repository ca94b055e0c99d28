/*
 * Asks a remote checkCity endpoint on a background thread whether the current city is flagged. It
 * reports the outcome both to BFYConfig.setTenseCity and to the caller's callback. The query
 * carries appId, timeStamp and a sign computed from appId, appSecret and timeStamp. Network
 * errors, bodies missing the expected words and JSON errors all record true and report failure. A
 * parsed answer records the server's flag and may persist needCityRequest.
 */
package com.raldator.zh.bafenyilib.util;

import android.util.Log;

import com.raldator.zh.bafenyilib.BFYMethodListener;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.request.BFYRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TenseCityUtil {

    public static void requestTenseCity(final String appId, final String appSecret, final String timeStamp, final BFYMethodListener.ITenseCityCallback callback) {
        // The request is built on a new thread and then enqueued, so the callback runs on an
        // OkHttp worker thread, not the main thread. Callers must switch threads before touching
        // views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                HashMap<String, Object> params = new HashMap<>();
                params.put("appId", appId);
                params.put("appSecret", appSecret);
                params.put("timeStamp", timeStamp);
                // appSecret enters only the sign; the URL itself carries appId, timeStamp and the
                // sign.
                String sign = BFYRequest.getSign(params);
                Request.Builder builder = new Request.Builder();
                builder.url(BFYConfig.host("https://api.provider.example/") + "rest/comm/v1/checkCity" + "?appId=" + appId + "&timeStamp=" + timeStamp + "&sign=" + sign);
                builder.get();
                client.newCall(builder.build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("tenseCity", "获取参数错误: " + e.getMessage());
                        BFYConfig.setTenseCity(true);
                        // Failures pass false and true as the first two arguments, an empty city
                        // string and the error text. The parsed path passes true, the flag and the
                        // city.
                        callback.onShowResult(false, true, "", e.getMessage());

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once; requireNonNull throws if OkHttp gives no
                        // body.
                        String body = Objects.requireNonNull(response.body()).string();
                        Log.e("tenseCity", "获取参数成功: " + body);
                        // A plain substring check gates parsing: all three words must appear
                        // somewhere in the text, even outside the data object.
                        if (body.contains("success") && body.contains("isTenseCity") && body.contains("ipCity")) {
                            JSONObject jsonObject;
                            String ipCity = "";
                            // If JSON parsing fails after the marker check, this counts as
                            // failure too, as when a marker is missing.
                            boolean isTenseCity = true;
                            try {
                                jsonObject = new JSONObject(body);
                                // Android's getString returns the data value as text whether it is
                                // a nested object or a JSON string, and the text is then parsed
                                // again into an object.
                                String data = jsonObject.getString("data");
                                JSONObject dataObj = new JSONObject(data);
                                ipCity = dataObj.getString("ipCity");
                                isTenseCity = dataObj.getBoolean("isTenseCity");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                BFYConfig.setTenseCity(true);
                                callback.onShowResult(false, true, "", body);
                                return;
                            }
                            // The flag is stored before the callback runs, so BFYConfig already
                            // holds the new value when the callback sees the result.
                            BFYConfig.setTenseCity(isTenseCity);
                            callback.onShowResult(true, isTenseCity, ipCity, "");
                            // needCityRequest is saved as the string "false", not a boolean, so it
                            // must be read with getString. It is written only when the city is not
                            // flagged and ipCity lacks the fixed phrase.
                            if (!isTenseCity && !ipCity.contains("非敏感时间段")) {
                                PreferenceUtil.put("needCityRequest","false");
                            }
                        } else {
                            BFYConfig.setTenseCity(true);
                            callback.onShowResult(false, true, "", body);
                        }
                    }
                });
            }
        }).start();
    }
}

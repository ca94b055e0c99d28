/*
 * Shared OkHttp client and signing and encoding helpers for the lib's calls, plus the more-app
 * pictures request. getMoreAppPic signs appId, appSecret and timeStamp and sends a GET. It parses
 * the answer on OkHttp's thread, stores the list in BFYConfig, and reports through answer, which
 * always moves the callback to the main looper.
 */
package com.raldator.zh.bafenyilib.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raldator.zh.bafenyilib.BFYMethodListener;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyipaylib.request.PayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Requests of bafenyilib to the provider's API (host through BFYConfig.host).
 */
public class BFYRequest {
    public static final String TAG = "BFYRequest";
    /**
     * Ends in a slash, because the request paths are appended without one.
     */
    public static final String BASE_URL = "https://api.provider.example/";

    /**
     * One client for the whole process, also used by BFYMethod and AppUtils, so connections are
     * pooled; connecting, reading and writing each time out after 10 seconds.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Fetches the more-app pictures and stores them with BFYConfig.setMoreAppPics. The callback
     * runs on the main looper: success true after a list was stored (it may be empty), else false
     * with the reason, and the stored list is left as it was.
     */
    public static void getMoreAppPic(final BFYMethodListener.IMoreAppPicCallback callback) {
        String appId = BFYConfig.getAppId();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        // The secret is signed but left out of the query.
        params.put("appSecret", BFYConfig.getAppSecret());
        params.put("timeStamp", timeStamp);
        String sign = getSign(params);
        String url = BFYConfig.host(BASE_URL) + "rest/comm/v1/moreAppPic?appId=" + encode(appId)
                + "&timeStamp=" + timeStamp + "&sign=" + sign;
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "moreAppPic failed: " + e.getMessage());
                // String.valueOf turns a null message into the text "null" instead of passing null
                // on.
                answer(callback, false, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // An empty body fails the parse, lands in the catch below and gives success false.
                String string = body == null ? "" : body.string();
                response.close();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    JSONArray data = jsonObject.optJSONArray("data");
                    // All three must hold: a successful HTTP status, code 200 and a data array;
                    // code 200 with data as an object gives success false with the raw answer as
                    // error.
                    if (!response.isSuccessful() || jsonObject.optInt("code") != 200 || data == null) {
                        answer(callback, false, string);
                        return;
                    }
                    List<String> pics = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        pics.add(data.optString(i));
                    }
                    // Stored only after the whole list is built, so an error never leaves a
                    // partial list.
                    BFYConfig.setMoreAppPics(pics);
                    answer(callback, true, "");
                } catch (Exception e) {
                    // Covers a body that is not JSON; the raw text goes back as the error.
                    answer(callback, false, string);
                }
            }
        });
    }

    /**
     * A new handler for each answer; what matters is that the callback runs on the main looper.
     */
    private static void answer(final BFYMethodListener.IMoreAppPicCallback callback, final boolean success, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(success, error);
            }
        });
    }

    /**
     * The same sign as the pay library's requests.
     */
    public static String getSign(HashMap<String, Object> params) {
        return PayRequest.getSign(params);
    }

    /**
     * URL-encodes a query value as UTF-8; null gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Encodes in form style, so a space becomes a plus sign: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so in practice this branch is not reached.
            return value;
        }
    }
}

/*
 * Two static helpers for the task screens. One sends a signed click event to the statistics
 * endpoint on the shared OkHttp client, in the background, and only logs the outcome. The other
 * gives a fixed answer to the question about the password field's input type.
 */
package app.task.dialog;

import android.content.Context;
import android.util.Log;

import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.request.BFYRequest;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Small helpers of the task screens: click statistics and a device quirk.
 */
public class AppUtils {
    public static final String TAG = "AppUtils";

    /**
     * Reports one click event under tag. Fire and forget: the answer is only logged, and so is a
     * failure. The sign covers appId, appSecret, tag and timeStamp; the secret itself stays out of
     * the URL.
     */
    public static void statisticsEventAppIdAndTag(Context context, String tag) {
        String appId = BFYConfig.getAppId();
        // The same timestamp string goes into the signed map and into the query, so both carry one
        // value; reading the clock a second time would make them differ.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        // The secret is signed but never added to the query below.
        params.put("appSecret", BFYConfig.getAppSecret());
        params.put("tag", tag);
        params.put("timeStamp", timeStamp);
        String sign = BFYRequest.getSign(params);
        HttpUrl base = HttpUrl.parse(BFYConfig.host(BFYRequest.BASE_URL) + "rest/comm/v1/event");
        // HttpUrl.parse gives null for a malformed base, for example a bfy.api.base property
        // without a scheme; the event is then dropped instead of throwing.
        if (base == null) {
            Log.e(TAG, "bad event url");
            return;
        }
        // The builder encodes each query value, so a tag with spaces or non-ASCII characters is
        // sent intact.
        HttpUrl url = base.newBuilder()
                .addQueryParameter("appId", appId)
                .addQueryParameter("tag", tag)
                .addQueryParameter("timeStamp", timeStamp)
                .addQueryParameter("sign", sign)
                .build();
        Request request = new Request.Builder().url(url).get().build();
        BFYRequest.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "event " + tag + " not reported: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i(TAG, "event " + tag + " reported: " + response.code());
                // The body is never read; closing the response frees its connection for the
                // client's pool.
                response.close();
            }
        });
    }

    /**
     * The password field is given plain-text input (so keyboards offer their full layout) and
     * masked by its transformation method instead. setInputType drops that transformation, which
     * would show the password, so the caller re-masks right after it. Every device the caller lets
     * through (API 27 and up, it checks that itself) needs this, hence always true.
     */
    public static boolean isInputTypeWorkaroundNeeded() {
        return true;
    }
}

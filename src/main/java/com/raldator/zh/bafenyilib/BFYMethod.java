/*
 * Handles the start-up exchange with the provider API and the UI helpers that read its result.
 * splashReportStatistical sends a signed appStart GET and stores the answer's data through
 * BFYConfig.setStartConfig on OkHttp's thread. It then moves to the main looper to call the
 * ad-init callback, start the city check and report whether to skip the splash ad. The other
 * methods read that stored config to show or hide a view and to open links, the share chooser or
 * the market page. Until an answer arrives, every reader sees BFYConfig's defaults.
 */
package com.raldator.zh.bafenyilib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.request.BFYRequest;
import com.raldator.zh.bafenyilib.util.Enum;
import com.raldator.zh.bafenyilib.util.IMEIMethod;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.raldator.zh.bafenyilib.util.TenseCityUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Start-up statistics and config, the ad and review state it gives, and the links of the config
 * (more apps, feedback, agreement, privacy, share, score, update).
 */
public class BFYMethod {
    public static final String TAG = "BFYMethod";
    /**
     * Toast text for any link that is empty or that no installed app can open.
     */
    public static final String NO_LINK = "暂无链接";

    /**
     * Whether the user granted the phone permission on the splash; stored for the lib (the device
     * id itself is chosen by IMEIMethod from the granted permission).
     */
    public static boolean phoneState = false;

    /**
     * Reports the app start and fetches the start-up config into BFYConfig. On the main looper,
     * after an answer: initAdCallback gets the group key, the city check starts (until a check has
     * stored needCityRequest "false"), then resultCallback decides the splash ad. A failed request
     * calls only resultCallback, with isSkipAd true, so the splash goes on.
     */
    public static void splashReportStatistical(Activity activity, final BFYMethodListener.IInitAdCallback initAdCallback, final BFYMethodListener.ISplashResultCallback resultCallback) {
        // These are final because the main-looper lambda passes them, with the same timeStamp, on
        // to the city check.
        final String appId = BFYConfig.getAppId();
        final String appSecret = BFYConfig.getAppSecret();
        final String timeStamp = String.valueOf(System.currentTimeMillis());
        String deviceId = IMEIMethod.getIMEI(activity);
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        // The secret enters only the sign; every other signed value is repeated in the query.
        params.put("appSecret", appSecret);
        params.put("pkgName", BFYConfig.getPkgName());
        params.put("version", BFYConfig.getVersionName());
        params.put("channel", BFYConfig.getChannel());
        params.put("deviceId", deviceId);
        params.put("timeStamp", timeStamp);
        String sign = BFYRequest.getSign(params);
        // Text values are encoded one by one here; timeStamp is only digits and sign is used as
        // given, so neither is encoded.
        String url = BFYConfig.host(BFYRequest.BASE_URL) + "rest/comm/v1/appStart"
                + "?appId=" + BFYRequest.encode(appId)
                + "&pkgName=" + BFYRequest.encode(BFYConfig.getPkgName())
                + "&version=" + BFYRequest.encode(BFYConfig.getVersionName())
                + "&channel=" + BFYRequest.encode(BFYConfig.getChannel())
                + "&deviceId=" + BFYRequest.encode(deviceId)
                + "&timeStamp=" + timeStamp
                + "&sign=" + sign;
        // OkHttp runs both callbacks on its own threads, so every call back to the caller goes
        // through this handler to the main looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).get().build();
        BFYRequest.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "appStart failed: " + e.getMessage());
                // On a network failure the splash still goes on: skip is true, and the group key
                // and ad app id are whatever BFYConfig holds, the defaults in a fresh process.
                mainHandler.post(() -> resultCallback.onResult(true, BFYConfig.getGroupKey(), BFYConfig.getAdAppId()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // The whole body is read into a string before the response is closed; an empty
                // body fails the JSON parse below.
                String string = body == null ? "" : body.string();
                response.close();
                JSONObject data = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // Data counts only when the HTTP status is a success and the JSON code is 200;
                    // for example, HTTP 200 with code 500 leaves data null and takes the failure
                    // path.
                    if (response.isSuccessful() && jsonObject.optInt("code") == 200) {
                        data = jsonObject.optJSONObject("data");
                    }
                } catch (Exception e) {
                    // A parse error is only logged; data stays null and the failure path below
                    // runs.
                    Log.i(TAG, "appStart answer not read: " + e.getMessage());
                }
                if (data == null) {
                    Log.i(TAG, "appStart failed: " + string);
                    mainHandler.post(() -> resultCallback.onResult(true, BFYConfig.getGroupKey(), BFYConfig.getAdAppId()));
                    return;
                }
                // The config is stored on the network thread before the post, so the main-looper
                // code below reads the new values.
                BFYConfig.setStartConfig(data);
                mainHandler.post(() -> {
                    String groupKey = BFYConfig.getGroupKey();
                    // Order matters: the ads are initialised before the result callback may show
                    // the splash ad.
                    initAdCallback.onInitAd(groupKey);
                    // Any stored value other than "false", including the empty default, starts the
                    // check; the result callback does not wait for it.
                    if (!PreferenceUtil.getString("needCityRequest", "").equals("false")) {
                        TenseCityUtil.requestTenseCity(appId, appSecret, timeStamp, (isSuccess, isTenseCity, ipCity, msg) ->
                                Log.i(TAG, "tenseCity: " + isSuccess + " " + isTenseCity + " " + ipCity + " " + msg));
                    }
                    // The ad is skipped when ads are off or the app is in review state.
                    boolean isSkipAd = !BFYConfig.isShowAd() || BFYConfig.isReview();
                    // Worked cases: isShowAd true and isReview false give isSkipAd false; isShowAd
                    // false gives true whatever the review state.
                    resultCallback.onResult(isSkipAd, groupKey, BFYConfig.getAdAppId());
                });
            }
        });
    }

    /**
     * Reads the stored flag, which is false until a start-up answer has set it.
     */
    public static boolean isShowAdState() {
        return BFYConfig.isShowAd();
    }

    public static boolean isReviewState() {
        return BFYConfig.isReview();
    }

    public static void setPhoneState(boolean state) {
        phoneState = state;
    }

    /**
     * Hides the view in review state or when no more-app link is configured, else shows it.
     */
    public static void setShowMoreApp(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        // Review state wins over a configured link: the view is hidden either way.
        if (BFYConfig.isReview() || TextUtils.isEmpty(BFYConfig.getMoreAppUrl())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the configured link of the type; a missing link gives a toast.
     */
    public static void openUrl(Activity activity, Enum.UrlType urlType) {
        // A type without a case here keeps the empty url and ends in the no-link toast.
        String url = "";
        switch (urlType) {
            case UrlTypeFeedBack:
                url = BFYConfig.getFeedbackUrl();
                break;
            case UrlTypeMoreApp:
                url = BFYConfig.getMoreAppUrl();
                break;
            case UrlTypeUserAgreement:
                url = BFYConfig.getUserAgreementUrl();
                break;
            case UrlTypePrivacy:
                url = BFYConfig.getPrivacyUrl();
                break;
        }
        viewUrl(activity, url);
    }

    /**
     * System share chooser with the share text and the download link of the config.
     */
    public static void share(Activity activity) {
        String text = BFYConfig.getShareText();
        String downloadUrl = BFYConfig.getDownloadUrl();
        // Worked cases: text "Try it" with link L gives "Try it L"; empty text gives just L; an
        // empty link leaves the text as it was.
        if (!TextUtils.isEmpty(downloadUrl)) {
            text = TextUtils.isEmpty(text) ? downloadUrl : text + " " + downloadUrl;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * Opens the app's page in a market app; with no market app, the download link.
     */
    public static void score(Activity activity) {
        // The configured package name wins; an empty one falls back to this app's own package.
        String pkg = TextUtils.isEmpty(BFYConfig.getPkgName()) ? activity.getPackageName() : BFYConfig.getPkgName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // resolveActivity tells whether any app handles market links; null means none, and the
        // download link is opened instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            viewUrl(activity, BFYConfig.getDownloadUrl());
        }
    }

    /**
     * Opens the download link of the config.
     */
    public static void updateApk(Activity activity) {
        viewUrl(activity, BFYConfig.getDownloadUrl());
    }

    private static void viewUrl(Activity activity, String url) {
        // A null or empty url gives the toast without starting anything.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort(NO_LINK);
            return;
        }
        // A url that no app can open, such as one with an unknown scheme, also ends in the toast
        // instead of crashing.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(NO_LINK);
        }
    }
}

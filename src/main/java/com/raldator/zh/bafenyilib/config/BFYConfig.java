/*
 * Holds process-wide static fields that the lib's requests and the app's screens read. init fills
 * the identity values, setStartConfig merges the appStart answer, and setMoreAppPics and
 * setTenseCity are written by the other requests. The network code writes these fields on OkHttp
 * threads, and the main thread reads them in the handler posts that follow those writes. host
 * picks the API base for the requests of both libraries.
 */
package com.raldator.zh.bafenyilib.config;

import android.app.Application;

import com.raldator.zh.bafenyilib.util.Enum;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the values App passes to init() and the start-up config that
 * BFYMethod.splashReportStatistical fetches. Everything is static and in memory only: a new
 * process starts from the defaults below until the start-up call answers again.
 *
 * Defaults before any config has arrived (or when the start-up call fails): no other params (each
 * lookup gives the caller's default), ads off, not in review, no links but the agreement's, no more-app pictures
 * (null), update type none. Ads default to off because every caller reads isShowAd as the
 * permission to show ads or the remove-ads purchase (SplashActivity shows no splash ad,
 * SettingActivity hides the pro entry, TaskDialogs shows no remove-ad dialog), so an unknown
 * state shows nothing that the server has not allowed.
 */
public class BFYConfig {

    public static String appName = "";
    public static String pkgName = "";
    public static String appId = "";
    public static String appSecret = "";
    public static String versionName = "";
    public static String versionCode = "";
    public static String channel = "";
    /**
     * Set by init; null until then.
     */
    public static Application app;

    /**
     * setStartConfig replaces this map whole and never merges it, so keys missing from a new
     * otherParams object disappear.
     */
    public static HashMap<String, String> otherParams = new HashMap<>();
    public static boolean isShowAd = false;
    public static boolean isReview = false;
    public static String groupKey = "";
    /**
     * Passed to the splash result callback as its appId argument.
     */
    public static String adAppId = "";
    public static String adServer = "";
    /**
     * Readers must handle null, which is what this holds until a config or a getMoreAppPic answer
     * supplies a list.
     */
    public static List<String> moreAppPics;
    /**
     * Chosen by index into Enum.ShowUpdateType.values(), so the order of that enum's constants
     * decides what each number from the server means.
     */
    public static Enum.ShowUpdateType updateType = Enum.ShowUpdateType.ShowUpdateTypeNone;
    public static String downloadUrl = "";
    public static String feedbackUrl = "";
    public static String moreAppUrl = "";
    /**
     * The agreement links have defaults: the splash shows them before the start-up config arrives.
     */
    public static String userAgreementUrl = "https://www.provider.example/agreement.html";
    public static String privacyUrl = "https://www.provider.example/privacy.html";
    public static String shareText = "";
    /**
     * Set by TenseCityUtil from the city check. False until the check answers; the check itself
     * stores true when it fails.
     */
    public static boolean tenseCity = false;

    /**
     * Must run before any request, because the signed requests read appId and appSecret from here.
     */
    public static void init(String appName, String pkgName, String appId, String appSecret, String versionName, String versionCode, String channel, Application app) {
        BFYConfig.appName = appName;
        BFYConfig.pkgName = pkgName;
        BFYConfig.appId = appId;
        BFYConfig.appSecret = appSecret;
        BFYConfig.versionName = versionName;
        BFYConfig.versionCode = versionCode;
        BFYConfig.channel = channel;
        BFYConfig.app = app;
    }

    /**
     * The API setting: a named host is used unless the system property bfy.api.base points the
     * code at another server (the stand-in server sets it when it starts).
     */
    public static String host(String namedBase) {
        // Reads the property on every call, so setting it later redirects the next request; with
        // it unset, host(BASE_URL) returns BASE_URL itself.
        return System.getProperty("bfy.api.base", namedBase);
    }

    public static Application getApp() {
        return app;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getPkgName() {
        return pkgName;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getVersionCode() {
        return versionCode;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * A key that the config does not hold gives defaultValue; a key that it holds gives its value,
     * even when that value is "".
     */
    public static String getOtherParamsForKey(String key, String defaultValue) {
        String value = otherParams.get(key);
        return value == null ? defaultValue : value;
    }

    public static List<String> getMoreAppPics() {
        return moreAppPics;
    }

    /**
     * Stores the given list itself; setStartConfig and getMoreAppPic each pass a newly built list.
     */
    public static void setMoreAppPics(List<String> pics) {
        moreAppPics = pics;
    }

    public static String getAdServer() {
        return adServer;
    }

    public static void setTenseCity(boolean isTenseCity) {
        tenseCity = isTenseCity;
    }

    public static boolean isTenseCity() {
        return tenseCity;
    }

    public static boolean isShowAd() {
        return isShowAd;
    }

    public static boolean isReview() {
        return isReview;
    }

    public static String getGroupKey() {
        return groupKey;
    }

    public static String getAdAppId() {
        return adAppId;
    }

    public static Enum.ShowUpdateType getUpdateType() {
        return updateType;
    }

    public static String getDownloadUrl() {
        return downloadUrl;
    }

    public static String getFeedbackUrl() {
        return feedbackUrl;
    }

    public static String getMoreAppUrl() {
        return moreAppUrl;
    }

    public static String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    public static String getShareText() {
        return shareText;
    }

    /**
     * Stores the "data" object of the start-up answer. Keys the object lacks keep their current
     * value. An updateType outside 0..2 counts as none.
     */
    public static void setStartConfig(JSONObject config) {
        // optJSONObject gives null both for a missing key and for a value that is not an object;
        // either way the old map stays.
        JSONObject params = config.optJSONObject("otherParams");
        if (params != null) {
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values that are not strings are kept as their text, for example the number 3
                // becomes "3".
                map.put(key, params.optString(key, ""));
            }
            otherParams = map;
        }
        // Android's optBoolean also accepts the strings "true" and "false"; any other value keeps
        // the current flag.
        isShowAd = config.optBoolean("isShowAd", isShowAd);
        isReview = config.optBoolean("isReview", isReview);
        // A key that is present with "" overwrites the field with "", unlike a missing key.
        groupKey = config.optString("groupKey", groupKey);
        adAppId = config.optString("adAppId", adAppId);
        adServer = config.optString("adServer", adServer);
        JSONArray pics = config.optJSONArray("moreAppPics");
        if (pics != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < pics.length(); i++) {
                list.add(pics.optString(i));
            }
            moreAppPics = list;
        }
        // has is checked first because optInt's default would otherwise reset the type to none
        // whenever the key is missing.
        if (config.has("updateType")) {
            int type = config.optInt("updateType", 0);
            Enum.ShowUpdateType[] types = Enum.ShowUpdateType.values();
            // Worked case with three types: 1 gives types[1], while 3 or -1 fail the range test
            // and give none.
            updateType = type >= 0 && type < types.length ? types[type] : Enum.ShowUpdateType.ShowUpdateTypeNone;
        }
        downloadUrl = config.optString("downloadUrl", downloadUrl);
        feedbackUrl = config.optString("feedbackUrl", feedbackUrl);
        moreAppUrl = config.optString("moreAppUrl", moreAppUrl);
        // The agreement defaults survive unless the answer names these keys.
        userAgreementUrl = config.optString("userAgreementUrl", userAgreementUrl);
        privacyUrl = config.optString("privacyUrl", privacyUrl);
        shareText = config.optString("shareText", shareText);
    }
}

// Stand-in for the ad SDK (com.bfy.adlibrary): no ad service is served here, so no ad is drawn and the callbacks answer at once so the app goes on.
package com.bfy.adlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.bfy.adlibrary.impl.RewardVideoAdCallBack;
import com.bfy.adlibrary.impl.SplashAdCallBack;

/**
 * Every callback is posted to the main looper, after the calling method has returned.
 */
public class BFYAdMethod {
    public static final String TAG = "BFYAdMethod";

    private static boolean init = false;
    private static Context context;
    private static String appName;
    private static boolean isDebug;
    private static String groupKey;
    private static boolean isLog;

    /**
     * Remembers the arguments; a later call replaces them (App calls it first, the splash again
     * with the group key of the start-up config).
     */
    public static void initAd(Context context, String appName, boolean isDebug, String groupKey, boolean isLog) {
        BFYAdMethod.context = context;
        BFYAdMethod.appName = appName;
        BFYAdMethod.isDebug = isDebug;
        BFYAdMethod.groupKey = groupKey;
        BFYAdMethod.isLog = isLog;
        init = context != null;
        Log.i(TAG, "initAd " + appName + " groupKey=" + groupKey + " debug=" + isDebug + " log=" + isLog + " ok=" + init);
    }

    public static boolean isInit() {
        return init;
    }

    /**
     * Not initialised, or a pro user: onError("no ad"). Else onShow then onClose: the "ad" is over
     * at once, nothing is added to container.
     */
    public static void showSplashAd(Activity activity, ViewGroup container, String groupKey, String appId, boolean isPro, String splashAdParam, SplashAdCallBack cb) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (!init || isPro) {
            handler.post(() -> cb.onError("no ad"));
            return;
        }
        Log.i(TAG, "showSplashAd groupKey=" + groupKey + " appId=" + appId + " param=" + splashAdParam);
        handler.post(() -> {
            cb.onShow();
            cb.onClose();
        });
    }

    /**
     * An empty or null adServer means no fill: onErrorRewardVideo(false, "no fill", -1, false).
     * Else the video "plays" at once: onShowRewardVideo(false), onGetReward(true, 1, "reward", 0, ""),
     * onCloseRewardVideo(true).
     */
    public static void showTaskRewardVideoAd(Activity activity, boolean isTask, String adServer, String adJson, RewardVideoAdCallBack cb) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(adServer)) {
            handler.post(() -> cb.onErrorRewardVideo(false, "no fill", -1, false));
            return;
        }
        Log.i(TAG, "showTaskRewardVideoAd adServer=" + adServer + " adJson=" + adJson + " task=" + isTask);
        handler.post(() -> {
            cb.onShowRewardVideo(false);
            cb.onGetReward(true, 1, "reward", 0, "");
            cb.onCloseRewardVideo(true);
        });
    }
}

/*
 * Groups the callback interfaces of the lib's requests. The thread each one is called on differs:
 * some callers post to the main looper and others do not.
 */
package com.raldator.zh.bafenyilib;

/**
 * Callback types of BFYMethod, BFYRequest and TenseCityUtil.
 */
public class BFYMethodListener {

    /**
     * Result of the city check. Delivered on the network thread, as TenseCityUtil calls it.
     */
    public interface ITenseCityCallback {
        void onShowResult(boolean isSuccess, boolean isTenseCity, String ipCity, String msg);
    }

    /**
     * First callback of splashReportStatistical: called on the main looper with the group key of
     * the start-up config, before the result callback, so the caller can initialise the ads.
     */
    public interface IInitAdCallback {
        void onInitAd(String groupKey);
    }

    /**
     * Second callback of splashReportStatistical, on the main looper: whether the splash ad is to
     * be skipped, with the group key and the ad app id of the start-up config.
     */
    public interface ISplashResultCallback {
        /**
         * appId here is the ad app id of the config, not BFYConfig.getAppId.
         */
        void onResult(boolean isSkipAd, String groupKey, String appId);
    }

    /**
     * Answer of BFYRequest.getMoreAppPic, on the main looper. error is "" on success.
     */
    public interface IMoreAppPicCallback {
        /**
         * On failure, error holds the exception message or the raw answer text.
         */
        void onResult(boolean success, String error);
    }
}

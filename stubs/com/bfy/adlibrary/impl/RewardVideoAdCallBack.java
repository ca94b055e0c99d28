// Stand-in for the ad SDK's reward video callback type: the ad SDK is not served, see BFYAdMethod.
package com.bfy.adlibrary.impl;

/**
 * Events of a reward video ad.
 */
public interface RewardVideoAdCallBack {
    void onShowRewardVideo(boolean isCache);

    void onErrorRewardVideo(boolean isReady, String msg, int code, boolean isTimeOver);

    void onCloseRewardVideo(boolean isShow);

    void onGetReward(boolean rewardState, int rewardAmount, String rewardName, int errorCode, String info);
}

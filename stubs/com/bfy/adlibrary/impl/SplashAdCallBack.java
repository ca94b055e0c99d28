// Stand-in for the ad SDK's splash callback type: the ad SDK is not served, see BFYAdMethod.
package com.bfy.adlibrary.impl;

/**
 * Events of a splash ad. The splash ends on onClose, onError and onSkip.
 */
public interface SplashAdCallBack {
    void onShow();

    void onClose();

    void onError(String msg);

    void onSkip();
}

/*
 * Turns the ad SDK's four splash events into one hand-off: close, skip and error all go through
 * next, which moves on to the next page at most once per callback.
 */
package com.vr9.cv62.tvl;

import android.util.Log;

import com.bfy.adlibrary.impl.SplashAdCallBack;

/**
 * Ends the splash screen once the ad is closed, skipped or has failed. Only the first of these
 * leads on, so a late second event opens no second home screen.
 */
public class SplashAdCallback implements SplashAdCallBack {
    public final SplashActivity activity;
    public boolean finished;

    public SplashAdCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
        // The ad covers the splash by itself; the screen leaves on close or skip.
        Log.i("SplashAdCallback", "splash ad shown");
    }

    @Override
    public void onClose() {
        next();
    }

    @Override
    public void onError(String msg) {
        Log.w("SplashAdCallback", "splash ad failed: " + msg);
        next();
    }

    @Override
    public void onSkip() {
        next();
    }

    /**
     * Runs on the main thread whichever thread the ad SDK reports on.
     */
    public void next() {
        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread, so finished is only read and written on the main thread and needs no lock.
        activity.runOnUiThread(() -> {
            // isFinishing covers a user who has already left the splash; moving on then would open
            // the next page behind them.
            if (finished || activity.isFinishing()) {
                return;
            }
            finished = true;
            SplashActivity.goNextPage(activity);
        });
    }
}

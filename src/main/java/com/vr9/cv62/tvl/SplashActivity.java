/*
 * Runs the launch screen: shortly after start it either shows an agreement dialog or, if the
 * stored "version" preference is already 10, goes straight to a splash ad, then opens MainActivity
 * or FirstActivity depending on whether Wi-Fi is on. Control passes from initView through
 * checkPermissions, where permission dialogs may appear, to loadSplashAd and then to jumpToHome.
 * State shared across launches sits in PreferenceUtil keys such as "version", "PhoneState" and
 * "is_splash_phone". The static AppState.splashStarted flag is also shared.
 */
package com.vr9.cv62.tvl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.bfy.adlibrary.BFYAdMethod;
import com.vr9.cv62.tvl.application.App;
import com.vr9.cv62.tvl.base.BaseActivity;
import com.vr9.cv62.tvl.util.AgreementDialog;
import com.vr9.cv62.tvl.util.AppState;
import com.vr9.cv62.tvl.util.DialogCallback;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import app.task.dialog.TaskDialogs;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.skip_view)
    public TextView skipView;
    @BindView(R.id.ll_splash)
    public ImageView ll_splash;
    @BindView(R.id.splash_container)
    public ViewGroup container;

    @Override
    public int getLayout() {
        return R.layout.activity_splash_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Records in shared static state that the splash screen has begun.
        AppState.splashStarted = true;
        // Swipe-back is turned off so the splash cannot be dismissed by a gesture.
        getSwipeBackLayout().setEnableGesture(false);
        // The decision runs 200 ms after initView instead of during it; for example a stored 0 or
        // 9 both lead to checkPermissions, and only 10 goes directly to the ad.
        new Handler().postDelayed(() -> {
            // Ask for the agreement again until version 10 has been accepted
            if (PreferenceUtil.getInt("version", 0) == 0) {
                this.checkPermissions();
            } else if (PreferenceUtil.getInt("version", 0) != 10) {
                this.checkPermissions();
            } else {
                startSplashAd(SplashActivity.this);
            }
        }, 200);
    }

    /**
     * Static forwarder to loadSplashAd; the dialog callbacks in checkPermissions reach the ad
     * through it.
     */
    public static void startSplashAd(final SplashActivity activity) {
        activity.loadSplashAd();
    }

    /**
     * Static forwarder to jumpToHome for callers holding the activity.
     */
    public static void goNextPage(SplashActivity activity) {
        activity.jumpToHome();
    }

    public final void loadSplashAd() {
        // The first lambda passes the groupKey it receives to BFYAdMethod.initAd with the plain
        // app name; the second receives isSkipAd, groupKey and appId and decides whether to show
        // an ad.
        BFYMethod.splashReportStatistical(SplashActivity.this, groupKey ->
                BFYAdMethod.initAd(App.getInstance(), AppUtils.getAppName(), false, groupKey, false), (isSkipAd, groupKey, appId) -> {
            // The ad is shown only when it is not skipped and BFYMethod.isShowAdState() is true,
            // passing the stored isPro flag and the splashAd config value to showSplashAd.
            if (!isSkipAd && BFYMethod.isShowAdState()) {
                BFYAdMethod.showSplashAd(SplashActivity.this, container, groupKey, appId,
                        PreferenceUtil.getBoolean("isPro", false),
                        BFYConfig.getOtherParamsForKey("splashAd", ""),
                        new SplashAdCallback(SplashActivity.this));
            } else {
                // Without an ad, the home screen opens after a fixed 1.5 second wait.
                new Handler().postDelayed(() -> jumpToHome(), 1500);
            }
        });
    }

    /**
     * Reports only whether the Wi-Fi radio is enabled, not whether a network is connected;
     * jumpToHome uses it to pick the next screen.
     */
    public final boolean checkWifi() {
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.isWifiEnabled();
    }

    // Back and home keys are swallowed on the splash screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back and home fall through to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
    }

    /**
     * Cancelling the agreement finishes the splash; confirming stores version 10 so later launches
     * skip the agreement.
     */
    public final void checkPermissions() {
        AgreementDialog.show(SplashActivity.this, new DialogCallback() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onConfirm() {
                PreferenceUtil.putInt("version", 10);

                // The permission dialog appears only while is_splash_phone is false; nothing in
                // this class sets that key.
                if (!PreferenceUtil.getBoolean("is_splash_phone", false)) {
                    TaskDialogs.showPermissionDialog(SplashActivity.this, 0, new DialogCallback() {
                        @Override
                        public void onCancel() {
                            // Declining records that phone state is unavailable and still
                            // continues to the ad.
                            PreferenceUtil.putBoolean("PhoneState", false);
                            BFYMethod.setPhoneState(false);
                            startSplashAd(SplashActivity.this);
                        }

                        @Override
                        public void onConfirm() {
                            // The result listener is installed before any request is made so the
                            // result for code 1315 is handled; the ad starts whether or not
                            // permission was granted.
                            permissionsLinsten = (requestCode, permis, grantResults) -> {
                                if (requestCode == 1315) {
                                    if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                        BFYMethod.setPhoneState(true);
                                        PreferenceUtil.putBoolean("PhoneState", true);
                                    } else {
                                        // On denial only the BFYMethod flag is cleared; the
                                        // PhoneState preference is left as it was.
                                        BFYMethod.setPhoneState(false);
                                    }
                                    startSplashAd(SplashActivity.this);
                                }
                            };
                            // When both permissions are already held, no request is made, so the
                            // listener never fires and the ad is loaded directly.
                            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                PreferenceUtil.putBoolean("PhoneState", true);
                                loadSplashAd();
                            } else {
                                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_PHONE_STATE
                                }, 1315);
                            }
                        }
                    });
                } else {
                    startSplashAd(SplashActivity.this);
                }
            }
        });
    }

    public final void jumpToHome() {
        // Both flags are set to true each time the splash tries to leave.
        PreferenceUtil.putBoolean("is_close_show", true);
        PreferenceUtil.putBoolean("is_close_show_safe", true);
        // Wi-Fi enabled leads to MainActivity, and disabled leads to FirstActivity.
        if (checkWifi()) {
            // When getTopActivity() yields a MainActivity instance, nothing is started and the splash is not
            // finished.
            if (ActivityUtils.getTopActivity() instanceof MainActivity) {
                return;
            }
            startActivity(new Intent(this, MainActivity.class));
        } else {
            // Same guard for FirstActivity: if it is already on top, the method returns without
            // starting anything or finishing the splash.
            if (ActivityUtils.getTopActivity() instanceof FirstActivity) {
                return;
            }
            startActivity(new Intent(this, FirstActivity.class));
        }
        // Reached only after a new activity was started, so the splash is removed from the back
        // stack.
        finish();
    }
}

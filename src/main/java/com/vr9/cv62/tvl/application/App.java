/*
 * Application class that keeps a static reference to itself and starts the libraries when the
 * process starts: the utility helpers, crash reporting, BFYConfig with the app's name, package and
 * version, and the ad library. MultiDex is installed in attachBaseContext, before onCreate runs.
 */
package com.vr9.cv62.tvl.application;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.bfy.adlibrary.BFYAdMethod;
import com.tencent.bugly.crashreport.CrashReport;
import com.vr9.cv62.tvl.R;
import com.vr9.cv62.tvl.util.AppInfo;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

import org.litepal.LitePalApplication;

public class App extends LitePalApplication {

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    public static App instance;

    public static synchronized App getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        BFYConfig.init(instance.getResources().getString(R.string.app_name), instance.getPackageName(), "YOUR_APP_ID", "YOUR_APP_SECRET", AppInfo.getVersionName(instance), AppInfo.getVersionCode(instance) + "", "huawei", instance);
        // Here the ad library gets the app name plus "_android" and AppInfo's group key;
        // SplashActivity calls initAd again with other values.
        BFYAdMethod.initAd(getInstance(), AppUtils.getAppName() + "_android", true, AppInfo.getGroupKey(), false);
    }
}

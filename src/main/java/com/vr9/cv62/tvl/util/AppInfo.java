/*
 * Reads the app's version from its own PackageInfo and supplies the fixed goods code, goods name
 * and ad group key that go to the pay and ad libraries. No lookup throws: a missing package gives
 * an empty name or 0, and an empty group key from the config gives the default.
 */
package com.vr9.cv62.tvl.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.raldator.zh.bafenyilib.config.BFYConfig;

/**
 * The app's own version and the fixed values it gives its libraries.
 */
public class AppInfo {
    /**
     * The pro purchase, as the pay service knows it.
     */
    public static final String GOODS_CODE = "wifi_manager_pro";
    public static final String GOODS_NAME = "WiFi管家专业版";
    /**
     * Ad group used until the start-up config has named one (App starts the ad SDK before it).
     */
    public static final String DEFAULT_GROUP_KEY = "wifi_manager";

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getGroupKey() {
        String groupKey = BFYConfig.getGroupKey();
        // TextUtils.isEmpty also covers null, so a null key from BFYConfig also falls back to the
        // default.
        return TextUtils.isEmpty(groupKey) ? DEFAULT_GROUP_KEY : groupKey;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for the bare PackageInfo, which is enough for the version name and code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AppInfo", "own package not found", e);
            return null;
        }
    }
}

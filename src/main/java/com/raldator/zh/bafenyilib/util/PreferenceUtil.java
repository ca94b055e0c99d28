/*
 * Wraps one SharedPreferences file, named by preferences_name and opened from BFYConfig.getApp()
 * on every call. It offers typed getters and setters, put overloads that dispatch by type, and a
 * batch remove; all writes go through apply. It also opens the app's notification settings page
 * and stores the first notification-setting time under a fixed key. It computes whole-day gaps
 * from a millisecond start time or from two yyyy-MM-dd dates.
 */
package com.raldator.zh.bafenyilib.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.raldator.zh.bafenyilib.config.BFYConfig;

import com.blankj.utilcode.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Set;

public class PreferenceUtil {
    /**
     * Mutable and shared by every method here, so reassigning it makes all later reads and writes
     * use a different file; values already stored stay in the old one.
     */
    public static String preferences_name = "preferences";

    /**
     * 按类型保存数据
     */
    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void put(String key, float value) {
        putFloat(key, value);
    }

    public static void put(String key, long value) {
        putLong(key, value);
    }

    public static void put(String key, Set<String> value) {
        putStringSet(key, value);
    }

    /**
     * 获取保存的值
     */
    public static String getString(String key, String defaultObject) {

        // Returns defaultObject when the key is absent. The file is looked up again on each call,
        // so BFYConfig.getApp() must already return a context.
        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        return sharedPreferences.getString(key, defaultObject);
    }


    public static int getInt(String key, int defaultObject) {

        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        return sharedPreferences.getInt(key, defaultObject);
    }


    public static boolean getBoolean(String key, boolean defaultObject) {
        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(key, defaultObject);
    }


    public static float getFloat(String key, float defaultObject) {

        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        return sharedPreferences.getFloat(key, defaultObject);

    }

    public static long getLong(String key, long defaultObject) {

        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        return sharedPreferences.getLong(key, defaultObject);

    }

    public static Set<String> getStringSet(String key, Set<String> defaultObject) {

        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        return sharedPreferences.getStringSet(key, defaultObject);

    }

    public static void putString(String key, String value) {
        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(preferences_name, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);

        // apply updates the in-memory values at once and writes to disk in the background. A read
        // right after this sees the new value, but no write error is reported.
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {

        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(key, value);

        editor.apply();
    }

    public static void putInt(String key, int value) {

        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(key, value);

        editor.apply();

    }

    public static void putFloat(String key, float value) {

        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putFloat(key, value);

        editor.apply();

    }

    public static void putLong(String key, long value) {

        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong(key, value);

        editor.apply();

    }

    public static void putStringSet(String key, Set<String> value) {

        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putStringSet(key, value);

        editor.apply();

    }

    public static void remove(String... keys) {
        // A null array returns early; an empty array still opens and applies an edit that changes
        // nothing.
        if (keys == null) return;

        SharedPreferences sharedPreferences = BFYConfig.getApp().getSharedPreferences(
                preferences_name, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // All removals share one editor and one apply, so they take effect together.
        for (String key : keys) {
            editor.remove(key);
        }

        editor.apply();

    }

    /**
     * Opens the system notification settings for this app on Lollipop and later, the app details
     * page on KitKat, and general settings below that. Any exception while building or starting
     * the first choice falls back to general settings. Each start uses request code 0.
     */
    public static void toSetting(FragmentActivity mActivity){
        ApplicationInfo appInfo = mActivity.getApplicationInfo();
        String pkg = mActivity.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
                intent.putExtra("android.provider.extra.CHANNEL_ID", uid);
                intent.putExtra("app_package", pkg);
                intent.putExtra("app_uid", uid);
                mActivity.startActivityForResult(intent, 0);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // This branch takes the package name from BFYConfig.getPkgName() rather than from
                // pkg read above.
                intent.setData(Uri.parse("package:" + BFYConfig.getPkgName()));
                mActivity.startActivityForResult(intent, 0);
            } else {
                Intent intent = new Intent("android.settings.SETTINGS");
                mActivity.startActivityForResult(intent, 0);
            }
        } catch (Exception e) {
            Intent intent = new Intent("android.settings.SETTINGS");
            mActivity.startActivityForResult(intent, 0);
        }
    }


    /**
     * Preference key under which the first notification-setting time is stored as a long; the
     * getter below returns 0 when it was never set.
     */
    public static String FirstSetNotificationDate = "FirstSetNotificationDate";
    public static void setFirstSetNotificationDate(long time){
        // Stored with putLong, so it must be read back through getLong, as
        // getFirstSetNotificationDate does.
        putLong(FirstSetNotificationDate,time);
    }
    public static long getFirstSetNotificationDate(){
        return getLong(FirstSetNotificationDate,0L);
    }

    /**
     * Whole days elapsed since startTime in milliseconds, truncated toward zero. A start 36 hours
     * ago gives 1, and a start 36 hours in the future gives -1.
     */
    public static long getTimeExpend(long startTime){
        return (System.currentTimeMillis() - startTime)/(24*60*60*1000);
    }

    public static int getGapCount(String startDate,String endDate){
        // Both dates are parsed with yyyy-MM-dd in the default time zone, and a new format object
        // is created on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long time1 = TimeUtils.string2Millis(startDate,format);
        long time2 = TimeUtils.string2Millis(endDate,format);
        // The difference of the two string2Millis results is divided by 86,400,000 ms and truncated. For
        // example, 129,600,000 ms (36 hours) gives 1.
        return (int)((time2 - time1)/(1000*3600*24));
    }
}

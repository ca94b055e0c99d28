/*
 * Returns a device identifier string chosen by API level and permission. On Android M through P
 * with READ_PHONE_STATE it is the telephony device ID. From M on without that path it is the
 * ANDROID_ID setting. Below M it is an empty string.
 */
package com.raldator.zh.bafenyilib.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class IMEIMethod {

    /**
     * 获取IMEI
     *
     * @return IMEI
     */
    @SuppressLint("HardwareIds")
    public static String getIMEI(Context context) {
        String ret = "";
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = "";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below Android M this returns the empty string without reading any identifier.
                return deviceId;
            } else {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, the ANDROID_ID key is read instead of calling
                    // getDeviceId.
                    deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    try {
                        deviceId = tm.getDeviceId();
                    } catch (RuntimeException re) {
                        // getDeviceId can throw SecurityException, which is a RuntimeException; it
                        // becomes an empty string.
                        deviceId = "";
                    }
                }
            }

            ret = deviceId;
        } else {
            ret = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // Settings lookups can return null, so this keeps the result non-null for callers.
        if (ret == null) {
            ret = "";
        }

        return ret;
    }
}

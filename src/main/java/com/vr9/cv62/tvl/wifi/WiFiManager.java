/*
 * Wraps the system WifiManager in a lazily created singleton and adds the app's own scan handling:
 * a scan list that is never null, one result per SSID, and a security label read from the
 * capabilities text. Callers reach it through getInstance with any context. The connection,
 * disconnect and enable calls pass straight through to the system service.
 */
package com.vr9.cv62.tvl.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one door to the system WifiManager, held on the application context.
 */
public class WiFiManager {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    public static WiFiManager instance;

    public final WifiManager wifiManager;

    public WiFiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WiFiManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is passed on, so the singleton never keeps an activity
            // alive.
            instance = new WiFiManager(context.getApplicationContext());
        }
        return instance;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    /**
     * The last scan; never null.
     */
    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? new ArrayList<>() : results;
    }

    /**
     * Drops hidden networks (empty SSID) and keeps one result per SSID, the one with the strongest
     * level, in the order the SSIDs first appear.
     */
    public List<ScanResult> filterScanResults(List<ScanResult> results) {
        Map<String, ScanResult> bySsid = new LinkedHashMap<>();
        if (results != null) {
            for (ScanResult result : results) {
                if (result == null || TextUtils.isEmpty(result.SSID)) {
                    continue;
                }
                ScanResult kept = bySsid.get(result.SSID);
                // level is in dBm, and a value closer to zero is stronger; on a tie the earlier
                // result stays. Example: A at -70, B at -50, then A at -40 give A at -40 followed
                // by B, because LinkedHashMap keeps a key's first place when its value is
                // replaced.
                if (kept == null || result.level > kept.level) {
                    bySsid.put(result.SSID, result);
                }
            }
        }
        return new ArrayList<>(bySsid.values());
    }

    /**
     * Names the strongest security the capabilities string announces ("[WPA2-PSK-CCMP][ESS]" ->
     * "WPA2"); "None" for an open network.
     */
    public String getSecurityType(ScanResult result) {
        String capabilities = result == null || result.capabilities == null ? "" : result.capabilities;
        // Order matters: a mixed WPA2/WPA3 network lists both, so SAE is checked first and
        // "[WPA2-PSK-CCMP][RSN-SAE-CCMP]" reads as WPA3; WPA2 is checked before WPA because "WPA2"
        // also contains "WPA".
        if (capabilities.contains("SAE")) {
            return "WPA3";
        }
        if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
            return "WPA2";
        }
        if (capabilities.contains("WPA")) {
            return "WPA";
        }
        if (capabilities.contains("WEP")) {
            return "WEP";
        }
        // This is the same "None" that WiFiInfo stores as the password of an open network.
        return "None";
    }

    public boolean disconnect() {
        return wifiManager.disconnect();
    }

    /**
     * setWifiEnabled is deprecated from API 29 (apps get false there and must send the user to the
     * settings panel) but still the call for the versions this app supports.
     */
    @SuppressWarnings("deprecation")
    public boolean openWifi() {
        // When WiFi is already on, this reports success without calling the deprecated setter.
        if (wifiManager.isWifiEnabled()) {
            return true;
        }
        return wifiManager.setWifiEnabled(true);
    }
}

/*
 * Carries the three values a WiFi QR code encodes; Gson reads the private fields by name, so
 * renaming one changes the JSON keys.
 */
package com.vr9.cv62.tvl.bean;

/**
 * What the WiFi QR code carries, as JSON through Gson: the network, its password and the link
 * to get the app.
 */
public class WiFiCode {
    private String wifiName;
    private String wifiPassword;
    private String downUrl;

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
}

/*
 * Holds a saved network name and its password; LitePal maps the two private fields to table
 * columns, so renaming either one changes the stored schema.
 */
package com.vr9.cv62.tvl.bean;

import org.litepal.crud.LitePalSupport;

/**
 * A saved WiFi password, one LitePal row per save. "None" as password marks an open network.
 */
public class WiFiInfo extends LitePalSupport {
    private String SSID;
    private String password;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

package com.vr9.cv62.tvl.util;

/**
 * Process-wide state flags.
 */
public class AppState {
    /**
     * Set when the splash screen has started in this process.
     */
    public static boolean splashStarted;
}

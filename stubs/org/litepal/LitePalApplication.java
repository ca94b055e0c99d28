// Stand-in for LitePal's LitePalApplication (org.litepal.guolindev:core): outside library not served by any registry here.
package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Base application class that gives LitePal the context its database lives in.
 */
public class LitePalApplication extends Application {

    private static Context sContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /** The running LitePalApplication, or null before one is attached. */
    public static Context getContext() {
        return sContext;
    }
}

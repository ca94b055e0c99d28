/*
 * Follows the app from startup through the splash screen: libraries set up in App.onCreate, the
 * agreement tied to the stored "version" value, the storage and phone-state explainer and system
 * request, the start report, and the ad step before the next screen. setUp resets the static
 * BFYMethod and BFYConfig fields so config from one test's response cannot carry into the next.
 * launch stores the version before the splash is built so the splash reads it when it starts. next
 * moves the clock in steps until a screen is started. Log messages written under the ad library
 * tags show what the ad calls received.
 */
package com.vr9.cv62.tvl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.bfy.adlibrary.BFYAdMethod;
import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.Enum;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.vr9.cv62.tvl.base.BaseActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import app.task.dialog.TaskDialogs;
import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    /**
     * Both permissions are requested together under request code 1315, and the tests pass them
     * back in this order.
     */
    static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() {
        TestSupport.startApi();
        BaseActivity.lastClickTime = -1;
        TaskDialogs.permissionDialogShowing = false;
        BFYMethod.phoneState = false;
        BFYConfig.otherParams = new HashMap<>();
        BFYConfig.isShowAd = false;
        BFYConfig.groupKey = "";
        BFYConfig.adAppId = "";
        BFYConfig.moreAppPics = null;
        BFYConfig.updateType = Enum.ShowUpdateType.ShowUpdateTypeNone;
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    static SplashActivity launch(int version) {
        PreferenceUtil.putInt("version", version);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the work posted during startup so the agreement dialog, or the skip, has already
        // happened when the splash is returned.
        TestSupport.advance(200);
        return splash;
    }

    static void tap(Activity a, int id) {
        // Asserting performClick's return value fails the test when the view has no click
        // listener.
        assertTrue(a.findViewById(id).performClick());
        TestSupport.advance(0);
    }

    /** The screen the splash goes on to, moving the clock in 100 ms steps until it starts one. */
    static String next(Activity a) {
        TestSupport.waitFor(() -> {
            TestSupport.advance(100);
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static boolean requested(String path) {
        // Unlike SettingTest.requested, this matches only at the start of the path.
        return ApiServer.requests().stream().anyMatch(r -> r.startsWith(path));
    }

    static String log(String tag, String start) {
        // Returns the first message under the tag that starts with the prefix, or null when none
        // does.
        for (LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(start)) return item.msg;
        return null;
    }

    /** App.onCreate: Bugly, BFYConfig.init with the app's values, the ad SDK's initAd. */
    @Test
    public void appStartsItsLibraries() {
        // Robolectric creates the application before each test, so App.onCreate has already run
        // without any activity being started.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals("WiFi管家", BFYConfig.getAppName());
        assertEquals("com.vr9.cv62.tvl", BFYConfig.getPkgName());
        assertEquals("YOUR_APP_ID", BFYConfig.getAppId());
        assertEquals("YOUR_APP_SECRET", BFYConfig.getAppSecret());
        assertEquals("1.0.0", BFYConfig.getVersionName());
        assertEquals("huawei", BFYConfig.getChannel());
        assertEquals(RuntimeEnvironment.getApplication(), BFYConfig.getApp());
        assertTrue(BFYAdMethod.isInit());
        // The app's own initAd call uses the app name with the "_android" suffix. The one made
        // after the start report uses the plain name with the config's group key.
        assertTrue(log("BFYAdMethod", "initAd WiFi管家_android groupKey=").endsWith("debug=true log=false ok=true"));
    }

    /** First run (version 0): confirm stores 10, the explainer asks for 1315, granting records the phone state, the ad runs. */
    @Test
    public void firstRunConfirmAndGrantGoesToTheAd() {
        SplashActivity splash = launch(0);
        tap(splash, R.id.tv_confirm);
        // Confirming the agreement stores 10, the value that later starts skip the agreement for.
        assertEquals(10, PreferenceUtil.getInt("version", 0));
        assertTrue(TestSupport.texts(splash.findViewById(R.id.tvContent)).get(0).startsWith("存储权限"));
        tap(splash, R.id.tvKnow);
        // The explainer is marked as answered as soon as it is confirmed, before the system
        // replies.
        assertTrue(PreferenceUtil.getBoolean("is_splash_phone", false));
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1315, request.requestCode);
        assertEquals(Arrays.asList(PERMS), Arrays.asList(request.requestedPermissions));
        // Robolectric records the system prompt as a started activity with the request-permissions
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // The start report is held back until the permission answer arrives.
        assertFalse(requested("/rest/comm/v1/appStart"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // The callback is delivered by hand. Afterwards the phone state is both stored in
        // preferences and set in BFYMethod.
        splash.onRequestPermissionsResult(1315, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(PreferenceUtil.getBoolean("PhoneState", false));
        assertTrue(BFYMethod.phoneState);
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(requested("/rest/comm/v1/appStart"));
    }

    /** Phone state refused: recorded as false, the splash still goes on. */
    @Test
    public void phoneStateRefusedStillGoesOn() {
        SplashActivity splash = launch(0);
        tap(splash, R.id.tv_confirm);
        tap(splash, R.id.tvKnow);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // Setting the flag to true first means the later false can only come from the denial being
        // handled.
        BFYMethod.phoneState = true;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        splash.onRequestPermissionsResult(1315, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(BFYMethod.phoneState);
        assertFalse(PreferenceUtil.getBoolean("PhoneState", false));
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    /** Explainer declined (onNotKnow = onCancel): no system request, phone state false, the splash goes on. */
    @Test
    public void explainerDeclinedGoesOnWithoutAsking() {
        SplashActivity splash = launch(0);
        tap(splash, R.id.tv_confirm);
        tap(splash, R.id.tvNotKnow);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertTrue(PreferenceUtil.getBoolean("is_splash_phone", false));
        // The default passed here is true, so a false result shows that false was actually stored.
        assertFalse(PreferenceUtil.getBoolean("PhoneState", true));
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    /** Explainer already answered (is_splash_phone): confirm goes straight to the ad, no explainer, no request. */
    @Test
    public void explainerAnsweredBeforeGoesStraightToTheAd() {
        PreferenceUtil.putBoolean("is_splash_phone", true);
        SplashActivity splash = launch(0);
        tap(splash, R.id.tv_confirm);
        // tvKnow is null because the explainer was never inflated.
        assertNull(splash.findViewById(R.id.tvKnow));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(requested("/rest/comm/v1/appStart"));
    }

    /** Version 10 skips the agreement; another value asks again, its links open the config's pages, cancel finishes. */
    @Test
    public void version10SkipsTheAgreementOtherValuesAskAgain() {
        SplashActivity splash = launch(10);
        // A stored 10 means the agreement dialog is never inflated.
        assertNull(splash.findViewById(R.id.tv_confirm));
        assertEquals(MainActivity.class.getName(), next(splash));
        // Any other stored value shows the agreement again. Its two links open the agreement and
        // privacy pages from the config.
        SplashActivity again = launch(5);
        tap(again, R.id.tv_user_agreement);
        assertEquals("https://www.provider.example/agreement.html", shadowOf(again).getNextStartedActivity().getDataString());
        tap(again, R.id.tv_privacy);
        assertEquals("https://www.provider.example/privacy.html", shadowOf(again).getNextStartedActivity().getDataString());
        tap(again, R.id.tv_cancel);
        assertTrue(again.isFinishing());
        // Cancelling finishes the splash without touching the stored value.
        assertEquals(5, PreferenceUtil.getInt("version", 0));
    }

    /** splashReportStatistical: reports the start, takes back the config, inits the ad with its group key, checks the city, shows the ad. */
    @Test
    public void startReportTakesBackTheConfigAndShowsTheAd() {
        SplashActivity splash = launch(10);
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        String report = ApiServer.requests().stream().filter(r -> r.startsWith("/rest/comm/v1/appStart")).findFirst().get();
        // The report's query starts with the app id, package, version, channel and device id, in
        // that order.
        assertTrue(report, report.startsWith("/rest/comm/v1/appStart?appId=YOUR_APP_ID&pkgName=com.vr9.cv62.tvl&version=1.0.0&channel=huawei&deviceId=robolectric-device&"));
        // Values from the config response land in otherParams, the ad settings and the update
        // type.
        assertEquals("18", BFYConfig.getOtherParamsForKey("money", ""));
        assertTrue(BFYMethod.isShowAdState());
        assertFalse(BFYMethod.isReviewState());
        assertEquals("standin_ad_app", BFYConfig.getAdAppId());
        assertTrue(BFYConfig.getMoreAppPics().isEmpty());
        assertEquals(Enum.ShowUpdateType.ShowUpdateTypeNone, BFYConfig.getUpdateType());
        assertTrue(log("BFYAdMethod", "initAd WiFi管家 groupKey=standin_group") != null);
        // The splash ad is shown with the group key and ad app id from the config.
        assertTrue(log("BFYAdMethod", "showSplashAd groupKey=standin_group appId=standin_ad_app") != null);
        assertTrue(log("SplashAdCallback", "splash ad shown") != null);
        TestSupport.waitFor(() -> requested("/rest/comm/v1/checkCity"));
    }

    /** Ad skipped (isShowAd false): no ad, the splash leaves after 1.5 s; a stored needCityRequest "false" stops the city check. */
    @Test
    public void adSkippedLeavesAfterTheDelay() {
        ApiServer.override("config.isShowAd", false);
        // The flag is stored as the string "false", and that is enough to stop the city check.
        PreferenceUtil.put("needCityRequest", "false");
        SplashActivity splash = launch(10);
        TestSupport.waitFor(() -> log("BFYAdMethod", "initAd WiFi管家 groupKey=standin_group") != null);
        // The two advances bracket the delay: nothing is started after the first one, and
        // MainActivity is started after the second.
        TestSupport.advance(1400);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        TestSupport.advance(200);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(log("BFYAdMethod", "showSplashAd"));
        assertFalse(requested("/rest/comm/v1/checkCity"));
    }

    /** A failing config request still lets the splash go on. */
    @Test
    public void failedConfigRequestStillGoesOn() {
        ApiServer.stop();
        SplashActivity splash = launch(10);
        assertEquals(MainActivity.class.getName(), next(splash));
        // When the request fails, the group key stays at the empty value from setUp and the
        // failure is logged.
        assertEquals("", BFYConfig.getGroupKey());
        assertTrue(log("BFYMethod", "appStart failed") != null);
    }

    /** WiFi off: the ad's end (here its error end, for a pro user) opens FirstActivity. */
    @Test
    public void wifiOffGoesToFirstActivity() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // For a pro user the ad step ends through the ad's error callback. With WiFi off, that end
        // leads to FirstActivity and the splash finishes.
        PreferenceUtil.putBoolean("isPro", true);
        SplashActivity splash = launch(10);
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(log("SplashAdCallback", "splash ad failed: no ad") != null);
        assertTrue(splash.isFinishing());
    }
}

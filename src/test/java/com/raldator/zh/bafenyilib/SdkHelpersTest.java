/*
 * Exercises the SDK helpers under Robolectric: eCPM formatting, the device id, preference date
 * arithmetic and key removal, the notification-settings intent, the city check and the request
 * signature. Each test starts the local ApiServer in setUp and lets pending work drain through
 * TestSupport.settle in tearDown. The city tests go through checkCity, which waits for
 * TenseCityUtil's asynchronous callback and joins its values into one string.
 */
package com.raldator.zh.bafenyilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.request.BFYRequest;
import com.raldator.zh.bafenyilib.util.ECPMUtil;
import com.raldator.zh.bafenyilib.util.IMEIMethod;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.raldator.zh.bafenyilib.util.TenseCityUtil;
import com.raldator.zh.bafenyipaylib.request.PayRequest;
import com.vr9.cv62.tvl.FirstActivity;
import com.vr9.cv62.tvl.TestSupport;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {
    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /**
     * Joins success, the tense flag and ipCity with spaces so one assertEquals checks all three.
     * It relies on TestSupport.waitFor to wait for the callback. The fixed appId, secret and
     * timestamp make the request URL predictable for cityNotTense.
     */
    private String checkCity() {
        AtomicReference<String> result = new AtomicReference<>();
        TenseCityUtil.requestTenseCity("A1", "S1", "1700000000000",
                (success, tense, ipCity, msg) -> result.set(success + " " + tense + " " + ipCity));
        TestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    /** eCPM becomes yuan with four decimals, below and above 1; bad input gives "0.0". */
    @Test
    public void ecpm() {
        // 12000 becomes 0.1200 and 250000 becomes 2.5000, so the value is divided by 100000 and
        // always shown with four decimals.
        assertEquals("0.1200", ECPMUtil.getECPM("12000"));
        assertEquals("2.5000", ECPMUtil.getECPM("250000"));
        // The failure result "0.0" has one decimal, not the four used on success, so callers can
        // tell it apart from a real zero.
        assertEquals("0.0", ECPMUtil.getECPM("abc"));
    }

    /** The device id is the android_id, "" when there is none. */
    @Test
    public void imei() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("robolectric-device", IMEIMethod.getIMEI(app));
        // Clearing android_id through Settings.System makes getIMEI return an empty string rather
        // than null.
        Settings.System.putString(app.getContentResolver(), "android_id", null);
        assertEquals("", IMEIMethod.getIMEI(app));
    }

    /** Whole days between two dates and since a time. */
    @Test
    public void preferenceDays() {
        // January 1 to January 31 counts 30, so the start day is not included.
        assertEquals(30, PreferenceUtil.getGapCount("2024-01-01", "2024-01-31"));
        // 36 hours ago counts as 1, so a partial day is dropped, not rounded up.
        assertEquals(1, PreferenceUtil.getTimeExpend(System.currentTimeMillis() - 36 * 3600 * 1000L));
    }

    /** remove drops the given keys and keeps the others. */
    @Test
    public void preferenceRemove() {
        // One value of each type is stored so the test shows that several keys go in one call and
        // an unrelated boolean survives.
        PreferenceUtil.put("a", "1");
        PreferenceUtil.put("b", 2);
        PreferenceUtil.put("c", true);
        PreferenceUtil.remove("a", "b");
        // After removal the getters fall back to the defaults they were given.
        assertEquals("", PreferenceUtil.getString("a", ""));
        assertEquals(0, PreferenceUtil.getInt("b", 0));
        assertTrue(PreferenceUtil.getBoolean("c", false));
    }

    /** toSetting opens the app's notification settings. */
    @Test
    public void toSettingOpensNotificationSettings() {
        FirstActivity act = Robolectric.buildActivity(FirstActivity.class).setup().get();
        PreferenceUtil.toSetting(act);
        // toSetting starts the intent for a result, so it is read from the for-result queue. The
        // package is passed under both the platform extra and the app_package key.
        Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals("com.vr9.cv62.tvl", intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals("com.vr9.cv62.tvl", intent.getStringExtra("app_package"));
    }

    /** City check, not tense: the flag is cleared and needCityRequest "false" stored. */
    @Test
    public void cityNotTense() {
        // The flag is set to true first so the test proves that a non-tense answer actively clears
        // it.
        BFYConfig.setTenseCity(true);
        assertEquals("true false 本地", checkCity());
        assertFalse(BFYConfig.isTenseCity());
        // needCityRequest is written asynchronously, so the test waits for it instead of reading
        // it at once.
        TestSupport.waitFor(() -> "false".equals(PreferenceUtil.getString("needCityRequest", "")));
        // The first recorded request shows the query order appId, timeStamp, then sign.
        assertTrue(ApiServer.requests().get(0).startsWith("/rest/comm/v1/checkCity?appId=A1&timeStamp=1700000000000&sign="));
    }

    /** City check, tense answer or server down: the tense flag is set and nothing stored. */
    @Test
    public void cityTenseOrFailing() {
        Map<String, Object> tense = new HashMap<>();
        tense.put("isTenseCity", true);
        tense.put("ipCity", "北京");
        // Overriding the checkCity answer makes the server report a tense city with the given
        // ipCity.
        ApiServer.override("checkCity", tense);
        BFYConfig.setTenseCity(false);
        assertEquals("true true 北京", checkCity());
        assertTrue(BFYConfig.isTenseCity());
        BFYConfig.setTenseCity(false);
        // With the server stopped the callback reports failure with an empty city, yet the tense
        // flag is still set, so a failed check is handled like a tense answer. needCityRequest
        // stays unset in both cases.
        ApiServer.stop();
        assertEquals("false true ", checkCity());
        assertTrue(BFYConfig.isTenseCity());
        assertEquals("", PreferenceUtil.getString("needCityRequest", ""));
    }

    /** The request sign is the md5 of "k=v&..." sorted by lower-case key. */
    @Test
    public void requestSign() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("timeStamp", "1700000000000");
        params.put("appId", "A1");
        params.put("Goods", "vip");
        // The expected sign is built by hand: keys ordered case-insensitively (appId, Goods,
        // timeStamp), joined as k=v with &, hashed with MD5 and printed as 32 lower-case hex
        // digits, with leading zeros kept by %032x.
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest("appId=A1&Goods=vip&timeStamp=1700000000000".getBytes(StandardCharsets.UTF_8));
        String expected = String.format("%032x", new BigInteger(1, digest));
        // The pay and base request classes must give the same sign for the same map.
        assertEquals(expected, PayRequest.getSign(params));
        assertEquals(expected, BFYRequest.getSign(params));
    }
}

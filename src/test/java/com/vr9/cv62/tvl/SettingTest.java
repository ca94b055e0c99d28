/*
 * Exercises the settings screen and the About screen it opens, against the recorded API server.
 * loadConfig must run before a screen opens, because it runs the library's start report and waits
 * until BFYConfig holds the server's config. Tests that override config values call it again.
 * open() always starts from a fresh MainActivity and taps the settings icon, so the screen gets
 * the intent the app really builds. The public static helpers share click, poll and intent-reading
 * logic, and viewed() consumes started intents so a dropped tap shows up as null.
 */
package com.vr9.cv62.tvl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.vr9.cv62.tvl.base.BaseActivity;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Before
    public void setUp() {
        TestSupport.startApi();
        BaseActivity.lastClickTime = -1;
        loadConfig();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /**
     * Runs the start report with a throwaway Activity and waits until its final callback sets
     * done, so the config is loaded when this returns.
     */
    public static void loadConfig() {
        boolean[] done = {false};
        BFYMethod.splashReportStatistical(Robolectric.buildActivity(Activity.class).get(), key -> { }, (skip, key, id) -> done[0] = true);
        TestSupport.waitFor(() -> done[0]);
    }

    public static ActivityController<SettingActivity> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.iv_setting));
        // Returns the controller rather than the activity so a test can drive pause and resume
        // later.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    public static void click(View view) {
        view.performClick();
        TestSupport.advance(0);
    }

    /**
     * Searches the content children from the newest layer, where dialogs sit, and returns null
     * when no layer holds the id.
     */
    public static View top(Activity activity, int id) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View view = content.getChildAt(i).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    public static boolean shows(Activity activity, String text) {
        return TestSupport.texts(activity.getWindow().getDecorView()).contains(text);
    }

    /**
     * Moves the Robolectric clock 100 ms on every poll, for conditions that only come true once
     * scheduled tasks run.
     */
    public static void until(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            TestSupport.advance(100);
            return condition.getAsBoolean();
        });
    }

    /**
     * Lets real wall-clock time pass without moving the Robolectric clock. Tests use it before
     * taps that must fall outside a one-second guard.
     */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        TestSupport.waitFor(() -> System.currentTimeMillis() >= end);
    }

    public static boolean requested(String part) {
        // Matches the fragment anywhere in a recorded request, path or query.
        return ApiServer.requests().stream().anyMatch(r -> r.contains(part));
    }

    public static void resolvable(String uri) {
        // Registers a made-up activity for an ACTION_VIEW intent on the given URI, so
        // PackageManager reports a handler for it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private static String viewed() {
        // Reads from the application's shadow, so an intent started by any activity counts. Each
        // call consumes one intent, so a second call returns null unless something else was
        // started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private static void assertGone(View... views) {
        for (View view : views) assertEquals(View.GONE, view.getVisibility());
    }

    /** On open the more-app views show, the pictures come from the stand-in into the banner; a tap opens the more-app link, a fast second tap is dropped. */
    @Test
    public void bannerShowsFetchedPicturesAndOpensMoreApps() {
        SettingActivity s = open().get();
        // The banner gets its pages only after the picture fetch returns, so the test waits for
        // them.
        TestSupport.waitFor(() -> s.banner_more.getChildCount() > 0);
        assertTrue(requested("/rest/comm/v1/moreAppPic"));
        for (View v : new View[]{s.banner_more, s.rly_moreapp, s.iv_close, s.iv_ad}) assertEquals(View.VISIBLE, v.getVisibility());
        View page = s.banner_more.getChildAt(0);
        assertTrue(page instanceof ImageView);
        // Waits for the image to load before tapping, so the tap lands on a finished page.
        TestSupport.waitFor(() -> ((ImageView) page).getDrawable() != null);
        page.performClick();
        assertEquals("https://m.market.example/more", viewed());
        // An immediate second tap starts nothing. After 600 ms on the Robolectric clock, the same
        // tap works again.
        page.performClick();
        assertNull(viewed());
        TestSupport.advance(600);
        page.performClick();
        assertEquals("https://m.market.example/more", viewed());
    }

    /** Pictures in the config show without a fetch; none, or a failed fetch, hides the banner. */
    @Test
    public void bannerFromConfigOrHidden() {
        // With pictures supplied in the config, the banner is built from them and no picture
        // request is made.
        ApiServer.override("config.moreAppPics", Collections.singletonList("http://127.0.0.1:9/a.png"));
        loadConfig();
        assertEquals(1, open().get().banner_more.getChildCount());
        assertFalse(requested("moreAppPic"));
        // reset clears the config override. The next override returns an empty picture list from
        // the fetch, which hides the banner.
        ApiServer.reset();
        ApiServer.override("moreAppPics", Collections.emptyList());
        loadConfig();
        SettingActivity none = open().get();
        TestSupport.waitFor(() -> none.banner_more.getVisibility() == View.GONE);
        // With the server stopped, the fetch fails and the banner is hidden the same way.
        ApiServer.stop();
        SettingActivity down = open().get();
        TestSupport.waitFor(() -> down.banner_more.getVisibility() == View.GONE);
    }

    /** The close icon hides banner, icon and ad image, and they stay hidden after a later start. */
    @Test
    public void closeHidesBannerNowAndLater() {
        SettingActivity s = open().get();
        TestSupport.waitFor(() -> s.banner_more.getChildCount() > 0);
        // The close choice has to be stored. After the config is reloaded and a new screen is
        // opened, the views are still gone once its pages load.
        click(s.iv_close);
        assertGone(s.banner_more, s.iv_close, s.iv_ad);
        loadConfig();
        SettingActivity later = open().get();
        TestSupport.waitFor(() -> later.banner_more.getChildCount() > 0);
        assertGone(later.banner_more, later.iv_close, later.iv_ad);
    }

    /** The pro entry shows, but is hidden for a pro user, with ads off, or in review state (which hides the more-app views too). */
    @Test
    public void proEntryHiddenForProAdsOffOrReview() {
        assertEquals(View.VISIBLE, open().get().csl_setting_pro.getVisibility());
        // Each open() builds a new screen that reads the pro flag and the config again, so every
        // condition is checked on its own.
        PreferenceUtil.putBoolean("isPro", true);
        assertGone(open().get().csl_setting_pro);
        PreferenceUtil.putBoolean("isPro", false);
        ApiServer.override("config.isShowAd", false);
        loadConfig();
        assertGone(open().get().csl_setting_pro);
        ApiServer.reset();
        // Review state hides the more-app row, the close icon and the ad image as well as the pro
        // entry.
        ApiServer.override("config.isReview", true);
        loadConfig();
        SettingActivity s = open().get();
        assertGone(s.csl_setting_pro, s.rly_moreapp, s.iv_close, s.iv_ad);
    }

    /** About shows name, version and both links; the privacy dot shows until the policy is opened there, which stores the configured value. */
    @Test
    public void aboutLinksAndPrivacyDot() {
        ActivityController<SettingActivity> controller = open();
        SettingActivity s = controller.get();
        // The dot shows on a fresh start because no policy view has been stored yet.
        assertEquals(View.VISIBLE, s.iv_point.getVisibility());
        click(s.findViewById(R.id.rly_l_about));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertTrue(shows(about, about.getString(R.string.app_name)) && shows(about, "V1.0.0"));
        assertEquals(View.VISIBLE, about.iv_privacy_point.getVisibility());
        click(about.findViewById(R.id.tv_user_agreement));
        assertEquals("https://www.provider.example/agreement.html", viewed());
        click(about.findViewById(R.id.tv_privacy));
        assertEquals("https://www.provider.example/privacy.html", viewed());
        assertGone(about.iv_privacy_point);
        // Opening the privacy policy from About stores "1" under this key and hides About's own
        // dot.
        assertEquals("1", PreferenceUtil.getString("HomeFragment_point", "0"));
        click(about.findViewById(R.id.iv_back));
        assertTrue(about.isFinishing());
        // Pausing and resuming the settings screen makes it read the stored value again, which
        // hides its dot.
        controller.pause().resume();
        assertGone(s.iv_point);
    }

    /** Share opens the system chooser, score the market page, feedback and more apps their links; a guarded tap within 1 s is dropped; back closes. */
    @Test
    public void rowsOpenTheirTargets() {
        // Gives the market URI a handler so the score row has an app to open.
        resolvable("market://details?id=com.vr9.cv62.tvl");
        SettingActivity s = open().get();
        click(s.findViewById(R.id.rly_share));
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("推荐一个好用的 WiFi 工具"));
        // Feedback tapped right after share is dropped by the guard, so nothing is started.
        click(s.findViewById(R.id.rly_feedback));
        assertNull(viewed());
        // Score opens right away after the dropped tap, so its tap does not go through the same
        // guard.
        click(s.findViewById(R.id.rly_score));
        assertEquals("market://details?id=com.vr9.cv62.tvl", viewed());
        // Once a second of real time has passed, the guarded rows work again.
        pause(1000);
        click(s.findViewById(R.id.rly_feedback));
        assertEquals("https://feedback.provider.example/wifi", viewed());
        pause(1000);
        click(s.rly_moreapp);
        assertEquals("https://m.market.example/more", viewed());
        click(s.findViewById(R.id.iv_back));
        assertTrue(s.isFinishing());
    }

    /** The pro dialog: open now starts the purchase (pay types after the order check), restore runs the restore (unpaid: recover_failed). */
    @Test
    public void proDialogPaysOrRestores() {
        SettingActivity s = open().get();
        click(s.csl_setting_pro);
        // Opening the purchase first runs the order check. The payment-type sheet appears only
        // after that, hence the wait for its title.
        click(top(s, R.id.tv_open_now));
        TestSupport.waitFor(() -> shows(s, "选择支付方式"));
        // Tapping the sheet's bottom view closes it. The advance and pause then let both the
        // posted work and the click guard lapse before the next tap.
        click(top(s, R.id.bottom_view));
        TestSupport.advance(1100);
        pause(1000);
        click(s.csl_setting_pro);
        click(top(s, R.id.tv_pro_restore));
        // No purchase was made, so restore ends in the recover_failed toast. until moves the clock
        // while it waits for that toast.
        until(() -> s.getString(R.string.recover_failed).equals(TestSupport.latestToast()));
    }
}

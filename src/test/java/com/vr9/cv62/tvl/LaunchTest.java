/*
 * Checks the app entry under Robolectric: the launch intent that the package manager resolves from
 * the manifest builds SplashActivity. On a first start the splash shows the agreement text and
 * starts no other screen.
 */
package com.vr9.cv62.tvl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /** The manifest's launcher opens the splash, which asks for the agreement on a first start. */
    @Test
    public void launcherShowsTheAgreement() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.vr9.cv62.tvl");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advancing 200 ms lets the splash post its dialog before the view tree is searched for
        // the text.
        TestSupport.advance(200);
        assertTrue(TestSupport.texts(splash.getWindow().getDecorView()).contains("用户协议和隐私政策"));
        assertTrue(launcher.getComponent().getClassName().endsWith("SplashActivity"));
        // No started activity shows that the splash waits for the agreement instead of moving on.
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);
    }
}

/*
 * Launches the app from its launcher intent against the local API server, lets one second of
 * main-looper time pass, then prints the activity's visible texts and saves its window as a PNG.
 * The server starts first so that any request made during start-up finds it.
 */
package com.vr9.cv62.tvl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.api.ApiServer;

/**
 * The README's start command: launches the app from its launcher activity with the API stand-in
 * running, prints the texts on the top screen and writes target/start-screen.png.
 * Not part of the test run (excluded in the pom).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + TestSupport.startApi());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.vr9.cv62.tvl");
        Activity top = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Runs everything posted with a delay of up to 1000 ms; a post due at 1200 ms is still
        // waiting when the texts are read.
        TestSupport.advance(1000);
        View screen = top.getWindow().getDecorView();
        System.out.println("Top screen: " + top.getClass().getSimpleName());
        for (String text : TestSupport.texts(screen)) System.out.println("  " + text);
        // Bitmap.createBitmap throws if the decor view's width or height is still 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        ApiServer.stop();
    }
}

/*
 * Helpers for the app's Robolectric tests, holding no state of their own. A test calls startApi
 * first, which sets a device id and clears the server's request log, and settle last, which waits
 * out app, HTTP and RxJava threads and then clears the log again. Between them, waitFor runs the
 * main looper without moving its clock, advance moves the clock, and texts and latestToast read
 * the screen.
 */
package com.vr9.cv62.tvl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.api.ApiServer;

/** Waits for the app's background work, and reads what a screen shows. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the API stand-in and gives the device an id: Robolectric's Settings.System holds no
     * android_id, which a phone answers from Settings.Secure. The request log starts empty: each
     * test before this one ended with settle(), so no late request of theirs can still arrive.
     */
    public static String startApi() {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "robolectric-device");
        String base = ApiServer.start();
        ApiServer.reset();
        return base;
    }

    /**
     * Ends a test (its @After): waits, 15 s at most, until no background work that it started
     * still runs (the city check's thread, HTTP calls and their callbacks, RxJava tasks, picture and
     * AsyncTask threads), so that none of it writes into the next test's application, preferences
     * or request log; then clears the stand-in. Work is over once no such thread is seen in 5 looks
     * in a row, 20 ms apart, which also covers a task handed from one thread to another. The main
     * looper is not run: what that work posted there is dropped with the test.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        // Each look sleeps 20 ms first, and one busy look resets the count, so the loop ends only
        // after five clear looks in a row, at least 100 ms of quiet. For example, busy at look 3
        // and clear at looks 4 to 8 ends after 8 looks, about 160 ms.
        while (quiet < 5) {
            sleep(20);
            List<String> busy = busyThreads();
            // The 15 s limit is checked only on a busy look, so a quiet run already under way may
            // finish past it.
            if (!busy.isEmpty() && System.currentTimeMillis() > end) throw new AssertionError("background work still running after 15 s: " + busy);
            quiet = busy.isEmpty() ? quiet + 1 : 0;
        }
        // Done after the wait, so a request made by the last thread is cleared as well.
        ApiServer.reset();
    }

    /** The other threads that run the app's code, an HTTP call or an RxJava task. */
    private static List<String> busyThreads() {
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The calling thread runs com.vr9 code itself (this class), so without this skip it
            // would always match and settle would never end.
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                // lookingAt tests only the start of the class name, so the okhttp3.RealCall prefix
                // also matches inner classes such as RealCall$AsyncCall. A pool thread waiting
                // idle in the JDK's queue has no matching frame and does not count.
                if (WORK.matcher(frame.getClassName()).lookingAt()) {
                    busy.add(thread.getKey().getName() + " at " + frame);
                    break;
                }
            }
        }
        return busy;
    }

    private static final Pattern WORK = Pattern.compile("com\\.vr9\\.|com\\.raldator\\.|app\\.task\\.|app\\.tool\\.|okhttp3\\.RealCall|io\\.reactivex\\.internal\\.schedulers\\.ScheduledRunnable");

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (without moving its clock) until the condition holds, 15 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle() runs only what is due at the current clock; delayed posts stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 15 s");
            sleep(20);
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        // For example, advance(1000) runs a post delayed 800 ms but leaves one delayed 1200 ms
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is INVISIBLE or GONE hides its whole subtree, because its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as Button and EditText count too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first: a parent's own text comes before its children, which are taken in index
            // order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The latest toast's text, whether shown by Toast.makeText or by utilcodex's own toast view. */
    public static String latestToast() {
        if (ShadowToast.getLatestToast() == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        // A toast built with its own view has no text of its own, so the message TextView inside
        // that view is read instead.
        if (text != null && !text.isEmpty()) return text;
        View view = ShadowToast.getLatestToast().getView();
        TextView message = view == null ? null : view.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}

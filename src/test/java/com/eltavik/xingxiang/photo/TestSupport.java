/*
 * Helpers shared by the Robolectric tests. startServer points the app at a fresh server through
 * the app.server system property. waitFor drives the main looper until an answer lands. find and
 * dialogShows search view trees for exact text, and screenshot draws views into PNG files.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Shared by the tests: the stand-in server on a free port with the app pointed at it, waiting for
 * answers that arrive on the main looper, and screenshots under target/screens.
 */
public final class TestSupport {

    public static StandInServer startServer() {
        // Port 0 lets the server take any free port, so baseUrl is the only way the app learns
        // where it is.
        StandInServer server = StandInServer.start(0);
        System.setProperty("app.server", server.baseUrl());
        return server;
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds or ten seconds pass.
     */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline, so a condition that never holds fails the test after about ten
        // real seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Checked only after the condition has failed, so a condition that already holds
            // returns without looping or failing.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor moves the paused looper's clock 100 ms and runs whatever falls due, so
            // delayed posts fire; the short real sleep gives work on other threads time to post
            // its results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs anything still queued right now without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first TextView under v showing exactly text, or null. */
    public static TextView find(View v, String text) {
        // Depth first, children in index order, so the first match in that order wins; text must
        // not be null or equals throws.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Whether the latest dialog (a tip, say) shows exactly text. */
    public static boolean dialogShows(String text) {
        // Throws a NullPointerException if no dialog has been shown, since getLatestDialog then
        // gives null.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    public static void screenshot(Activity activity, String name) {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    public static void screenshot(View view, String name) {
        File dir = new File("target/screens");
        dir.mkdirs();
        // At least 1x1 because createBitmap rejects a zero size, which a view never laid out would
        // give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

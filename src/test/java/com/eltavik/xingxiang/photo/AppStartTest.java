/*
 * Walks the launch path StartActivity, LauncherActivity, MainActivity under Robolectric, building
 * each screen from the intent the one before it started, and saves a screenshot at every step. The
 * StandInServer supplies the config the launcher reads, which the test sees as a changed ad
 * interval.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.eltavik.xingxiang.photo.activity.LauncherActivity;
import com.eltavik.xingxiang.photo.activity.MainActivity;
import com.eltavik.xingxiang.photo.activity.StartActivity;
import com.eltavik.xingxiang.photo.c.BaseAdActivity;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The app's start, as the launcher icon runs it; also the README's start command, which saves a
 * PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * A new server for each test instance, stopped in stopServer.
     */
    private final StandInServer server = TestSupport.startServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void agreeingToConsentLeadsThroughLauncherToMainScreen() {
        // Starts at 0 so the later 60000 check shows the launcher's config replaced it.
        BaseAdActivity.adIntervalMillis = 0;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.screenshot(consent.getWindow().getDecorView(), "1-consent");
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A one-element array lets the lambda keep the intent it polled; getNextStartedActivity
        // removes it, so it has to be captured on the call that sees it.
        Intent[] toLauncher = new Intent[1];
        TestSupport.waitFor(() -> (toLauncher[0] = shadowOf(start).getNextStartedActivity()) != null);
        assertEquals(LauncherActivity.class.getName(), toLauncher[0].getComponent().getClassName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, toLauncher[0]).setup().get();
        TestSupport.screenshot(launcher, "2-launcher");

        Intent[] toMain = new Intent[1];
        TestSupport.waitFor(() -> (toMain[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), toMain[0].getComponent().getClassName());
        assertEquals(60_000, BaseAdActivity.adIntervalMillis); // the server's config, vacation 1
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain[0]).setup().get();
        // Waiting for the hot list makes the screenshot show Home filled in.
        TestSupport.waitFor(() -> main.findViewById(ViewIds.recycler_home_hot) != null);
        TestSupport.screenshot(main, "3-main");
        assertEquals(2, ((QMUITabSegment) main.findViewById(ViewIds.tabSegment)).getTabCount());
    }
}

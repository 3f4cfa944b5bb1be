/*
 * Checks StartActivity's consent dialog and the ad settings LauncherActivity takes from a local
 * server serving DATA. setUp writes DATA to a temp file, names it through a system property,
 * starts the server and resets the static ad fields; tearDown stops the server and clears the
 * property. Each launch sets the app and splash ids in AdConfig and waits for the launcher to
 * finish, after which the tests read AdConfig and BaseAdActivity.adIntervalMillis. These fields
 * stay set between launches in one test, so the order of checks matters.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.eltavik.xingxiang.photo.activity.*;
import com.eltavik.xingxiang.photo.c.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** First-run consent; the launcher's ad configuration from the stand-in server (channel huawei). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    // The channel request is keyed by the app id
    private static final String DATA = ("{'configs':{"
            + "'h':{'obj':{'status':'0','huawei':'1.4'},'vacation':2,'closeAd':0},"
            + "'c0':{'obj':{'huawei':'1.4'},'vacation':2,'closeAd':0},'c1':{'obj':{},'vacation':1,'closeAd':1},"
            + "'n':{'vacation':0,'closeAd':0},'m':{'obj':{'huawei':'1.4'},'vacation':0,'closeAd':-1},'com.eltavik.xingxiang.photo':"
            + "{'obj':{'status':'0','appName':'a1','huawei':'','xiaomi':'fs','oppo':'bn'},'vacation':1,'closeAd':0}}}").replace('\'', '"');

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        File data = File.createTempFile("standin", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), DATA.getBytes("UTF-8"));
        System.setProperty("standin.data", data.getPath());
        server = TestSupport.startServer();
        AdConfig.adsHidden = false;
        // Starting values the launcher has to overwrite before the assertions can pass.
        AdConfig.adDisplayMode = -1;
        BaseAdActivity.adIntervalMillis = 0;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("standin.data");
    }

    private static String started(Activity activity) {
        // The name is relative to the package, such as ".activity.LauncherActivity".
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static StartActivity start(int button) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the button posted to the main looper before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
        return start;
    }

    @Test
    public void consentAskedUntilAgreedThenSkipped() {
        // Declining finishes StartActivity without starting anything.
        assertNull(shadowOf(start(Dialog.BUTTON_NEGATIVE)).getNextStartedActivity());
        assertEquals(".activity.LauncherActivity", started(start(Dialog.BUTTON_POSITIVE)));
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Only the two dialogs from the first two runs were shown: once agreed, a new
        // StartActivity finishes straight to the launcher.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(again.isFinishing());
        assertEquals(".activity.LauncherActivity", started(again));
    }

    private static Activity launch(String appId, String splashId) {
        AdConfig.setAppId(appId);
        AdConfig.setSplashCodeId(splashId);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.waitFor(launcher::isFinishing);
        return launcher;
    }

    private static void assertChannel(String appId, boolean hidden, int seconds) {
        launch(appId, "s");
        assertEquals(appId, hidden, AdConfig.adsHidden);
        // Seconds are turned into milliseconds, so 60 is checked as 60000.
        assertEquals(appId, seconds * 1000L, BaseAdActivity.adIntervalMillis);
    }

    @Test
    public void channelConfigurationRules() {
        assertChannel("h", true, 120); // status "0" and "1.4"; vacation 2 overridden
        assertEquals(0, AdConfig.adDisplayMode);
        assertChannel("c0", false, 30); // closeAd 0 wins over "1.4"
        // An empty map with closeAd 1 hides ads and sets 60 seconds, which stay in
        // adIntervalMillis for the next case.
        assertChannel("c1", true, 60);
        // The 60 seconds checked here are the ones c1 left, as this entry changes no interval.
        assertChannel("n", false, 60); // no map: closeAd alone, interval kept
        assertChannel("m", true, 120); // closeAd -1: the channel's "1.4"
    }

    @Test
    public void packageConfigurationFillsAdIdsAndFailuresLetTheAppGoOn() {
        // The entry under the package name supplies the ids: appName the app id, the empty channel
        // value the splash id, then the full-screen and banner ids.
        launch("1", "s");
        assertEquals("a1,,fs,bn", AdConfig.getAppId() + "," + AdConfig.getSplashCodeId() + ","
                + AdConfig.getFullScreenCodeId() + "," + AdConfig.getBannerCodeId());
        assertTrue(AdConfig.adsHidden); // closeAd 0, but the splash id is empty
        assertEquals(120_000, BaseAdActivity.adIntervalMillis);

        // An unreachable server address makes the configuration request fail; the launcher still
        // goes on to MainActivity.
        System.setProperty("app.server", "http://127.0.0.1:1/");
        assertEquals(".activity.MainActivity", started(launch("1", "s")));
    }
}

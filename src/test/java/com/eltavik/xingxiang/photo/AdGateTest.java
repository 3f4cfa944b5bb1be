/*
 * Checks the gate in front of saving in EditActivity and capturing in PhotographActivity: who is
 * sent to register or to buy VIP, when a VipDialog offering an ad appears, and when the action
 * goes straight on. Tests steer it through static fields on AdConfig and BaseAdActivity, which
 * reset restores before each test, and through the user saved in UserManager. clickStarts reports
 * which screen a click started, so a null means the gate kept the user on the current screen.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.activity.EditActivity;
import com.eltavik.xingxiang.photo.activity.PhotographActivity;
import com.eltavik.xingxiang.photo.c.AdCloseEvent;
import com.eltavik.xingxiang.photo.c.AdConfig;
import com.eltavik.xingxiang.photo.c.AdSdkInitializer;
import com.eltavik.xingxiang.photo.c.BaseAdActivity;
import com.eltavik.xingxiang.photo.entity.IdPhotoModel;
import com.eltavik.xingxiang.photo.loginAndVip.model.User;
import com.eltavik.xingxiang.photo.loginAndVip.ui.RegisterActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.VipActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.VipDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdGateTest {

    private final IdPhotoModel model = new IdPhotoModel();

    @Before
    public void reset() {
        // These fields are static, so without this reset whatever one test leaves behind carries
        // into the next; a lastAdShownTime of 0 is far outside the 120000 ms interval.
        AdConfig.adEnabled = true;
        AdConfig.adsHidden = false;
        BaseAdActivity.lastAdShownTime = 0;
        BaseAdActivity.adIntervalMillis = 120_000;
        BaseAdActivity.pendingAdActivity = null;
        UserManager.getInstance().logout();
        // Starts the ad SDK with empty callbacks, then idles the main looper so the work it posted
        // runs before the test.
        AdSdkInitializer.initAdSdk(new TTAdSdk.InitCallback() {
            public void success() {
            }

            public void fail(int code, String msg) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void login(int isVip) {
        User user = new User();
        user.setUsername("amy");
        user.setIsVip(isVip);
        UserManager.getInstance().saveUser(user);
    }

    /** Clicks the view and answers the class or action of the activity it started. */
    private static String clickStarts(Activity activity, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An explicit intent gives its class name, an implicit one its action, and no start gives
        // null.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void saveGate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("IdPhotoModel", model).putExtra("path", "a.png");
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        View save = edit.findViewById(R.id.top_bar_right_image);
        // Gives Environment.isExternalStorageManager, which the save's permission step asks, a storage.
        ShadowEnvironment.addExternalDir("sdcard");
        // With ads hidden, a logged-out user is sent to RegisterActivity and a non-VIP user to
        // VipActivity.
        AdConfig.adsHidden = true;
        assertEquals(RegisterActivity.class.getName(), clickStarts(edit, save));
        login(0);
        assertEquals(VipActivity.class.getName(), clickStarts(edit, save));
        login(1);
        // A VIP user gets the save-format dialog whether ads are hidden or not, and no activity
        // starts.
        for (boolean hidden : new boolean[] {true, false}) {
            AdConfig.adsHidden = hidden;
            Dialog before = ShadowDialog.getLatestDialog();
            assertNull(clickStarts(edit, save));
            assertNotSame(before, ShadowDialog.getLatestDialog());
            assertTrue(TestSupport.dialogShows("保存格式\u200B")); // QMUI ends a title with a zero-width space
        }
        // A VIP save leaves no ad activity pending.
        assertNull(BaseAdActivity.pendingAdActivity);
        login(0);
        // The loop left ads shown; a non-VIP save still offers a VipDialog with the watch-ad
        // button GONE, and buy goes to VipActivity.
        assertNull(clickStarts(edit, save));
        VipDialog dialog = (VipDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.showAd).getVisibility());
        assertEquals(VipActivity.class.getName(), clickStarts(edit, dialog.findViewById(R.id.buy)));
        UserManager.getInstance().logout();
        save.performClick();
        // Logged out, the same dialog's buy button leads to RegisterActivity.
        assertEquals(RegisterActivity.class.getName(), clickStarts(edit, ShadowDialog.getLatestDialog().findViewById(R.id.buy)));
    }

    @Test
    public void captureGate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotographActivity.class).putExtra("IdPhotoModel", model);
        PhotographActivity photo = Robolectric.buildActivity(PhotographActivity.class, intent).setup().get();
        View shutter = photo.findViewById(ViewIds.qib_image);
        // Within the interval it goes on: no face is seen, so onAdFinished shows its tip.
        BaseAdActivity.lastAdShownTime = System.currentTimeMillis();
        shutter.performClick();
        assertTrue(TestSupport.dialogShows("未检测到人脸，请保持正脸看向镜头"));
        // The count taken here lets later steps check exactly how many dialogs each path adds.
        int shown = ShadowDialog.getShownDialogs().size();

        // A time of 0 is older than the 120000 ms interval, so the next shutter click is gated by
        // a VipDialog whose ad button is visible.
        BaseAdActivity.lastAdShownTime = 0;
        shutter.performClick();
        VipDialog dialog = (VipDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.showAd).getVisibility());
        // close starts nothing and shows no tip: only the VipDialog was added to the count.
        assertNull(clickStarts(photo, dialog.findViewById(R.id.close)));
        assertFalse(dialog.isShowing());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        shutter.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.showAd).performClick();
        EventBus.getDefault().post(new AdCloseEvent());
        shadowOf(Looper.getMainLooper()).idle();
        // Watching the ad and then posting AdCloseEvent runs the capture: the second VipDialog
        // plus the no-face tip make shown + 3, and the pending ad activity is cleared.
        assertEquals(shown + 3, ShadowDialog.getShownDialogs().size());
        assertTrue(TestSupport.dialogShows("未检测到人脸，请保持正脸看向镜头"));
        assertNull(BaseAdActivity.pendingAdActivity);
    }
}

/*
 * Drives EditActivity on a generated cut-out and checks its container size, background colours,
 * beauty slider, outfit stickers and VIP-gated saving. start writes the cut-out as a PNG, opens
 * the activity with its path and a size spec, and returns once SuperImageView holds a bitmap;
 * EraserTest reuses it. click and drag act as a user's taps on dialogs and sliders. The ad flag,
 * EditActivity.cachedBitmap and the logged-in user are static state shared by tests, so setUp
 * resets them before each one.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.activity.EditActivity;
import com.eltavik.xingxiang.photo.c.AdConfig;
import com.eltavik.xingxiang.photo.entity.IdPhotoModel;
import com.eltavik.xingxiang.photo.loginAndVip.model.User;
import com.eltavik.xingxiang.photo.loginAndVip.ui.VipActivity;
import com.eltavik.xingxiang.photo.view.stickers.StickerView;
import com.eltavik.xingxiang.photo.view.zoom.SuperImageView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** Issue 7: the edit screen on a cut-out. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Before
    public void setUp() {
        // Hides ads, as the other screen tests do, so the screen loads without them.
        AdConfig.adsHidden = true;
        // cachedBitmap is static and carries the eraser's result between activities, so clearing
        // it keeps one test's photo out of the next.
        EditActivity.cachedBitmap = null;
        // Every test starts as a guest, since saving depends on the user's VIP flag.
        UserManager.getInstance().logout();
    }

    /** EditActivity on a 60×80 noisy cut-out (top 20 rows transparent) for a spec of w×h, once loaded. */
    static EditActivity start(int w, int h) throws IOException {
        // Seed 1 gives the same noise on every run. Both bounds begin with 0xFF and every value
        // lies between them, so each pixel is opaque and only its lower three bytes vary.
        int[] noise = new Random(1).ints(60 * 80, 0xFF644F3C, 0xFF9C503C).toArray();
        // Zeroes the first 20 rows of 60 pixels, indices 0 to 1199, leaving them fully
        // transparent; row 20 is the first opaque row.
        Arrays.fill(noise, 0, 60 * 20, 0);
        Bitmap photo = Bitmap.createBitmap(noise, 60, 80, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the alpha channel that the transparent band needs; the quality argument
            // has no effect for PNG.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IdPhotoModel model = new IdPhotoModel();
        model.setElectronicWidth(w);
        model.setElectronicHeight(h);
        Intent intent = new Intent().putExtra("path", file.getPath()).putExtra("IdPhotoModel", model);
        // setup() runs create, start and resume and makes the activity visible, so views have
        // their layout params.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        SuperImageView image = activity.findViewById(ViewIds.image_view);
        // The bitmap is not there yet when setup returns, so callers get the activity only after
        // it has loaded.
        TestSupport.waitFor(() -> image.getBitmap() != null);
        return activity;
    }

    /** Clicks the last view showing this text in the dialog (actions follow the message). */
    static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view whose text contains this string; the message comes before the
        // actions, so the last match is taken.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(found.size() - 1);
        // A text view inside an action may have no listener itself, so the walk climbs to the
        // first ancestor with one, or stops at a QMUIDialogMenuItemView.
        while (!view.hasOnClickListeners() && !(view instanceof QMUIDialogMenuItemView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void containerTakesOneAndAHalfTimesTheSpecWhenItFits() throws IOException {
        // A 60×80 spec gives a 90×120 container, 1.5 times each side; for 295×413, 1.5 times would
        // be about 442×619, which does not fit, so the spec size itself is used.
        ViewGroup.LayoutParams size = start(60, 80).findViewById(ViewIds.fl_edit).getLayoutParams();
        assertEquals(Arrays.asList(90, 120), Arrays.asList(size.width, size.height));
        size = start(295, 413).findViewById(ViewIds.fl_edit).getLayoutParams();
        assertEquals(Arrays.asList(295, 413), Arrays.asList(size.width, size.height));
    }

    @Test
    public void backgroundPickChangesColourAndMark() throws IOException {
        EditActivity activity = start(60, 80);
        RecyclerView colours = activity.findViewById(ViewIds.recycler_bg);
        // Two passes pick the same colour twice, so picking the colour already chosen must leave
        // colour and mark unchanged.
        for (int i = 0; i < 2; i++) {
            colours.findViewHolderForAdapterPosition(1).itemView.performClick();
            TestSupport.waitFor(() -> true);
            assertEquals(0xFF0191FF, ((ColorDrawable) activity.findViewById(ViewIds.fl_edit).getBackground()).getColor());
            // Only the picked item shows its mark; item 0 is left INVISIBLE.
            assertEquals(View.INVISIBLE, mark(colours, 0));
            assertEquals(View.VISIBLE, mark(colours, 1));
        }
    }

    /**
     * Visibility of the mark view R.id.iv_item in the item at this position; the item must be laid
     * out, or findViewHolderForAdapterPosition returns null.
     */
    private static int mark(RecyclerView colours, int position) {
        return colours.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_item).getVisibility();
    }

    @Test
    public void beautyLevelsChangeThePhotoAndZeroShowsTheOriginal() throws IOException {
        EditActivity activity = start(60, 80);
        SuperImageView image = activity.findViewById(ViewIds.image_view);
        SeekBar bar = activity.findViewById(ViewIds.sb_beauty);
        activity.findViewById(ViewIds.qib_beauty).performClick();
        TestSupport.waitFor(() -> true);
        drag(bar, 1);
        // The filtered photo arrives as a new bitmap object, so the wait compares references.
        TestSupport.waitFor(() -> image.getBitmap() != image.getOriginalBitmap());
        assertFalse(image.getBitmap().sameAs(image.getOriginalBitmap()));
        // Pixel (30, 20) lies in the first opaque row, right under the transparent band.
        assertTrue(Color.red(image.getBitmap().getPixel(30, 20)) > 120); // edge not darkened
        drag(bar, 0);
        // At level 0 the screen shows the original bitmap object itself.
        assertSame(image.getOriginalBitmap(), image.getBitmap());
        // Whitening reuses the same slider.
        activity.findViewById(ViewIds.qib_beauty_whitening).performClick();
        drag(bar, 1);
        TestSupport.waitFor(() -> image.getBitmap() != image.getOriginalBitmap());
        assertFalse(image.getBitmap().sameAs(image.getOriginalBitmap()));
    }

    /** A finger put down and lifted at this fraction of the bar's width. */
    private static void drag(SeekBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        // x is a pixel offset across the bar, 0 its left edge and 1 its right; down and up share
        // one point and time, so the bar sees a tap.
        float x = bar.getWidth() * fraction, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void outfitsReplaceAndAreRemovedOrMerged() throws IOException {
        EditActivity activity = start(60, 80);
        StickerView stickers = activity.findViewById(ViewIds.sticker_view);
        SuperImageView image = activity.findViewById(ViewIds.image_view);
        activity.findViewById(ViewIds.qib_change).performClick();
        TestSupport.waitFor(() -> activity.findViewById(ViewIds.recycler_edit_change) != null);
        RecyclerView outfits = activity.findViewById(ViewIds.recycler_edit_change);
        int red = 0xFFE53935, purple = 0xFF8E24AA;
        // A point 8 pixels above the bottom edge at mid width, where an outfit covers the figure;
        // the same point is later read from the photo itself.
        int x = stickers.getWidth() / 2, y = stickers.getHeight() - 8;

        pick(outfits, 0);
        assertEquals(red, stickers.createBitmap().getPixel(x, y));
        // A second pick replaces the first outfit rather than stacking on it, so the point turns
        // purple.
        pick(outfits, 1);
        assertEquals(purple, stickers.createBitmap().getPixel(x, y));
        activity.findViewById(ViewIds.qib_change_close).performClick();
        // This action drops the outfit: no sticker remains and the sticker view is GONE.
        click(ShadowDialog.getLatestDialog(), "取消");
        assertTrue(stickers.isNoneSticker());
        assertEquals(View.GONE, stickers.getVisibility());

        pick(outfits, 0);
        activity.findViewById(ViewIds.qib_change_close).performClick();
        // This action merges the outfit into the photo instead: the sticker is gone, its colour
        // stays in the image.
        click(ShadowDialog.getLatestDialog(), "应用");
        assertTrue(stickers.isNoneSticker());
        assertEquals(red, image.getBitmap().getPixel(x, y));
        // The merged bitmap also becomes the original, so beauty level 0 would now show the merged
        // photo.
        assertSame(image.getBitmap(), image.getOriginalBitmap());

        pick(outfits, 1);
        // The confirm button merges at once, with no dialog.
        activity.findViewById(ViewIds.qib_change_confirm).performClick();
        assertTrue(stickers.isNoneSticker());
        assertEquals(purple, image.getBitmap().getPixel(x, y));
    }

    private static void pick(RecyclerView outfits, int position) {
        outfits.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void savingWritesSpecSizedFilesForVipOnly() throws IOException {
        File dir = new File(App.getContext().getPicturesPath());
        User user = new User();
        UserManager.getInstance().saveUser(user);
        EditActivity activity = start(61, 83);
        activity.findViewById(R.id.top_bar_right_image).performClick();
        // A non-VIP save opens VipActivity and writes no file.
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, dir.list().length);

        // isExternalStorageManager() reads the first external dir; Robolectric has none
        ShadowEnvironment.addExternalDir("sd");
        user.setIsVip(1);
        UserManager.getInstance().saveUser(user);
        // One fresh activity per format; each finishes once its file is written, and the format is
        // picked by its text in the dialog.
        for (String format : new String[]{"JPG", "PNG"}) {
            EditActivity vip = start(61, 83);
            vip.findViewById(R.id.top_bar_right_image).performClick();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            click(ShadowDialog.getLatestDialog(), format);
            TestSupport.waitFor(vip::isFinishing);
        }
        String[] names = dir.list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertTrue(names[0].endsWith(".jpg") && names[1].endsWith(".png"));
        for (String name : names) {
            Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(new File(dir, name)));
            // Both files have the spec's size, 61×83, not the 60×80 source's or the container's.
            assertEquals(Arrays.asList(61, 83), Arrays.asList(saved.getWidth(), saved.getHeight()));
        }
    }
}

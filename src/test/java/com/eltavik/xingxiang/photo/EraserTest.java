/*
 * Checks EraserActivity alone and as opened from EditActivity. stroke drags a finger across the
 * image's middle, and check reads the undo and redo buttons and the alpha of two pixels in the
 * bitmap shown by iv_eraser. The eraser takes its photo from the static EditActivity.cachedBitmap
 * and, on confirm, hands the result back through the same field with only a result code, which is
 * why setUp clears it.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.eltavik.xingxiang.photo.activity.EditActivity;
import com.eltavik.xingxiang.photo.activity.EraserActivity;
import com.eltavik.xingxiang.photo.c.AdConfig;
import com.eltavik.xingxiang.photo.view.zoom.SuperImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Arrays;

/** Issue 8: the eraser with undo and redo. */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {

    @Before
    public void setUp() {
        AdConfig.adsHidden = true;
        EditActivity.cachedBitmap = null;
    }

    /** A finger across the middle, left to right. */
    private static void stroke(View image) {
        long now = SystemClock.uptimeMillis();
        float y = image.getHeight() / 2f;
        // Down at the left edge, one move to the middle, up at the right edge, all at half height,
        // so the erased band runs across the whole width.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, image.getWidth() / 2f, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, image.getWidth(), y, 0));
    }

    /** Undo's and redo's visibility, the photo's alpha at its centre and near its top. */
    private static void check(Activity eraser, int undo, int redo, int centreAlpha) {
        Bitmap photo = ((BitmapDrawable) ((ImageView) eraser.findViewById(ViewIds.iv_eraser)).getDrawable()).getBitmap();
        // (50, 5) near the top must stay at 255, so the stroke erases a band and not the whole
        // photo.
        assertEquals(Arrays.asList(undo, redo, centreAlpha, 255), Arrays.asList(eraser.findViewById(R.id.undo_button).getVisibility(),
                eraser.findViewById(R.id.redo_button).getVisibility(), Color.alpha(photo.getPixel(50, 50)), Color.alpha(photo.getPixel(50, 5))));
    }

    @Test
    public void strokeErasesAndUndoRedoRestoreAndEraseAgain() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        EditActivity.cachedBitmap = photo;
        // No intent extras: the activity reads the red 100×100 photo from cachedBitmap.
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        // Before any stroke both buttons are INVISIBLE and the photo is fully opaque.
        check(eraser, View.INVISIBLE, View.INVISIBLE, 255);
        stroke(eraser.findViewById(ViewIds.iv_eraser));
        check(eraser, View.VISIBLE, View.INVISIBLE, 0);
        eraser.findViewById(R.id.undo_button).performClick();
        // Undo brings back alpha 255 and swaps which button shows; redo then repeats the erase.
        check(eraser, View.INVISIBLE, View.VISIBLE, 255);
        eraser.findViewById(R.id.redo_button).performClick();
        check(eraser, View.VISIBLE, View.INVISIBLE, 0);
    }

    @Test
    public void confirmHandsTheErasedPhotoBackAndBackLeavesItAsItWas() throws IOException {
        EditActivity edit = EditTest.start(60, 80);
        SuperImageView image = edit.findViewById(ViewIds.image_view);
        Bitmap before = image.getBitmap();
        // Back runs first, so the unchanged photo is checked before the confirm pass replaces it.
        for (boolean confirm : new boolean[]{false, true}) {
            edit.findViewById(ViewIds.qib_eraser).performClick();
            Intent request = shadowOf(edit).getNextStartedActivity();
            ActivityController<EraserActivity> controller = Robolectric.buildActivity(EraserActivity.class, request).setup();
            EraserActivity eraser = controller.get();
            TestSupport.waitFor(() -> true);
            stroke(eraser.findViewById(ViewIds.iv_eraser));
            if (confirm) {
                eraser.findViewById(ViewIds.tv_eraser_confirm).performClick();
            } else {
                eraser.onBackPressed();
            }
            // Feeds the eraser's result code back to EditActivity with null data; the erased photo
            // reaches it only through cachedBitmap.
            shadowOf(edit).receiveResult(request, shadowOf(eraser).getResultCode(), null);
            controller.destroy();
            assertSame(confirm ? EditActivity.cachedBitmap : before, image.getBitmap());
            assertSame(image.getBitmap(), image.getOriginalBitmap());
            // (30, 40) is the middle of the 60×80 cut-out, below its transparent rows, so it is
            // opaque and becomes 0 only after confirm.
            assertEquals(confirm ? 0 : 255, Color.alpha(image.getBitmap().getPixel(30, 40)));
        }
    }
}

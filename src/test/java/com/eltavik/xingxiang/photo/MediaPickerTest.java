/*
 * Opens MediaPickerActivity through PickerMediaContract over three images inserted into the
 * MediaStore and checks the minimum and maximum limits and the parsed result. open builds the
 * intent with contract.createIntent, and the tests pass the activity's result code and intent back
 * through contract.parseResult, as a caller of the contract would get them.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.eltavik.xingxiang.photo.activity.MediaPickerActivity;
import com.eltavik.xingxiang.photo.entity.PickerMediaParameter;
import com.eltavik.xingxiang.photo.entity.PickerMediaResult;
import com.eltavik.xingxiang.photo.view.PickerMediaContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The album picker, opened through PickerMediaContract as PhotographActivity opens it
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    private final PickerMediaContract contract = new PickerMediaContract();

    private MediaPickerActivity open(PickerMediaParameter parameter) {
        // DATE_ADDED values 10, 9 and 8 make 0.jpg the newest, and the grid is expected to list 0,
        // 1 and 2 in that order.
        for (int i = 0; i < 3; i++) { // the device's pictures, 0 the newest
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, i + ".jpg");
            values.put(MediaStore.MediaColumns.DATE_ADDED, 10 - i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return Robolectric.buildActivity(MediaPickerActivity.class, contract.createIntent(RuntimeEnvironment.getApplication(), parameter)).setup().get();
    }

    @Test
    public void picksBetweenMinAndMaxAndConfirmReturnsThePaths() {
        // Exactly two pictures: minimum and maximum are both 2.
        MediaPickerActivity picker = open(new PickerMediaParameter().picture().min(2).max(2));
        RecyclerView grid = picker.findViewById(ViewIds.recycler_media);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(ViewIds.tv_confirm).performClick();
        // Confirming with one pick shows the at-least-two tip and keeps the picker open.
        assertTrue(TestSupport.dialogShows("请至少选择2个"));
        assertFalse(picker.isFinishing());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The third pick goes over the maximum, so a tip shows and it is not added.
        assertTrue(TestSupport.dialogShows("最多只能选择2个"));
        picker.findViewById(ViewIds.tv_confirm).performClick();
        PickerMediaResult result = contract.parseResult(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, result.getResultData().size());
        // The result keeps the order of picking: positions 0 and 1, whose paths contain "/0-" and
        // "/1-".
        assertTrue(result.getResultData().get(0).getPath().contains("/0-"));
        assertTrue(result.getResultData().get(1).getPath().contains("/1-"));
    }

    @Test
    public void backReturnsNoResult() {
        MediaPickerActivity picker = open(new PickerMediaParameter().picture());
        picker.findViewById(ViewIds.qib_back).performClick();
        assertTrue(picker.isFinishing());
        // Leaving without confirm gives a result whose isPicker is false.
        assertFalse(contract.parseResult(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent()).isPicker());
    }
}

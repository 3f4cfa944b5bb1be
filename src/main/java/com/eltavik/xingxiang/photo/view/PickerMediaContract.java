/*
 * Connects the Activity Result API to MediaPickerActivity. createIntent packs the parameter into
 * the intent and remembers its request code. parseResult wraps the returned list in a result
 * carrying that code.
 */
package com.eltavik.xingxiang.photo.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.eltavik.xingxiang.photo.activity.MediaPickerActivity;
import com.eltavik.xingxiang.photo.entity.PickerMediaParameter;
import com.eltavik.xingxiang.photo.entity.PickerMediaResult;

/**
 * Opens the media picker with the given parameter; the result holds the picked media only when
 * the picker confirmed.
 */
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {
    // The request code does not cross the parcel, so the contract keeps it for the result.
    private int requestCode = PickerMediaParameter.DEFAULT_REQUEST_CODE;

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        // This works because one contract instance serves one launch at a time. A later launch
        // through the same instance overwrites the remembered code.
        requestCode = input.getRequestCode();
        return new Intent(context, MediaPickerActivity.class).putExtra(PickerMediaParameter.PICKER_MEDIA, input);
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        PickerMediaResult result = new PickerMediaResult(requestCode);
        // On cancel, or when no intent comes back, the result still arrives, carrying the request
        // code and no data.
        if (resultCode == PickerMediaParameter.RESULT_OK && intent != null) {
            result.addData(intent.getParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA_DATA));
        }
        return result;
    }
}

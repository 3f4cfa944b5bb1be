package com.eltavik.xingxiang.photo.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.eltavik.xingxiang.photo.entity.PickerMediaParameter;
import com.eltavik.xingxiang.photo.entity.PickerMediaResult;

// SKELETON (build issue): completed by issue "Photograph".
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResult> {
    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        return new Intent();
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        return new PickerMediaResult(PickerMediaParameter.DEFAULT_REQUEST_CODE);
    }
}

package com.eltavik.xingxiang.photo.view.camera2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

// SKELETON (build issue): completed by issue "Photograph".
public class AutoFitTextureView extends TextureView {
    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

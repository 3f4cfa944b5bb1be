package com.eltavik.xingxiang.photo.view.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// SKELETON (build issue): completed by issue "Edit".
public class SuperImageView extends AppCompatImageView {
    private Bitmap bitmap;
    private Bitmap originalBitmap;

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    public void resetBitmap(Bitmap b) {
    }
}

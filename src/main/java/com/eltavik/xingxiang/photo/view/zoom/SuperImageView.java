/*
 * Keeps its own reference to the bitmap it shows, recorded by the overridden setImageBitmap before
 * the superclass draws it, alongside a separate original bitmap that callers set on their own or
 * through resetBitmap, which makes one bitmap both.
 */
package com.eltavik.xingxiang.photo.view.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 显示照片的ImageView：记住当前显示的图片和一张原图（美颜都从原图开始）
 */
public class SuperImageView extends AppCompatImageView {
    private Bitmap bitmap;
    private Bitmap originalBitmap;

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Recorded before the superclass call, so getBitmap answers whatever was last passed here,
        // null included.
        bitmap = bm;
        super.setImageBitmap(bm);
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

    /**
     * b 同时成为显示的图片和原图
     */
    public void resetBitmap(Bitmap b) {
        setImageBitmap(b);
        // After setImageBitmap, bitmap and originalBitmap refer to the same object until either
        // setter is called again.
        originalBitmap = b;
    }
}

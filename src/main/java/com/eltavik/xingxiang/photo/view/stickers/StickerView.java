package com.eltavik.xingxiang.photo.view.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

// SKELETON (build issue): completed by issue "Edit".
public class StickerView extends View {
    public interface OnStickerSizeChangeListener {
        void onSizeChange(int size);
    }

    private boolean locked;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isNoneSticker() {
        return true;
    }

    public void setCurrentSticker(Drawable sticker) {
    }

    public void removeAllStickers() {
    }

    public void updateStickerByIndex(int index, Drawable drawable) {
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public Bitmap createBitmap() {
        return null;
    }

    public void setOnStickerSizeChangeListener(OnStickerSizeChangeListener listener) {
    }
}

/*
 * Places a new sticker on a StickerView, scaled to the view's width and resting on its bottom
 * edge.
 */
package com.eltavik.xingxiang.photo.view.stickers;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class StickerUtils {

    /**
     * 添加贴纸：宽度与贴纸层相同，贴在底部
     */
    public static void addSticker(StickerView stickerView, int drawableRes) {
        Drawable sticker = ContextCompat.getDrawable(stickerView.getContext(), drawableRes);
        // Example: a sticker 540×200 on a 1080×1440 view gets scale 2, and its top sits at 1440 −
        // 400 = 1040. A view not yet laid out has width 0 and gives scale 0.
        float scale = (float) stickerView.getWidth() / sticker.getIntrinsicWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(0, stickerView.getHeight() - sticker.getIntrinsicHeight() * scale);
        stickerView.addSticker(sticker, matrix);
    }
}

package com.eltavik.xingxiang.photo.view.stickers;

// SKELETON (build issue): completed by issue "Edit".
public final class StickerUtils {
    public static void addSticker(StickerView stickerView, int drawableRes) {
    }
}

/*
 * Keeps stickers and their matrices in two parallel lists, index for index, drawn in list order so
 * later stickers lie on top. A touch selects the topmost sticker under the finger. Moves then
 * apply a translation or a scale to that sticker's matrix, which maps the drawable's intrinsic
 * bounds to view coordinates. The size listener hears the count after every add, replace or clear.
 */
package com.eltavik.xingxiang.photo.view.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltavik.xingxiang.photo.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸层：贴纸画在照片上方，点中的贴纸为当前贴纸，单指拖动，双指缩放
 */
public class StickerView extends View {
    public interface OnStickerSizeChangeListener {
        void onSizeChange(int size);
    }

    /**
     * Both lists must keep the same length. updateStickerByIndex replaces only the drawable and
     * keeps its matrix.
     */
    private final List<Drawable> stickers = new ArrayList<>();
    private final List<Matrix> matrices = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Matched by identity; when the same drawable is in the list twice, indexOf finds the first
     * copy's matrix.
     */
    private Drawable currentSticker;
    private boolean locked;
    private OnStickerSizeChangeListener listener;
    /**
     * The last pointer position, for drag deltas, and the last finger spread, for pinch ratios.
     */
    private float lastX, lastY, lastDistance;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public void addSticker(Drawable sticker, Matrix matrix) {
        stickers.add(sticker);
        matrices.add(matrix);
        currentSticker = sticker;
        onStickersChanged();
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    public void setCurrentSticker(Drawable sticker) {
        currentSticker = sticker;
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        matrices.clear();
        currentSticker = null;
        onStickersChanged();
    }

    public void updateStickerByIndex(int index, Drawable drawable) {
        // Throws IndexOutOfBoundsException when index is outside the list.
        stickers.set(index, drawable);
        currentSticker = drawable;
        onStickersChanged();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * 锁定后不响应触摸，也不画选中框
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * 贴纸层画成与视图同大的图片，其余部分透明
     */
    public Bitmap createBitmap() {
        // Goes through draw, so the selection frame is included unless the view is locked.
        return ImageUtils.viewToBitmap(this);
    }

    public void setOnStickerSizeChangeListener(OnStickerSizeChangeListener listener) {
        this.listener = listener;
    }

    private void onStickersChanged() {
        invalidate();
        if (listener != null) {
            listener.onSizeChange(stickers.size());
        }
    }

    // 贴纸在视图中的区域
    private RectF stickerRect(int index) {
        Drawable sticker = stickers.get(index);
        RectF rect = new RectF(0, 0, sticker.getIntrinsicWidth(), sticker.getIntrinsicHeight());
        // mapRect gives the axis-aligned box around the mapped rectangle; both hit tests and the
        // frame use that box.
        matrices.get(index).mapRect(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < stickers.size(); i++) {
            Drawable sticker = stickers.get(i);
            canvas.save();
            canvas.concat(matrices.get(i));
            // Bounds are set to the intrinsic size because the matrix, not the bounds, carries
            // position and scale.
            sticker.setBounds(0, 0, sticker.getIntrinsicWidth(), sticker.getIntrinsicHeight());
            sticker.draw(canvas);
            canvas.restore();
            if (!locked && sticker == currentSticker) {
                // Drawn after restore, so the frame is in view coordinates and keeps its 3 px
                // stroke at any sticker scale.
                canvas.drawRect(stickerRect(i), framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass through to the views below.
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 自上而下找到点中的贴纸
                currentSticker = null;
                // Searched from the end because the last sticker is drawn on top.
                for (int i = stickers.size() - 1; i >= 0 && currentSticker == null; i--) {
                    if (stickerRect(i).contains(event.getX(), event.getY())) {
                        currentSticker = stickers.get(i);
                    }
                }
                invalidate();
                if (currentSticker == null) {
                    // Returning false on a miss means no further events of this gesture arrive;
                    // the invalidate above clears the frame.
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the spread when a second finger lands, so the first pinch move scales
                // from this distance.
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 剩下的手指继续拖动
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // Only the first two pointers count: when pointer 0 lifts, pointer 1 continues.
                // The early return skips the shared update below, which would read pointer 0, the
                // one lifting.
                lastX = event.getX(index);
                lastY = event.getY(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker == null) {
                    break;
                }
                Matrix matrix = matrices.get(stickers.indexOf(currentSticker));
                if (event.getPointerCount() > 1) {
                    float distance = distance(event);
                    // Example: fingers moving from 200 px apart to 300 px apart scale the sticker
                    // by 1.5 around their midpoint.
                    matrix.postScale(distance / lastDistance, distance / lastDistance,
                            (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastDistance = distance;
                } else {
                    // A single-finger move adds the change since the last event.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                invalidate();
                break;
        }
        // Every handled event moves the anchor here, so the next move's delta starts from this
        // point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}

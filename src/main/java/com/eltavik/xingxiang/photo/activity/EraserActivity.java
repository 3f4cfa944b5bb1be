/*
 * Lets the user erase parts of the shared edit bitmap by dragging a finger over it. Each gesture
 * draws with a clearing paint into a fresh copy of the current bitmap and shows that copy live. On
 * finger-up it hands the copy to the base class as the new main bitmap. Confirm writes the current
 * main bitmap back to EditActivity.cachedBitmap.
 */
package com.eltavik.xingxiang.photo.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;

import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.history.UndoRedoPanel;

/**
 * 消除界面：手指划过处擦成透明，可撤销和重做，完成后结果放回 EditActivity.cachedBitmap
 */
public class EraserActivity extends EditImageActivity {

    // 画笔宽度（屏幕像素）
    private static final float BRUSH_WIDTH = 40;

    /**
     * The CLEAR transfer mode makes every pixel under a stroke fully transparent; round caps and
     * joins keep strokes smooth and turn a single tap into a dot.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap erased;
    private Canvas canvas;
    /**
     * Bitmap coordinates of the previous touch, so that each move draws a segment from there.
     */
    private final float[] last = new float[2];

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mainImage = findViewById(ViewIds.iv_eraser);
        mRedoUndoController = new UndoRedoPanel(this, findViewById(android.R.id.content));
        changeMainBitmap(EditActivity.cachedBitmap, false);

        mainImage.setOnTouchListener((v, event) -> {
            // Without a bitmap the touch is not consumed.
            if (mainBitmap == null) {
                return false;
            }
            // 触摸点换算到图片坐标
            Matrix inverse = new Matrix();
            // The inverted image matrix maps view pixels to bitmap pixels; padding is taken off
            // first because the image matrix works inside the padded area.
            mainImage.getImageMatrix().invert(inverse);
            float[] point = {event.getX() - mainImage.getPaddingLeft(), event.getY() - mainImage.getPaddingTop()};
            inverse.mapPoints(point);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // 在副本上擦除，抬起时再记入历史
                    erased = mainBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    canvas = new Canvas(erased);
                    // mapRadius scales the screen brush width into bitmap pixels. A
                    // 2000-pixel-wide bitmap shown 1000 pixels wide has an inverse scale of 2, so
                    // the stroke is 80 bitmap pixels wide.
                    paint.setStrokeWidth(inverse.mapRadius(BRUSH_WIDTH));
                    mainImage.setImageBitmap(erased);
                    canvas.drawPoint(point[0], point[1], paint);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // MOVE and UP draw on the canvas made by the last DOWN.
                    canvas.drawLine(last[0], last[1], point[0], point[1], paint);
                    break;
                case MotionEvent.ACTION_UP:
                    canvas.drawLine(last[0], last[1], point[0], point[1], paint);
                    // Because only the finished copy is handed over, one undo step covers the
                    // whole gesture.
                    changeMainBitmap(erased, true);
                    break;
            }
            last[0] = point[0];
            last[1] = point[1];
            mainImage.invalidate();
            return true;
        });
        findViewById(ViewIds.tv_eraser_confirm).setOnClickListener(v -> {
            // The result goes back through this static field, not through the result intent.
            EditActivity.cachedBitmap = mainBitmap;
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the undo panel made in onCreate.
        mRedoUndoController.release();
    }
}

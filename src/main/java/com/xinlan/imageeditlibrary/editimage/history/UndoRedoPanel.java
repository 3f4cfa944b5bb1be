/*
 * Undo and redo buttons for the image editor, backed by a History of bitmaps. Edits feed pairs of
 * bitmaps in through pushBitmaps. A click asks History for the bitmap to show and hands it to the
 * activity. A History listener shows each button only while that step is possible, and release
 * detaches the listener and clears the history.
 */
package com.xinlan.imageeditlibrary.editimage.history;

import android.graphics.Bitmap;
import android.view.View;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import com.eltavik.xingxiang.photo.R;

public class UndoRedoPanel implements View.OnClickListener {

    private EditImageActivity activity;
    private View rootView;
    private View undoButton;
    private View redoButton;

    /**
     * Created with the panel and emptied by release.
     */
    private History mHistory = new History();

    /**
     * Whenever History reports a change, button visibility is worked out again.
     */
    private History.Listener mHistoryListener = new History.Listener() {
        @Override
        public void onHistoryChanged(History history) {
            refreshButtons();
        }
    };

    public UndoRedoPanel(EditImageActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        this.undoButton = rootView.findViewById(R.id.undo_button);
        this.redoButton = rootView.findViewById(R.id.redo_button);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        // Sets the starting visibility before the listener is attached, since no change event has
        // fired yet.
        this.refreshButtons();
        mHistory.addListener(mHistoryListener);
    }

    public void release() {
        if (null != mHistory) {
            // The listener is removed before clear, so any change event from clearing no longer
            // reaches the buttons.
            mHistory.removeListener(mHistoryListener);
            mHistory.clear();
        }
    }

    /**
     * 显示历史中的撤消位图
     */
    protected void undo() {
        final Bitmap lastBitmap = mHistory.getUndoBitmap();
        // A missing or recycled bitmap is ignored, and the main image stays as it was.
        if (null != lastBitmap && !lastBitmap.isRecycled()) {
            activity.changeMainBitmap(lastBitmap, false);
        }
    }

    public void pushBitmaps(Bitmap src, Bitmap result) {
        // Both bitmaps are pushed only when src is usable, so the before and after images enter
        // history together; result itself is not checked.
        if (null != src && !src.isRecycled()) {
            mHistory.push(src);
            mHistory.push(result);
        }
    }

    /**
     * 显示历史中的重做位图
     */
    protected void redo() {
        final Bitmap lastBitmap = mHistory.getRedoBitmap();
        if (null != lastBitmap && !lastBitmap.isRecycled()) {
            activity.changeMainBitmap(lastBitmap, false);
        }
    }

    /**
     * 更新Panel面板 按钮的显示or隐藏
     */
    public void refreshButtons() {
        this.undoButton.setVisibility(this.mHistory.canUndo() ? View.VISIBLE
                : View.INVISIBLE);
        this.redoButton.setVisibility(this.mHistory.canRedo() ? View.VISIBLE
                : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the two stored buttons; clicks on any other view do nothing.
        if (v == this.undoButton) {
            undo();
        } else if (v == this.redoButton) {
            redo();
        }
    }
}

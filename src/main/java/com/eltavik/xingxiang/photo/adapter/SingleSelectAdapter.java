/*
 * Base adapter that tracks a single selected position and redraws the old and new rows when the
 * selection moves, leaving subclasses to draw the mark in convert.
 */
package com.eltavik.xingxiang.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class SingleSelectAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    protected int selectedPosition;

    public SingleSelectAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public boolean selectPosition(int toPosition) {
        // Rejects a repeat selection and positions past the end; with 4 items, a call with 4 or 5
        // returns false and changes nothing.
        if (selectedPosition == toPosition || toPosition > getItemCount() - 1) {
            return false;
        }
        int oldPosition = selectedPosition;
        selectedPosition = toPosition;
        // Both rows are redrawn so the old one drops its mark and the new one shows it.
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
        return true;
    }

}

/*
 * Single-select adapter for a row of color swatches, where each integer in the list is a color
 * value and a check mark marks the chosen swatch.
 */
package com.eltavik.xingxiang.photo.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.eltavik.xingxiang.photo.R;

import java.util.List;

public class ColorAdapter extends SingleSelectAdapter<Integer, BaseViewHolder> {

    public ColorAdapter(List<Integer> data) {
        super(R.layout.item_edit_bg, data);
        // The first swatch starts selected, so a check mark appears before any tap.
        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        QMUIRadiusImageView2 qiv2 = helper.getView(R.id.qiv2_item);
        // The position comes from looking the color value up in the list, so a color repeated
        // later resolves to its first index.
        int position = getItemPosition(item);
        int color;
        // Only the first swatch gets the primary-color border; every other swatch's border matches
        // its own fill.
        if (position == 0) {
            color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        } else {
            color = item;
        }
        qiv2.setBorderColor(color);

        qiv2.setBackgroundColor(item);

        // The check mark shows only on the row whose position equals selectedPosition, which
        // selectPosition in the base class updates.
        helper.setVisible(R.id.iv_item, position == selectedPosition);

    }
}

/*
 * Adapter that shows each integer in its list as an image resource in a grid or list row.
 */
package com.eltavik.xingxiang.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eltavik.xingxiang.photo.R;

import java.util.List;

public class ChangeIconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public ChangeIconAdapter(List<Integer> data) {
        super(R.layout.item_edit_change, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // The item itself is passed as the drawable resource id, so every list entry must be a
        // valid drawable id.
        helper.setImageResource(R.id.iv_item, item);
    }

}

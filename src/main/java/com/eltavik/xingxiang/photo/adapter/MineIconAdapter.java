/*
 * Adapter that shows each integer in its list as an image resource in a row of the mine screen.
 */
package com.eltavik.xingxiang.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eltavik.xingxiang.photo.R;

import java.util.List;

public class MineIconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public MineIconAdapter(List<Integer> data) {
        super(R.layout.login_item_mine, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // The item is used directly as the drawable resource id for the row's image.
        helper.setImageResource(R.id.iv_item, item);
    }

}

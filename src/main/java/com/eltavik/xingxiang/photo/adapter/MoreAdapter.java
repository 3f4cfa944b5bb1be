/*
 * Adapter for a list of ID photo sizes, showing each model's title and its print size in
 * millimetres.
 */
package com.eltavik.xingxiang.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.entity.IdPhotoModel;

import java.util.List;

public class MoreAdapter extends BaseQuickAdapter<IdPhotoModel, BaseViewHolder> {

    public MoreAdapter(List<IdPhotoModel> data) {
        super(R.layout.item_more, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IdPhotoModel item) {
        helper.setText(R.id.tv_item1, item.getTitle());
        // Print width and height are joined as "WxHmm", so 35 and 49 give "35x49mm".
        helper.setText(R.id.tv_item2, item.getPrintingWidth() + "x" + item.getPrintingHeight() + "mm");
    }

}

/*
 * Adapter for the home screen's list of ID photo sizes, filling each rounded card with the model's
 * title, pixel size and print size in millimetres.
 */
package com.eltavik.xingxiang.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.entity.IdPhotoModel;

import java.util.List;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class HotPhotoAdapter extends BaseQuickAdapter<IdPhotoModel, BaseViewHolder> {

    public HotPhotoAdapter(List<IdPhotoModel> data) {
        super(R.layout.item_home_hot, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IdPhotoModel item) {
        QMUILinearLayout ll = helper.getView(R.id.qll_item);
        // The 3 dp corner radius is converted to pixels so cards keep the same rounding on screens
        // of any density.
        ll.setRadius(QMUIDisplayHelper.dpToPx(3));

        helper.setText(R.id.tv_item1, item.getTitle());
        // Width and height are joined with an "x" and a unit suffix, so 295 and 413 give
        // "295x413px"; the next line does the same with "mm".
        helper.setText(R.id.tv_item2, item.getElectronicWidth() + "x" + item.getElectronicHeight() + "px");
        helper.setText(R.id.tv_item3, item.getPrintingWidth() + "x" + item.getPrintingHeight() + "mm");
    }

}

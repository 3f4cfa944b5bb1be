/*
 * Grid adapter for a media picker that shows image or audio thumbnails with a checkbox and keeps a
 * list of chosen items capped at maxCount. The adapter is its own click listener: a tap toggles
 * the tapped item in selectedMedia and redraws the affected rows, and convert reads selectedMedia
 * to set each checkbox. When the cap is reached, a registered OnSelectLimitListener is told and
 * nothing changes, except that a cap of one swaps the old choice for the new one.
 */
package com.eltavik.xingxiang.photo.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {
    /**
     * The selection list, handed out as is by getSelectedMedia, so a caller that changes it also
     * changes what the checkboxes show on the next redraw.
     */
    private final ArrayList<MediaModel> selectedMedia = new ArrayList<>();
    private final int maxCount;
    /**
     * Optional; when unset, taps past the cap are ignored silently.
     */
    private OnSelectLimitListener limitListener;

    public MediaPickerAdapter(List<MediaModel> data, int maxCount) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxCount = maxCount;
    }

    /**
     * The default media are copied into the selection so the matching checkboxes start ticked;
     * items are matched with contains, which relies on MediaModel equality.
     */
    public MediaPickerAdapter(List<MediaModel> data, int maxCount, ArrayList<MediaModel> defaultMedia) {
        super(R.layout.item_picker_media, data);
        setOnItemClickListener(this);
        this.maxCount = maxCount;

        selectedMedia.clear();
        selectedMedia.addAll(defaultMedia);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 qiv = helper.getView(R.id.qiv2_item);
        // flag 1: audio, shown with a fixed icon
        if (item.getFlag() == 1) {
            qiv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            qiv.setImageResource(R.drawable.icon_audio);
        } else {
            qiv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(item.getPath()).into(qiv);
        }

        CheckBox cb = helper.getView(R.id.cb_item);
        cb.clearFocus();
        // The checkbox state is rebuilt from selectedMedia on every bind, so a recycled row never
        // keeps another item's tick.
        cb.setChecked(selectedMedia.contains(item));

        TextView tv = helper.getView(R.id.tv_item);
        // flag 0 has no duration to show
        if (item.getFlag() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            // Items whose flag is not 0 show their duration text; for flag 0 the label is hidden.
            tv.setText(item.getDuration());
        }
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public ArrayList<MediaModel> getSelectedMedia() {
        return selectedMedia;
    }

    public void setLimitListener(OnSelectLimitListener listener) {
        this.limitListener = listener;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // A tap on a selected item removes it; a tap on an unselected item adds it unless the cap
        // blocks it.
        MediaModel item = getItem(position);
        if (selectedMedia.contains(item)) {
            selectedMedia.remove(item);
        } else {
            // With a cap of one and an item already chosen, the old choice is cleared and its row
            // redrawn, so tapping B after A leaves only B selected.
            if (maxCount == 1 && selectedMedia.size() == maxCount) {
                int oldPosition = getItemPosition(selectedMedia.get(0));
                selectedMedia.clear();
                notifyItemChanged(oldPosition);
            } else if (selectedMedia.size() == maxCount) {
                if (limitListener != null) {
                    limitListener.onLimitExceeded();
                }
                return;
            }
            selectedMedia.add(item);
        }

        // Redraws the tapped row so its checkbox matches the updated selection.
        notifyItemChanged(position);
    }

    /**
     * Callback fired when a tap would push the selection past maxCount.
     */
    public interface OnSelectLimitListener {
        void onLimitExceeded();
    }

}

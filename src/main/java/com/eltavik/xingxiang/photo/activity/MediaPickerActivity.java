/*
 * Shows a picker over the device's pictures, audio or video. initData reads the
 * PickerMediaParameter from the intent and queries the media store for the matching type. It hands
 * the list, the maximum and the preselected items to the adapter, which reports when the maximum
 * is hit. Confirm checks the minimum before returning the selection.
 */
package com.eltavik.xingxiang.photo.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.adapter.MediaPickerAdapter;
import com.eltavik.xingxiang.photo.base.BaseActivity;
import com.eltavik.xingxiang.photo.entity.MediaModel;
import com.eltavik.xingxiang.photo.entity.PickerMediaParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Grid of the device's media of the parameter's type. Confirm returns the picked list under
 * PICKER_MEDIA_DATA with RESULT_OK; back returns nothing.
 */
public class MediaPickerActivity extends BaseActivity {
    /**
     * Filled lazily by findCachedViewById; an id whose lookup gave null is looked up again on the
     * next call.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_picker;
    }

    @Override
    protected void initData() {
        PickerMediaParameter parameter = getIntent().getParcelableExtra(PickerMediaParameter.PICKER_MEDIA);
        MediaPickerAdapter adapter = new MediaPickerAdapter(queryMedia(parameter.getType()), parameter.getMax(), parameter.getPickerData());
        // The limit tip is anchored to the confirm button, the same place as the minimum tip.
        adapter.setLimitListener(() -> showTimedTip(findCachedViewById(ViewIds.tv_confirm), "最多只能选择" + parameter.getMax() + "个"));
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.recycler_media);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);

        findCachedViewById(ViewIds.qib_back).setOnClickListener(v -> finish());
        findCachedViewById(ViewIds.tv_confirm).setOnClickListener(v -> {
            // Fewer picks than the minimum keep the screen open; with a minimum of 0, any
            // selection, even an empty one, is returned.
            if (adapter.getSelectedMedia().size() < parameter.getMin()) {
                showTimedTip(v, "请至少选择" + parameter.getMin() + "个");
                return;
            }
            setResult(PickerMediaParameter.RESULT_OK, new Intent().putParcelableArrayListExtra(PickerMediaParameter.PICKER_MEDIA_DATA, adapter.getSelectedMedia()));
            finish();
        });
    }

    // The media store's items of that type, newest first; audio and video carry their length
    private ArrayList<MediaModel> queryMedia(int type) {
        // Any type other than picture or audio falls through to video for both the URI and the
        // flag, so flags 0, 1 and 2 match MediaModel's kinds.
        Uri uri = type == PickerMediaParameter.TYPE_PICTURE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : type == PickerMediaParameter.TYPE_AUDIO ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        int flag = type == PickerMediaParameter.TYPE_PICTURE ? 0 : type == PickerMediaParameter.TYPE_AUDIO ? 1 : 2;
        ArrayList<MediaModel> media = new ArrayList<>();
        // try-with-resources closes the cursor even when a column lookup throws.
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor gives an empty list instead of failing.
            while (cursor != null && cursor.moveToNext()) {
                // No duration column is read for pictures, so they always show 00:00.
                long millis = flag == 0 ? 0 : cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                // Minutes are not wrapped into hours: 125000 ms gives 02:05, and 3725000 ms gives
                // 62:05.
                String duration = String.format(Locale.getDefault(), "%02d:%02d", millis / 60000, millis / 1000 % 60);
                media.add(new MediaModel(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)), flag, duration));
            }
        }
        return media;
    }

    // Looks a view up once and keeps it by id
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}

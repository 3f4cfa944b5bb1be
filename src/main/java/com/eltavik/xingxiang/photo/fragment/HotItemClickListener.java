/*
 * Handles taps on the hot photo grid by requesting permissions and passing the tap to
 * PhotographLauncher, which opens the photograph screen. It keeps the fragment and adapter so that
 * callback can reach both later.
 */
package com.eltavik.xingxiang.photo.fragment;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.eltavik.xingxiang.photo.adapter.HotPhotoAdapter;
import com.eltavik.xingxiang.photo.util.PermissionUtils;

final class HotItemClickListener implements OnItemClickListener {
    final HomeFragment homeFragment;
    final HotPhotoAdapter adapter;

    HotItemClickListener(HomeFragment homeFragment, HotPhotoAdapter adapter) {
        this.homeFragment = homeFragment;
        this.adapter = adapter;
    }

    // Asks for camera and storage access before opening the photograph screen for the tapped item.
    @Override
    public final void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, final int position) {
        // The position is copied into the launcher now, so the callback uses the tapped row
        // whenever the grant arrives.
        PermissionUtils.requestPermissions(
                homeFragment, new PhotographLauncher(this, position),
                "android.permission.CAMERA",
                "android.permission.MANAGE_EXTERNAL_STORAGE");
    }
}

/*
 * Permission callback that, once access is granted, starts PhotographActivity with the tapped
 * IdPhotoModel from the hot list adapter.
 */
package com.eltavik.xingxiang.photo.fragment;

import com.eltavik.xingxiang.photo.activity.PhotographActivity;
import com.eltavik.xingxiang.photo.util.PermissionUtils;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

final class PhotographLauncher implements PermissionUtils.PermissionCallback {
    final HotItemClickListener hotItemClickListener;
    final int position;

    PhotographLauncher(HotItemClickListener hotItemClickListener, int position) {
        this.hotItemClickListener = hotItemClickListener;
        this.position = position;
    }

    /**
     * requireActivity throws IllegalStateException if the fragment is no longer attached when the
     * grant arrives.
     */
    @Override
    public final void onGranted() {
        // Sends adapter.getItem(position) under the extra key "IdPhotoModel", using the position
        // captured at tap time.
        AnkoInternals.internalStartActivity(
                hotItemClickListener.homeFragment.requireActivity(), PhotographActivity.class,
                new Pair[]{TuplesKt.to("IdPhotoModel", hotItemClickListener.adapter.getItem(position))});
    }
}

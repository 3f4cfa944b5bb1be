/*
 * Shows the items of one category as a vertical list. Instances come from FACTORY.newInstance,
 * which puts the category type in the arguments. lazyLoad reads the type back and lists the items
 * for it. On a tap it asks for camera and storage permissions, handing over a callback that opens
 * PhotographActivity with the tapped item under "IdPhotoModel".
 */
package com.eltavik.xingxiang.photo.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.activity.PhotographActivity;
import com.eltavik.xingxiang.photo.adapter.MoreAdapter;
import com.eltavik.xingxiang.photo.base.BaseFragment;
import com.eltavik.xingxiang.photo.util.PermissionUtils;
import com.eltavik.xingxiang.photo.util.PinyinSearchUtils;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

/**
 * One of MoreActivity's category pages. Built only through FACTORY.newInstance, which stores the
 * type under "paramsType".
 */
public final class MoreFragment extends BaseFragment {

    /**
     * The same view-id cache as MineFragment's; it is cleared together with the view.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void lazyLoad() {
        Bundle arguments = getArguments();
        // Without arguments, or without the key, the type falls back to 0.
        int paramsType = arguments != null ? arguments.getInt("paramsType") : 0;

        // The tapped item is read from the adapter at tap time, so it is whatever sits at that
        // position then.
        final MoreAdapter adapter = new MoreAdapter(PinyinSearchUtils.queryByType(paramsType));
        // The same way as Home's hot list: permissions first, then the camera for the tapped spec.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> PermissionUtils.requestPermissions(
                MoreFragment.this,
                () -> AnkoInternals.internalStartActivity(requireActivity(), PhotographActivity.class,
                        new Pair[]{TuplesKt.to("IdPhotoModel", adapter.getItem(position))}),
                "android.permission.CAMERA",
                "android.permission.MANAGE_EXTERNAL_STORAGE"));
        // findCachedView returns null before the view exists, so this relies on lazyLoad running
        // after the view is created.
        RecyclerView recyclerMore = (RecyclerView) findCachedView(ViewIds.recycler_more);
        recyclerMore.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerMore.setAdapter(adapter);
    }

    // Looks a view up by id once and keeps it for later calls.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        Object cachedView = viewCache.get(id);
        if (cachedView == null) {
            View view = getView();
            if (view == null) {
                return null;
            }
            cachedView = view.findViewById(id);
            viewCache.put(id, cachedView);
        }
        return (View) cachedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Private, so outside code goes through the factory, which always sets the arguments.
     */
    private MoreFragment() {
    }

    /**
     * The marker argument is ignored; this only reaches the private constructor for the factory.
     */
    public MoreFragment(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    /**
     * The single factory instance; its null argument is ignored like the marker above.
     */
    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {

        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Each call builds a new fragment whose arguments hold only paramsType.
         */
        public final MoreFragment newInstance(int type) {
            MoreFragment mFragment = new MoreFragment(null);
            Bundle bundle = new Bundle();
            bundle.putInt("paramsType", type);
            mFragment.setArguments(bundle);
            return mFragment;
        }
    }
}

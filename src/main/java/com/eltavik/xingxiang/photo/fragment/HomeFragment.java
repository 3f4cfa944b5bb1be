/*
 * Runs the home screen: a top bar, buttons that open MoreActivity, and a three-column grid of hot
 * ID photo sizes that opens the photograph flow on a tap. lazyLoad sets the title, then
 * ensureIdPhotos makes sure the IdPhotoModel table has rows. When the table is empty, it seeds the
 * table on a background thread from five JSON assets. Only after that does it call setupViews, so
 * the grid is filled after the data exists. Views are looked up through a per-view cache cleared
 * in onDestroyView.
 */
package com.eltavik.xingxiang.photo.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.activity.MoreActivity;
import com.eltavik.xingxiang.photo.adapter.HotPhotoAdapter;
import com.eltavik.xingxiang.photo.base.BaseFragment;
import com.eltavik.xingxiang.photo.entity.IdPhotoModel;
import com.eltavik.xingxiang.photo.util.AssetUtils;
import com.eltavik.xingxiang.photo.util.DataReadyListener;
import com.eltavik.xingxiang.photo.util.PinyinSearchUtils;

import com.google.gson.Gson;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.internals.AnkoInternals;
import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class HomeFragment extends BaseFragment {

    private HashMap viewCache;

    // Fills the database from the bundled JSON assets on first run, then notifies the listener on the UI thread.
    private final void ensureIdPhotos(DataReadyListener listener) {
        // Reads every stored row only to test for emptiness; with any row present no asset is read
        // and the listener runs at once on the calling thread.
        Collection photos = LitePal.findAll(IdPhotoModel.class);
        boolean isEmpty = photos == null || photos.isEmpty();
        if (isEmpty) {
            class LoadIdPhotosTask extends Lambda<Unit> implements Function0<Unit> {

                LoadIdPhotosTask() {
                    super(0);
                }

                public final void loadData() {
                    // Five files, json/idphoto0.json to json/idphoto4.json; the loop index becomes
                    // each record's type, so idphoto2.json yields type 2.
                    for (int index = 0; index <= 4; index++) {
                        // IdPhotoListToken supplies ArrayList<IdPhotoModel> as the target type,
                        // since a plain class literal would lose the element type to erasure.
                        Iterable data = (ArrayList) new Gson().fromJson(AssetUtils.readAsset(activity, "json/idphoto" + index + ".json"), new IdPhotoListToken().getType());
                        for (IdPhotoModel photo : (Iterable<IdPhotoModel>) data) {
                            photo.setType(index);
                            // Each save inserts one row; this runs off the UI thread, so the
                            // database writes do not block drawing.
                            photo.save();
                        }
                    }
                    // The listener builds views, so it runs on the UI thread, and only while
                    // the fragment still has its view. The activity field stays set after the
                    // fragment has left.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (getView() != null) {
                                listener.onReady();
                            }
                        }
                    });
                }

                @Override
                public Unit invoke() {
                    loadData();
                    return Unit.INSTANCE;
                }
            }

            // Arguments: start now, not a daemon, no class loader, no name, and priority -1, which
            // keeps the default priority.
            ThreadsKt.thread(
                    true, false, null, null, -1, new LoadIdPhotosTask());
        } else {
            // The data is already present, so setupViews runs directly here.
            listener.onReady();
        }
    }

    private void setupViews() {
        // Every button opens MoreActivity; two of them preselect a position.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The tapped view is matched against the cached buttons by reference.
                if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findCachedView(ViewIds.btn_more_tab_one))) {
                    AnkoInternals.internalStartActivity(
                            requireActivity(), MoreActivity.class,
                            new Pair[]{TuplesKt.to("position", 1)});
                } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton) findCachedView(ViewIds.btn_more_tab_three))) {
                    AnkoInternals.internalStartActivity(
                            requireActivity(), MoreActivity.class,
                            new Pair[]{TuplesKt.to("position", 3)});
                } else {
                    AnkoInternals.internalStartActivity(
                            requireActivity(), MoreActivity.class, new Pair[0]);
                }
            }
        };
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_more_first)).setOnClickListener(clickListener);
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_more_second)).setOnClickListener(clickListener);
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_more_tab_one)).setOnClickListener(clickListener);
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_more_third)).setOnClickListener(clickListener);
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_more_tab_three)).setOnClickListener(clickListener);

        // Built only after ensureIdPhotos reports ready, so the type 0 query runs once the table
        // is filled.
        final HotPhotoAdapter adapter = new HotPhotoAdapter(PinyinSearchUtils.queryByType(0));
        // HotItemClickListener keeps this fragment and adapter so the launched screen receives the
        // tapped item.
        adapter.setOnItemClickListener(new HotItemClickListener(this, adapter));

        RecyclerView recyclerHomeHot = (RecyclerView) findCachedView(ViewIds.recycler_home_hot);
        recyclerHomeHot.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerHomeHot.setAdapter(adapter);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void lazyLoad() {
        ((QMUITopBarLayout) findCachedView(ViewIds.top_bar)).setTitle(R.string.app_name);

        // setupViews is deferred to this callback; calling it directly would build the grid before
        // a first-run seeding finishes.
        ensureIdPhotos(new DataReadyListener() {
            @Override
            public final void onReady() {
                setupViews();
            }
        });
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // Looks a view up by id once and keeps it for later calls.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        Object cachedView = viewCache.get(id);
        // A miss, including a stored null, searches the current view again.
        if (cachedView == null) {
            View view = getView();
            if (view == null) {
                // There is no view yet, or no longer one, so null is returned and nothing is
                // cached.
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
        // Drops the views of the destroyed layout so a recreated view is searched afresh.
        clearViewCache();
    }
}

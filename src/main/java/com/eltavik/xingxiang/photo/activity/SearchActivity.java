/*
 * Searches ID photo specs as the user types and opens the camera screen for the one tapped. Each
 * text change runs PinyinSearchUtils over the full field text and replaces the adapter list.
 * Tapping a row requests camera and storage permission, then passes that row's item as the model
 * to PhotographActivity. A banner ad is shown below.
 */
package com.eltavik.xingxiang.photo.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.c.BaseAdActivity;
import com.eltavik.xingxiang.photo.adapter.MoreAdapter;
import com.eltavik.xingxiang.photo.util.PermissionUtils;
import com.eltavik.xingxiang.photo.util.PinyinSearchUtils;

import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class SearchActivity extends BaseAdActivity {
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData() {

        // The keyboard opens on the search field right away so typing can begin.
        QMUIKeyboardHelper.showKeyboard((EditText) findCachedViewById(ViewIds.et_search), true);
        findCachedViewById(ViewIds.qib_back).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }
        });
        // Starts empty; rows come only from the text watcher below.
        final MoreAdapter adapter = new MoreAdapter(new ArrayList());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            public final void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
                // Permissions are requested on every tap, and PhotographActivity opens only from
                // the granted callback.
                PermissionUtils.requestPermissions(SearchActivity.this, new PermissionUtils.PermissionCallback() {
                    public void onGranted() {
                        // The item is read by the position captured at tap time, once the grant
                        // arrives.
                        Object item = adapter.getItem(position);
                        AnkoInternals.internalStartActivity(SearchActivity.this, PhotographActivity.class, new Pair[]{TuplesKt.to("IdPhotoModel", item)});
                    }
                }, "android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.recycler_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ((EditText) findCachedViewById(ViewIds.et_search)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The whole field is searched again on every change, not just the edited range.
                String key = ((EditText) findCachedViewById(ViewIds.et_search)).getText().toString();
                List list = new ArrayList();
                // An empty field skips the search, so clearing the text empties the list.
                if (key.length() > 0) {
                    list.addAll(PinyinSearchUtils.search(key));
                }
                adapter.setList(list);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        showBannerAd((FrameLayout) findCachedViewById(ViewIds.fl_ad));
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

/*
 * Screen with four MoreFragment pages under a sliding tab bar and a banner ad below. An optional
 * intent extra picks the page it opens on. Back and search buttons are routed through
 * moreBtnClick. Views are found through a per-activity cache that remembers findViewById results
 * by id.
 */
package com.eltavik.xingxiang.photo.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.c.BaseAdActivity;
import com.eltavik.xingxiang.photo.adapter.PhotoPagerAdapter;
import com.eltavik.xingxiang.photo.base.BaseFragment;
import com.eltavik.xingxiang.photo.fragment.MoreFragment;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;

public final class MoreActivity extends BaseAdActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected void initData() {

        String[] titles = {"常用尺寸", "护照签证", "考试证件照", "生活其他"};
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        // Pages are created with arguments 1 to 4, in the same order as the four titles, so the
        // page at index i gets argument i + 1.
        for (int i = 1; i <= 4; i++) {
            fragments.add(MoreFragment.FACTORY.newInstance(i));
        }
        PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), fragments);
        QMUIViewPager qvpMore = (QMUIViewPager) findCachedView(ViewIds.qvpMore);
        qvpMore.setAdapter(photoPagerAdapter);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findCachedView(ViewIds.tabLayout);
        slidingTabLayout.setViewPager(qvpMore, titles);
        // The "position" extra picks the start page. A value of 0 or a missing extra leaves the
        // first page, and passing false skips the scroll animation.
        int position = getIntent().getIntExtra("position", 0);
        if (position != 0) {
            qvpMore.setCurrentItem(position, false);
        }

        showBannerAd((FrameLayout) findCachedView(ViewIds.bannerContainer));

    }

    private HashMap viewCache;

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View viewInCache = (View) this.viewCache.get(viewId);
        if (viewInCache == null) {
            viewInCache = findViewById(viewId);
            this.viewCache.put(viewId, viewInCache);
        }
        return viewInCache;
    }

    /**
     * Handles a click on the given view by comparing it with the cached back and search buttons:
     * back finishes this screen, and search opens SearchActivity with no extras. Any other view is
     * ignored.
     */
    public final void moreBtnClick(View v) {
        if (v.equals(findCachedView(ViewIds.backButton))) {
            finish();
        } else if (v.equals(findCachedView(ViewIds.searchButton))) {
            AnkoInternals.internalStartActivity(this, SearchActivity.class, new Pair[0]);
        }
    }
}

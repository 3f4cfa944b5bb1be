/*
 * Main screen with a two-tab bottom bar over a pager holding HomeFragment and MineFragment, plus a
 * banner ad. initData builds and styles the tabs first, then attaches the pager, and finally shows
 * the banner in its container. All view lookups go through findCachedView, which remembers
 * findViewById results by id. On destroy the shared AdLoader is reset, and any exception from that
 * is only printed.
 */
package com.eltavik.xingxiang.photo.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import androidx.core.content.ContextCompat;

import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.c.AdLoader;
import com.eltavik.xingxiang.photo.c.BaseAdActivity;
import com.eltavik.xingxiang.photo.adapter.PhotoPagerAdapter;
import com.eltavik.xingxiang.photo.base.BaseFragment;
import com.eltavik.xingxiang.photo.fragment.HomeFragment;
import com.eltavik.xingxiang.photo.fragment.MineFragment;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends BaseAdActivity {

    /**
     * The same builder is reused. Each call overwrites its drawables and text before building, so
     * the styling set in setupTabSegment carries into every tab.
     */
    private final QMUITab createTabItem(QMUITabBuilder builder, int normalDrawable, int selectedDrawable, String title) {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalDrawable));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedDrawable));
        builder.setText(title);
        return builder.build(this);
    }

    private final void setupPager() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new MineFragment());
        QMUIViewPager pager = (QMUIViewPager) findCachedView(ViewIds.pager);
        pager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager(), fragments));
        // The offscreen limit equals the page count, so both fragments stay alive while switching
        // tabs.
        pager.setOffscreenPageLimit(fragments.size());
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).setupWithViewPager((QMUIViewPager) findCachedView(ViewIds.pager), false);
    }

    /**
     * Turns off swiping so pages change only through the tab bar. It then styles one builder and
     * adds the two tabs in order; notifyDataChanged makes the segment show the added tabs.
     */
    private final void setupTabSegment() {
        ((QMUIViewPager) findCachedView(ViewIds.pager)).setSwipeable(false);
        QMUITabBuilder builder = ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).tabBuilder();
        builder.setSelectedIconScale(1.0f);
        // Normal and selected text are both 10 sp converted to pixels, and the selected icon scale
        // is 1.0. Selection therefore changes only colors and icons.
        builder.setTextSize(QMUIDisplayHelper.sp2px(this, 10), QMUIDisplayHelper.sp2px(this, 10));
        builder.setColor(Color.parseColor("#7C7C7C"), Color.parseColor("#4D7DFA"));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUITabSegment tabSegment = (QMUITabSegment) findCachedView(ViewIds.tabSegment);
        tabSegment.addTab(createTabItem(builder, R.mipmap.ic_home, R.mipmap.ic_home_select, "首页"));
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).addTab(createTabItem(builder, R.mipmap.ic_mine, R.mipmap.ic_mine_select, "我的"));
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).notifyDataChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // The tabs must exist before setupPager calls setupWithViewPager with false, which links
        // the segment to the pager without rebuilding tabs from the adapter.
        setupTabSegment();
        setupPager();


        showBannerAd((FrameLayout) findCachedView(ViewIds.bannerContainer));
    }

    /**
     * Raw map from a boxed view id to its View. A lookup that found nothing is stored as null and
     * retried on the next call.
     */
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The reset runs after super.onDestroy; an exception from it is printed and swallowed
            // so destruction still completes.
            AdLoader.getInstance().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

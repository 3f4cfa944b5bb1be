package com.eltavik.xingxiang.photo.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.c.AdLoader;
import com.eltavik.xingxiang.photo.c.BaseAdActivity;
import com.eltavik.xingxiang.photo.adapter.PhotoPagerAdapter;
import com.eltavik.xingxiang.photo.base.BaseFragment;
import com.eltavik.xingxiang.photo.fragment.HomeFragment;
import com.eltavik.xingxiang.photo.fragment.MineFragment;

import f.e.a.p.f_2;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends BaseAdActivity {

    /**
     * Every tab shares the builder, so each call sets its own icons and title before building. All
     * other builder settings carry over from setupTabSegment.
     */
    private final com.qmuiteam.qmui.widget.tab.a createTabItem(com.qmuiteam.qmui.widget.tab.c builder, int normalDrawable, int selectedDrawable, String title) {
        builder.f(androidx.core.content.a.d(this, normalDrawable));
        builder.g(androidx.core.content.a.d(this, selectedDrawable));
        builder.i(title);
        com.qmuiteam.qmui.widget.tab.a tabItem = builder.a(this);
        return tabItem;
    }

    /**
     * The offscreen limit equals the page count (2), so both fragments stay alive when the user
     * switches tabs.
     */
    private final void setupPager() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new MineFragment());
        QMUIViewPager pager = (QMUIViewPager) findCachedView(ViewIds.pager);
        pager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager(), fragments));
        QMUIViewPager pager2 = (QMUIViewPager) findCachedView(ViewIds.pager);
        pager2.setOffscreenPageLimit(fragments.size());
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).N((QMUIViewPager) findCachedView(ViewIds.pager), false);
    }

    /**
     * Swiping is turned off, so pages change only through the tab bar.
     */
    private final void setupTabSegment() {
        ((QMUIViewPager) findCachedView(ViewIds.pager)).setSwipeable(false);
        com.qmuiteam.qmui.widget.tab.c builder = ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).H();
        builder.h(1.0f);
        builder.j(f_2.k(this, 10), f_2.k(this, 10));
        builder.b(Color.parseColor("#7C7C7C"), Color.parseColor("#4D7DFA"));
        builder.c(false);
        builder.k(false);
        QMUITabSegment tabSegment = (QMUITabSegment) findCachedView(ViewIds.tabSegment);
        tabSegment.q(createTabItem(builder, R.mipmap.ic_home, R.mipmap.ic_home_select, "首页"));
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).q(createTabItem(builder, R.mipmap.ic_mine, R.mipmap.ic_mine_select, "我的"));
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).B();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        setupTabSegment();
        setupPager();


        showBannerAd((FrameLayout) findCachedView(ViewIds.bannerContainer));
    }

    private HashMap viewCache;

    /**
     * Each id is looked up once and the view is cached. A null result is stored too, but because
     * it is null the next call looks it up again.
     */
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
        // Errors from resetting the shared loader are printed and swallowed, so destroying the
        // screen cannot fail on them.
        try {
            AdLoader.getInstance().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

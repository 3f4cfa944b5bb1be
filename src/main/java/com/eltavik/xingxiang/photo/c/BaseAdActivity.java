/*
 * Base for pages that put an action behind an interstitial: a subclass calls showInterstitialAd or
 * showAdWithInterval and places the follow-up work in onAdFinished. Before asking AdLoader, the
 * page stores its class name in the static pendingAdActivity. AdLoader posts AdCloseEvent, and
 * adClose runs onAdFinished only in the page whose name matches, then clears it. onCreate
 * registers the page with EventBus so that it receives that event.
 */
package com.eltavik.xingxiang.photo.c;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.base.BaseActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.RegisterActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 带广告的Activity基类
 *
 * 提供两种广告展示方式：
 * - showInterstitialAd()：按钮点击时触发插屏广告
 * - showAdWithInterval()：页面加载时触发插屏广告（带时间间隔限制）
 *
 * 通过EventBus监听广告关闭事件，在广告关闭后执行页面跳转
 *
 */
public abstract class BaseAdActivity extends BaseActivity {

    // 广告展示最小间隔（2分钟）
    public static long adIntervalMillis = 2 * 60 * 1000;
    // 上次广告展示时间
    public static long lastAdShownTime = 0;
    // 当前等待广告关闭的Activity类名（用于区分不同页面的广告）
    public static String pendingAdActivity = null;

    /**
     * 显示Banner广告
     * @param container 广告容器ViewGroup
     */
    protected void showBannerAd(ViewGroup container) {
        if (AdConfig.adsHidden) {
            return;
        }
        AdLoader.getInstance().setActivity(this)
                .loadBannerAd(container);
    }

    /**
     * 显示插屏广告（按钮点击时调用）
     * 广告隐藏时，未登录跳转注册页面，会员直接执行onAdFinished()，否则跳转会员页面
     */
    protected void showInterstitialAd() {
        if (AdConfig.adsHidden) {
            if (!UserManager.getInstance().isLogin()) {
                RegisterActivity.launch(BaseAdActivity.this, true);
            } else if (UserManager.getInstance().isVip()) {
                onAdFinished();
            } else {
                activity.startActivity(new Intent(activity, VipActivity.class));
            }
            return;
        }
        // Stored before the call because AdLoader can post the close event right away, for example
        // when ads are disabled, and adClose must already find the name.
        pendingAdActivity = getClass().getName();
        AdLoader.getInstance().setActivity(activity)
                .showAdOrRegister(true, true);
    }

    /**
     * 带时间间隔的插屏广告（页面加载时调用）
     * 距上次广告展示超过2分钟才显示广告，否则直接执行onAdFinished()
     * 显示广告时记录页面标识
     */
    protected void showAdWithInterval() {
        if (AdConfig.adsHidden) {
            onAdFinished();
            return;
        }
        long now = System.currentTimeMillis();
        // With lastAdShownTime at 0 and the default 120000 ms, any current time passes this check.
        // If lastAdShownTime were now minus 60000, the difference of 60000 would be below 120000,
        // and onAdFinished would run without an ad.
        if (now - lastAdShownTime < adIntervalMillis) {
            onAdFinished();
            return;
        }
        pendingAdActivity = getClass().getName();
        AdLoader.getInstance().setActivity(activity)
                .showAdOrRegister(false, false);
    }

    /**
     * 广告关闭后的回调，子类在此执行页面跳转或其他操作
     */
    protected void onAdFinished() {
    }

    /**
     * 广告关闭事件的回调
     * 仅当事件来自当前Activity时才执行onAdFinished()
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // The match is by class name, so two live instances of the same Activity class would both
        // run onAdFinished. Clearing the name first stops a later event from running it again.
        if (getClass().getName().equals(pendingAdActivity)) {
            pendingAdActivity = null;
            onAdFinished();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this registration, adClose never receives AdCloseEvent, and onAdFinished would
        // run only on the paths that call it directly.
        registerEventBus();
    }
}

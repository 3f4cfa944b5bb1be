/*
 * Wraps Pangle SDK ad loading in a lazily created singleton that holds one TTAdNative and the
 * Activity last passed to setActivity. Callers chain setActivity before a load, because the
 * full-screen ad, the dislike dialog and the register/VIP navigation all use that Activity. Each
 * full-screen path that ends without showing an ad, or ends when a shown ad closes, posts an
 * AdCloseEvent on EventBus, which BaseAdActivity turns into onAdFinished. Banner loads render the
 * first returned ad into a caller's container. showAdOrRegister chooses between the VIP dialog and
 * direct navigation.
 */
package com.eltavik.xingxiang.photo.c;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.eltavik.xingxiang.photo.App;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.loginAndVip.ui.RegisterActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.VipActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.VipDialog;
import com.eltavik.xingxiang.photo.loginAndVip.ui.VipDialogListener;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 广告加载器（单例模式）
 *
 * 封装穿山甲SDK的广告加载逻辑，支持：
 * - 插屏广告（loadFullScreenAd）：全屏视频广告
 * - Banner广告（loadBannerAd）：信息流广告底部展示
 * - 弹窗触发广告（showAdOrRegister）：根据广告开关和登录状态处理
 *
 * 依赖：穿山甲SDK（TTAdNative）、EventBus（广告关闭事件）
 *
 */
public class AdLoader {
    /**
     * Set by setActivity and reused by every later call until replaced; because the singleton is
     * static, this reference lives as long as the instance does.
     */
    private Activity activity;
    private TTAdNative adNative;

    @SuppressLint("StaticFieldLeak")
    private static AdLoader instance;

    private AdLoader() {
        // getAdManager throws a RuntimeException until AdSdkInitializer.initAdSdk has run, so the
        // first getInstance must come after SDK init.
        adNative = AdSdkInitializer.getAdManager().createAdNative(App.getContext());
    }

    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    /**
     * 获取单例实例，如果adNative为空则重新创建
     */
    public static AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }
        if (instance.adNative == null) {
            instance.adNative = AdSdkInitializer.getAdManager().createAdNative(App.getContext());
        }
        return instance;
    }

    /**
     * 重置单例
     */
    public void reset() {
        // Clearing the static instance makes the next getInstance build a new loader and
        // TTAdNative. A caller still holding the old object sees a null adNative, and its
        // loadFullScreenAd then only posts the close event.
        adNative = null;
        instance = null;
    }

    /**
     * 加载全屏视频插屏广告
     * 加载成功后显示，加载失败或广告关闭时发送广告关闭事件
     */
    public void loadFullScreenAd() {
        // With no native object, or with ads disabled or hidden, the close event is posted at
        // once, so the waiting page continues as if an ad had closed.
        if (adNative == null || !AdConfig.adEnabled || AdConfig.adsHidden) {
            postAdCloseEvent();
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullScreenCodeId())
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        // Loading is asynchronous. onError posts the close event so that a failed load does not
        // leave the caller waiting.
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "插屏广告，" + code + " : " + message);
                postAdCloseEvent();
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The listener is attached before showFullScreenVideoAd, so the close callback is
                // in place when the ad appears. Of these callbacks, only onAdClose posts the
                // event; the others just log.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d("广告TAG", "Callback --> 插屏广告 show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("广告TAG", "Callback --> 插屏广告 bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d("广告TAG", "Callback --> 插屏广告 close");
                        postAdCloseEvent();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d("广告TAG", "Callback --> 插屏广告 complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d("广告TAG", "Callback --> 插屏广告 skipped");
                    }
                });
                // Shown on the Activity last given to setActivity, so that Activity must be set by
                // this point.
                ad.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
            }
        });
    }

    public AdLoader setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * 加载Banner信息流广告
     * 将广告View加入指定容器，并支持用户点击"不喜欢"关闭广告
     *
     * @param container 广告容器ViewGroup
     */
    public void loadBannerAd(ViewGroup container) {
        // When ads are off, this returns without touching the container and without posting any
        // event, because no page waits on a banner.
        if (!AdConfig.adEnabled || AdConfig.adsHidden) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is used, although the slot asks for 3. A null first entry ends
                // the load without showing anything.
                if (ads.get(0) == null) {
                    return;
                }
                TTNativeExpressAd mTTAd = ads.get(0);
                // 15 * 1000 = 15000 ms, so the banner slides every 15 seconds.
                mTTAd.setSlideIntervalTime(15 * 1000);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {}
                    @Override
                    public void onAdShow(View view, int type) {}
                    @Override
                    public void onRenderFail(View view, String msg, int code) {}
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // A successful render replaces whatever the container held with the ad
                        // view. A null container receives nothing.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(view);
                        }
                    }
                });
                DislikeInfo dislikeInfo = mTTAd.getDislikeInfo();
                // The custom dislike dialog is attached only when the ad has filter words to list.
                // Choosing any reason clears the container, which removes the banner.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                    DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                    dislikeDialog.setOnDislikeListener(value -> container.removeAllViews());
                    mTTAd.setDislikeDialog(dislikeDialog);
                }
                // render is called last so that the interaction listener and dislike dialog are
                // registered before onRenderSuccess can fire.
                mTTAd.render();
            }
        });
    }


    /**
     * 显示VIP弹窗或直接跳转
     * - 广告开启：显示VIP弹窗，根据回调发送广告关闭事件或加载插屏广告
     * - 广告未开启：showVipDialog为true且广告允许时，未登录跳转注册页面，否则跳转会员页面；
     *   其余情况发送广告关闭事件
     *
     * @param showVipDialog 是否显示VIP弹窗
     * @param cancelable     弹窗是否可取消
     */
    public void showAdOrRegister(boolean showVipDialog, boolean cancelable) {

        // In this branch ads are disabled or hidden. Only showVipDialog true with adEnabled true,
        // meaning ads are hidden, navigates: to the register page if logged out, otherwise to
        // VipActivity. For example, adEnabled false, or showVipDialog false, posts the close event
        // so the page continues.
        if (!AdConfig.adEnabled || AdConfig.adsHidden) {
            if (showVipDialog && AdConfig.adEnabled) {
                if (!UserManager.getInstance().isLogin()) {
                    RegisterActivity.launch(activity, true);
                } else {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                }
            } else {
                postAdCloseEvent();
            }
            return;
        }
        // Here ads are enabled and visible, and showVipDialog is not consulted. VipDialog's
        // onAlreadyVip posts the close event immediately. onShowAd runs the full-screen load,
        // which ends in a close event of its own.
        VipDialog.showIfNeeded(activity, new VipDialogListener() {
            @Override
            public void onAlreadyVip() {
                postAdCloseEvent();
            }

            @Override
            public void onShowAd() {
                loadFullScreenAd();
            }
        }, cancelable);
    }
}

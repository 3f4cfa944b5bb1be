/*
 * Splash screen that fetches ad settings, optionally shows a launch ad, and then hands off to
 * MainActivity. initData picks one of two requests to the same config endpoint. Both parse the
 * server map into static fields of AdConfig and BaseAdActivity, and both end in scheduleAdStart.
 * After 500 ms, startAdSdk either opens the main screen at once when ads are hidden, or sets up
 * analytics and the ad SDK and loads a splash ad. A load error, a timeout, a skip, the end of the
 * countdown and a failed SDK init each lead to openMainActivity, which finishes this activity.
 */
package com.eltavik.xingxiang.photo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.account.ServiceConfig;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.c.AdConfig;
import com.eltavik.xingxiang.photo.c.AdSdkInitializer;
import com.eltavik.xingxiang.photo.c.BaseAdActivity;
import com.eltavik.xingxiang.photo.ad.ScreenUtils;
import com.eltavik.xingxiang.photo.base.BaseActivity;
import com.eltavik.xingxiang.photo.loginAndVip.model.AdConfigModel;

import java.util.Map;

import io.reactivex.rxjava3.observers.DisposableObserver;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;
    /**
     * Retry counter shared by both config requests. It starts at 1, and each failure while it is 2
     * or less increments it and sends the request again. So at most three attempts go out (counts
     * 1, 2, 3) before scheduleAdStart runs with whatever AdConfig already holds.
     */
    private int retryCount=1;

    /**
     * When true, loadSplashAd2 asks for an ad four fifths as tall as the size ScreenUtils
     * computes.
     */
    private boolean compactAdLayout = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initData() {
        // The system sets this flag when an existing task is brought to front rather than started
        // fresh; finishing here skips the whole config and splash flow in that case.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        ServiceConfig.loadCustomerQq();
        UserManager.getInstance().loadUser();

        // The package request is used when the stored app id equals "1" or the splash code id is
        // empty, because only that request writes the app id and the ad code ids into AdConfig.
        // Otherwise the request keyed by the stored app id refreshes only the hiding flag and the
        // interval.
        if ("1".equals(AdConfig.getAppId()) || TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            requestAdConfigByPackage();
        } else {
            requestAdConfigByChannel();
        }

    }

    /**
     * 跳转主界面
     */
    private void openMainActivity() {
        // Finishing right after starting keeps the splash off the back stack; the overridden
        // finish below also drops the exit animation.
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 更新广告配置
     */
    private void requestAdConfigByChannel(){
        // Posts the stored app id as the key. RxLife.toMain delivers the result on the main thread
        // and ties the subscription to this activity's lifecycle.
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AdConfig.getAppId());
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new DisposableObserver<AdConfigModel>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(AdConfigModel model) {
                // Only a success code with a non-null map applies the detailed rules below. Any
                // other response hides ads exactly when closeAd equals 1.
                if(model.getCode() == AdConfigModel.SUCCESSCODE){
                    Map<String,String> configMap = model.getObj();
                    if(configMap != null){
                        String status = configMap.get("status");
                        // Ads are hidden when status is "0" and the value stored under this
                        // build's channel name equals "1.4", ignoring case. For example, status
                        // "1" with "1.4" under the channel still reaches the else branch, which
                        // can hide ads through the same comparison.
                        if("0".equals(status) && "1.4".equalsIgnoreCase(configMap.get(getString(R.string.channel)))){
                            AdConfig.adsHidden = true;
                        }else{
                            String channel = getString(R.string.channel);
                            // For the two channel names tested here, a closeAd other than -1
                            // overrides the map: 1 hides ads and any other value shows them.
                            if(model.getCloseAd() != -1 && ("huawei".equals(channel) || "vivo".equals(channel))){
                                //当华为或者vivo请求到了关闭广告关关闭广告
                                AdConfig.adsHidden = model.getCloseAd() == 1;
                            }else{
                                AdConfig.adsHidden = "1.4".equalsIgnoreCase(configMap.get(getString(R.string.channel)));
                            }
                        }
                        // The vacation value becomes the display mode and picks
                        // BaseAdActivity.adIntervalMillis: 0 gives 120000 ms, 1 gives 60000 ms and
                        // 2 gives 30000 ms. Status "0" forces mode 0 and 120000 ms whatever the
                        // server sent. Any other mode leaves the interval unchanged.
                        AdConfig.adDisplayMode = model.getVacation();
                        if("0".equals(status)){
                            BaseAdActivity.adIntervalMillis = 2 * 60 * 1000;
                            AdConfig.adDisplayMode = 0;
                        }else if(AdConfig.adDisplayMode == 0){
                            BaseAdActivity.adIntervalMillis = 2 * 60 * 1000;
                        }else if(AdConfig.adDisplayMode == 1){
                            BaseAdActivity.adIntervalMillis = 60 * 1000;
                        }else if(AdConfig.adDisplayMode == 2){
                            BaseAdActivity.adIntervalMillis = 30 * 1000;
                        }
                    }else{
                        AdConfig.adsHidden = model.getCloseAd() == 1;
                    }
                }else{
                    AdConfig.adsHidden = model.getCloseAd() == 1;
                }

                // Runs for every delivered response, whatever its code, so startup continues even
                // when the config is unusable.
                scheduleAdStart();
            }

            @Override
            public void onError(Throwable e) {
                if(retryCount > 2){
                    scheduleAdStart();
                    return;
                }else{
                    retryCount++;
                    requestAdConfigByChannel();
                }
            }

        });
    }
    private void initAnalytics() {
        // Analytics is set up only on the ad path in startAdSdk, using this build's channel string
        // as the channel; the last argument is an empty push secret.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Callback for the asynchronous ad SDK init. On success it loads the splash ad. On failure it
     * sets AdConfig.adsHidden and goes straight to the main screen, so no splash is attempted.
     */
    TTAdSdk.InitCallback initCallback = new TTAdSdk.InitCallback() {
        @Override
        public void success() {
            Log.i("广告TAG","初始化成功");
            loadSplashAd2();
        }

        @Override
        public void fail(int code, String msg) {
            Log.i("广告TAG","初始化失败");
            AdConfig.adsHidden = true;
            openMainActivity();
        }
    };

    //启动广告
    private void startAdSdk(){
        // Reached only through the delayed post in scheduleAdStart. If the SDK is already
        // initialized, the splash loads at once; otherwise initialization runs first and
        // initCallback continues the flow.
        if(!AdConfig.adsHidden){
            initAnalytics();
            Log.i("广告TAG","开始初始化");
            if(TTAdSdk.isInitSuccess()){
                Log.i("广告TAG","初始化成功1");
                loadSplashAd2();
            }else{
                AdSdkInitializer.initAdSdk(initCallback);
            }
        }else{
            openMainActivity();
        }
    }

    private void loadSplashAd2() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        float expressViewWidth = ScreenUtils.getExpressWidth(this);
        int adImageWidth = ScreenUtils.getImageWidth(this);
        int adImageHeight = ScreenUtils.getImageHeight(this);
        float expressViewHeight = ScreenUtils.getExpressHeight(this, adImageHeight);
        // Example: an image height of 999 becomes (int) 799.2 = 799, and an express height of
        // 1000f becomes 800f.
        if (compactAdLayout) {
            expressViewHeight = expressViewHeight * 4 / 5f;
            adImageHeight = (int) (adImageHeight * 4 / 5f);
        }

        // Requests a splash ad for the configured splash code id with the sizes above. The final
        // 3000 is the load timeout in milliseconds, after which onTimeout opens the main screen.
        AdSdkInitializer.getAdManager().createAdNative(LauncherActivity.this)
                .loadSplashAd(new AdSlot.Builder()
                                .setCodeId(AdConfig.getSplashCodeId())
                                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                                .setImageAcceptedSize(adImageWidth, adImageHeight)
                                .build()
                        ,new TTAdNative.SplashAdListener(){
                    @Override
                    public void onError(int code, String msg) {
                        Log.d("广告TAG", String.valueOf(msg));
                        openMainActivity();
                    }

                    @Override
                    public void onTimeout() {
                        openMainActivity();
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd splashAd) {
                        Log.d("广告TAG", "开屏广告请求成功");
                        // 在广告成功请求返回，展示前，设置开屏广告互动监听
                        if (splashAd == null) {
                            return;
                        }
                        View view = splashAd.getSplashView();
                        // The ad view is attached only while the container is bound and the
                        // activity is not finishing; otherwise the ad is dropped and the main
                        // screen opens.
                        if (view != null && mSplashContainer != null && !isFinishing()) {
                            // Clears any earlier splash view so only one ad occupies the
                            // container.
                            mSplashContainer.removeAllViews();
                            //把SplashView添加到ViewGroup中
                            mSplashContainer.addView(view);
                            mSplashContainer.setVisibility(View.VISIBLE);
                            //设置不对开屏广告区域进行点击
                            if(AdConfig.adsHidden){
                                mSplashContainer.setClickable(false);
                                mSplashContainer.setEnabled(false);
                                view.setClickable(false);
                                view.setEnabled(false);
                            }
                        } else {
                            openMainActivity();
                        }
                        // The listener is set even when the view was not attached above. Skip and
                        // countdown end are the two interaction events that leave the splash.
                        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                Log.d("广告TAG", "onAdClicked");
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                Log.d("广告TAG", "onAdShow");
                            }

                            @Override
                            public void onAdSkip() {
                                Log.d("广告TAG", "onAdSkip");
                                openMainActivity();
                            }

                            @Override
                            public void onAdTimeOver() {
                                Log.d("广告TAG", "onAdTimeOver");
                                openMainActivity();
                            }
                        });
                        // 下载类广告设置下载监听
                        if (splashAd.getInteractionType() == 4) {
                            splashAd.setDownloadListener(new TTAppDownloadListener() {
                                boolean hasShow = false;
                                @Override
                                public void onIdle() {
                                }

                                @Override
                                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                    if (!hasShow) {
                                        hasShow = true;
                                    }
                                }

                                @Override
                                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {
                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                }
                            });
                        }
                    }
                }, 3000);

    }
    /**
     * 更新广告配置
     */
    private void requestAdConfigByPackage(){
        // Same endpoint as the channel request, but keyed by the fixed package name. This response
        // also supplies the app id and the ad code ids.
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key","com.eltavik.xingxiang.photo");
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new DisposableObserver<AdConfigModel>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(AdConfigModel model) {
                if(model.getCode() == AdConfigModel.SUCCESSCODE){
                    Map<String,String> configMap = model.getObj();
                    if(configMap != null){
                        // The ids come from fixed map keys: "appName", then four keys named like
                        // channel values feed the splash code id, debug tag, full-screen code id
                        // and banner code id. A missing key passes null to its setter, which later
                        // makes scheduleAdStart hide ads if the splash code id is empty.
                        AdConfig.setAppId(configMap.get("appName"));
                        AdConfig.setSplashCodeId(configMap.get("huawei"));
                        AdConfig.setDebugTag(configMap.get("vivo"));
                        AdConfig.setFullScreenCodeId(configMap.get("xiaomi"));
                        AdConfig.setBannerCodeId(configMap.get("oppo"));


                        String channel = getString(R.string.channel);
                        if(model.getCloseAd() != -1 && ("huawei".equals(channel) || "vivo".equals(channel))){
                            //当华为或者vivo请求到了关闭广告关关闭广告
                            AdConfig.adsHidden = model.getCloseAd() == 1;
                        }else{
                            // Unlike the channel request, status "0" by itself does not hide ads
                            // here; only the closeAd override or the "1.4" channel value decides.
                            AdConfig.adsHidden = "1.4".equalsIgnoreCase(configMap.get(getString(R.string.channel)));
                        }


                        AdConfig.adDisplayMode = model.getVacation();

                        // Same interval mapping as the channel request: status "0" forces mode 0
                        // and two minutes, and modes 0, 1 and 2 give two minutes, one minute and
                        // thirty seconds.
                        if("0".equals(configMap.get("status"))){
                            BaseAdActivity.adIntervalMillis = 2 * 60 * 1000;
                            AdConfig.adDisplayMode = 0;
                        }else if(AdConfig.adDisplayMode == 0){
                            BaseAdActivity.adIntervalMillis = 2 * 60 * 1000;
                        }else if(AdConfig.adDisplayMode == 1){
                            BaseAdActivity.adIntervalMillis = 60 * 1000;
                        }else if(AdConfig.adDisplayMode == 2){
                            BaseAdActivity.adIntervalMillis = 30 * 1000;
                        }
                    }else{
                        AdConfig.adsHidden = model.getCloseAd() == 1;
                    }
                }else{
                    AdConfig.adsHidden = model.getCloseAd() == 1;
                }

                scheduleAdStart();
            }

            @Override
            public void onError(Throwable e) {
                if(retryCount > 2){
                    scheduleAdStart();
                    return;
                }else{
                    retryCount++;
                    requestAdConfigByPackage();
                }
            }

        });
    }

    /**
     * Shared tail of both config requests. Because ads are forced hidden when the splash code id
     * is empty, startAdSdk then opens the main screen without initializing anything.
     */
    private void scheduleAdStart(){
        /**
         * 当广告id为空时，关闭广告
         */
        if(TextUtils.isEmpty(AdConfig.getSplashCodeId())){
            AdConfig.adsHidden = true;
        }
        // Posting to the main looper keeps startAdSdk and the UI work it triggers on the main
        // thread.
        new Handler(getMainLooper())
                .postDelayed(() -> startAdSdk(), 500);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 straight after finish removes the exit animation for every finish call,
        // including the early one in initData.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Detaches any splash ad view from the container before the activity is torn down.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}

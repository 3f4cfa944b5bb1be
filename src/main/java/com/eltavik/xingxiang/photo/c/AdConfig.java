/*
 * Holds process-wide static ad settings: the Pangle app ID, the code IDs for the splash,
 * full-screen and banner slots, and two switches that AdLoader reads before it loads any ad. The
 * setters can replace values at runtime, but AdSdkInitializer reads the app ID only while it
 * builds the SDK config during its single init.
 */
package com.eltavik.xingxiang.photo.c;

import lombok.Getter;

/**
 * 广告配置类（String类型，穿山甲SDK专用）
 *
 * 存储穿山甲SDK的App ID、开屏/全屏/Banner广告位ID，
 * 以及广告开关（是否允许展示广告、是否隐藏广告）
 *
 */
public class AdConfig {

    public static int adDisplayMode = 0;

    /**
     * 穿山甲SDK App ID
     */
    @Getter
    private static String appId="YOUR_PANGLE_APP_ID";

    public static void setAppId(String appId) {
        AdConfig.appId = appId;
    }

    /**
     * 开屏广告ID
     */
    @Getter
    private static String splashCodeId="YOUR_SPLASH_CODE_ID";

    public static void setSplashCodeId(String splashCodeId) {
        AdConfig.splashCodeId = splashCodeId;
    }

    /**
     * 全屏广告ID
     */
    @Getter
    private static String fullScreenCodeId="YOUR_FULL_SCREEN_CODE_ID";

    public static void setFullScreenCodeId(String fullScreenCodeId) {
        AdConfig.fullScreenCodeId = fullScreenCodeId;
    }

    /**
     * Banner广告ID
     */
    @Getter
    private static String bannerCodeId="YOUR_BANNER_CODE_ID";

    public static void setBannerCodeId(String bannerCodeId) {
        AdConfig.bannerCodeId = bannerCodeId;
    }

    /**
     * adEnabled false or adsHidden true skips ad loading. The two are not interchangeable: in
     * showAdOrRegister, only the enabled-but-hidden combination still sends the user to the
     * register or VIP page.
     */
    public static boolean adEnabled = true;
    public static boolean adsHidden = false;

    public static void setDebugTag(String tag) {
    }
}

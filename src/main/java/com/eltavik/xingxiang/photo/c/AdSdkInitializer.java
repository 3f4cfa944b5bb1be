/*
 * Initialises the Pangle SDK once per process and gates access to its manager. initAdSdk builds
 * the config from AdConfig's app ID plus a personalization flag read from SharedPreferences, then
 * calls TTAdSdk.init. After that, getAdManager, which AdLoader depends on, returns the SDK
 * manager; before that, it throws.
 */
package com.eltavik.xingxiang.photo.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.eltavik.xingxiang.photo.App;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 穿山甲广告SDK初始化器
 *
 * 负责穿山甲SDK的配置和初始化，包括：
 * - App ID配置
 * - 个性化广告开关读取（从SharedPreferences获取ADNotice设置）
 * - 仅初始化一次的控制
 *
 */
public class AdSdkInitializer {

    private static boolean initialized = false;

    /**
     * 构建穿山甲SDK配置
     * @return 配置好的 TTAdConfig 实例
     */
    private static TTAdConfig buildAdConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType()
                .data(buildPersonalAdsJson(isAdNoticeOpen()))
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .build();
    }

    /**
     * 仅初始化一次穿山甲SDK
     * @param callback 初始化回调
     */
    private static void initSdkOnce(TTAdSdk.InitCallback callback) {
        if (!initialized) {
            TTAdSdk.init(App.getContext(), buildAdConfig(), callback);
            // The flag is set as soon as init is requested, not in the callback, so getAdManager
            // stops throwing before the SDK reports its result. Later initAdSdk calls are ignored,
            // and their callbacks are never passed to the SDK.
            initialized = true;
        }
    }

    /**
     * 获取广告管理器
     * @return 穿山甲广告管理器
     * @throws RuntimeException 如果SDK未初始化
     */
    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * 构建个性化广告JSON配置
     * 允许个性化广告时value为1，否则为0
     * @param enable 是否允许个性化广告
     */
    private static String buildPersonalAdsJson(boolean enable) {
        try {
            JSONArray array = new JSONArray();

            JSONObject obj = new JSONObject();
            obj.put("name", "personal_ads_type");
            // Worked example: enable true produces [{"name":"personal_ads_type","value":"1"}], and
            // false produces the same array with value "0".
            obj.put("value", enable ? "1" : "0");
            array.put(obj);
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 读取个性化广告开关状态
     * @return true-允许个性化广告，false-禁止个性化广告
     */
    public static boolean isAdNoticeOpen() {
        SharedPreferences preferences = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        // A missing key defaults to true, so personalized ads stay on until false is stored under
        // "isOpen". The value is read only when the config is built at init.
        return preferences.getBoolean("isOpen", true);
    }

    /**
     * 外部调用入口：初始化穿山甲SDK
     * @param callback 初始化回调
     */
    public static void initAdSdk(TTAdSdk.InitCallback callback) {
        initSdkOnce(callback);
    }
}

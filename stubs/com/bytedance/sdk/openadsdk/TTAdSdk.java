// Stand-in for the Pangle ad SDK (not served here; an ad service is not rebuilt): a plain
// stand-in that lets the app's code run, with only the members the app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;


/** Init always succeeds; every ad load is answered "no ad". */
public final class TTAdSdk {

    private static boolean initSuccess;
    private static final TTAdManager AD_MANAGER = context -> new NoFillAdNative();

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** Marks the SDK ready and reports success on the main thread after init returns. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        initSuccess = true;
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    /** Answers every load at once through the listener's onError: there is no ad to fill. */
    private static final class NoFillAdNative implements TTAdNative {

        private static final int NO_AD = 20001;
        private static final String NO_AD_MESSAGE = "no ad";

        @Override
        public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
            // The timeout is ignored and onError comes at once, so onTimeout never fires here; the
            // SDK calls it when a load runs past the timeout.
            listener.onError(NO_AD, NO_AD_MESSAGE);
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
            listener.onError(NO_AD, NO_AD_MESSAGE);
        }

        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            listener.onError(NO_AD, NO_AD_MESSAGE);
        }
    }
}

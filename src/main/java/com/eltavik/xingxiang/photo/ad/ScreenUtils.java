/*
 * Computes splash ad sizes from the display's full size, system bars included, read fresh on each
 * call. Express sizes divide pixels by density, so 1080 pixels at density 3.0 give 360 dp.
 */
package com.eltavik.xingxiang.photo.ad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Splash ad sizes from the screen's real metrics: express sizes in dp, image sizes in px.
 */
public final class ScreenUtils {

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static float getExpressWidth(Context context) {
        DisplayMetrics dm = realMetrics(context);
        return dm.widthPixels / dm.density;
    }

    public static int getImageWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getImageHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /**
     * Converts a pixel height, such as the result of getImageHeight, to dp: 1920 at density 3.0
     * gives 640.
     */
    public static float getExpressHeight(Context context, int imageHeight) {
        return imageHeight / realMetrics(context).density;
    }
}

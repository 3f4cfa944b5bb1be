/*
 * Application subclass that stores itself in a static field and starts the app's libraries in
 * onCreate. MultiDex is installed earlier, in attachBaseContext. Two path helpers pick a cache
 * directory and build a per-app folder under the shared Pictures directory.
 */
package com.eltavik.xingxiang.photo;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.umeng.commonsdk.UMConfigure;
import com.eltavik.xingxiang.photo.utils.AppUtils;
import com.eltavik.xingxiang.photo.util.FileUtils;

import java.io.File;

import lib.startup.config.StartupConfig;

import org.litepal.LitePal;

public class App extends Application {


    /**
     * Set in onCreate, so getContext returns null until that has run.
     */
    private static App instance;

    public static App getContext() {
        return instance;
    }


    public String getCachePath() {
        File externalCacheDir = getExternalCacheDir();
        // Falls back to the internal cache when external storage gives no directory or that
        // directory does not exist.
        if (externalCacheDir == null || !externalCacheDir.exists()) {
            return getCacheDir().getAbsolutePath();
        }
        return externalCacheDir.getAbsolutePath();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs here rather than in onCreate because secondary dex files must be loaded before
        // any class in them is used.
        MultiDex.install(this);
    }

    public String getPicturesPath() {
        final File dir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String res = dir.getAbsolutePath();
        // The app name from resources becomes a subfolder, so the result is the Pictures directory
        // path plus "/" and the app name.
        String appName = "/" + getText(R.string.app_name);
        res += appName;
        // The result of ensureDir is only printed, and the path is returned whatever it reports.
        System.out.println(FileUtils.ensureDir(res));
        return res;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getContext works for the initializers that follow.
        instance = this;
        StartupConfig.setEnabled(true);
        QMUISwipeBackActivityManager.init(this);
        AppUtils.init(this);
        LitePal.initialize(this);

        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel));
    }
}

// Replacement for QMUI's arch module (not served here): only what this app uses.
package com.qmuiteam.qmui.arch;

import android.app.Application;

/** Swipe-back is not rebuilt, so there is no activity stack to keep. */
public final class QMUISwipeBackActivityManager {

    private QMUISwipeBackActivityManager() {
    }

    public static void init(Application application) {
    }
}

/*
 * Keeps a static reference to the Application; the field holds nothing until init runs.
 */
package com.eltavik.xingxiang.photo.utils;

import android.app.Application;

/**
 * Holds the Application for code that has no Context.
 */
public final class AppUtils {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}

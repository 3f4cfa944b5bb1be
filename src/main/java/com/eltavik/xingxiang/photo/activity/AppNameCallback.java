/*
 * Holds one shared callback that ignores the result of a WebView script call.
 */
package com.eltavik.xingxiang.photo.activity;

import android.webkit.ValueCallback;

final class AppNameCallback<T> implements ValueCallback<String> {
    public static final AppNameCallback INSTANCE = new AppNameCallback();

    public final void onReceiveValue(String value){

    }
}

/*
 * Holds one shared callback that ignores the result of a WebView script call.
 */
package com.eltavik.xingxiang.photo.activity;

import android.webkit.ValueCallback;

final class VipContentCallback<T> implements ValueCallback<String> {
    public static final VipContentCallback INSTANCE = new VipContentCallback();

    public final void onReceiveValue(String value){

    }
}

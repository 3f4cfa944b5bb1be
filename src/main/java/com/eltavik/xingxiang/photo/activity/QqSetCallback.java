/*
 * Holds one shared callback that ignores the result of a WebView script call.
 */
package com.eltavik.xingxiang.photo.activity;

import android.webkit.ValueCallback;

final class QqSetCallback<T> implements ValueCallback<String> {
    public static final QqSetCallback INSTANCE = new QqSetCallback();

    public final void onReceiveValue(String value){

    }
}

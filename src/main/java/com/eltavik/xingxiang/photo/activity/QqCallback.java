/*
 * Holds one shared callback that ignores a WebView script result.
 */
package com.eltavik.xingxiang.photo.activity;

import android.webkit.ValueCallback;

final class QqCallback<T> implements ValueCallback<String> {
    public static final QqCallback INSTANCE = new QqCallback();

    public final void onReceiveValue(String value){

    }
}

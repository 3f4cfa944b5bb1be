/*
 * Holds one shared callback that ignores the result of a WebView script call.
 */
package com.eltavik.xingxiang.photo.activity;

import android.webkit.ValueCallback;

final class CompanyCallback<T> implements ValueCallback<String> {
    public static final CompanyCallback INSTANCE = new CompanyCallback();

    public final void onReceiveValue(String value){

    }
}

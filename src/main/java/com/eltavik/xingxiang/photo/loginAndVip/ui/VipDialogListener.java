/*
 * Callbacks VipDialog uses for existing members and for choosing the ad.
 */
package com.eltavik.xingxiang.photo.loginAndVip.ui;

public interface VipDialogListener {
    void onAlreadyVip();

    void onShowAd();
}

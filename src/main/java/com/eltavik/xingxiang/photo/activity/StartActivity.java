/*
 * Entry screen that routes to LauncherActivity, showing the privacy dialog first when one is
 * needed, and then closes itself.
 */
package com.eltavik.xingxiang.photo.activity;

import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.base.BaseActivity;
import com.eltavik.xingxiang.photo.view.PrivacyDialog;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;

public final class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initData() {
        // When showPrivacy returns true, the dialog decides: accepting opens LauncherActivity and
        // declining only finishes; false skips straight to the launch below.
        if (!PrivacyDialog.showPrivacy(StartActivity.this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                finish();
            }

            @Override
            public void onNegtiveClick() {
                finish();
            }
        })) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }
}

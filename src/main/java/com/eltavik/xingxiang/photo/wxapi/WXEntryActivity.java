/*
 * Receives WeChat's callback intents and passes them to the WechatLogin singleton; the screen
 * closes straight away when nothing handles the intent, and otherwise after onReq or onResp is
 * called back.
 */
package com.eltavik.xingxiang.photo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eltavik.xingxiang.photo.account.WechatLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this screen with its answer to the sign-in request; it hands the answer on and
 * closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent when an existing instance is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WechatLogin wechatLogin = WechatLogin.getInstance();
        // No instance, or a false from handleIntent, means no callback will close the screen, so
        // it closes here.
        if (wechatLogin == null || !wechatLogin.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Passes the sign-in result to WechatLogin before the screen goes away.
        WechatLogin.getInstance().onResp(resp);
        finish();
    }
}

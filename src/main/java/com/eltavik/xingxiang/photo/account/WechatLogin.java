/*
 * Wraps the WeChat API object in a singleton built by init, which must run before getInstance
 * returns anything but null. login stores one pending callback and sends the auth request. The
 * answer returns through handleIntent, whose handler is expected to pass it to onResp, which uses
 * up the callback. Only one sign-in is tracked at a time, and a new login replaces the waiting
 * callback.
 */
package com.eltavik.xingxiang.photo.account;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: sends the auth request to WeChat, whose answer comes back through
 * WXEntryActivity.
 */
public final class WechatLogin {

    private static WechatLogin instance;

    private final IWXAPI api;
    /**
     * The single sign-in that is waiting for an answer; null when none is pending.
     */
    private LoginCallback callback;

    public interface LoginCallback {
        void onSuccess(String code);

        void onCancel();

        void onFailure();
    }

    private WechatLogin(IWXAPI api) {
        this.api = api;
    }

    public static void init(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
        instance = new WechatLogin(api);
    }

    public static WechatLogin getInstance() {
        return instance;
    }

    public void login(LoginCallback loginCallback) {
        // Without the WeChat app, no request is sent and failure is reported at once, and any
        // earlier callback is left in place.
        if (!api.isWXAppInstalled()) {
            loginCallback.onFailure();
            return;
        }
        callback = loginCallback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // sendReq returning false means WeChat never got the request, so the callback is dropped
        // here and does not wait for an answer that will not come.
        if (!api.sendReq(req)) {
            callback = null;
            loginCallback.onFailure();
        }
    }

    /**
     * Hands WeChat's answer in intent to handler; false when the intent holds none.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api.handleIntent(intent, handler);
    }

    /**
     * Tells the waiting callback how the sign-in ended.
     */
    public void onResp(BaseResp resp) {
        LoginCallback loginCallback = callback;
        // Clearing before dispatch makes a repeated or late response a no-op.
        callback = null;
        // Responses that are not auth responses are ignored, yet they still clear the pending
        // callback.
        if (loginCallback == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        // ERR_OK carries the auth code; a user cancel is reported on its own; any other error
        // counts as failure.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            loginCallback.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            loginCallback.onCancel();
        } else {
            loginCallback.onFailure();
        }
    }
}

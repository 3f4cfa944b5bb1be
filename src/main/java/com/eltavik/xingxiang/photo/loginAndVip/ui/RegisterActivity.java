/*
 * Runs the sign-up screen, with two routes to an account. The form route checks the account,
 * password, confirmation and agreement checkbox, then posts an MD5 of the password to the register
 * endpoint. The WeChat route is a callback chain: startWechatLogin gets a code,
 * requestWechatAccessToken swaps it for an openid and token, requestWechatUserInfo fetches the
 * profile, and registerWithWechat registers. If that account already exists, loginWithPassword
 * logs in using the openid. Each outcome closes the loading dialog and shows a tip anchored at
 * agreeLayout. A success saves the user, posts a UserEvent, may open VipActivity and then
 * finishes. The fromBuy flag, read in initData from the "isBuy" extra, decides whether VipActivity
 * opens.
 */
package com.eltavik.xingxiang.photo.loginAndVip.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.account.Md5Util;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.account.WechatLogin;
import com.eltavik.xingxiang.photo.activity.PrivacyActivity;
import com.eltavik.xingxiang.photo.base.BaseActivity;
import com.eltavik.xingxiang.photo.loginAndVip.model.AdConfigModel;
import com.eltavik.xingxiang.photo.loginAndVip.model.ApiModel;
import com.eltavik.xingxiang.photo.loginAndVip.model.User;
import com.eltavik.xingxiang.photo.loginAndVip.model.UserEvent;
import com.eltavik.xingxiang.photo.loginAndVip.wechatpay.WechatLoginModel;
import com.eltavik.xingxiang.photo.loginAndVip.wechatpay.WechatUserInfo;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Every view lookup in this class goes through findViewByIdCached, so each id is resolved at most
 * once while it resolves to a view.
 */
public final class RegisterActivity extends BaseActivity {

    /**
     * Maps a boxed view id to its View and is created lazily on first lookup.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view or resolves and stores it. A miss stores null, and since get then
     * returns null again, an id with no view is looked up anew on every call.
     */
    public View findViewByIdCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(id);
        View target = cached;
        if (cached == null) {
            target = findViewById(id);
            this.viewCache.put(id, target);
        }
        return target;
    }


    /**
     * Applies the rules in a fixed order and stops at the first one that fails, showing its tip.
     * Only when all pass does it register. For example, account "abc12" has 5 characters and gets
     * the minimum-length tip whatever the passwords hold. Lengths count raw characters with no
     * trimming, so spaces count toward the 6.
     */
    private void submitRegister() {
        EditText editText = (EditText)this.findViewByIdCached(ViewIds.et_account);

        String account = editText.getText().toString();
        LinearLayout tipAnchor;
        String tip;
        if (account.length() == 0) {
            tipAnchor = (LinearLayout)this.findViewByIdCached(ViewIds.agreeLayout);
            tip = "请输入账号";
            showTimedTip(tipAnchor, tip);
        } else if (account.length() < 6) {
            tipAnchor = (LinearLayout)this.findViewByIdCached(ViewIds.agreeLayout);
            tip = "账号的长度不能少于6个字符";
            showTimedTip(tipAnchor, tip);
        } else {
            editText = (EditText)this.findViewByIdCached(ViewIds.et_password);
            String password = editText.getText().toString();
            if (password.length() == 0) {
                tipAnchor = (LinearLayout)this.findViewByIdCached(ViewIds.agreeLayout);
                tip = "请输入密码";
                showTimedTip(tipAnchor, tip);
            } else if (password.length() < 6) {
                tipAnchor = (LinearLayout)this.findViewByIdCached(ViewIds.agreeLayout);
                tip = "密码的长度不能少于6个字符";
                showTimedTip(tipAnchor, tip);
            } else {
                editText = (EditText)this.findViewByIdCached(ViewIds.et_password1);
                // The confirmation is compared only after the first password passes both length
                // checks, so a short password reports its length rather than a mismatch.
                if (!Intrinsics.areEqual(password, editText.getText().toString())) {
                    tipAnchor = (LinearLayout)this.findViewByIdCached(ViewIds.agreeLayout);
                    tip = "密码不一致";
                    showTimedTip(tipAnchor, tip);
                } else {
                    ImageView agreeView = (ImageView)this.findViewByIdCached(ViewIds.agree);
                    // Agreement is kept as the selected state of the agree ImageView, which the
                    // agreeLayout click branch toggles.
                    if (agreeView.isSelected()) {
                        registerWithPassword(account, password);
                        return;
                    }

                    tipAnchor = (LinearLayout)this.findViewByIdCached(ViewIds.agreeLayout);
                    tip = "请阅读并勾选用户协议";
                    showTimedTip(tipAnchor, tip);
                }
            }
        }

    }

    /**
     * Opens the loading dialog that the rest of the WeChat chain shares. The success path leaves
     * it open for the next step, and only the error path closes it here. RxLife.toMain delivers
     * results on the main thread and ties the subscription to this activity's lifecycle.
     */
    private void requestWechatAccessToken(final String code) {
        this.showMessageDialog("正在登录...");
        // Exchanges the one-time code from the WeChat callback for an openid and access token
        // using the authorization_code grant.
        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);
        RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel response) {
                // Passes both values on so the profile request can be made with them.
                RegisterActivity.forwardWechatUserInfo(RegisterActivity.this, response.openid, response.access_token);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                RegisterActivity.closeLoading(RegisterActivity.this);
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Runs while the dialog opened by requestWechatAccessToken is still showing, so every exit
     * except forwarding must close it.
     */
    private void requestWechatUserInfo(String openid, String access_token) {
        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", access_token, openid);
        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo response) {
                CharSequence errcode = response.errcode;
                // a non-empty errcode means WeChat rejected the request
                if (errcode != null && errcode.length() != 0) {
                    Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                    RegisterActivity.closeLoading(RegisterActivity.this);
                    return;
                }

                // Only a profile with an empty errcode reaches registration.
                RegisterActivity.forwardWechatRegister(RegisterActivity.this, response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                RegisterActivity.closeLoading(RegisterActivity.this);
                Toast.makeText(RegisterActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Reached only from registerWithWechat when the account already exists, with the openid as
     * both username and password. The password is hashed here in the same way as at registration,
     * so the server gets the same MD5 value it stored. The stored User keeps that hash, not the
     * raw value.
     */
    private void loginWithPassword(final String username, String password) {
        final String md5Pwd = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", md5Pwd);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Closes the dialog first, so it goes away on both success and failure.
                RegisterActivity.closeLoading(RegisterActivity.this);
                if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(md5Pwd);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    // The VIP screen opens only when this screen was launched from a purchase and
                    // the user's getIsVip() is 0. The screen finishes either way.
                    if (RegisterActivity.isFromBuy(RegisterActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else {
                    RegisterActivity activity;
                    LinearLayout tipAnchor;
                    // A failure code without a message falls back to the generic network tip.
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        activity = RegisterActivity.this;
                        tipAnchor = (LinearLayout)activity.findViewByIdCached(ViewIds.agreeLayout);
                        RegisterActivity.showErrorTip(activity, tipAnchor, "网络异常，请重试！");
                    } else {
                        activity = RegisterActivity.this;
                        tipAnchor = (LinearLayout)activity.findViewByIdCached(ViewIds.agreeLayout);
                        RegisterActivity.showErrorTip(activity, tipAnchor, apiModel.getMsg());
                    }
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                RegisterActivity.closeLoading(RegisterActivity.this);
                // Transport or parse errors land here, not in the code checks above.
                RegisterActivity.showErrorTip(RegisterActivity.this, (LinearLayout)RegisterActivity.this.findViewByIdCached(ViewIds.agreeLayout), "登录失败");
            }

        });
    }

    /**
     * Registers a form account. It shows its own dialog because form registration does not share
     * the WeChat chain's dialog. loginType "1" marks this route, and the WeChat route sends "2".
     */
    private void registerWithPassword(String username, String password) {
        this.showMessageDialog("请稍后...");
        final String md5Pwd = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", username);
        request.add("pwd", md5Pwd);
        request.add("loginType", "1");
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Closes the dialog before any branch, so every server answer ends the wait.
                RegisterActivity.closeLoading(RegisterActivity.this);
                if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();

                    User user = apiModel.getObj();
                    user.setPassword(md5Pwd);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.isFromBuy(RegisterActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == AdConfigModel.USEREXISTCODE) {
                    RegisterActivity.showErrorTip(RegisterActivity.this, (LinearLayout)RegisterActivity.this.findViewByIdCached(ViewIds.agreeLayout), "账号已存在");
                } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    RegisterActivity activity = RegisterActivity.this;
                    LinearLayout tipAnchor = (LinearLayout)activity.findViewByIdCached(ViewIds.agreeLayout);
                    RegisterActivity.showErrorTip(activity, tipAnchor, apiModel.getMsg());
                } else {
                    RegisterActivity.showErrorTip(RegisterActivity.this, (LinearLayout)RegisterActivity.this.findViewByIdCached(ViewIds.agreeLayout), "网络异常，请重试！");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                RegisterActivity.closeLoading(RegisterActivity.this);
                RegisterActivity.showErrorTip(RegisterActivity.this, (LinearLayout)RegisterActivity.this.findViewByIdCached(ViewIds.agreeLayout), "网络异常，请重试！");
            }

        });
    }

    /**
     * Registers the WeChat user with the openid as username, its MD5 as pwd and the WeChat
     * nickname. The dialog from requestWechatAccessToken is still open on entry.
     */
    private void registerWithWechat(final WechatUserInfo user) {
        final String md5Pwd = Md5Util.md5(user.openid);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", user.openid);
        request.add("pwd", md5Pwd);
        request.add("loginType", "2");
        request.add("nickName", user.nickname);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                // Only the success and generic-failure branches close the dialog here.
                if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    RegisterActivity.closeLoading(RegisterActivity.this);
                    Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User registered = apiModel.getObj();
                    registered.setPassword(md5Pwd);
                    UserManager.getInstance().saveUser(registered);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.isFromBuy(RegisterActivity.this) && registered.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }

                    RegisterActivity.this.finish();
                } else if (apiModel.getCode() == AdConfigModel.USEREXISTCODE) {
                    // already registered: log in with the openid as account and password
                    RegisterActivity activity = RegisterActivity.this;
                    String openid = user.openid;
                    // The dialog stays open because loginWithPassword closes it when its own
                    // request ends.
                    RegisterActivity.forwardPasswordLogin(activity, openid, openid);
                } else {
                    // The message from the server is shown when present, otherwise the generic
                    // network tip.
                    RegisterActivity.closeLoading(RegisterActivity.this);
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        RegisterActivity.showErrorTip(RegisterActivity.this, (LinearLayout)RegisterActivity.this.findViewByIdCached(ViewIds.agreeLayout), "网络异常，请重试！");
                    } else {
                        RegisterActivity activity = RegisterActivity.this;
                        LinearLayout tipAnchor = (LinearLayout)activity.findViewByIdCached(ViewIds.agreeLayout);
                        RegisterActivity.showErrorTip(activity, tipAnchor, apiModel.getMsg());
                    }
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                RegisterActivity.closeLoading(RegisterActivity.this);
                RegisterActivity.showErrorTip(RegisterActivity.this, (LinearLayout)RegisterActivity.this.findViewByIdCached(ViewIds.agreeLayout), "网络异常，请重试！");
            }

        });
    }

    /**
     * Requires the agreement checkbox before anything starts. The WeChat helper is initialised on
     * every tap before login is requested. Its failure and cancel callbacks only toast, since no
     * dialog is open at that point. The code from onSuccess starts the token exchange.
     */
    private void startWechatLogin() {
        ImageView agreeView = (ImageView)this.findViewByIdCached(ViewIds.agree);
        if (!agreeView.isSelected()) {
            LinearLayout tipAnchor = (LinearLayout)this.findViewByIdCached(ViewIds.agreeLayout);
            String tip = "请阅读并勾选用户协议";
            showTimedTip(tipAnchor, tip);
        } else {
            WechatLogin.init(this, "YOUR_WECHAT_APP_ID");
            WechatLogin wechatLogin = WechatLogin.getInstance();
            WechatLogin.LoginCallback callback = new WechatLogin.LoginCallback() {
                @Override
                public void onFailure() {
                    Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(RegisterActivity.this, "用户取消", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(String code) {
                    RegisterActivity.loginWithWechatCode(RegisterActivity.this, code);
                }
            };
            wechatLogin.login(callback);
        }

    }

    /**
     * Delegates to loginWithPassword for the user-exists branch of registerWithWechat.
     */
    public static final void forwardPasswordLogin(RegisterActivity activity, String username, String password) {
        activity.loginWithPassword(username, password);
    }

    /**
     * Delegates to registerWithWechat once a valid profile is received.
     */
    public static final void forwardWechatRegister(RegisterActivity activity, WechatUserInfo userInfo) {
        activity.registerWithWechat(userInfo);
    }

    /**
     * Delegates to requestWechatUserInfo from the token callback.
     */
    public static final void forwardWechatUserInfo(RegisterActivity activity, String openid, String accessToken) {
        activity.requestWechatUserInfo(openid, accessToken);
    }

    /**
     * Closes the shared loading dialog through BaseActivity.dismissDialog.
     */
    public static final void closeLoading(RegisterActivity activity) {
        activity.dismissDialog();
    }

    /**
     * Reads fromBuy for the callbacks that decide whether to open VipActivity.
     */
    public static final boolean isFromBuy(RegisterActivity activity) {
        return activity.fromBuy;
    }

    /**
     * Starts the token exchange from the WeChat login callback.
     */
    public static final void loginWithWechatCode(RegisterActivity activity, String code) {
        activity.requestWechatAccessToken(code);
    }

    /**
     * Shows a timed tip anchored at the given view through showTimedTip.
     */
    public static final void showErrorTip(RegisterActivity activity, View view, String message) {
        activity.showTimedTip(view, message);
    }

    /**
     * Static entry point that delegates to Companion.start.
     */
    public static final void launch(Context context, boolean isBuy) {
        companion.start(context, isBuy);
    }

    /**
     * Single shared Companion instance used by launch.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Holds false until initData reads the "isBuy" intent extra.
     */
    private boolean fromBuy;

    /**
     * Single click handler that matches the clicked view by comparing it against the cached views.
     * Unmatched views do nothing. The two password-toggle branches mirror each other, one for
     * et_password and one for et_password1.
     */
    public final void onItemBtnClick(View v) {
        int editId;
        if (Intrinsics.areEqual(v, (QMUIAlphaImageButton)this.findViewByIdCached(ViewIds.passwordOp))) {
            ImageButton button = (QMUIAlphaImageButton)this.findViewByIdCached(ViewIds.passwordOp);
            button.setSelected(!button.isSelected());
            EditText editText;
            TransformationMethod method;
            // Selected means visible. HideReturnsTransformationMethod shows plain text, and
            // PasswordTransformationMethod masks it. The icon is swapped to match.
            if (button.isSelected()) {
                ((QMUIAlphaImageButton)this.findViewByIdCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                editText = (EditText)this.findViewByIdCached(ViewIds.et_password);
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                ((QMUIAlphaImageButton)this.findViewByIdCached(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                editText = (EditText)this.findViewByIdCached(ViewIds.et_password);
                method = PasswordTransformationMethod.getInstance();
            }

            editText.setTransformationMethod(method);
            // Moves the cursor to the end of the text after the transformation change so typing
            // continues from the end.
            editId = ViewIds.et_password;
            ((EditText)this.findViewByIdCached(editId)).setSelection(((EditText)this.findViewByIdCached(editId)).length());
        } else if (Intrinsics.areEqual(v, (QMUIAlphaImageButton)this.findViewByIdCached(ViewIds.password1Op))) {
            ImageButton button = (QMUIAlphaImageButton)this.findViewByIdCached(ViewIds.password1Op);
            button.setSelected(!button.isSelected());
            EditText editText;
            TransformationMethod method;
            if (button.isSelected()) {
                ((QMUIAlphaImageButton)this.findViewByIdCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_show);
                editText = (EditText)this.findViewByIdCached(ViewIds.et_password1);
                method = HideReturnsTransformationMethod.getInstance();
            } else {
                ((QMUIAlphaImageButton)this.findViewByIdCached(ViewIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
                editText = (EditText)this.findViewByIdCached(ViewIds.et_password1);
                method = PasswordTransformationMethod.getInstance();
            }

            editText.setTransformationMethod(method);
            // Same cursor handling for the confirmation field.
            editId = ViewIds.et_password1;
            ((EditText)this.findViewByIdCached(editId)).setSelection(((EditText)this.findViewByIdCached(editId)).length());
        } else {
            // Register and WeChat taps return early so no later comparison runs.
            if (Intrinsics.areEqual(v, (QMUIAlphaImageButton)this.findViewByIdCached(ViewIds.registerBtn))) {
                this.submitRegister();
                return;
            }

            if (Intrinsics.areEqual(v, (QMUIAlphaImageButton)this.findViewByIdCached(ViewIds.wechatLoginBtn))) {
                this.startWechatLogin();
                return;
            }

            // Tapping anywhere in agreeLayout flips the checkbox state and swaps its image to the
            // selected or normal icon.
            if (Intrinsics.areEqual(v, (LinearLayout)this.findViewByIdCached(ViewIds.agreeLayout))) {
                ImageView agreeView = (ImageView)this.findViewByIdCached(ViewIds.agree);
                agreeView.setSelected(!agreeView.isSelected());
                boolean selected = agreeView.isSelected();
                ((ImageView)this.findViewByIdCached(ViewIds.agree)).setImageResource(selected ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
                return;
            }

            // The user agreement and the privacy policy open PrivacyActivity with 1 and 0.
            if (Intrinsics.areEqual(v, (TextView)this.findViewByIdCached(ViewIds.userAgreement))) {
                PrivacyActivity.start(this, 1);
                return;
            }

            if (Intrinsics.areEqual(v, (TextView)this.findViewByIdCached(ViewIds.privacyPolicy))) {
                PrivacyActivity.start(this, 0);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    /**
     * Wires the top bar. Back finishes this screen, the right text button opens LoginActivity, and
     * the bottom divider is hidden. It also registers the app with the WeChat API and reads the
     * purchase flag.
     */
    @Override
    protected void initData() {
        ((QMUITopBarLayout)this.findViewByIdCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RegisterActivity.this.finish();
            }

        });
        Button loginButton = ((QMUITopBarLayout)this.findViewByIdCached(ViewIds.topBar)).addRightTextButton("密码登录", R.id.top_bar_right_text);
        loginButton.setTextColor(Color.parseColor("#212832"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // fromBuy is read at click time, after initData has set it, so LoginActivity gets
                // the real flag.
                LoginActivity.Companion.launch(RegisterActivity.this, RegisterActivity.isFromBuy(RegisterActivity.this));
            }
        });
        ((QMUITopBarLayout)this.findViewByIdCached(ViewIds.topBar)).setBottomDividerAlpha(0);
        String appId = "YOUR_WECHAT_APP_ID";
        // The same app id is used both to create the API object and to register it.
        WXAPIFactory.createWXAPI(this, appId, false).registerApp(appId);
        // Set after the listeners are attached. That is enough because clicks and network
        // callbacks only arrive after initData returns.
        this.fromBuy = this.getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }


    public static final class Companion {
        private Companion() {
        }

        /**
         * A null context starts nothing. The boolean goes in as the "isBuy" extra that initData
         * reads back into fromBuy.
         */
        public final void start(Context context, boolean isBuy) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy", isBuy)});
            }

        }

        /**
         * The marker argument is ignored. This constructor only delegates to the private one and
         * is what builds the companion field.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


}

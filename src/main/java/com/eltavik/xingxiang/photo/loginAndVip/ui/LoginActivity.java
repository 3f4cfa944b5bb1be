/*
 * Runs the account/password login screen and reports success back to whoever launched it.
 * Companion.launch starts this activity with an isBuy extra and registers a ResultCallback that
 * finishes the launching activity when the result is RESULT_OK. A tap on the login view runs
 * submitLogin, which checks the fields and the agreement checkbox before doLogin posts the MD5 of
 * the password. LoginResultConsumer or LoginErrorConsumer then handles the reply on the main
 * thread. On success the user is saved, a UserEvent is broadcast, VipActivity may open, and the
 * screen closes with RESULT_OK.
 */
package com.eltavik.xingxiang.photo.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.account.Md5Util;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.activity.PrivacyActivity;
import com.eltavik.xingxiang.photo.base.BaseActivity;
import com.eltavik.xingxiang.photo.loginAndVip.model.AdConfigModel;
import com.eltavik.xingxiang.photo.loginAndVip.model.ApiModel;
import com.eltavik.xingxiang.photo.loginAndVip.model.User;
import com.eltavik.xingxiang.photo.loginAndVip.model.UserEvent;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;
import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class LoginActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    /**
     * Maps view ids to views for findCachedView and is created on first lookup; a null lookup
     * result is stored but is looked up again next time, because get returns null.
     */
    private HashMap viewCache;
    /**
     * Set from the "isBuy" extra in initData; when true, a successful login by a user whose isVip
     * is 0 also opens VipActivity.
     */
    private boolean isBuy;

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public final void onClick(View view) {
            LoginActivity.this.finish();
        }
    }


    class LoginResultConsumer implements Consumer<ApiModel> {
        /**
         * The same MD5 digest that doLogin sent as "pwd", kept so the saved user carries the
         * digest rather than the typed text.
         */
        final String hashedPassword;

        LoginResultConsumer(String hashedPassword) {
            this.hashedPassword = hashedPassword;
        }

        @Override
        public final void accept(ApiModel apiModel) {
            LoginActivity.this.dismissDialog();
            // Any code other than SUCCESSCODE counts as failure and shows the server's message, or
            // a generic network-error tip when that message is empty.
            if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                User user = apiModel.getObj();
                user.setPassword(this.hashedPassword);
                UserManager.getInstance().saveUser(user);
                // Posted only after saveUser, so subscribers that read UserManager see the new
                // user.
                EventBus.getDefault().post(new UserEvent());
                // For example, with isBuy true and isVip 0, VipActivity starts, yet this screen
                // still returns RESULT_OK and finishes.
                if (LoginActivity.this.isBuy && user.getIsVip() == 0) {
                    AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                }
                // RESULT_OK is the only code ResultCallback acts on; leaving through the back
                // button keeps the default cancelled result, so the caller stays open.
                LoginActivity.this.setResult(RESULT_OK);
                LoginActivity.this.finish();
            } else
            {
                if (TextUtils.isEmpty(apiModel.getMsg())) {

                    LoginActivity.showTip(LoginActivity.this, findCachedView(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {

                    LoginActivity.showTip(LoginActivity.this, findCachedView(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }
    }


    class LoginErrorConsumer implements Consumer<Throwable> {
        LoginErrorConsumer() {
        }

        @Override
        public final void accept(Throwable throwable) {
            // Every failure of the request or its parsing ends here: the progress dialog closes
            // and a fixed failure tip shows, with no retry.
            LoginActivity.this.dismissDialog();
            LoginActivity.showTip(LoginActivity.this, findCachedView(ViewIds.agreeLayout), "登录失败");
        }
    }
    public static final class Companion {

        /** Finishes the calling activity once login reports success. */
        static final class ResultCallback implements ActivityResultCallback<ActivityResult> {
            final ComponentActivity activity;

            ResultCallback(ComponentActivity componentActivity) {
                this.activity = componentActivity;
            }

            @Override
            public final void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {
                    this.activity.finish();
                }
            }
        }

        private Companion() {
        }

        /**
         * Registers through the caller's ActivityResultRegistry under the key "login", so the
         * caller is finished only when this screen sets RESULT_OK.
         */
        public final void launch(ComponentActivity context, boolean isBuy) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            context.getActivityResultRegistry().register("login", new ActivityResultContracts.StartActivityForResult(), new ResultCallback(context)).launch(new Intent(intent));
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }


    @Override
    protected void initData() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new BackClickListener());
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setBottomDividerAlpha(0);
        // Defaults to false when the activity is started without the extra.
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
    }


    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    /** Looks up a view by id, caching the result. */
    public View findCachedView(int id) {
        if (this.viewCache == null) {

            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(id, findViewById);
        return findViewById;
    }

    /**
     * Checks run in order: account, then password, then the agreement checkbox. The first failing
     * check shows its tip anchored to agreeLayout and stops. An input of only spaces passes,
     * because only a length of 0 is rejected.
     */
    private final void submitLogin() {
        String account = ((EditText) findCachedView(ViewIds.etAccount)).getText().toString();
        if (account.length() == 0) {
            showTimedInfo(findCachedView(ViewIds.agreeLayout), "请输入账号");
            return;
        }
        String password = ((EditText) findCachedView(ViewIds.etPassword)).getText().toString();
        if (password.length() == 0) {
            showTimedInfo(findCachedView(ViewIds.agreeLayout), "请输入密码");
            return;
        }
        if (!findCachedView(ViewIds.agree).isSelected()) {
            showTimedInfo(findCachedView(ViewIds.agreeLayout), "请阅读并勾选用户协议");
            return;
        }
        doLogin(account, password);
    }

    private final void doLogin(final String account, final String password) {
        showMessageDialog("正在登录...");
        // Hashed once, so the request and LoginResultConsumer use the identical digest.
        final String hashedPassword = Md5Util.md5(password);
        RxHttpFormParam param = RxHttp.postForm("api/dologin");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", account);
        param.add("pwd", hashedPassword);
        // RxLife.toMain delivers the callbacks on the main thread and ties the subscription to
        // this activity, so the consumers can touch views and the dialog.
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new LoginResultConsumer(hashedPassword), new LoginErrorConsumer());
    }

    /**
     * Finds the tapped view by reference against the cached views; a view that matches none of
     * them does nothing.
     */
    public final void onItemBtnClick(View v) {

        if (v == findCachedView(ViewIds.passwordOp)) {

            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) findCachedView(ViewIds.passwordOp);
            // The selected state means the password is shown in plain text, and unselected means
            // it is masked.
            passwordOp.setSelected(!passwordOp.isSelected());

            if (passwordOp.isSelected()) {

                passwordOp.setImageResource(R.mipmap.login_password_show);
                ((EditText) findCachedView(ViewIds.etPassword)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {

                passwordOp.setImageResource(R.mipmap.login_password_hide);
                ((EditText) findCachedView(ViewIds.etPassword)).setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) findCachedView(ViewIds.etPassword)).setSelection(((EditText) findCachedView(ViewIds.etPassword)).length());
        } else if (v == findCachedView(ViewIds.login)) {

            submitLogin();
        } else if (v == findCachedView(ViewIds.agreeLayout)) {

            ImageView agree = (ImageView) findCachedView(ViewIds.agree);
            // This selected state is what submitLogin reads to decide whether the agreement was
            // accepted.
            agree.setSelected(!agree.isSelected());
            agree.setImageResource(agree.isSelected() ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (v == findCachedView(ViewIds.privacy)) {

            // Argument 0 is used for the privacy view, and 1 for the user-agreement view below.
            PrivacyActivity.start(this, 0);
        } else if (v == findCachedView(ViewIds.userAgreement)) {

            PrivacyActivity.start(this, 1);
        }
    }

    /**
     * A static path to showTimedTip that the inner consumers use to show a tip on the activity.
     */
    public static final  void showTip(LoginActivity act, View v, String str) {
        act.showTimedTip(v, str);
    }

    public static final  boolean isBuyFlag(LoginActivity act) {
        return act.isBuy;
    }

    public static final  void hideLoading(LoginActivity act) {
        act.dismissDialog();
    }
}

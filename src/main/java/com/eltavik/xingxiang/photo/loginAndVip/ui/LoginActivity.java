package com.eltavik.xingxiang.photo.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
    private HashMap _$_findViewCache;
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
        final String hashedPassword;

        LoginResultConsumer(String str) {
            this.hashedPassword = str;
        }

        @Override
        public final void accept(ApiModel apiModel) {
            LoginActivity.this.dismissDialog();
            if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                User user = apiModel.getObj();
                user.setPassword(this.hashedPassword);
                UserManager.getInstance().saveUser(user);
                EventBus.getDefault().post(new UserEvent());
                if (LoginActivity.this.isBuy && user.getIsVip() == 0) {
                    AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                }
                LoginActivity.this.setResult(RESULT_OK);
                LoginActivity.this.finish();
            } else
            {
                if (TextUtils.isEmpty(apiModel.getMsg())) {

                    LoginActivity.showTip(LoginActivity.this, LoginActivity.this._$_findCachedViewById(ViewIds.agreeLayout), "网络异常，请重试！");
                } else {

                    LoginActivity.showTip(LoginActivity.this, LoginActivity.this._$_findCachedViewById(ViewIds.agreeLayout), apiModel.getMsg());
                }
            }
        }
    }


    class LoginErrorConsumer implements Consumer<Throwable> {
        LoginErrorConsumer() {
        }

        @Override
        public final void accept(Throwable throwable) {
            LoginActivity.this.dismissDialog();
            LoginActivity.showTip(LoginActivity.this, LoginActivity.this._$_findCachedViewById(ViewIds.agreeLayout), "登录失败");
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
        ((QMUITopBarLayout) this._$_findCachedViewById(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new BackClickListener());
        ((QMUITopBarLayout) this._$_findCachedViewById(ViewIds.topBar)).setBottomDividerAlpha(0);
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
    }


    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    /** Looks up a view by id, caching the result. */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {

            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(id);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this._$_findViewCache.put(id, findViewById);
        return findViewById;
    }

    private final void submitLogin() {
        boolean accountEmpty;
        EditText editText = (EditText) _$_findCachedViewById(ViewIds.etAccount);
        String account = editText.getText().toString();
        int length = account.length();
        if (length == 0) {
            accountEmpty = true;
        } else {
            accountEmpty = false;
        }
        String tip = "请输入账号";
        if (accountEmpty) {
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.agreeLayout);
            showTimedLoading(linearLayout, tip);
            return;
        }
        boolean passwordEmpty;
        EditText editText2 = (EditText) _$_findCachedViewById(ViewIds.etPassword);
        String password = editText2.getText().toString();
        int length2 = password.length();
        if (length2 == 0) {
            passwordEmpty = true;
        } else {
            passwordEmpty = false;
        }
        String tip2 = "请输入密码";
        if (passwordEmpty) {
            LinearLayout linearLayout2 = (LinearLayout) _$_findCachedViewById(ViewIds.agreeLayout);
            showTimedLoading(linearLayout2, tip2);
            return;
        }
        ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.agree);
        boolean isSelected = imageView.isSelected();
        String tip3 = "请阅读并勾选用户协议";
        if (!isSelected) {
            LinearLayout linearLayout3 = (LinearLayout) _$_findCachedViewById(ViewIds.agreeLayout);
            showTimedLoading(linearLayout3, tip3);
            return;
        }
        doLogin(account, password);
    }

    private final void doLogin(final String account, final String password) {
        String str = "正在登录...";
        showMessageDialog(str);
        final String hashedPassword = Md5Util.md5(password);
        RxHttpFormParam param = RxHttp.postForm("api/dologin");
        param.add("appid", "YOUR_APP_ID");
        param.add("username", account);
        param.add("pwd", hashedPassword);
        param.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new LoginResultConsumer(hashedPassword), new LoginErrorConsumer());
    }

    public final void onItemBtnClick(View v) {

        int agreeChecked = R.mipmap.login_checkbox_sel;
        boolean selected = false;
        int agreeUnChecked = R.mipmap.login_checkbox_nor;
        if (v == _$_findCachedViewById(ViewIds.passwordOp)) {

            QMUIAlphaImageButton qMUIAlphaImageButton = (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.passwordOp);
            QMUIAlphaImageButton qMUIAlphaImageButton1 = (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.passwordOp);
            qMUIAlphaImageButton.setSelected(!qMUIAlphaImageButton1.isSelected());

            QMUIAlphaImageButton qMUIAlphaImageButton2 = (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.passwordOp);
            if (qMUIAlphaImageButton2.isSelected()) {

                ((QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
                EditText editText = (EditText) _$_findCachedViewById(ViewIds.etPassword);
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {

                ((QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
                EditText editText2 = (EditText) _$_findCachedViewById(ViewIds.etPassword);
                editText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) _$_findCachedViewById(ViewIds.etPassword)).setSelection(((EditText) _$_findCachedViewById(ViewIds.etPassword)).length());
        } else if (v == (QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.login)) {

            submitLogin();
        } else if (v == (LinearLayout) _$_findCachedViewById(ViewIds.agreeLayout)) {

            ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.agree);
            ImageView imageView1 = (ImageView) _$_findCachedViewById(ViewIds.agree);
            imageView.setSelected(!imageView1.isSelected());
            ImageView imageView2 = (ImageView) _$_findCachedViewById(ViewIds.agree);
            if (imageView2.isSelected()) {
                selected = true;
            }

            ((ImageView) _$_findCachedViewById(ViewIds.agree)).setImageResource(selected ? agreeChecked : agreeUnChecked);
        } else if (v == (TextView) _$_findCachedViewById(ViewIds.privacy)) {

            PrivacyActivity.start(this, 0);
        } else if (v == (TextView) _$_findCachedViewById(ViewIds.userAgreement)) {

            PrivacyActivity.start(this, 1);
        }
    }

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

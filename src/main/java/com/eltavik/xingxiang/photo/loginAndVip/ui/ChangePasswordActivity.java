/*
 * Lets a signed-in user change their password. A tap on submit goes through onItemBtnClick to
 * submit, which checks the three password fields in order and stops at the first failure with a
 * timed tip on the top bar. When every check passes, update shows a wait dialog and posts the
 * hashed old and new passwords with the current username. On success it saves the returned user
 * with the new hash and closes the screen. Views are looked up through findCachedView, which
 * stores findViewById results in viewCache.
 */
package com.eltavik.xingxiang.photo.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.account.Md5Util;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.base.BaseActivity;
import com.eltavik.xingxiang.photo.loginAndVip.model.AdConfigModel;
import com.eltavik.xingxiang.photo.loginAndVip.model.ApiModel;
import com.eltavik.xingxiang.photo.loginAndVip.model.User;

import java.util.HashMap;

import io.reactivex.rxjava3.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 修改密码界面
 */
public final class ChangePasswordActivity extends BaseActivity {
    /**
     * Map from view id to view, created on the first lookup and then filled one id at a time.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected void initData() {
        QMUITopBarLayout topBar = (QMUITopBarLayout) findCachedView(ViewIds.topBar);
        topBar.setTitle("修改密码");//标题
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(v -> finish());
        topBar.setBottomDividerAlpha(0);
    }

    // Looks a view up by id once and caches it
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null from findViewById is also stored, but get then returns null again, so the lookup
        // simply repeats next time.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final void onItemBtnClick(View v) {
        // Only the submit button reacts; any other view passed in is ignored.
        if (v.equals(findCachedView(ViewIds.btn_submit))) {
            submit();
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // 验证旧密码 空
        String oldPsw = ((EditText) findCachedView(ViewIds.et_password)).getText().toString();
        if (TextUtils.isEmpty(oldPsw)) {
            showTimedTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "请输入旧密码");
            return;
        }
        // 验证密码
        String newPsw = ((EditText) findCachedView(ViewIds.et_password1)).getText().toString();
        if (TextUtils.isEmpty(newPsw)) {
            showTimedTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "请输入新密码");
            return;
        }

        // 验证密码的长度
        if (newPsw.length() < 6) {
            showTimedTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "新密码的长度不能少于6个字符");
            return;
        }
        // 确认密码
        if (!((EditText) findCachedView(ViewIds.et_password2)).getText().toString().equals(newPsw)) {
            showTimedTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "密码不一致");
            return;
        }
        // 提交到服务器
        update(oldPsw, newPsw);

    }

    /**
     * 提交到服务器
     *
     * @param oldPsw 旧密码
     * @param newPsw 密码
     */
    private void update(String oldPsw, final String newPsw) {
        showMessageDialog("请稍后...");
        // Hashed once and used both in the request and in the saved user, so the stored value
        // matches what the server received.
        final String newPswMd5 = Md5Util.md5(newPsw);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", UserManager.getInstance().getCurUser().getUsername());
        request.add("oldPsw", Md5Util.md5(oldPsw));
        request.add("newPsw", newPswMd5);
        // RxLife delivers results on the main thread and binds the subscription to this activity's
        // lifecycle, so the UI calls inside both consumers run on the UI thread.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public void accept(ApiModel apiModel) {
                dismissDialog();
                if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                    // 更新用户的密码
                    User user = apiModel.getObj();
                    user.setPassword(newPswMd5);
                    UserManager.getInstance().saveUser(user);
                    finish();
                } else {
                    // Falls back to a generic network message when the server sends no text.
                    if (TextUtils.isEmpty(apiModel.getMsg())) {
                        showTimedTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "网络异常，请重试！");
                    } else {
                        showTimedTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), apiModel.getMsg());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Both outcomes dismiss the dialog before showing a tip, so a failed request never
                // leaves the wait dialog on screen.
                dismissDialog();
                showTimedTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "密码修改失败");
            }
        });
    }
}

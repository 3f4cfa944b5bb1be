package com.eltavik.xingxiang.photo.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.account.VipTypeUtil;
import com.eltavik.xingxiang.photo.base.BaseActivity;
import com.eltavik.xingxiang.photo.loginAndVip.model.AdConfigModel;
import com.eltavik.xingxiang.photo.loginAndVip.model.User;
import com.eltavik.xingxiang.photo.loginAndVip.model.UserEvent;

import h.i_2;
import h.x.d.j_2;

import java.util.HashMap;

import k.f.i.r;
import k.f.i.t;

public final class UserActivity extends BaseActivity {
    private HashMap viewCache;

    private final void deleteAccount() {
        showMessageDialog("");
        t params = r.q("api/delAccount");

        UserManager instance = UserManager.getInstance();
        j_2.d(instance, "UserManager.getInstance()");
        User user = instance.getUser();
        j_2.d(user, "UserManager.getInstance().curUser");
        params.t("username", user.getUsername());
        params.t("appid", "YOUR_APP_ID");
        UserManager instance2 = UserManager.getInstance();
        j_2.d(instance2, "UserManager.getInstance()");
        User user2 = instance2.getUser();
        j_2.d(user2, "UserManager.getInstance().curUser");
        params.t("password", user2.getPassword());
        ((f_2) params.b(AdConfigModel.class).g(h_2.c(this))).a(new g.a.a.e.c<AdConfigModel>() {
            @Override // g.a.a.e.c
            public final void a(AdConfigModel apiModel) {
                UserActivity.this.dismissDialog();
                j_2.d(apiModel, "apiModel");
                if (apiModel.getCode() == 200) {
                    UserManager.getInstance().logout();
                    org.greenrobot.eventbus.c.c().l(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", 0).show();
                    UserActivity.this.finish();
                    return;
                }
                Toast.makeText(UserActivity.this, "注销失败，请重试", 0).show();
            }
        }, new g.a.a.e.c<Throwable>() {
            @Override // g.a.a.e.c
            public final void a(Throwable it) {
                UserActivity.this.dismissDialog();
                Toast.makeText(UserActivity.this, "注销失败，请重试", 0).show();
            }
        });
    }

    private final void showCancelAccountDialog() {
        new com.qmuiteam.qmui.widget.dialog.b.c(this.context).u("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。").c("取消", DismissDialogListener.INSTANCE).c("注销", new com.qmuiteam.qmui.widget.dialog.c.b() {
            @Override // com.qmuiteam.qmui.widget.dialog.c.b
            public final void a(com.qmuiteam.qmui.widget.dialog.b dialog, int index) {
                dialog.dismiss();
                UserActivity.this.deleteAccount();
            }
        }).v();
    }

    private final void showUserInfo() {
        UserManager instance = UserManager.getInstance();
        j_2.d(instance, "UserManager.getInstance()");
        User user = instance.getUser();
        j_2.d(user, "user");
        if (j_2.a("1", user.getLoginType())) {
            TextView username = (TextView) findCachedView(ViewIds.username);
            j_2.d(username, "username");
            username.setText(user.getUsername());
            TextView nick = (TextView) findCachedView(ViewIds.nick);
            j_2.d(nick, "nick");
            nick.setText(user.getUsername());
            RelativeLayout changePassword = (RelativeLayout) findCachedView(ViewIds.changePassword);
            j_2.d(changePassword, "changePassword");
            changePassword.setVisibility(0);
            return;
        }
        TextView username2 = (TextView) findCachedView(ViewIds.username);
        j_2.d(username2, "username");
        username2.setText(user.getNickName());
        TextView nick2 = (TextView) findCachedView(ViewIds.nick);
        j_2.d(nick2, "nick");
        nick2.setText(user.getNickName());
        RelativeLayout changePassword2 = (RelativeLayout) findCachedView(ViewIds.changePassword);
        j_2.d(changePassword2, "changePassword");
        changePassword2.setVisibility(8);
    }

    private final void showVipState() {
        UserManager instance = UserManager.getInstance();
        j_2.d(instance, "UserManager.getInstance()");
        User user = instance.getUser();
        UserManager instance2 = UserManager.getInstance();
        j_2.d(instance2, "UserManager.getInstance()");
        if (instance2.isVip()) {
            TextView zeroContinueVip = (TextView) findCachedView(ViewIds.continueVip);
            j_2.d(zeroContinueVip, "continueVip");
            zeroContinueVip.setVisibility(8);
            TextView vipState = (TextView) findCachedView(ViewIds.vipState);
            j_2.d(vipState, "vipState");
            vipState.setText("已开通会员");
            TextView vipTypeTv = (TextView) findCachedView(ViewIds.vipType);
            j_2.d(vipTypeTv, "vipType");
            j_2.d(user, "user");
            vipTypeTv.setText(VipTypeUtil.vipTypeName(user.getVipType()));
            if (j_2.a("0", user.getVipType())) {
                TextView vipDay = (TextView) findCachedView(ViewIds.vipAvailableDays);
                j_2.d(vipDay, "vipAvailableDays");
                vipDay.setText("长期");
                return;
            } else if (!TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout vipDayLayout = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                j_2.d(vipDayLayout, "limitDayLayout");
                vipDayLayout.setVisibility(0);
                TextView vipDay2 = (TextView) findCachedView(ViewIds.vipAvailableDays);
                j_2.d(vipDay2, "vipAvailableDays");
                vipDay2.setText(user.getVipDay());
                return;
            } else {
                RelativeLayout vipDayLayout2 = (RelativeLayout) findCachedView(ViewIds.limitDayLayout);
                j_2.d(vipDayLayout2, "limitDayLayout");
                vipDayLayout2.setVisibility(8);
                return;
            }
        }
        TextView zeroContinueVip2 = (TextView) findCachedView(ViewIds.continueVip);
        j_2.d(zeroContinueVip2, "continueVip");
        zeroContinueVip2.setVisibility(0);
        TextView vipState2 = (TextView) findCachedView(ViewIds.vipState);
        j_2.d(vipState2, "vipState");
        vipState2.setText("未开通会员");
        TextView vipTypeTv2 = (TextView) findCachedView(ViewIds.vipType);
        j_2.d(vipTypeTv2, "vipType");
        vipTypeTv2.setText("普通用户");
        TextView vipDay3 = (TextView) findCachedView(ViewIds.vipAvailableDays);
        j_2.d(vipDay3, "vipAvailableDays");
        vipDay3.setText("0");
    }

    @Override // com.eltavik.xingxiang.photo.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override // com.eltavik.xingxiang.photo.base.BaseActivity
    protected void initData() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).w("个人中心");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).r(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View it) {
                UserActivity.this.finish();
            }
        });
        showUserInfo();
        showVipState();
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View findViewById = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), findViewById);
            return findViewById;
        }
        return view;
    }

    public final void btnClick(View view) {
        j_2.e(view, "view");
        if (j_2.a(view, (RelativeLayout) findCachedView(ViewIds.changePassword))) {
            org.jetbrains.anko.c.a.c(this, ChangePasswordActivity.class, new i_2[0]);
        } else if (j_2.a(view, (TextView) findCachedView(ViewIds.continueVip))) {
            registerForActivityResult(new androidx.activity.result.f.c(), new androidx.activity.result.b<androidx.activity.result.a>() {
                @Override
                public final void onActivityResult(androidx.activity.result.a result) {
                    j_2.d(result, "it");
                    if (result.e() == -1) {
                        UserActivity.this.showVipState();
                    }
                }
            }).launch(new Intent(this, VipActivity.class));
        } else if (j_2.a(view, (TextView) findCachedView(ViewIds.logout))) {
            UserManager.getInstance().logout();
            org.greenrobot.eventbus.c.c().l(new UserEvent());
            Toast.makeText(this, "退出登录成功", 0).show();
            finish();
        } else if (j_2.a(view, (TextView) findCachedView(ViewIds.cancelAccount))) {
            showCancelAccountDialog();
        }
    }
}

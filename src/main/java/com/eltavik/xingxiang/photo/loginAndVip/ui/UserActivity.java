/*
 * Shows the signed-in user's profile and membership screen and handles its buttons. initData sets
 * up the top bar, then reads the current user from UserManager to fill the account and VIP fields.
 * btnClick sends taps to change-password, VIP purchase, logout or account deletion. Logout and
 * successful deletion both clear the session in UserManager, post a UserEvent on the default
 * EventBus so subscribers can react, and close the screen.
 */
package com.eltavik.xingxiang.photo.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.account.VipTypeUtil;
import com.eltavik.xingxiang.photo.base.BaseActivity;
import com.eltavik.xingxiang.photo.loginAndVip.model.AdConfigModel;
import com.eltavik.xingxiang.photo.loginAndVip.model.User;
import com.eltavik.xingxiang.photo.loginAndVip.model.UserEvent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class UserActivity extends BaseActivity {
    /**
     * Created on first use by findCachedView; maps a view id to the view found for it, so repeated
     * lookups skip findViewById.
     */
    private HashMap viewCache;

    /**
     * Asks the server to delete the current account, sending the stored username and password as
     * form fields, with a dialog shown until a response or error arrives. RxLife delivers the
     * result on the main thread, tied to this activity's lifecycle, so the callbacks can touch the
     * UI.
     */
    private final void deleteAccount() {
        showMessageDialog("");
        RxHttpFormParam params = RxHttp.postForm("api/delAccount");

        User user = UserManager.getInstance().getCurUser();
        params.add("username", user.getUsername());
        params.add("appid", "YOUR_APP_ID");
        params.add("password", user.getPassword());
        params.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
            @Override // io.reactivex.rxjava3.functions.Consumer
            public final void accept(AdConfigModel apiModel) {
                UserActivity.this.dismissDialog();
                // Only the success code counts as deleted; any other code gets the same retry
                // toast as a network error, and the user stays signed in.
                if (apiModel.getCode() == AdConfigModel.SUCCESSCODE) {
                    // The session is cleared before the event is posted, so listeners that re-read
                    // UserManager see the logged-out state.
                    UserManager.getInstance().logout();
                    EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    UserActivity.this.finish();
                    return;
                }
                Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }, new Consumer<Throwable>() {
            @Override // io.reactivex.rxjava3.functions.Consumer
            public final void accept(Throwable it) {
                UserActivity.this.dismissDialog();
                Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The cancel action only closes the dialog; the confirm action closes it first and then starts
     * deleteAccount.
     */
    private final void showCancelAccountDialog() {
        new QMUIDialog.MessageDialogBuilder(this.context).setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。").addAction("取消", DismissDialogListener.INSTANCE).addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override // com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                UserActivity.this.deleteAccount();
            }
        }).show();
    }

    /**
     * Login type "1" shows the username in both name fields and offers password change. Any other
     * type, including null because areEqual is null-safe, shows the nickname and hides the
     * change-password row.
     */
    private final void showUserInfo() {
        User user = UserManager.getInstance().getCurUser();
        if (Intrinsics.areEqual("1", user.getLoginType())) {
            ((TextView) findCachedView(ViewIds.username)).setText(user.getUsername());
            ((TextView) findCachedView(ViewIds.nick)).setText(user.getUsername());
            findCachedView(ViewIds.changePassword).setVisibility(View.VISIBLE);
            return;
        }
        ((TextView) findCachedView(ViewIds.username)).setText(user.getNickName());
        ((TextView) findCachedView(ViewIds.nick)).setText(user.getNickName());
        findCachedView(ViewIds.changePassword).setVisibility(View.GONE);
    }

    /**
     * Whether the user is a member comes from UserManager.isVip, not from the user's own fields.
     * For a member, type "0" shows as long-term, a non-empty vipDay shows in the limit row, and an
     * empty vipDay hides that row. A non-member gets the renew button back and default texts, with
     * days set to "0". The type "0" and non-member branches leave the limit row's visibility as it
     * was.
     */
    private final void showVipState() {
        User user = UserManager.getInstance().getCurUser();
        if (UserManager.getInstance().isVip()) {
            findCachedView(ViewIds.continueVip).setVisibility(View.GONE);
            ((TextView) findCachedView(ViewIds.vipState)).setText("已开通会员");
            ((TextView) findCachedView(ViewIds.vipType)).setText(VipTypeUtil.vipTypeName(user.getVipType()));
            if (Intrinsics.areEqual("0", user.getVipType())) {
                ((TextView) findCachedView(ViewIds.vipAvailableDays)).setText("长期");
                return;
            } else if (!TextUtils.isEmpty(user.getVipDay())) {
                findCachedView(ViewIds.limitDayLayout).setVisibility(View.VISIBLE);
                ((TextView) findCachedView(ViewIds.vipAvailableDays)).setText(user.getVipDay());
                return;
            } else {
                findCachedView(ViewIds.limitDayLayout).setVisibility(View.GONE);
                return;
            }
        }
        findCachedView(ViewIds.continueVip).setVisibility(View.VISIBLE);
        ((TextView) findCachedView(ViewIds.vipState)).setText("未开通会员");
        ((TextView) findCachedView(ViewIds.vipType)).setText("普通用户");
        ((TextView) findCachedView(ViewIds.vipAvailableDays)).setText("0");
    }

    @Override // com.eltavik.xingxiang.photo.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override // com.eltavik.xingxiang.photo.base.BaseActivity
    protected void initData() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View it) {
                UserActivity.this.finish();
            }
        });
        // Both methods re-read the current user each time, so calling them again refreshes the
        // screen.
        showUserInfo();
        showVipState();
    }

    /**
     * Looks a view up once and then returns the cached instance. A null result is stored too, but
     * a null from the map counts as a miss, so an id that isn't in the layout is searched again on
     * every call.
     */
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

    /**
     * The tapped view is matched by identity against the cached views, so any other view does
     * nothing.
     */
    public final void btnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (Intrinsics.areEqual(view, (RelativeLayout) findCachedView(ViewIds.changePassword))) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ViewIds.continueVip))) {
            // Registers a result callback under the key "continueVip" and launches VipActivity. On
            // RESULT_OK the VIP fields are redrawn, so a purchase shows at once; any other result
            // leaves them unchanged.
            getActivityResultRegistry().register("continueVip", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public final void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        UserActivity.this.showVipState();
                    }
                }
            }).launch(new Intent(this, VipActivity.class));
        } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ViewIds.logout))) {
            // Clears the session and posts the event just as a successful deletion does, but only
            // locally, with no server request.
            UserManager.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (Intrinsics.areEqual(view, (TextView) findCachedView(ViewIds.cancelAccount))) {
            showCancelAccountDialog();
        }
    }
}

/*
 * Base activity that fixes the startup order for subclasses: set the status bar mode, slide-in
 * animation, initBeforeContent, then setContentView with getLayoutId, ButterKnife binding and
 * finally initData. It also keeps two tip dialogs, a waiting dialog closed through dismissDialog
 * and a short timed tip that closes itself, and cancels whichever are still held in onDestroy.
 * Results for the system permission request code are passed to PermissionUtils, and an EventBus
 * registration made through registerEventBus is undone on destroy.
 */
package com.eltavik.xingxiang.photo.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.util.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

/**
 * activity基类
 */
public abstract class BaseActivity extends QMUIActivity {

    /**
     * Holds only the newest waiting dialog; each show method closes the previous one before
     * replacing it.
     */
    private QMUITipDialog dialog;
    /**
     * The most recent timed tip, kept so onDestroy can cancel it if the one-second close has not
     * run yet.
     */
    private QMUITipDialog timedDialog;

    /**
     * Both are set to this in onCreate, before initBeforeContent and initData run.
     */
    protected BaseActivity activity;
    protected Context context;

    /**
     * Layout passed to setContentView; views are bound from it right after.
     */
    protected abstract int getLayoutId();

    /**
     * Called last in onCreate, after ButterKnife binding, so bound views are ready here.
     */
    protected abstract void initData();

    /**
     * true puts the status bar into light mode and false into dark mode; subclasses override this
     * to switch.
     */
    protected boolean isLightStatusBar(){
        return true;
    }

    /**
     * Runs before setContentView, so bound views are not available yet.
     */
    protected void initBeforeContent(){

    }

    /**
     * 显示一秒后自动关闭的提示框
     */
    protected void showTimedTip(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(msg);
        timedDialog = builder.create();
        timedDialog.show();

        // Closes this tip after 1000 ms, even if another timed tip has replaced it by then.
        QMUITipDialog tip = timedDialog;
        view.postDelayed(() -> dismissTimedDialog(tip), 1000);
    }

    /**
     * 弹出一个带提示的等待框
     */
    protected void showMessageDialog(String message) {
        // An earlier waiting dialog is closed first, as dismissDialog reaches only the newest.
        dismissDialog();
        dialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 弹出不可取消的等待框
     */
    protected void showUncancelableDialog(String message) {
        // An earlier waiting dialog is closed first, as dismissDialog reaches only the newest.
        dismissDialog();
        dialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        // create(false) builds a dialog that the user cannot cancel, unlike showMessageDialog.
        dialog = builder.create(false);
        dialog.show();
    }

    /**
     * 显示一秒后自动关闭的提示框
     */
    protected void showTimedInfo(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(msg);
        timedDialog = builder.create();
        timedDialog.show();

        // The local copy means the delayed close hits this tip even if a later call has replaced
        // timedDialog.
        QMUITipDialog tip = timedDialog;
        view.postDelayed(() -> dismissTimedDialog(tip), 1000);
    }

    /**
     * 关闭定时对话框
     */
    private void dismissTimedDialog(QMUITipDialog tip) {
        // The showing check skips a tip already closed, for example one cancelled in onDestroy
        // before the delay ran out.
        if (tip.isShowing()) {
            tip.dismiss();
        }
    }

    /**
     * 关闭等待框
     */
    protected void dismissDialog() {
        // The field is left set after dismiss, so onDestroy may still cancel this dialog later.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 系统权限回调
     */
    protected void onSystemPermissionBack() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
        PermissionUtils.onSystemPermissionBack();
    }

    @Override
    public void finish() {
        super.finish();
        // The back animation is set after finish so it replaces the default closing transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the system permission request code is handled; other results stop at the super
        // call.
        if (requestCode == PermissionUtils.SYSTEM_PERMISSION_REQUEST_CODE) {
            onSystemPermissionBack();
        }
    }

    /**
     * 注册事件总线
     */
    protected void registerEventBus() {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLightStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }

        context = this;
        activity = this;

        // The slide-in animation is set before the content view is inflated.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        initBeforeContent();
        setContentView(getLayoutId());
        // Binding must follow setContentView, since the views have to exist before ButterKnife can
        // find them.
        ButterKnife.bind(this);

        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so no events reach the activity while it is being destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

        // Any dialogs still held are cancelled and cleared so none outlives the destroyed
        // activity.
        if (timedDialog != null) {
            timedDialog.cancel();
            timedDialog = null;
        }
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

}

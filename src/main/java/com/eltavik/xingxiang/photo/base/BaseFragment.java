/*
 * Base fragment that inflates getLayoutId, binds it with ButterKnife and calls initViews before
 * returning the view. It calls lazyLoad only the first time a view is created. Results for the
 * system permission request code go to PermissionUtils, and onDestroy unregisters EventBus and
 * cancels any held dialogs.
 */
package com.eltavik.xingxiang.photo.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.eltavik.xingxiang.photo.util.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * fragment基类
 */
public abstract class BaseFragment extends QMUIFragment {

    protected Context context;
    protected FragmentActivity activity;

    private QMUITipDialog dialog;
    private QMUITipDialog timedDialog;
    /**
     * Makes lazyLoad run once per fragment instance, even if the view is created again later.
     */
    private boolean firstLoad = true;

    protected abstract int getLayoutId();

    /**
     * 绑定视图
     */
    @Override
    protected View onCreateView() {
        activity = getActivity();
        context = getContext();

        // Inflated with no parent, since the view is returned to the framework, which attaches it
        // itself.
        View view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        ButterKnife.bind(this, view);

        // Runs after binding, so overrides can use the bound views.
        initViews();

        return view;
    }


    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        // The flag is cleared after lazyLoad, so a later call to onViewCreated skips loading.
        if (firstLoad) {
            lazyLoad();
            firstLoad = false;
        }
    }

    /**
     * 初始化控件
     */
    protected void initViews() {

    }

    /**
     * 懒加载
     */
    protected void lazyLoad() {

    }

    /**
     * 系统权限回调
     */
    protected void onSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
        PermissionUtils.onSystemPermissionBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PermissionUtils.SYSTEM_PERMISSION_REQUEST_CODE) {
            onSystemPermissionBack();
        }
    }

    /**
     * 注册事件总线
     */
    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes any registration made through registerEventBus before the fragment is torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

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

/*
 * Offers a non-member the choice of watching an ad or buying membership, in a dialog that only its
 * own buttons can close. showIfNeeded is the entry point: members go straight to the listener's
 * onAlreadyVip, and everyone else gets the dialog. onCreate inflates the layout, finds the buttons
 * and binds them. Each handler does its work and then dismisses the dialog.
 */
package com.eltavik.xingxiang.photo.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.c.BaseAdActivity;

public class VipDialog extends Dialog {
    private ImageView adButton;
    /**
     * When true, the ad button is gone, leaving only buy and close.
     */
    private final boolean hideAd;
    public VipDialogListener listener;
    private ImageView buyButton, closeButton;

    public VipDialog(Context context, VipDialogListener vipDialogListener, boolean hide) {
        super(context, R.style.CustomDialog);
        this.listener = vipDialogListener;
        hideAd = hide;
    }

    private void bindListeners() {
        adButton.setOnClickListener(view -> onShowAdClick(view));
        buyButton.setOnClickListener(view -> onBuyClick(view));
        closeButton.setOnClickListener(view -> onCancelClick(view));
    }

    private void initViews() {
        buyButton = findViewById(R.id.buy);
        adButton = findViewById(R.id.showAd);
        closeButton = findViewById(R.id.close);
        adButton.setVisibility(hideAd ? View.GONE : View.VISIBLE);
    }

    /**
     * Notifies the listener if there is one, then records the time of the ad in BaseAdActivity's
     * shared field before closing.
     */
    private void onShowAdClick(View v) {
        if (listener != null) {
            listener.onShowAd();
        }
        BaseAdActivity.lastAdShownTime = System.currentTimeMillis();
        dismiss();
    }

    /**
     * Logged-in users go to VipActivity; anyone else is sent to registration first.
     */
    private void onBuyClick(View v) {
        if (UserManager.getInstance().isLogin()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.launch(getContext(), true);
        }
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * The listener must be non-null when the user is already a member, because it is called here
     * without a check.
     */
    public static void showIfNeeded(Context context, VipDialogListener vipDialogListener, boolean hide) {
        if (UserManager.getInstance().isVip()) {
            vipDialogListener.onAlreadyVip();
        } else {
            new VipDialog(context, vipDialogListener, hide).show();
        }
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        initViews();
        bindListeners();
    }

    /**
     * Turns off cancelling by the back button and by touches outside, so the dialog closes only
     * through its buttons, and applies the ad button's visibility again.
     */
    @Override // android.app.Dialog
    public void show() {
        super.show();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }
}

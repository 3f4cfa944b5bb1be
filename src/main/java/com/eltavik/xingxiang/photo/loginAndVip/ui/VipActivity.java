/*
 * Runs the VIP purchase flow. initData loads the plans into a radio group. The pay button takes
 * the checked plan, creates an order on the server, hands the order number to Billing.pay and then
 * asks the server for the order's state. Each network step is bound to this activity with RxLife
 * and answered on the main thread. Any error ends in onPayFailed, which closes the progress dialog
 * and shows a tip on the pay button.
 */
package com.eltavik.xingxiang.photo.loginAndVip.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.activity.PrivacyActivity;
import com.eltavik.xingxiang.photo.base.BaseActivity;
import com.eltavik.xingxiang.photo.loginAndVip.model.ApiModel;
import com.eltavik.xingxiang.photo.loginAndVip.model.UserEvent;
import com.eltavik.xingxiang.photo.loginAndVip.model.VipGoodsModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import standin.billing.Billing;

/**
 * 开通会员：列出服务器上的会员套餐，默认选中第一个；下单、支付后向服务器查询订单，
 * 已支付则保存会员用户并返回RESULT_OK
 */
public final class VipActivity extends BaseActivity {
    /**
     * View id cache filled by findCachedViewById.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    @Override
    protected void initData() {
        QMUITopBarLayout topBar = (QMUITopBarLayout) findCachedViewById(ViewIds.topBar);
        topBar.setTitle("开通会员");
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(v -> finish());
        RxHttp.postForm("api/getVipGoods").add("appid", "YOUR_APP_ID").asClass(JsonObject.class).to(RxLife.toMain(this)).subscribe(json -> {
            RadioGroup group = (RadioGroup) findCachedViewById(ViewIds.vipGoods);
            // The plan list sits under "obj" in the JSON answer.
            for (VipGoodsModel goods : new Gson().fromJson(json.get("obj"), VipGoodsModel[].class)) {
                RadioButton button = new RadioButton(this);
                // A generated id lets the group track which button is checked; the tag carries the
                // plan that pay will use.
                button.setId(View.generateViewId());
                button.setText(goods.getProductName() + "  ￥" + goods.getProductPrice() + "（原价￥" + goods.getProductOriginalPrice() + "）");
                button.setTag(goods);
                group.addView(button);
            }
            // The first plan starts checked, so pay works without the user choosing.
            group.check(group.getChildAt(0).getId());
        }, this::onNetError);
    }

    /**
     * One click handler for both buttons, which it tells apart by identity with the cached views;
     * other views do nothing.
     */
    public final void vipBtnClick(View v) {
        if (v == findCachedViewById(ViewIds.pay)) {
            RadioGroup group = (RadioGroup) findCachedViewById(ViewIds.vipGoods);
            View checked = group.findViewById(group.getCheckedRadioButtonId());
            // With nothing checked, as before the plans load, the tap is ignored.
            if (checked != null) {
                pay((VipGoodsModel) checked.getTag());
            }
        } else if (v == findCachedViewById(ViewIds.vipNotice)) {
            PrivacyActivity.start(this, 2);
        }
    }

    /**
     * 下单后交给支付；支付完成再向服务器查询订单状态
     */
    private void pay(VipGoodsModel goods) {
        // The dialog stays until onPayFailed or a successful queryOrder dismisses it.
        showMessageDialog("正在支付...");
        // Needs a logged-in user; MineFragment sends guests to registration instead of here.
        String username = UserManager.getInstance().getCurUser().getUsername();
        RxHttp.postForm("api/createOrder").add("appid", "YOUR_APP_ID").add("username", username).add("productKey", goods.getProductKey())
                .asClass(JsonObject.class).to(RxLife.toMain(this)).subscribe(json -> {
                    // Any code other than 200 stops the flow here with the server's message.
                    if (json.get("code").getAsInt() != 200) {
                        onPayFailed(json.get("msg").getAsString());
                        return;
                    }
                    String orderNo = json.getAsJsonObject("obj").get("orderNo").getAsString();
                    // A false result from Billing.pay ends the flow without asking the server.
                    if (!Billing.pay(orderNo)) {
                        onPayFailed("支付未完成");
                        return;
                    }
                    // The server decides whether the order is paid, and the user is saved only
                    // from its answer.
                    queryOrder(username, orderNo);
                }, this::onNetError);
    }

    private void queryOrder(String username, String orderNo) {
        RxHttp.postForm("api/queryOrder").add("appid", "YOUR_APP_ID").add("username", username).add("orderNo", orderNo)
                .asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(apiModel -> {
                    // A non-200 answer shows the server's message and keeps the page open.
                    if (apiModel.getCode() != 200) {
                        onPayFailed(apiModel.getMsg());
                        return;
                    }
                    dismissDialog();
                    Toast.makeText(this, "开通会员成功", Toast.LENGTH_LONG).show();
                    // The user in the answer replaces the stored one, so isVip reflects the
                    // purchase.
                    UserManager.getInstance().saveUser(apiModel.getObj());
                    // MineFragment listens for this event and redraws its user lines.
                    EventBus.getDefault().post(new UserEvent());
                    // RESULT_OK is returned only after the server confirms the order.
                    setResult(RESULT_OK);
                    finish();
                }, this::onNetError);
    }

    private void onPayFailed(String msg) {
        dismissDialog();
        showTimedTip(findCachedViewById(ViewIds.pay), msg);
    }

    private void onNetError(Throwable throwable) {
        // Every failure, network or parsing, shows the same retry message; the throwable itself is
        // not shown.
        onPayFailed("网络异常，请重试！");
    }

    // Looks a view up once and keeps it by id
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}

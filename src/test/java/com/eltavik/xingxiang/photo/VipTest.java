/*
 * Runs the VIP purchase screen against the server. A user is registered and saved, the three plans
 * load with the first checked, and the notice link opens PrivacyActivity with type 2. An unpaid
 * attempt must show a tip and leave the user unchanged. Paying for the second plan must finish the
 * screen with RESULT_OK and make the user VIP. Billing.payer decides whether a payment goes
 * through, and stop resets it to refusing and logs the user out so the next test starts with
 * neither.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.activity.PrivacyActivity;
import com.eltavik.xingxiang.photo.loginAndVip.model.ApiModel;
import com.eltavik.xingxiang.photo.loginAndVip.ui.VipActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rxhttp.wrapper.param.RxHttp;
import standin.StandInServer;
import standin.billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    private final StandInServer server = TestSupport.startServer();

    @After
    public void stop() {
        server.stop();
        Billing.payer = orderNo -> false;
        UserManager.getInstance().logout();
    }

    @Test
    public void plansAreListedUnpaidChangesNothingAndPaidMakesVip() {
        // Registers through the server directly and blocks, so a saved user exists before
        // VipActivity is built.
        UserManager.getInstance().saveUser(RxHttp.postForm("api/doRegister").add("appid", "YOUR_APP_ID")
                .add("username", "amy").add("pwd", "x").asClass(ApiModel.class).blockingFirst().getObj());
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RadioGroup plans = vip.findViewById(ViewIds.vipGoods);
        // The plans arrive from the server on the main looper, so the child count is polled rather
        // than read once.
        TestSupport.waitFor(() -> plans.getChildCount() == 3);
        RadioButton first = (RadioButton) plans.getChildAt(0);
        assertTrue(first.isChecked());
        assertEquals("月度会员  ￥18.00（原价￥30.00）", first.getText().toString());

        vip.findViewById(ViewIds.vipNotice).performClick();
        Intent notice = shadowOf(vip).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(2, notice.getIntExtra("type", 0));

        vip.findViewById(ViewIds.pay).performClick();
        // The payer still refuses here, so the screen must stay open and the user must not become
        // VIP.
        TestSupport.waitFor(() -> TestSupport.dialogShows("支付未完成"));
        assertFalse(vip.isFinishing());
        assertFalse(UserManager.getInstance().isVip());

        // From here each order number is passed to server.markPaid, whose result decides the
        // payment.
        Billing.payer = server::markPaid;
        ((RadioButton) plans.getChildAt(1)).setChecked(true);
        vip.findViewById(ViewIds.pay).performClick();
        TestSupport.waitFor(vip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertTrue(UserManager.getInstance().isVip());
        assertEquals("2", UserManager.getInstance().getCurUser().getVipType());
        assertEquals("365", UserManager.getInstance().getCurUser().getVipDay());
    }
}

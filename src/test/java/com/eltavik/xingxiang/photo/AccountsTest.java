/*
 * Drives the register, login, user-centre and change-password screens under Robolectric against a
 * StandInServer, checking each input tip in the order the screens test for it, then what
 * UserManager stored. The helpers share one pattern: submit fills fields and clicks, then waits
 * for a dialog text; register leaves a logged-in account behind; next asserts and returns the
 * intent just started. Each test begins logged out and stops its own server.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltavik.xingxiang.photo.account.Md5Util;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.activity.PrivacyActivity;
import com.eltavik.xingxiang.photo.loginAndVip.model.User;
import com.eltavik.xingxiang.photo.loginAndVip.ui.ChangePasswordActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.LoginActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.RegisterActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.UserActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.VipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Register, login, user centre and change password, through the screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * A field initialiser, so the fresh instance JUnit makes for every test gets its own server,
     * stopped again in stopServer.
     */
    private final StandInServer server = TestSupport.startServer();

    @Before
    public void loggedOut() {
        // UserManager is a singleton reached through getInstance, so a user saved by one test
        // would otherwise still be logged in for the next.
        UserManager.getInstance().logout();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fills the screen's fields in order, clicks click and waits for the dialog to show tip. */
    static void submit(Activity a, int[] fields, String tip, int click, String... values) {
        // values are matched to fields by index, so values needs at least as many entries as
        // fields; any extras are ignored.
        for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(fields[i])).setText(values[i]);
        a.findViewById(click).performClick();
        // Waiting on the tip, not on a result, lets one helper serve both local check failures and
        // the wait dialog shown while a request runs.
        TestSupport.waitFor(() -> TestSupport.dialogShows(tip));
    }

    /**
     * Account, password and confirm-password ids of RegisterActivity, in the order submit fills
     * them.
     */
    static final int[] REG = {ViewIds.et_account, ViewIds.et_password, ViewIds.et_password1};

    static RegisterActivity register(String account) {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Ticks the agreement first; without it registration stops at the agreement tip, as the
        // first test shows.
        reg.findViewById(ViewIds.agreeLayout).performClick();
        submit(reg, REG, "请稍后...", ViewIds.registerBtn, account, "secret1", "secret1");
        // Callers count on the account existing on the server and being logged in once the screen
        // is finishing.
        TestSupport.waitFor(reg::isFinishing);
        return reg;
    }

    static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call checks a new start;
        // when nothing started, this fails with a NullPointerException, not an assertion.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void registerChecksTipsThenSavesUserAndRefusesExistingAccount() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The tips come in this order: empty account, account shorter than 6 characters ("abc" has
        // 3), passwords that differ, agreement not ticked.
        submit(reg, REG, "请输入账号", ViewIds.registerBtn, "", "", "");
        submit(reg, REG, "账号的长度不能少于6个字符", ViewIds.registerBtn, "abc", "", "");
        submit(reg, REG, "密码不一致", ViewIds.registerBtn, "alice01", "secret1", "secret2");
        submit(reg, REG, "请阅读并勾选用户协议", ViewIds.registerBtn, "alice01", "secret1", "secret1");
        reg.findViewById(ViewIds.agreeLayout).performClick();
        submit(reg, REG, "请稍后...", ViewIds.registerBtn, "alice01", "secret1", "secret1");
        TestSupport.waitFor(reg::isFinishing);
        // loadUser reads the stored user back, and the check shows the password is kept as its
        // MD5, not as typed.
        UserManager.getInstance().loadUser();
        assertEquals(Md5Util.md5("secret1"), UserManager.getInstance().getCurUser().getPassword());

        // A new screen with the same account gets the server's account-exists tip.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        again.findViewById(ViewIds.agreeLayout).performClick();
        submit(again, REG, "账号已存在", ViewIds.registerBtn, "alice01", "secret1", "secret1");
    }

    @Test
    public void passwordLoginFromRegisterChecksLogsInOpensVipAndFinishesRegister() {
        register("bob0001");
        UserManager.getInstance().logout();
        // isBuy is set so that, once login succeeds, the flow goes on to VipActivity.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("isBuy", true)).setup().get();
        reg.findViewById(R.id.top_bar_right_text).performClick();
        // LoginActivity is built from the very intent the register screen started for a result.
        ShadowActivity.IntentForResult forResult = shadowOf(reg).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forResult.intent).setup().get();
        int[] fields = {ViewIds.etAccount, ViewIds.etPassword};
        submit(login, fields, "请输入账号", ViewIds.login, "", "");
        submit(login, fields, "请输入密码", ViewIds.login, "bob0001", "");
        submit(login, fields, "请阅读并勾选用户协议", ViewIds.login, "bob0001", "secret1");
        login.findViewById(ViewIds.agreeLayout).performClick();
        // A six-character wrong password passes the local checks and is refused by the server.
        submit(login, fields, "账号或密码错误", ViewIds.login, "bob0001", "wrong12");
        submit(login, fields, "正在登录...", ViewIds.login, "bob0001", "secret1");
        TestSupport.waitFor(login::isFinishing);
        assertTrue(UserManager.getInstance().isLogin());
        next(login, VipActivity.class);
        // Hands the login screen's result code back to the register screen, which finishes in
        // response.
        shadowOf(reg).receiveResult(forResult.intent, shadowOf(login).getResultCode(), null);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void userCentreShowsAccountAndWechatUsersAndContinuesVip() {
        register("carol01");
        UserActivity account = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("carol01", ((TextView) account.findViewById(ViewIds.nick)).getText().toString());
        assertEquals(View.VISIBLE, account.findViewById(ViewIds.changePassword).getVisibility());
        assertEquals("未开通会员", ((TextView) account.findViewById(ViewIds.vipState)).getText().toString());
        account.findViewById(ViewIds.continueVip).performClick();
        next(account, VipActivity.class);

        // loginType "2" marks a WeChat user: the screen shows the nickname in username and hides
        // change password; isVip 1 with vipType "0" shows a permanent membership with a long-term
        // length.
        User wechat = new User();
        wechat.setLoginType("2");
        wechat.setNickName("微信用户abcd");
        wechat.setIsVip(1);
        wechat.setVipType("0");
        UserManager.getInstance().saveUser(wechat);
        UserActivity wx = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("微信用户abcd", ((TextView) wx.findViewById(ViewIds.username)).getText().toString());
        assertEquals(View.GONE, wx.findViewById(ViewIds.changePassword).getVisibility());
        assertEquals("永久会员", ((TextView) wx.findViewById(ViewIds.vipType)).getText().toString());
        assertEquals("长期", ((TextView) wx.findViewById(ViewIds.vipAvailableDays)).getText().toString());
    }

    @Test
    public void changePasswordChecksThenStoresNewPassword() {
        register("dave001");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(ViewIds.changePassword).performClick();
        // next both checks the started screen and supplies the intent to build it.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next(user, ChangePasswordActivity.class)).setup().get();
        int[] fields = {ViewIds.et_password, ViewIds.et_password1, ViewIds.et_password2};
        submit(change, fields, "请输入旧密码", ViewIds.btn_submit, "", "", "");
        submit(change, fields, "请输入新密码", ViewIds.btn_submit, "secret1", "", "");
        submit(change, fields, "新密码的长度不能少于6个字符", ViewIds.btn_submit, "secret1", "abc", "");
        // "newpas" is one letter short of "newpass", so the confirm check fails.
        submit(change, fields, "密码不一致", ViewIds.btn_submit, "secret1", "newpass", "newpas");
        submit(change, fields, "请稍后...", ViewIds.btn_submit, "secret1", "newpass", "newpass");
        TestSupport.waitFor(change::isFinishing);
        assertEquals(Md5Util.md5("newpass"), UserManager.getInstance().getCurUser().getPassword());
    }

    @Test
    public void logoutAndDeleteAccount() {
        register("erin001");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Logging out is local, so the state is checked at once, without waiting.
        user.findViewById(ViewIds.logout).performClick();
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(user.isFinishing());

        register("frank01");
        UserActivity del = Robolectric.buildActivity(UserActivity.class).setup().get();
        del.findViewById(ViewIds.cancelAccount).performClick();
        // cancelAccount opens a confirmation dialog; the view with text 注销 in it confirms.
        TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注销").performClick();
        TestSupport.waitFor(del::isFinishing);
        assertFalse(UserManager.getInstance().isLogin());
        register("frank01"); // the server forgot the account, so the name is free again
    }

    @Test
    public void registerLinksOpenTheirPagesAndWechatWithoutWechatFails() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(ViewIds.userAgreement).performClick();
        // The type extra tells the page apart: 1 for the user agreement, 0 for the privacy policy;
        // -1 would mean it is missing.
        assertEquals(1, next(reg, PrivacyActivity.class).getIntExtra("type", -1));
        reg.findViewById(ViewIds.privacyPolicy).performClick();
        assertEquals(0, next(reg, PrivacyActivity.class).getIntExtra("type", -1));
        reg.findViewById(ViewIds.agreeLayout).performClick();
        reg.findViewById(ViewIds.wechatLoginBtn).performClick();
        // The test environment has no WeChat, so the button gives a failure toast.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }
}

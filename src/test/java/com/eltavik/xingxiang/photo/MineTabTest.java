/*
 * Opens MainActivity as a guest and checks the mine tab's name and entry list before and after
 * registering. While logged out, entry 1 and the name both lead to RegisterActivity; after
 * AccountsTest.register, each entry opens the page at the same index in pages, checked by
 * AccountsTest.next. A server from TestSupport is started per test instance and stopped after the
 * test.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.activity.AboutUsActivity;
import com.eltavik.xingxiang.photo.activity.FeedbackActivity;
import com.eltavik.xingxiang.photo.activity.MainActivity;
import com.eltavik.xingxiang.photo.activity.PrivacyActivity;
import com.eltavik.xingxiang.photo.c.AdConfig;
import com.eltavik.xingxiang.photo.loginAndVip.ui.RegisterActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.UserActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.VipActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The main screen's "我的" tab: the user's name and its entries, for a guest and after registering. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private final StandInServer server = TestSupport.startServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void guestRegistersFromMineTabThenEntriesOpenTheirPages() {
        UserManager.getInstance().logout();
        AdConfig.adsHidden = true; // no ad SDK here; the launcher sets this from the server's config
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The name view is not there right after setup, so the test waits for it.
        TestSupport.waitFor(() -> main.findViewById(ViewIds.tv_mine_name) != null);
        TextView name = main.findViewById(ViewIds.tv_mine_name);
        assertEquals("点击登录", name.getText().toString());
        RecyclerView entries = main.findViewById(ViewIds.recycler_mine);
        entries.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Entry 1 sends a guest to registration with "isBuy" set to true.
        assertTrue(AccountsTest.next(main, RegisterActivity.class).getBooleanExtra("isBuy", false));
        name.performClick();
        AccountsTest.next(main, RegisterActivity.class);

        AccountsTest.register("grace01");
        // After registering, the name field shows the account name.
        assertEquals("grace01", name.getText().toString());
        Class<?>[] pages = {UserActivity.class, VipActivity.class, PrivacyActivity.class, PrivacyActivity.class,
                FeedbackActivity.class, AboutUsActivity.class};
        for (int i = 0; i < pages.length; i++) {
            entries.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent intent = AccountsTest.next(main, pages[i]);
            // Entries 2 and 3 open the same PrivacyActivity, told apart by "type", i - 2, so 0 and
            // 1.
            if (i == 2 || i == 3) assertEquals(i - 2, intent.getIntExtra("type", -1));
        }
    }
}

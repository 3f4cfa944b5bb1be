/*
 * Drives the policy pages, the about screen and the feedback screen in Robolectric against the
 * server from TestSupport.startServer. The first test waits for LauncherActivity to fetch the
 * customer QQ. It then collects the intents that open PrivacyActivity, from the consent dialog's
 * links and from PrivacyActivity.start. For each page it checks the loaded asset, the scripts run
 * when the page finishes, and that the page title is in the asset's html. ScriptLog replaces
 * WebView's shadow so every evaluateJavascript call lands in one static list.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.xingxiang.photo.account.ServiceConfig;
import com.eltavik.xingxiang.photo.activity.*;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.*;

import standin.StandInServer;

/** Policy pages, about us and feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PolicyPagesTest.ScriptLog.class)
public class PolicyPagesTest {

    /** Keeps every script; ShadowWebView keeps only the last. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so it collects across every WebView and across tests; each page clears it just
         * before its onPageFinished so only that page's calls are compared.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The callback is never invoked, so nothing waiting on a script result is answered.
            scripts.add(script);
        }
    }

    /**
     * A field initializer, so JUnit starts a new server for each test method and stopServer ends
     * it.
     */
    private final StandInServer server = TestSupport.startServer();

    @After
    public void stopServer() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void policyPagesAndAboutUs() throws Exception {
        // Emptied first so the wait below passes only once the launcher has fetched the value.
        ServiceConfig.customerQq = "";
        open(LauncherActivity.class, null);
        TestSupport.waitFor(() -> "800012345".equals(ServiceConfig.customerQq));
        StartActivity start = open(StartActivity.class, null);
        // The consent text is taken as the first child of the latest dialog's custom frame, so
        // StartActivity must have shown that dialog during setup.
        TextView consent = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        List<Intent> intents = new ArrayList<>();
        // Each link's click starts one activity, so intents gains one entry per span in span
        // order; with pages below, the first must open the privacy policy and the second the user
        // agreement.
        for (ClickableSpan link : ((Spanned) consent.getText()).getSpans(0, consent.length(), ClickableSpan.class)) {
            link.onClick(consent);
            intents.add(shadowOf(start).getNextStartedActivity());
        }
        PrivacyActivity.start(start, 2);
        intents.add(shadowOf(start).getNextStartedActivity());
        // Without a type extra the page must fall back to the privacy policy, as pages[3] expects.
        intents.add(new Intent(start, PrivacyActivity.class)); // no type

        String[] pages = {"privacy_policy", "user_agreement", "vip", "privacy_policy"};
        String values = "setCompany('杭州形象网络科技有限公司')textModify('形象证件照')setQQ('800012345')";
        for (int i = 0; i < 4; i++) {
            Activity page = open(PrivacyActivity.class, intents.get(i));
            WebView web = page.findViewById(ViewIds.webView);
            assertEquals("file:///android_asset/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
            ScriptLog.scripts.clear();
            // Called by hand because Robolectric loads no page; this is what makes the activity
            // run its scripts.
            shadowOf(web).getWebViewClient().onPageFinished(web, null);
            // Page 2, opened by start(start, 2), gets the three shared calls plus setVipContent
            // and setqq; for i = 0, 1 or 3 the joined log must be exactly the three shared calls.
            assertEquals(i == 2 ? values + "setVipContent('证件照制作，各种尺寸，一键导出，无广告打扰')setqq('800012345')" : values, String.join("", ScriptLog.scripts));
            // The \A delimiter makes Scanner return the whole asset as one token.
            String html = new Scanner(page.getAssets().open(pages[i] + ".html"), "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("<title>" + ((QMUITopBarLayout) page.findViewById(ViewIds.top_bar)).getTitleView().getText() + "<"));
            for (String js : ScriptLog.scripts) {
                // The call's name up to and including '(' must be defined in the html, e.g.
                // setQQ('800012345') needs "function setQQ(" in the page.
                assertTrue(js, html.contains("function " + js.substring(0, js.indexOf('(') + 1)));
            }
        }

        Activity about = open(AboutUsActivity.class, null);
        assertEquals("V1.4", ((TextView) about.findViewById(ViewIds.tv_app_version)).getText());
        assertEquals("客服QQ: 800012345", ((TextView) about.findViewById(ViewIds.tv_customer_service)).getText());
        assertTrue(((TextView) about.findViewById(ViewIds.tv_service_des)).getText().toString().contains("9:00-12:00,14:00-18:00"));
        ImageView back = about.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back);
        // Shows that the back button's drawable was made from login_back.
        assertEquals(R.mipmap.login_back, shadowOf(back.getDrawable()).getCreatedFromResId());
        back.performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackSubmitThanksAndCloses() {
        // Submitting with nothing typed must still thank the user and close the screen.
        Activity feedback = open(FeedbackActivity.class, null);
        feedback.findViewById(ViewIds.tv_submit).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }
}

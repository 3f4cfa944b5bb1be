/*
 * Shows one of three bundled HTML pages in a WebView, chosen by the "type" extra, and sets the
 * matching title. Type 0 shows the privacy policy, type 2 the purchase notice, and any other value
 * the user agreement. After each page finishes loading, script calls fill in the company name, app
 * name and customer QQ from resources and ServiceConfig. The purchase page also gets VIP text and
 * a second QQ call. Every script result goes to a callback that discards it. Other screens open it
 * through start, which delegates to the single Companion instance.
 */
package com.eltavik.xingxiang.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.account.ServiceConfig;
import com.eltavik.xingxiang.photo.base.BaseActivity;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class PrivacyActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    /**
     * Shared instance through which start launches this screen.
     */
    public static final Companion companion = new Companion();
    private HashMap<Integer, View> viewCache;

    public static final void start(Context context, int type) {
        companion.launch(context, type);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {

        ((QMUITopBarLayout) findCachedViewById(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                finish();
            }
        });

        // A missing extra reads as 0, which selects the privacy policy page.
        int type = getIntent().getIntExtra("type", 0);

        ((WebView) findCachedViewById(ViewIds.webView)).getSettings().setJavaScriptEnabled(true);
        ((WebView) findCachedViewById(ViewIds.webView)).setWebViewClient(new WebViewClient() {
            // Runs after every page load, so the values are pushed into whichever asset was
            // loaded; each page must define the functions it is sent, or the call has no effect.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ((WebView) findCachedViewById(ViewIds.webView)).evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')", CompanyCallback.INSTANCE);
                ((WebView) findCachedViewById(ViewIds.webView)).evaluateJavascript("textModify('" + getString(R.string.app_name) + "')", AppNameCallback.INSTANCE);
                ((WebView) findCachedViewById(ViewIds.webView)).evaluateJavascript("setQQ('" + ServiceConfig.customerQq + "')", QqCallback.INSTANCE);
                // Only the purchase notice receives the VIP text and the lowercase setqq call, on
                // top of the three shared calls.
                if (type == 2) {
                    ((WebView) findCachedViewById(ViewIds.webView)).evaluateJavascript("setVipContent('证件照制作，各种尺寸，一键导出，无广告打扰')", VipContentCallback.INSTANCE);
                    ((WebView) findCachedViewById(ViewIds.webView)).evaluateJavascript("setqq('" + ServiceConfig.customerQq + "')", QqSetCallback.INSTANCE);
                }
            }
        });
        if (type != 0) {
            QMUITopBarLayout topBar = (QMUITopBarLayout) findCachedViewById(ViewIds.top_bar);
            // Type 2 is the purchase notice; every other nonzero value falls back to the user
            // agreement.
            switch (type) {
                case 2:
                    topBar.setTitle("购买须知");
                    ((WebView) findCachedViewById(ViewIds.webView)).loadUrl("file:///android_asset/vip.html");
                    break;
                default:
                    topBar.setTitle("用户协议");
                    ((WebView) findCachedViewById(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
                    break;
            }

        } else {
            QMUITopBarLayout topBar = (QMUITopBarLayout) findCachedViewById(ViewIds.top_bar);
            topBar.setTitle("隐私政策");
            ((WebView) findCachedViewById(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
        }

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

    public static final class Companion {
        private Companion() {
        }

        public final void launch(Context context, final int type) {
            // A null context launches nothing.
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
            }
        }
    }

}

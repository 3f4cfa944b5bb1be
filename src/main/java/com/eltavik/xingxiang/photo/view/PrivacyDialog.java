/*
 * Builds a consent dialog whose message links its two bracketed titles to PrivacyActivity, with
 * type 0 for the policy and 1 for the agreement. Only the agree button writes the flag, so
 * declining leaves the dialog to appear again on the next call. The caller hears each choice
 * through OnClickBottomListener.
 */
package com.eltavik.xingxiang.photo.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltavik.xingxiang.photo.activity.PrivacyActivity;

/**
 * First-run consent to the privacy policy and the user agreement. Consent is kept in
 * SharedPreferences, so the dialog shows until the user agrees once.
 */
public final class PrivacyDialog {

    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Returns false, showing nothing, when the user agreed before; otherwise shows the dialog and
     * returns true.
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        // The link spans are placed by searching the full text for these titles, so each must
        // appear in it exactly. Otherwise indexOf gives -1 and setSpan throws.
        String privacy = "《隐私政策》";
        String agreement = "《用户协议》";
        String text = "欢迎使用！在使用前请您仔细阅读" + privacy + "和" + agreement
                + "，我们将严格按照其中的约定使用和保护您的个人信息。点击“同意”即表示您已阅读并同意全部条款。";
        SpannableString content = new SpannableString(text);
        linkTo(content, text.indexOf(privacy), privacy.length(), 0);
        linkTo(content, text.indexOf(agreement), agreement.length(), 1);
        TextView message = new TextView(activity);
        // Converts 20 dp to pixels; for example, at density 3 the padding is 60 px.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, 0);
        message.setText(content);
        // Without LinkMovementMethod, the text view would not pass taps on to the ClickableSpans.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        // The dialog is not cancelable, so back or a tap outside cannot close it; the user must
        // press one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setView(message)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    // apply writes to disk in the background, but these preferences already read
                    // true by the time the listener runs.
                    preferences.edit().putBoolean(KEY_AGREED, true).apply();
                    listener.onPositiveClick();
                })
                .setNegativeButton("不同意", (dialog, which) -> listener.onNegtiveClick())
                .show();
        // true tells the caller that the dialog is showing and its answer will arrive through the
        // listener.
        return true;
    }

    private static void linkTo(SpannableString content, int start, int length, int type) {
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(widget.getContext(), type);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

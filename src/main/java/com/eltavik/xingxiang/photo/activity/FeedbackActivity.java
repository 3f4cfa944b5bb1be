/*
 * Feedback screen whose submit button only shows a thank-you toast and closes the activity; the
 * shown code reads no input. The top bar gets a title and a back button that finishes the
 * activity. Views are fetched through a getView that caches each lookup per id, the same way as on
 * the about screen.
 */
package com.eltavik.xingxiang.photo.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.base.BaseActivity;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {
        ((QMUITopBarLayout) getView(ViewIds.topbar)).setTitle("给点意见");
        ((QMUITopBarLayout) getView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // finish closes the screen directly, unlike onBackPressed, so back-press handling
                // is skipped.
                finish();
            }
        });

        TextView textView = (TextView) getView(ViewIds.tv_submit);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The long toast stays on screen after finish because toasts are not tied to the
                // activity window.
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Cache of views keyed by id, created on first use and kept for the life of the activity.
     */
    private HashMap viewCache;

    /**
     * 使用viewcache是为了用findById的时候
     * 不会每次都去查找具体的view，只需要去查找一次 就会缓存到map中
     *
     * @param id 找到的带有id的view
     */
    public View getView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            // Only a cache miss reaches findViewById; a stored null still counts as a miss on the
            // next call.
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}

/*
 * Static about screen built on the layout from getLayoutId. initData sets the top bar title and
 * back button, then fills the version, customer service and service hours text views. Views come
 * through getView, which keeps each findViewById result in a map per id that is created on first
 * use.
 */
package com.eltavik.xingxiang.photo.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.base.BaseActivity;
import com.eltavik.xingxiang.photo.account.ServiceConfig;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        ((QMUITopBarLayout) getView(ViewIds.topbar)).setTitle("关于我们");
        ((QMUITopBarLayout) getView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Back goes through onBackPressed, so the activity's normal back handling applies.
                onBackPressed();
            }
        });

        ((TextView) getView(ViewIds.tv_app_version)).setText("V1.4");

        ((TextView) getView(ViewIds.tv_customer_service)).setText("客服QQ: " + ServiceConfig.customerQq);

        ((TextView) getView(ViewIds.tv_service_des)).setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }

    /**
     * Raw map from boxed id to View, created on the first getView call.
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

        // get uses Integer.valueOf(id) and put autoboxes the same id, so the keys match.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null result is stored too, but get then returns null again, so a view that is not
        // found is looked up on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}

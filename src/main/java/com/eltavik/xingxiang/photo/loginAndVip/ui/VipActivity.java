package com.eltavik.xingxiang.photo.loginAndVip.ui;

import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.base.BaseActivity;

// SKELETON (build issue): completed by issue "VIP".
public class VipActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initData() {
    }
}

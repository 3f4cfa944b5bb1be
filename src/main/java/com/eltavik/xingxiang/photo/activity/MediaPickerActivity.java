package com.eltavik.xingxiang.photo.activity;

import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.base.BaseActivity;

// SKELETON (build issue): completed by issue "Photograph".
public class MediaPickerActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initData() {
    }
}

package com.eltavik.xingxiang.photo.activity;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

// SKELETON (build issue): completed by issue "Eraser".
public class EraserActivity extends EditImageActivity {
}

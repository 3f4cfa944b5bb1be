/*
 * Captures or picks a portrait for the ID photo spec passed in the intent, then segments it and
 * hands the result to EditActivity. The capture and album buttons only set takingPhoto and show an
 * ad. When the ad ends, onAdFinished either fires the camera, if a face was reported, or opens the
 * media picker. Both a saved camera shot and a picked file reach generatePhoto. Success there
 * saves the segmented image and moves to the editor, while failure restarts the preview. The
 * camera helper reports face counts and save results back through the two listener interfaces this
 * class implements.
 */
package com.eltavik.xingxiang.photo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.eltavik.xingxiang.photo.App;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.c.BaseAdActivity;
import com.eltavik.xingxiang.photo.entity.IdPhotoModel;
import com.eltavik.xingxiang.photo.entity.PickerMediaParameter;
import com.eltavik.xingxiang.photo.util.ImageUtils;
import com.eltavik.xingxiang.photo.util.segment.BodySegment;
import com.eltavik.xingxiang.photo.util.segment.SegmentCallback;
import com.eltavik.xingxiang.photo.util.segment.SegmentDispatcher;
import com.eltavik.xingxiang.photo.view.PickerMediaContract;
import com.eltavik.xingxiang.photo.view.camera2.AutoFitTextureView;
import com.eltavik.xingxiang.photo.view.camera2.Camera2HelperFace;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class PhotographActivity extends BaseAdActivity implements Camera2HelperFace.FaceDetectListener, Camera2HelperFace.SavePictureListner {

    /**
     * Latest count reported by onFaceDetect; zero blocks capture in onAdFinished.
     */
    private int faceCount; //人脸
    /**
     * Set by the capture and album buttons; decides whether onAdFinished takes a picture (true) or
     * opens the picker (false).
     */
    private boolean takingPhoto; //拍照
    private IdPhotoModel mIdPhotoModel; //证件照模型
    private Camera2HelperFace mCamera2HelperFace; //相机
    private ActivityResultLauncher<PickerMediaParameter> pickerLauncher;
    private HashMap<Integer, View> viewCache;

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {

        mIdPhotoModel = getIntent().getParcelableExtra("IdPhotoModel");
        // Without a model the screen closes before the camera or launcher is created, which is why
        // onDestroy and onAdFinished allow those fields to be null.
        if (mIdPhotoModel == null) {
            finish();
            return;
        }

        ((TextView) findCachedViewById(ViewIds.tv_model)).setText("当前规格：" + mIdPhotoModel.getTitle());

        mCamera2HelperFace = new Camera2HelperFace(this, (AutoFitTextureView) findCachedViewById(ViewIds.auto_fit_texture_view));
        // Both listeners point back here: face counts feed faceCount, and a saved shot enters
        // generatePhoto through onSavePictureSuccess.
        mCamera2HelperFace.setFaceDetectListener(this);
        mCamera2HelperFace.setSavePictureListner(this);

        pickerLauncher = registerForActivityResult(new PickerMediaContract(), it -> {
            // Only the first picked item is used; a pick that returns nothing leaves the screen as
            // it was.
            if (it.isPicker()) {
                generatePhoto(it.getResultData().get(0).getPath());
            }
        });

        showBannerAd((FrameLayout) findCachedViewById(ViewIds.fl_ad));
    }

    @Override
    protected void onAdFinished() {
        super.onAdFinished();
        // The ad must finish before either action runs, so the flag set at click time is what
        // chooses the branch.
        if (takingPhoto) {
            if (faceCount == 0) {
                showTimedInfo(findCachedViewById(ViewIds.qib_back), "未检测到人脸，请保持正脸看向镜头");
            } else {
                mCamera2HelperFace.takePic();
            }
        } else {
            if (pickerLauncher != null) {
                pickerLauncher.launch(new PickerMediaParameter().picture());
            }
        }
    }

    private void generatePhoto(String path) {
        // The dialog cannot be dismissed by the user, so it stays up until one of the segmentation
        // callbacks closes it.
        final Dialog loadingDialog = new Dialog(this, R.style.CustomDialog);
        loadingDialog.setContentView(R.layout.dialog_making);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Preview stays stopped while segmenting; it restarts only on error, since success
        // finishes the activity.
        mCamera2HelperFace.stopPreview();
        BodySegment.segment(this, new SegmentCallback() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                // The segmented result is reloaded and written to the app cache, and that saved
                // path, not the input path, goes to EditActivity with the model.
                Bitmap bitmap = ImageUtils.loadBitmap(result);
                final String savePath = ImageUtils.saveBitmap(context, bitmap, App.getContext().getCachePath());
                AnkoInternals.internalStartActivity(PhotographActivity.this, EditActivity.class, new Pair[] {TuplesKt.to("IdPhotoModel", mIdPhotoModel), TuplesKt.to("path", savePath)});
                finish();
            }

            @Override
            public void onError(String msg) {
                SegmentDispatcher.dispatchResult(this, msg);
                loadingDialog.dismiss();
                showTimedTip(findCachedViewById(ViewIds.qib_back), msg);
                // Restarting the preview lets the user retry from the same screen.
                mCamera2HelperFace.startPreview();
            }
        }, path);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A simulated click runs the flash toggle in photographBtnClick, so the torch and its icon
        // both switch off when the screen is left.
        if (findCachedViewById(ViewIds.qib_flash).isSelected()) {
            findCachedViewById(ViewIds.qib_flash).performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initData finished early for a missing model.
        if (mCamera2HelperFace != null) {
            mCamera2HelperFace.releaseCamera();
            mCamera2HelperFace.releaseThread();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photograph;
    }

    public final void photographBtnClick(View v) {
        if (v == findCachedViewById(ViewIds.qib_back)) {
            finish();
        } else if (v == findCachedViewById(ViewIds.qib_flash)) {
            // The button takes whatever state flash() returns for the requested one, so the icon
            // follows what the helper reports rather than what was asked.
            findCachedViewById(ViewIds.qib_flash).setSelected(mCamera2HelperFace.flash(!findCachedViewById(ViewIds.qib_flash).isSelected()));
            ((QMUIAlphaImageButton) findCachedViewById(ViewIds.qib_flash)).setImageResource(findCachedViewById(ViewIds.qib_flash).isSelected() ? R.mipmap.ic_photograph_flash : R.mipmap.ic_photograph_flash_f);
        } else if (v == findCachedViewById(ViewIds.qib_camera)) {
            // Flash is turned off through the same toggle before the camera is switched.
            if (findCachedViewById(ViewIds.qib_flash).isSelected()) {
                findCachedViewById(ViewIds.qib_flash).performClick();
            }
            mCamera2HelperFace.exchangeCamera();
        } else if (v == findCachedViewById(ViewIds.qib_alum)) {
            takingPhoto = false;
            showAdWithInterval();
        } else if (v == findCachedViewById(ViewIds.qib_image)) {
            takingPhoto = true;
            showAdWithInterval();
        }
    }

    @Override
    public void onFaceDetect(boolean isFace, int num) {
        faceCount = !isFace ? 1 : num;
    }

    @Override
    public void onSavePictureSuccess(String path) {
        // A camera shot follows the same segmentation path as a picked image.
        generatePhoto(path);
    }

    @Override
    public void onSavePictureFail() {
        showTimedTip(findCachedViewById(ViewIds.qib_back), "拍摄异常！");
    }

    // Looks a view up once and keeps it by id
    public View findCachedViewById(int id) {
        // The map is created on first use.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null lookup is stored but still reads as missing, so an absent id is searched again on
        // every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}

package com.eltavik.xingxiang.photo.view.camera2;

import android.app.Activity;

// SKELETON (build issue): completed by issue "Photograph".
public class Camera2HelperFace {
    public interface FaceDetectListener {
        void onFaceDetect(boolean isFace, int num);
    }

    public interface SavePictureListner {
        void onSavePictureSuccess(String path);

        void onSavePictureFail();
    }

    public Camera2HelperFace(Activity activity, AutoFitTextureView textureView) {
    }

    public void setFaceDetectListener(FaceDetectListener listener) {
    }

    public void setSavePictureListner(SavePictureListner listener) {
    }

    public void takePic() {
    }

    public boolean flash(boolean open) {
        return false;
    }

    public void exchangeCamera() {
    }

    public void stopPreview() {
    }

    public void startPreview() {
    }

    public void releaseCamera() {
    }

    public void releaseThread() {
    }
}

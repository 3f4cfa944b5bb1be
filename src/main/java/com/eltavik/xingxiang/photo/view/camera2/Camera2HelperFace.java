/*
 * Drives one camera through camera2's chain of callbacks. The texture becoming available calls
 * openCamera, which picks sizes and a face mode and opens the device. onOpened builds the preview
 * session, and onConfigured starts the repeating request whose results feed the face listener.
 * takePic sends a still request to the ImageReader, whose listener savePicture writes the file.
 * releaseCamera undoes openCamera, and releaseThread stops the camera thread, so it belongs last.
 */
package com.eltavik.xingxiang.photo.view.camera2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

/**
 * Camera preview through android.hardware.camera2 into an AutoFitTextureView: the back camera
 * opens once the texture is ready, capture results report the faces found, and takePic writes a
 * JPEG into the app's cache. Camera callbacks run on their own thread.
 */
public class Camera2HelperFace {
    public interface FaceDetectListener {
        void onFaceDetect(boolean isFace, int num);
    }

    public interface SavePictureListner {
        void onSavePictureSuccess(String path);

        void onSavePictureFail();
    }

    private final Activity activity;
    private final AutoFitTextureView textureView;
    private final CameraManager cameraManager;
    /**
     * Started in the constructor and stopped only by releaseThread. Every camera callback and the
     * image listener are posted to it.
     */
    private final HandlerThread cameraThread = new HandlerThread("CameraThread");
    private final Handler cameraHandler;
    /**
     * The side openCamera looks for; exchangeCamera flips it.
     */
    private int facing = CameraCharacteristics.LENS_FACING_BACK;
    /**
     * Chosen per camera in openCamera. It also tells the face listener whether detection is on at
     * all.
     */
    private int faceDetectMode;
    /**
     * Characteristics of the open camera, read again by takePic for the sensor orientation and by
     * flash.
     */
    private CameraCharacteristics characteristics;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Kept so that flash can change the torch setting and resend the same request through
     * startPreview.
     */
    private CaptureRequest.Builder previewBuilder;
    private ImageReader imageReader;
    private FaceDetectListener faceDetectListener;
    private SavePictureListner savePictureListner;

    // Every preview frame reports whether the camera detects faces at all, and how many it sees.
    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // Runs on cameraThread for every preview frame, so the listener must hand any UI work
            // to the main thread. The faces array may be null and is then counted as 0.
            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            faceDetectListener.onFaceDetect(faceDetectMode != CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF, faces == null ? 0 : faces.length);
        }
    };

    public Camera2HelperFace(Activity activity, AutoFitTextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // getLooper returns null unless the thread has been started, so start must come first.
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        // openCamera waits for the texture because it sizes the texture's buffer and draws into
        // its surface. The helper must be created before the texture becomes available, since this
        // listener is not called for a texture that is already available. Camera permission must
        // also be granted by then.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                releaseCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void setFaceDetectListener(FaceDetectListener listener) {
        faceDetectListener = listener;
    }

    public void setSavePictureListner(SavePictureListner listener) {
        savePictureListner = listener;
    }

    // The id of the first camera facing that way, or null
    private String findCamera(int lensFacing) {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // LENS_FACING comes back boxed and may be null; comparing through Integer.equals
                // avoids unboxing it.
                if (Integer.valueOf(lensFacing).equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING))) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void openCamera() {
        String cameraId = findCamera(facing);
        // With no camera on that side, nothing opens and no listener is told.
        if (cameraId == null) {
            return;
        }
        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Pictures at the largest size; the preview at the largest size up to 1920 wide with
            // the same aspect ratio.
            Size pictureSize = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), (a, b) -> a.getWidth() * a.getHeight() - b.getWidth() * b.getHeight());
            Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);
            Size previewSize = null;
            for (Size size : previewSizes) {
                // The picture size is the JPEG size with the most pixels. For example, 4000×3000
                // (12,000,000) beats 4032×2268 (9,144,576). Cross-multiplication tests for the
                // same ratio without division: against 4000×3000, 1440×1080 passes because
                // 1440×3000 = 1080×4000, while 1920×1080 fails.
                if (size.getWidth() <= 1920 && size.getWidth() * pictureSize.getHeight() == size.getHeight() * pictureSize.getWidth()
                        && (previewSize == null || size.getWidth() > previewSize.getWidth())) {
                    previewSize = size;
                }
            }
            // When no preview size matches the ratio, the first listed size is used whatever its
            // ratio.
            if (previewSize == null) {
                previewSize = previewSizes[0];
            }
            // The buffer size must be set before createPreviewSession makes the surface, so the
            // camera renders the preview at this size.
            textureView.getSurfaceTexture().setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            // The sensor is landscape, so a portrait screen shows the preview turned.
            boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Example: a 1440×1080 preview on a portrait screen gives the view a ratio of
            // 1080:1440.
            textureView.setAspectRatio(portrait ? previewSize.getHeight() : previewSize.getWidth(), portrait ? previewSize.getWidth() : previewSize.getHeight());
            // Two images let the reader hold one still being saved while the next arrives;
            // savePicture closes each one after copying it.
            imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(this::savePicture, cameraHandler);
            // The fullest face detection the camera offers
            faceDetectMode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF;
            // The mode constants rise with detail (OFF 0, SIMPLE 1, FULL 2), so the maximum is the
            // fullest mode the camera offers.
            for (int mode : characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)) {
                faceDetectMode = Math.max(faceDetectMode, mode);
            }
            // These callbacks run on cameraThread, and onOpened continues the chain into
            // createPreviewSession.
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    createPreviewSession();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // Closing on disconnect or error frees the device, but the session and reader
                    // stay until releaseCamera.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    onDisconnected(camera);
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void createPreviewSession() {
        try {
            // The session's outputs must include every surface any request will target, so the
            // reader's surface is listed here even though only takePic uses it.
            Surface surface = new Surface(textureView.getSurfaceTexture());
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(surface);
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            previewBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, faceDetectMode);
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    startPreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * (Re)starts the repeating preview request; false when there is no session to run it.
     */
    public boolean startPreview() {
        if (captureSession == null) {
            return false;
        }
        try {
            // Building the request each time applies whatever previewBuilder holds now, such as
            // the torch setting. IllegalStateException comes from a session that has already been
            // closed.
            captureSession.setRepeatingRequest(previewBuilder.build(), captureCallback, cameraHandler);
            return true;
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void stopPreview() {
        if (captureSession == null) {
            return;
        }
        try {
            // Only pauses frames; the session stays open, so startPreview can resume it.
            captureSession.stopRepeating();
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures a JPEG turned upright for the screen's rotation; savePicture gets it.
     */
    public void takePic() {
        if (captureSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // getRotation gives 0 to 3 quarter turns, and this turns it the other way; for
            // example, ROTATION_90 gives (360 − 90) % 360 = 270.
            int deviceDegrees = (360 - activity.getWindowManager().getDefaultDisplay().getRotation() * 90) % 360;
            if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                // The front camera is mirrored, so the device rotation counts in the opposite
                // direction.
                deviceDegrees = -deviceDegrees;
            }
            // Example: a back sensor at 90 on a portrait screen gives 90; at ROTATION_90, (90 +
            // 270 + 360) % 360 = 0. Adding 360 keeps the sum non-negative when the front camera's
            // degrees are negative.
            builder.set(CaptureRequest.JPEG_ORIENTATION, (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) + deviceDegrees + 360) % 360);
            // The capture result is not used; only the image arriving at the reader drives
            // savePicture.
            captureSession.capture(builder.build(), null, cameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            // This failure reaches the listener on the calling thread, not through runOnUiThread
            // as in savePicture.
            savePictureListner.onSavePictureFail();
        }
    }

    // Writes the captured JPEG to the cache and reports it on the main thread
    private void savePicture(ImageReader reader) {
        // Runs on cameraThread, because the listener was registered with cameraHandler.
        Image image = reader.acquireNextImage();
        // A JPEG image has a single plane holding the whole compressed file, so its bytes are
        // written out unchanged.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // Closed as soon as the bytes are copied, which frees one of the reader's two slots.
        image.close();
        File file = new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            activity.runOnUiThread(() -> savePictureListner.onSavePictureSuccess(file.getAbsolutePath()));
        } catch (IOException e) {
            e.printStackTrace();
            activity.runOnUiThread(savePictureListner::onSavePictureFail);
        }
    }

    /**
     * Turns the torch on or off; returns the state reached (false when the camera has no flash).
     */
    public boolean flash(boolean open) {
        // previewBuilder is null until a session has been built and again after releaseCamera, so
        // flash reports false then.
        if (previewBuilder == null || !Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
            return false;
        }
        previewBuilder.set(CaptureRequest.FLASH_MODE, open ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        // When the request cannot be sent, the torch is taken as unchanged and the opposite of
        // open is returned.
        return startPreview() ? open : !open;
    }

    /**
     * Reopens on the other side, when the device has a camera there.
     */
    public void exchangeCamera() {
        int other = facing == CameraCharacteristics.LENS_FACING_BACK ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        // Needs an open camera. It also keeps the current side when the other side has no camera.
        if (cameraDevice == null || findCamera(other) == null) {
            return;
        }
        facing = other;
        // Everything is closed before reopening; openCamera then rereads the characteristics and
        // sizes for the new side.
        releaseCamera();
        openCamera();
    }

    public void releaseCamera() {
        // The session is closed before the device. Setting the fields to null makes startPreview,
        // stopPreview and takePic return early until the camera is open again.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        previewBuilder = null;
    }

    public void releaseThread() {
        // quitSafely finishes the messages already due and then stops the looper; call it after
        // releaseCamera.
        cameraThread.quitSafely();
    }
}

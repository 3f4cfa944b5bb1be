/*
 * Runs PhotographActivity over two shadowed cameras and a local server, recording the capture
 * session's preview and capture calls in RecordingSession. start registers the cameras, opens the
 * screen for a spec, gives the TextureView a surface and waits for a running preview request.
 * pickFromAlbum answers the album picker with one picture, after which the screen segments it and
 * either opens EditActivity with the cut-out or shows the error and restarts the preview. The
 * flash test also switches cameras and pauses the screen.
 */
package com.eltavik.xingxiang.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Size;
import android.view.TextureView;
import android.widget.ImageView;

import com.eltavik.xingxiang.photo.activity.EditActivity;
import com.eltavik.xingxiang.photo.activity.PhotographActivity;
import com.eltavik.xingxiang.photo.c.AdConfig;
import com.eltavik.xingxiang.photo.entity.IdPhotoModel;
import com.eltavik.xingxiang.photo.entity.MediaModel;
import com.eltavik.xingxiang.photo.entity.PickerMediaParameter;
import com.eltavik.xingxiang.photo.util.ImageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import standin.StandInServer;

// The camera screen: album picture through segmentation to Edit; capture, flash, switch
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotographTest.RecordingSession.class)
public class PhotographTest {

    // The camera session's preview request and captures
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class RecordingSession extends ShadowCameraCaptureSessionImpl {
        /**
         * Written by the shadowed session and read in the test's waits, hence volatile; null means
         * no preview is running.
         */
        static volatile CaptureRequest repeating;
        static int captures;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            repeating = request;
            // A fixed sequence id; the tests only use the recorded request.
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
            repeating = null;
        }

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Returns the running count as the sequence id.
            return ++captures;
        }
    }

    private final StandInServer server = TestSupport.startServer();
    private ActivityController<PhotographActivity> controller;
    private PhotographActivity activity;

    @After
    public void stopServer() {
        server.stop();
    }

    // The screen for a spec over a front camera with flash and a back one without
    private void start() {
        AdConfig.adsHidden = true;
        // Static fields outlive a test, so they are reset before each start.
        RecordingSession.repeating = null;
        RecordingSession.captures = 0;
        // Camera "0" faces front and has a flash; camera "1" faces back and has none.
        for (int facing = 0; facing < 2; facing++) { // LENS_FACING_FRONT, LENS_FACING_BACK
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = Shadow.extract(camera);
            shadow.set(CameraCharacteristics.LENS_FACING, facing);
            shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == 0);
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
            // Modes 0 and 1 are OFF and SIMPLE face detection.
            shadow.set(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES, new int[] {0, 1});
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(new Size(640, 480)).addOutputSize(0x21 /* BLOB, as JPEG is kept */, new Size(640, 480)).build());
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("" + facing, camera);
        }
        IdPhotoModel model = new IdPhotoModel();
        model.setTitle("一寸");
        controller = Robolectric.buildActivity(PhotographActivity.class, new Intent().putExtra("IdPhotoModel", model)).setup();
        activity = controller.get();
        TextureView view = activity.findViewById(ViewIds.auto_fit_texture_view);
        // The view gets a surface set by hand and its listener is called with a 480×640 portrait
        // size; the test then waits for the preview request.
        view.setSurfaceTexture(new SurfaceTexture(0));
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(view.getSurfaceTexture(), 480, 640);
        TestSupport.waitFor(() -> RecordingSession.repeating != null);
    }

    private void pickFromAlbum(String path) {
        activity.findViewById(ViewIds.qib_alum).performClick();
        ArrayList<MediaModel> picked = new ArrayList<>();
        picked.add(new MediaModel(path, 0, ""));
        Intent result = new Intent().putExtra(PickerMediaParameter.PICKER_MEDIA_DATA, picked);
        // Replies to the intent the album button started with a MediaModel list under
        // PICKER_MEDIA_DATA and RESULT_OK.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), PickerMediaParameter.RESULT_OK, result);
    }

    @Test
    public void albumPictureIsCutOutAndOpensEdit() throws Exception {
        start();
        Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // Writes a 30×40 block of zero pixels at (15, 20), so the figure covers x 15 to 44 and y
        // 20 to 59 and (30, 40) lies inside it.
        photo.setPixels(new int[30 * 40], 0, 30, 15, 20, 30, 40); // a figure in the middle
        pickFromAlbum(ImageUtils.saveBitmap(activity, photo, activity.getCacheDir().getPath()));

        Intent[] edit = new Intent[1];
        // EditActivity opens only after segmentation ends, so the test waits for a started intent,
        // stored in a one-slot array the lambda can write.
        TestSupport.waitFor(() -> (edit[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(EditActivity.class.getName(), edit[0].getComponent().getClassName());
        assertEquals("一寸", edit[0].<IdPhotoModel>getParcelableExtra("IdPhotoModel").getTitle());
        byte[] png = Files.readAllBytes(Paths.get(edit[0].getStringExtra("path")));
        Bitmap cutOut = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Corner (0, 0) is background and must come out transparent; the figure's centre must be
        // opaque black.
        assertEquals(0, Color.alpha(cutOut.getPixel(0, 0)));
        assertEquals(Color.BLACK, cutOut.getPixel(30, 40));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSegmentationTipsAndRestartsPreview() throws Exception {
        start();
        // A one-byte file that is not an image makes segmentation fail.
        pickFromAlbum(Files.write(new File(activity.getCacheDir(), "bad.jpg").toPath(), new byte[1]).toString());
        // The preview is already stopped when the result arrives, before segmentation ends.
        assertNull(RecordingSession.repeating); // preview stopped while segmenting
        TestSupport.waitFor(() -> RecordingSession.repeating != null);
        assertTrue(TestSupport.dialogShows("request body_seg is null"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void captureNeedsAFaceAndFlashFollowsTheTorch() {
        start();
        // Face detection on with 0 faces: the capture is refused with a tip and no capture call is
        // made.
        activity.onFaceDetect(true, 0);
        activity.findViewById(ViewIds.qib_image).performClick();
        assertTrue(TestSupport.dialogShows("未检测到人脸，请保持正脸看向镜头"));
        assertEquals(0, RecordingSession.captures);

        activity.onFaceDetect(false, 0); // without face detection it goes ahead
        activity.findViewById(ViewIds.qib_image).performClick();
        assertEquals(1, RecordingSession.captures);

        ImageView flash = activity.findViewById(ViewIds.qib_flash);
        // The first camera cannot light a flash, so this tap leaves it off with the _f icon.
        flash.performClick();
        assertFalse(flash.isSelected());
        assertEquals(R.mipmap.ic_photograph_flash_f, shadowOf(flash.getDrawable()).getCreatedFromResId());

        CaptureRequest back = RecordingSession.repeating;
        activity.findViewById(ViewIds.qib_camera).performClick();
        // Switching sets up a new preview request, so the test waits until it replaces the old
        // one.
        TestSupport.waitFor(() -> RecordingSession.repeating != back);
        flash.performClick();
        assertTrue(flash.isSelected());
        assertEquals(R.mipmap.ic_photograph_flash, shadowOf(flash.getDrawable()).getCreatedFromResId());
        // On the camera with a flash, the flash runs as a torch in the repeating preview request.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) RecordingSession.repeating.get(CaptureRequest.FLASH_MODE));

        controller.pause(); // leaving the screen turns the torch off
        assertFalse(flash.isSelected());
    }

    @Test
    public void noSpecClosesTheScreen() {
        // Without an IdPhotoModel extra the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(PhotographActivity.class).setup().get().isFinishing());
    }
}

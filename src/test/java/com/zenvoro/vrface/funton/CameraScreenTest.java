/*
 * Drives the camera screen with NV21 frames, checking face landmarks and pose, photo capture,
 * camera swapping, preview size choice and point scaling. Each test except the scaling one starts
 * from liveCamera or openCamera. By then the app has gone through two starts, downloaded the first
 * effect and opened camera 0, which is front facing. frame() delivers one preview callback and
 * then draws one GL frame.
 */
package com.zenvoro.vrface.funton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.effects.RenderCallback;
import app.facedetect.DetectorConfig;
import app.facedetect.mask.MaskMode;
import app.video.PoseEstimator;

import com.zenvoro.camera.FrameMaker;
import com.zenvoro.vrface.camera.FastCameraView;
import com.zenvoro.vrface.funton.ui.CameraActivity;
import com.zenvoro.vrface.funton.ui.GalleryActivity;
import com.zenvoro.vrface.funton.ui.StartActivity;

import java.io.File;

import org.junit.Test;
import org.opencv.core.Point;

public class CameraScreenTest extends AppTest {

    @Test
    public void liveFramesGetLandmarksAPoseAndTheMask() {
        CameraActivity camera = liveCamera();
        FastCameraView view = camera.cameraView;
        assertTrue(view.frontFacing);
        // The 480x640 portrait surface from liveCamera is expected to get a 640x480 landscape
        // preview.
        assertEquals(640, view.previewWidth);
        assertEquals(480, view.previewHeight);
        assertEquals(3, camera.shaderEffectMask.programs.length);

        byte[] face = FrameMaker.faceFrame(640, 480);
        frame(camera, face);
        PoseEstimator.PoseData data = camera.meRender.frameData;
        // Expects 68 landmark points, a 4-row pose matrix and a positive third translation
        // component.
        assertEquals(68, data.pointArray.length);
        assertEquals(4, data.matrix.rows());
        assertTrue(data.translationMat.get(2, 0)[0] > 0);
        // The first point's x is expected at 240 - 320*4/3, about -186.67.
        assertEquals(240 - 320 * 4 / 3.0, data.firstPoint.x, 0.01);
        for (int i = 0; i < 5; i++) {
            frame(camera, face);
        }
        // After five more face frames, the effect's time scale is expected to have reached 1.0.
        assertEquals(1.0f, camera.shaderEffectMask.timeScale, 0f);
        // an effect without its effect.txt still draws
        assertTrue(camera.shaderEffectMask.getTextureFile(context, StartActivity.texturepath + "/effect.txt").delete());
        frame(camera, face);

        // An all-zero frame holds no face. data is the PoseData object read earlier, so this
        // checks that it was cleared in place and that timeScale fell to 0.
        frame(camera, new byte[640 * 480 * 3 / 2]);
        assertNull(data.pointArray);
        assertEquals(0f, camera.shaderEffectMask.timeScale, 0f);
    }

    @Test
    public void shootSavesThePhotoAndOpensTheGallery() {
        CameraActivity camera = liveCamera();
        idleFor(1000);
        camera.btn_capture.performClick();
        // The click only raises DetectorConfig.ready. The photo is taken on the next drawn frame,
        // which lowers it again and writes one non-empty file.
        assertTrue(DetectorConfig.ready);
        frame(camera, FrameMaker.faceFrame(640, 480));
        assertFalse(DetectorConfig.ready);
        // Photos go to the external files folder named by MaskMode.masksLabel, which AppTest
        // resets to "Masks" before each test.
        File[] photos = context.getExternalFilesDir(MaskMode.masksLabel).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].length() > 0);
        assertNotNull(follow(camera, GalleryActivity.class));
        assertEquals(View.VISIBLE, camera.btn_capture.getVisibility());
    }

    @Test
    public void swapCyclesTheCamerasAtTheSameSize() {
        CameraActivity camera = liveCamera();
        FastCameraView view = camera.cameraView;
        // Each click moves to the next camera id, from 0 (front) to 1 (back) and back to 0,
        // keeping the 640-wide preview.
        camera.camera_btn_camera.performClick();
        assertEquals(1, view.cameraId);
        assertFalse(view.frontFacing);
        assertNotNull(view.camera);
        assertEquals(640, view.previewWidth);
        camera.camera_btn_camera.performClick();
        assertEquals(0, view.cameraId);
        assertTrue(view.frontFacing);
    }

    @Test
    public void previewSizeFallsBackToTheFirstWhenNoneFits() {
        CameraActivity camera = openCamera();
        // A 100x100 surface fits no supported preview size, so the first supported size is
        // expected.
        camera.cameraView.surfaceChanged(null, 0, 100, 100);
        assertEquals(camera.cameraView.camera.getParameters().getSupportedPreviewSizes().get(0).width, camera.cameraView.previewWidth);
    }

    @Test
    public void scalePointsFillsTheViewAroundItsCentre() {
        // Maps 640x480 points into a 1080x1920 view. The centre (320,240) is expected at the view
        // centre (540,960). (0,0) is expected at x 540-4*320 = -740, a factor of 4 that stretches
        // 480 to fill 1920.
        Point[] scaled = new PoseEstimator(null).scalePoints(new Point[]{new Point(320, 240), new Point(0, 0)}, 1080, 1920, 640, 480);
        assertEquals(540, scaled[0].x, 1e-9);
        assertEquals(960, scaled[0].y, 1e-9);
        assertEquals(540 - 4 * 320, scaled[1].x, 1e-9);
    }
}

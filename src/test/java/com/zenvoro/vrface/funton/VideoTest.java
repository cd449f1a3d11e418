/*
 * Records video from the live camera screen through a simulated encoder, feeding it generated face
 * frames. The tests then check the saved file, the timer and button states, each way a recording
 * stops, and how new video paths are named and counted.
 */
package com.zenvoro.vrface.funton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.facedetect.mask.MaskMode;
import app.video.MediaPaths;

import com.google.android.gms.ads.AdRequest;

import com.zenvoro.camera.FrameMaker;
import com.zenvoro.vrface.funton.ads.BannerAndFullAD;
import com.zenvoro.vrface.funton.ui.CameraActivity;
import com.zenvoro.vrface.funton.ui.GalleryActivity;
import com.zenvoro.vrface.funton.ui.VideoPlay;

import java.io.File;

import media.codec.recorder.VideoWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

public class VideoTest extends AppTest {

    @Before
    public void deviceEncoder() {
        // A 640 by 480 frame at 1.5 bytes per pixel takes 480·640·3/2 = 460800 bytes. The fake
        // encoder copies each input straight to its output.
        int frameSize = 480 * 640 * 3 / 2;
        ShadowMediaCodec.addEncoder(VideoWriter.MIME, new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
    }

    /**
     * Opens the live camera and switches to video mode, where the record button replaces the
     * capture button. It then starts recording and returns the camera mid-recording.
     */
    private CameraActivity recording() {
        CameraActivity camera = liveCamera();
        idleFor(1000);
        camera.swap_video.performClick();
        assertEquals(View.VISIBLE, camera.recordButton.getVisibility());
        assertEquals(View.GONE, camera.btn_capture.getVisibility());
        idleFor(2000);
        camera.recordButton.performClick();
        assertTrue(camera.meRender.writer.isRecording());
        return camera;
    }

    @Test
    public void recordsFramesIntoAVideoAndPlaysIt() {
        CameraActivity camera = recording();
        // The file goes under the external files directory named by MaskMode.masksVideoLabel.
        assertTrue(camera.fileName.startsWith(context.getExternalFilesDir(MaskMode.masksVideoLabel).getPath()));
        assertEquals(R.drawable.ic_camera_stop, shadowOf(camera.recordButton.getDrawable()).getCreatedFromResId());
        waitFor(() -> "00:01".contentEquals(camera.camera_timer.getText()));
        byte[] face = FrameMaker.faceFrame(640, 480);
        for (int i = 0; i < 3; i++) {
            frame(camera, face);
        }
        idleFor(2000);
        // Stopping shows a Video Saved toast, hides the timer, leaves a non-empty file and opens
        // the player on that path.
        camera.recordButton.performClick();
        waitFor(() -> "Video Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(camera.meRender.writer.isRecording());
        assertEquals(View.GONE, camera.camera_timer.getVisibility());
        assertTrue(new File(camera.fileName).length() > 0);
        VideoPlay play = follow(camera, VideoPlay.class).get();
        assertEquals(camera.fileName, shadowOf(play.videoView).getVideoPath());
        // a later load of the shared ad opens nothing more
        shadowOf(camera).clearNextStartedActivities();
        BannerAndFullAD.interstitialAd.loadAd(new AdRequest.Builder().build());
        waitFor(() -> true);
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void pauseStopsTheRecording() {
        CameraActivity camera = recording();
        frame(camera, FrameMaker.faceFrame(640, 480));
        // Pausing the activity ends the recording and resets the timer text to 00:00.
        cameraController.pause();
        assertFalse(camera.isrecording);
        assertFalse(camera.meRender.writer.isRecording());
        assertEquals("00:00", camera.camera_timer.getText().toString());
    }

    @Test
    public void galleryButtonStopsTheRecordingAndOpensTheGallery() {
        CameraActivity camera = recording();
        idleFor(2000);
        // The gallery button ends the recording before opening the gallery.
        camera._gallery.performClick();
        assertFalse(camera.meRender.writer.isRecording());
        assertEquals(View.GONE, camera.camera_timer.getVisibility());
        follow(camera, GalleryActivity.class);
    }

    @Test
    public void modeButtonsInTheWrongModeAskToWait() {
        CameraActivity camera = liveCamera();
        idleFor(1000);
        // Swapping cameras in this mode only shows a Please Wait toast.
        camera.swap_camera.performClick();
        assertEquals("Please Wait...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoPathsAreNamedByTimeAndCounted() {
        // Each new path is named after masksLabel with a number and sits in the external directory
        // named by masksVideoLabel. Every call adds one to photoCounter in the eselfie
        // preferences, so the counter reads 1 and then 2.
        MaskMode.masksLabel = "Live Face Camera";
        MaskMode.masksVideoLabel = "Live Face Camera Video";
        String first = MediaPaths.newVideoPath(context);
        File file = new File(first);
        assertEquals(context.getExternalFilesDir("Live Face Camera Video"), file.getParentFile());
        assertTrue(file.getName().matches("Live Face Camera_\\d+\\.mp4"));
        assertEquals(1, context.getSharedPreferences("eselfie", 0).getInt("photoCounter", 0));
        MediaPaths.newVideoPath(context);
        assertEquals(2, context.getSharedPreferences("eselfie", 0).getInt("photoCounter", 0));
    }
}

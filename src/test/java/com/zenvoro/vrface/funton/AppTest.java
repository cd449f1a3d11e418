package com.zenvoro.vrface.funton;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.facedetect.DetectorConfig;
import app.facedetect.DetectorInitializer;
import app.facedetect.mask.MaskMode;

import app.common.util.AppHelpers;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenvoro.vrface.funton.ads.AppOpenManager;
import com.zenvoro.vrface.funton.ads.BannerAndFullAD;
import com.zenvoro.vrface.funton.ui.CameraActivity;
import com.zenvoro.vrface.funton.ui.MyFiltersListAdapter;
import com.zenvoro.vrface.funton.ui.SplashActivity;
import com.zenvoro.vrface.funton.ui.StartActivity;
import com.zenvoro.vrface.funton.utils.Constant;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run: the content stand-in, the remote config setting that points at it, the
 * main looper, and a fresh start of the app's static state for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String POPUP_ADS = "[{\"img_url\":\"thumbs/cap_1.png\",\"app_url\":\"market://details?id=com.example.one\"},"
            + "{\"img_url\":\"thumbs/facefox_2.png\",\"app_url\":\"market://details?id=com.example.two\"}]";
    public ContentServer server;
    public ActivityController<CameraActivity> cameraController;
    public ActivityController<SplashActivity> splashController;
    public Context context;

    @Before
    public void startHost() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = ContentServer.fromSettings();
        remoteConfig(Map.of("adsruntime", server.url(), "popupadsdata", POPUP_ADS, "app_version_update_Funny_Camera", "1"));
        FirebaseRemoteConfig.getInstance().fetched.clear();
        Constant.base_url = null;
        Constant.thumbimage_url = null;
        StartActivity.categoryList.clear();
        StartActivity.thumbList.clear();
        StartActivity.texturepath = null;
        StartActivity.firstTextyre = null;
        DetectorConfig.cascadeLoaded = false;
        DetectorConfig.ready = false;
        DetectorInitializer.holder = null;
        MyFiltersListAdapter.isDownloading = false;
        BannerAndFullAD.interstitialAd = null;
        AppOpenManager.isFromApp = false;
        MaskMode.masksLabel = "Masks";
        AppHelpers.lastClickTime = 0;
        // the file provider keeps its roots from the first test's folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Points the remote config stand-in at a file of these values. */
    public void remoteConfig(Map<String, String> values) throws IOException {
        File file = File.createTempFile("remoteconfig", ".properties");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            for (Map.Entry<String, String> value : values.entrySet()) {
                writer.write(value.getKey() + "=" + value.getValue().replace("\\", "\\\\").replace(":", "\\:") + "\n");
            }
        }
        System.setProperty(FirebaseRemoteConfig.OVERLAY_FILE_PROPERTY, file.getPath());
    }

    /** Runs the main looper, letting background work land, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that this one started, created and resumed. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", next != null && next.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * Starts the app twice, as a user's first two starts: the first stores the content URL and
     * downloads the setup file, the second loads the categories and the first effect.
     */
    public StartActivity startTwice() {
        StartActivity first = startApp().get();
        waitFor(() -> first.modelLoaded && first.isFinishing());
        StartActivity start = startApp().get();
        waitFor(() -> new File(context.getFilesDir(), "sunglasses_5/effect.txt").isFile() && !MyFiltersListAdapter.isDownloading);
        return start;
    }

    public void grantPermissions() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** The device's cameras (0 front, 1 back), then the app from its start to the camera screen. */
    public CameraActivity openCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        StartActivity start = startTwice();
        grantPermissions();
        start.facecamera.performClick();
        cameraController = follow(start, CameraActivity.class);
        CameraActivity camera = cameraController.get();
        waitFor(() -> camera.mCurPos == 0);
        return camera;
    }

    /** The camera screen with its surface and GL surface made, as a device would make them. */
    public CameraActivity liveCamera() {
        CameraActivity camera = openCamera();
        camera.cameraView.surfaceChanged(null, 0, 480, 640);
        camera.meRender.onSurfaceCreated(null, null);
        camera.meRender.onSurfaceChanged(null, 480, 640);
        return camera;
    }

    public static void frame(CameraActivity camera, byte[] nv21) {
        shadowOf(camera.cameraView.camera).invokePreviewCallback(nv21);
        camera.meRender.onDrawFrame(null);
    }


    /** Launches the app and follows the splash screen to the start screen. */
    public ActivityController<StartActivity> startApp() {
        splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashController.get();
        waitFor(() -> server.url().equals(Constant.thumbimage_url));
        idleFor(1500);
        waitFor(() -> splash.isFinishing());
        return follow(splash, StartActivity.class);
    }
}

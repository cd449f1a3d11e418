/*
 * A SurfaceView that drives the legacy android.hardware.Camera API and copies each preview frame
 * into a shared Frame object. The constructor picks a front-facing camera when one exists;
 * surfaceChanged reopens the camera with a preview size fit to the surface, and surfaceDestroyed
 * releases it. Frames arrive through one reused callback buffer that is queued back to the camera
 * after each copy, and frame copies and camera release both lock on frameHolder.
 */
package com.zenvoro.vrface.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.facedetect.frame.Frame;

import java.util.List;

public class FastCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public int cameraId = 0;
    public int cameraCount;

    public FastCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraCount = Camera.getNumberOfCameras();

        Camera.CameraInfo camInfo = new Camera.CameraInfo();

        // Keeps the last front-facing camera found; with none, cameraId stays 0 and frontFacing
        // false.
        for ( int i = 0; i < cameraCount; i++ ) {
            Camera.getCameraInfo(i, camInfo);
            if ( camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontFacing = true;
                cameraId = i;
            }
        }
        getHolder().addCallback(this);
    }

    public Frame frameHolder = new Frame();

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Writes under the frameHolder lock, the same lock releaseCamera holds, so size, mirror
        // flag and pixels are updated together.
        synchronized (frameHolder) {
            frameHolder.width = previewWidth;
            frameHolder.height = previewHeight;
            frameHolder.mirrored = frontFacing;
            // Reallocates only when the frame size changes, so steady frames reuse one array.
            if ((frameHolder.pixels == null) || (frameHolder.pixels.length != data.length)) {
                frameHolder.pixels = new byte[data.length];
            }
        System.arraycopy(data, 0, frameHolder.pixels, 0, data.length);
            frameHolder.rotated = false;
        }
        // With setPreviewCallbackWithBuffer, frames stop arriving when no buffer is queued, so the
        // buffer is handed back after every frame.
        this.camera.addCallbackBuffer(previewBuffer);
    }

    public Camera camera;

    public int viewWidth;
    public int viewHeight;

    public int previewWidth;
    public int previewHeight;

    public boolean frontFacing = false;

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public SurfaceTexture previewTexture;
    public byte[] previewBuffer;

    // The camera sensor is landscape, so the view's width is the wanted preview height.
    public final void startCamera(int height, int width) {
        // Closing any open camera first lets startCamera run again on every surface change.
        releaseCamera();
        camera = Camera.open(cameraId);
        final Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);


        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        if (previewSizes.size() > 0) {
            // surfaceChanged passes the surface width as height, so for a 1080x1920 surface the
            // wanted ratio is 1920/1080 = 1.778.
            float wantedRatio = width * 1.0f / height * 1.0f;

            int wantedPreviewWidth = 0;
            int wantedPreviewHeight = 0;

            // Keeps the last size that fits inside width x height, is at least as large on both
            // sides as the current pick, and has a ratio within 0.2 of the wanted one; with
            // 1920x1080 and 1280x720 listed, 1920x1080 wins in either order.
            for (Camera.Size size : previewSizes) {
                float ratio = size.width * 1.0f / size.height * 1.0f;
                if (size.width > width || size.height > height) {
                    continue;
                }

                if (!(size.width >= wantedPreviewWidth && size.height >= wantedPreviewHeight )) {
                    continue;
                }

                double targetRatio = 0.2;

                if (Math.abs(wantedRatio - ratio) < targetRatio) {
                    wantedPreviewWidth = size.width;
                    wantedPreviewHeight = size.height;
                }
            }

            // No size passed the filters, so the first supported size is used.
            if (wantedPreviewWidth <= 0 || wantedPreviewHeight <= 0) {
                wantedPreviewWidth = previewSizes.get(0).width;
                wantedPreviewHeight = previewSizes.get(0).height;
            }
            parameters.setPreviewSize(wantedPreviewWidth, wantedPreviewHeight);
        }

        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        for (Camera.Size size : pictureSizes){
        }

        // Read back from the parameters so the fields hold the size actually set, also when the
        // size list was empty.
        previewWidth = parameters.getPreviewSize().width;
        previewHeight = parameters.getPreviewSize().height;

        if (!Build.MODEL.equals("GT-I9100")) {
            parameters.setRecordingHint(true);
        }

        List<String> FocusModes = parameters.getSupportedFocusModes();
        if (FocusModes != null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
        // NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280*720*12/8 = 1,382,400
        // bytes.
        int bufSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
        previewBuffer = new byte[bufSize];
        try {
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(this);
            // The preview goes to an offscreen SurfaceTexture rather than this view's surface;
            // frames are read through the callback.
            previewTexture = new SurfaceTexture(10);
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Stores the dimensions swapped, matching the landscape sensor orientation.
        viewWidth = height;
        viewHeight = width;
        startCamera(width, height);
    }

    public final void releaseCamera() {
        synchronized (frameHolder) {
            if (camera != null) {
                camera.stopPreview();
                // Clearing the callback stops further onPreviewFrame calls before the camera is
                // released.
                camera.setPreviewCallback(null);
                camera.release();
            }
            camera = null;
        }
    }
}

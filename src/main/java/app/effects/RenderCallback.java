/*
 * Runs on the GL thread. onSurfaceCreated makes the camera texture and onSurfaceChanged records
 * the view size. onDrawFrame copies the latest NV21 frame out of frameHolder under its lock,
 * converts it to RGBA and gray, fits the pose, uploads the RGBA to the texture and hands
 * everything to the renderer. The photo and the video both read the finished view back with
 * glReadPixels, so they come after the effect draws. frameHolder and writer are locked whenever
 * they are read.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.facedetect.CascadeHolder;
import app.facedetect.DetectorConfig;
import app.facedetect.frame.Frame;
import app.facedetect.mask.MaskMode;
import app.video.MediaPaths;
import app.video.PoseEstimator;

import media.codec.recorder.VideoWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

/**
 * Draws each camera frame with its effect: finds the face and its landmarks, fits the face mesh's
 * pose to them and has the EffectRenderer draw. A frame drawn while DetectorConfig.ready is set is
 * saved as a photo; while the writer records, each drawn frame goes to the video.
 */
public class RenderCallback implements GLSurfaceView.Renderer {

    public interface RendererListener {
        void photoSaved();
    }

    public final Context context;
    public final CascadeHolder holder;
    public final EffectRenderer effectRenderer;
    public final RendererListener listener;
    public final PoseEstimator poseEstimator;
    public final PoseEstimator.PoseData frameData = new PoseEstimator.PoseData();
    public Frame frameHolder = new Frame();
    public VideoWriter writer = new VideoWriter();
    public int cameraTexture;
    public int viewWidth;
    public int viewHeight;
    /**
     * Counts drawn frames from 0; each draw passes the current value and then increments it.
     */
    public int frameIndex;
    /** The frame's RGBA pixels and the drawn view's, kept from frame to frame while their size stays. */
    public byte[] framePixels;
    public ByteBuffer viewPixels;

    public RenderCallback(Context context, CascadeHolder holder, EffectRenderer effectRenderer, RendererListener listener) {
        this.context = context;
        this.holder = holder;
        this.effectRenderer = effectRenderer;
        this.listener = listener;
        poseEstimator = new PoseEstimator(holder);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        effectRenderer.onSurfaceCreated();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        cameraTexture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cameraTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Mat yuv;
        boolean mirrored;
        // The pixels are copied into a new Mat while the lock is held, so the frame cannot change
        // mid-copy. Until a first frame arrives, nothing is drawn.
        synchronized (frameHolder) {
            if (frameHolder.pixels == null) {
                return;
            }
            // NV21 is a full-size Y plane followed by a half-height interleaved VU plane, so a
            // 640x480 frame becomes a single-channel Mat with 720 rows and 640 columns.
            yuv = new Mat(frameHolder.height * 3 / 2, frameHolder.width, CvType.CV_8UC1);
            yuv.put(0, 0, frameHolder.pixels);
            mirrored = frameHolder.mirrored;
        }
        int width = yuv.cols();
        // Recovers the frame height from the NV21 rows: 720 rows give 480.
        int height = yuv.rows() * 2 / 3;
        Mat rgba = new Mat();
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21);
        // The mirror flip is around the vertical axis and comes before the gray image is made, so
        // the landmarks match the picture as drawn.
        if (mirrored) {
            Core.flip(rgba, rgba, 1);
        }
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);

        frameData.pointArray = findFace(gray, width, height);
        // The frame's corners (0, 0) and (width, height) are scaled to the view with the same call
        // that findFace uses for the landmarks.
        Point[] corners = poseEstimator.scalePoints(new Point[]{new Point(0, 0), new Point(width, height)},
                viewWidth, viewHeight, width, height);
        frameData.firstPoint = corners[0];
        frameData.secondPoint = corners[1];

        // 4 bytes per RGBA pixel: 640x480 needs 1,228,800 bytes.
        if (framePixels == null || framePixels.length != width * height * 4) {
            framePixels = new byte[width * height * 4];
        }
        rgba.get(0, 0, framePixels);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cameraTexture);
        // The whole texture is re-specified each frame, which also absorbs a change of frame size.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(framePixels));
        // The effect is drawn before the photo and video reads below, so both capture the effect
        // and not just the bare frame.
        effectRenderer.drawFrame(frameIndex++, frameData, viewWidth, viewHeight, cameraTexture, System.nanoTime(), 0);
        yuv.release();
        rgba.release();
        gray.release();

        // DetectorConfig.ready asks for one photo; savePhoto clears it, so only this frame is
        // saved.
        if (DetectorConfig.ready) {
            savePhoto(readPixels());
        }
        // Locking writer keeps a concurrent stopRecording from running between the isRecording
        // check and writeFrame. A write error is logged and drawing goes on.
        synchronized (writer) {
            if (writer.isRecording()) {
                try {
                    writer.writeFrame(readPixels(), viewWidth, viewHeight);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The landmarks of the first face, scaled to the view, after fitting the pose; null without a face. */
    public Point[] findFace(Mat gray, int width, int height) {
        // Returns null until both trackers exist, which the detection task sets on the holder.
        if (holder == null || holder.tracker == null || holder.maskTracker == null) {
            return null;
        }
        MatOfRect faces = new MatOfRect();
        holder.tracker.detect(gray, faces);
        Rect[] rects = faces.toArray();
        if (rects.length == 0) {
            return null;
        }
        // Only the first rectangle the tracker returns is used.
        Point[] landmarks = holder.maskTracker.findLandmarks(rects[0]);
        // The estimator is set up once, with the size of the first frame that has a face.
        if (!poseEstimator.initialized) {
            poseEstimator.initialize(context, width, height);
            poseEstimator.initialized = true;
        }
        // The pose is fitted to the landmarks in frame pixels; only the returned array is scaled
        // to the view. Matrix, rotation and translation go into the shared frameData, so a frame
        // without a face keeps the previous pose.
        frameData.matrix = poseEstimator.computePose(effectRenderer.mesh, landmarks, null);
        frameData.rotationMat = poseEstimator.rotationMatrix;
        frameData.translationMat = poseEstimator.translationVector;
        return poseEstimator.scalePoints(landmarks, viewWidth, viewHeight, width, height);
    }

    /** The drawn view as RGBA, bottom row first. */
    public ByteBuffer readPixels() {
        if (viewPixels == null || viewPixels.capacity() != viewWidth * viewHeight * 4) {
            viewPixels = ByteBuffer.allocateDirect(viewWidth * viewHeight * 4).order(ByteOrder.nativeOrder());
        }
        // Rewinding before the read and again after leaves the position at 0 for whoever consumes
        // the buffer.
        viewPixels.rewind();
        GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, viewPixels);
        viewPixels.rewind();
        return viewPixels;
    }

    /** Saves the view as a JPEG in the photo folder that the gallery lists, then tells the listener. */
    public void savePhoto(ByteBuffer pixels) {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        // The RGBA bytes are taken as they are. The -1 y scale then flips the bitmap so the photo
        // is upright, because the read began at the bottom row.
        bitmap.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.preScale(1f, -1f);
        Bitmap photo = Bitmap.createBitmap(bitmap, 0, 0, viewWidth, viewHeight, flip, false);
        File folder = MediaPaths.photoFolder(context);
        folder.mkdirs();
        // The name is the current masks label, an underscore and the wall-clock milliseconds,
        // followed by ".jpg"; the JPEG is written at quality 95.
        File file = new File(folder, MaskMode.masksLabel + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // ready is cleared and the listener is told even when writing the file failed.
        DetectorConfig.ready = false;
        listener.photoSaved();
    }

    public void stopRecording() {
        // The lock keeps onDrawFrame from being mid-write when the recording stops.
        synchronized (writer) {
            writer.stopRecording();
        }
    }

    /** After an interstitial closes, goes on as after the photo it followed. */
    public void onClosed() {
        listener.photoSaved();
    }
}

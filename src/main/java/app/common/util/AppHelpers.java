/*
 * Static helpers used across the app: string checks, URL shaping for the stored adsruntime value,
 * a click debouncer, asset reading and unzipping, shader building, texture uploads and the two GL
 * draws. The debouncer keeps its state in one static timestamp. drawCameraFrame maps the viewport
 * onto the part of the camera texture that two corner points span. drawMesh then blends a posed
 * mesh over that frame. Both draws need a current GL context on the calling thread, and neither
 * enables the position or texture attribute arrays, so the caller must.
 */
package app.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.SystemClock;

import app.facedetect.mesh.ObjMesh;
import app.video.PoseEstimator;

import com.zenvoro.vrface.funton.loadfromapi.DownloadFFMPEGZip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * The app's static helpers: text and URL checks, click debouncing, asset unpacking and the GL
 * drawing of the camera frame and the mask meshes.
 */
public class AppHelpers {
    /**
     * Elapsed-realtime of the last click that isClickTooSoon accepted. 0 means none yet, so the
     * first click always passes. The field is static and shared by every caller, so clicks on
     * different buttons debounce each other.
     */
    public static long lastClickTime;

    /**
     * True for null or zero length; a string of only spaces counts as not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The content URL from the stored adsruntime value, used as it is. */
    public static String contentUrl(String adsRuntime) {
        return adsRuntime;
    }

    /** The folder URL of the setup file: the adsruntime value, ending with "/". */
    public static String setupFolderUrl(String adsRuntime) {
        // For example "host/path" becomes "host/path/", while "host/path/" comes back unchanged; a
        // null value throws NullPointerException.
        return adsRuntime.endsWith("/") ? adsRuntime : adsRuntime + "/";
    }

    /**
     * Debounces with a one-second window: a second click 600 ms after an accepted one returns
     * true.
     */
    public static boolean isClickTooSoon() {
        return isClickTooSoon(1000);
    }

    /** True when this click comes less than ms after the last accepted one. */
    public static boolean isClickTooSoon(long ms) {
        // elapsedRealtime keeps counting through deep sleep and does not jump when the wall clock
        // is changed.
        long now = SystemClock.elapsedRealtime();
        // A rejected click does not move lastClickTime, so taps are measured from the last
        // accepted one. With ms 1000, taps at 5000, 5600 and 6100 ms are accepted, rejected and
        // accepted.
        if (lastClickTime != 0 && now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Unpacks the bundled asset zip into folder, as a downloaded effect is unpacked. */
    public static void unzipAsset(Context context, String assetZip, String folder) {
        try {
            // Builds a DownloadFFMPEGZip with no progress bar, text or listener, only to reuse its
            // unzip on the asset's open stream. If the asset cannot be opened, the IOException is
            // logged and nothing is unpacked.
            new DownloadFFMPEGZip(null, null, null, context).unzip(context.getAssets().open(assetZip), folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new shader handle without reading its compile status or info log.
     */
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Attaches both shaders and links without reading the link status; the shaders stay attached
     * and are not deleted here.
     */
    public static int linkProgram(int vertexShader, int fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        return program;
    }

    /**
     * Reads the whole asset into memory through a 4 KB buffer and decodes it as UTF-8. On any
     * IOException it logs and returns an empty string, which compileShader then receives as
     * source.
     */
    public static String readAsset(AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Generates one texture name and fills it from the decoded raw resource. If decoding yields
     * null, the name is still returned with no image in it.
     */
    public static int loadRawTexture(Context context, int rawId) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        loadTexture(BitmapFactory.decodeResource(context.getResources(), rawId), textures[0]);
        return textures[0];
    }

    /**
     * Decodes the file at path into an existing texture; a missing or undecodable file leaves that
     * texture as it was.
     */
    public static void loadTextureFile(Context context, String path, int texture) {
        loadTexture(BitmapFactory.decodeFile(path), texture);
    }

    /**
     * Binds the texture to GL_TEXTURE_2D of the active unit and leaves it bound. Linear
     * minification needs no mipmap levels for the texture to be complete. The bitmap is recycled
     * after the upload, so a caller must not use it again.
     */
    private static void loadTexture(Bitmap bitmap, int texture) {
        if (bitmap == null) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    public static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, direct and in native order, as glVertexAttribPointer needs for
        // client-side arrays.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        // Rewinding to 0 makes GL read from the first value rather than from the end left by put.
        buffer.position(0);
        return buffer;
    }

    /**
     * Draws the camera frame over the whole view. The two points are the frame's corners in view
     * pixels, so a frame wider than the view is cropped evenly on both sides.
     */
    public static void drawCameraFrame(Point first, Point second, int texture, int program, int positionLoc, int texLoc) {
        int[] viewport = new int[4];
        // Reads the current viewport and clamps its size to at least 1; the two points must differ
        // in both x and y, or the divisions below are by zero.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        float w = Math.max(viewport[2], 1);
        float h = Math.max(viewport[3], 1);
        // u and v are the view's edges expressed as fractions of the frame rectangle. Example:
        // first (-60, 0) and second (1140, 1920) in a 1080x1920 view give u0 = 60/1200 = 0.05 and
        // u1 = 1140/1200 = 0.95, so 5% is cut from each side, while v runs 0 to 1.
        float u0 = (float) (-first.x / (second.x - first.x));
        float v0 = (float) (-first.y / (second.y - first.y));
        float u1 = (float) ((w - first.x) / (second.x - first.x));
        float v1 = (float) ((h - first.y) / (second.y - first.y));
        GLES20.glUseProgram(program);
        // The strip goes bottom-left, top-left, bottom-right, top-right, and the top vertices get
        // v0. glTexImage2D stores the first image row at v = 0, so the frame appears upright.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(new float[]{-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f}));
        GLES20.glVertexAttribPointer(texLoc, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(new float[]{u0, v1, u0, v0, u1, v1, u1, v0}));
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The sampler named sTexture reads unit 0, where the camera texture was just bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** The matrix that takes a clip-space position to the camera texture of a w x h view. */
    public static float[] cameraTextureMatrix(Mat rotationMat, int w, int h) {
        // Maps clip x and y from -1..1 to 0..1 with y flipped: (-1, 1) goes to (0, 0) and (1, -1)
        // goes to (1, 1), while z passes unchanged.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0f);
        Matrix.scaleM(matrix, 0, 0.5f, -0.5f, 1f);
        return matrix;
    }

    /**
     * Draws a mesh with the pose matrix under the view's perspective: its texture at the alpha,
     * blended over the camera frame.
     */
    public static void drawMesh(float[] pose, int cameraTexture, int w, int h, ObjMesh mesh, int texture, float alpha,
                          int program, int positionLoc, int texLoc, float[] orthoMatrix, int orthoLoc,
                          boolean recording, Mat translationMat) {
        // Returns without drawing when there is no mesh or no vertex buffer. Once vertexBuffer
        // exists, uvBuffer, indexBuffer and indices are taken as present.
        if (mesh == null || mesh.vertexBuffer == null) {
            return;
        }
        float[] mvpMatrix = new float[16];
        // The MVP is perspective(w, h) times pose, so the pose moves the mesh into camera space
        // before projection. multiplyMM needs a result array separate from its inputs, hence the
        // new array.
        Matrix.multiplyMM(mvpMatrix, 0, PoseEstimator.perspectiveMatrix(w, h), 0, pose, 0);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_MVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_OrthoMatrix"), 1, false, orthoMatrix, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "f_alpha"), alpha);
        // With its array disabled, the attribute at orthoLoc reads one constant value for every
        // vertex of this draw.
        GLES20.glDisableVertexAttribArray(orthoLoc);
        // Each buffer is rewound before it is handed to GL, because the pointer starts at the
        // buffer's current position.
        mesh.vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, mesh.vertexBuffer);
        mesh.uvBuffer.position(0);
        GLES20.glVertexAttribPointer(texLoc, 2, GLES20.GL_FLOAT, false, 0, mesh.uvBuffer);
        // The mesh texture goes to unit 0 as u_Texture and the camera frame to unit 1 as
        // u_TextureOrig, so the shader can sample both. Unit 1 is left active afterwards.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cameraTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_TextureOrig"), 1);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha-over blending: a fragment with alpha 0.25 keeps 75% of the camera pixel
        // beneath it.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mesh.indexBuffer.position(0);
        // Indices are 16-bit, so one mesh can address at most 65536 vertices. Blending is turned
        // off again afterwards, so later draws are opaque.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indices.length, GLES20.GL_UNSIGNED_SHORT, mesh.indexBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}

/*
 * The constructor copies the face mesh asset into the files folder and loads it from there.
 * onSurfaceCreated must then run on the GL thread to build the 2D shader program. Subclasses draw
 * each frame in drawFrame.
 */
package app.effects;

import android.content.Context;
import android.opengl.GLES20;

import app.common.util.AppUtils;
import app.facedetect.mesh.ObjMesh;
import app.video.PoseEstimator;

import app.common.util.AppHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * An effect drawn over the camera frame. mesh is the face mesh (assets/face.obj) whose vertices
 * R.array.points2DTo3D names; program draws the plain frame.
 */
public abstract class BaseEffect {
    public static final String FACE_MESH = "face.obj";
    public Context context;
    public ObjMesh mesh;
    public int program;

    public BaseEffect(Context context) {
        this.context = context;
        // ObjMesh takes a file path, so the asset is copied out first; each construction
        // overwrites the copy. If copying fails, the error is logged and the mesh is still loaded
        // from whatever file is already there.
        File meshFile = new File(context.getFilesDir(), FACE_MESH);
        try (InputStream in = context.getAssets().open(FACE_MESH)) {
            AppUtils.copyToFile(in, meshFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mesh = new ObjMesh(meshFile.getPath(), context);
    }

    public void onSurfaceCreated() {
        program = AppHelpers.linkProgram(AppHelpers.compileShader(GLES20.GL_VERTEX_SHADER, AppHelpers.readAsset(context.getAssets(), "shaders/vss_2d.glsl")),
                AppHelpers.compileShader(GLES20.GL_FRAGMENT_SHADER, AppHelpers.readAsset(context.getAssets(), "shaders/fss_2d.glsl")));
    }

    public abstract void drawFrame(int frameIndex, PoseEstimator.PoseData frameData, int width, int height, int textureId, long timestamp, int orientation);
}

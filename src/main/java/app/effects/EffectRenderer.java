/*
 * Draws a face effect over each camera frame with OpenGL ES 2.0. onSurfaceCreated compiles the
 * shader programs listed in a string-array resource, plus a fade program, and creates two
 * textures. drawFrame then reloads the mesh, the textures and the effect.txt parameters from the
 * app files directory under StartActivity.texturepath on every call. When the pose data has
 * landmarks, timeScale rises toward 1, and once it is capped the camera frame is drawn and mesh
 * passes are depth-tested over it; otherwise a fade shader draws the camera frame.
 * onSurfaceCreated must run before drawFrame, which indexes programs and uses the texture and
 * program ids it creates.
 */
package app.effects;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.facedetect.mask.MaskMode;
import app.facedetect.mesh.FlatObjMesh;
import app.facedetect.mesh.ObjMesh;
import app.video.PoseEstimator;

import app.common.util.AppHelpers;

import com.zenvoro.vrface.funton.R;
import com.zenvoro.vrface.funton.ui.StartActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import org.opencv.core.Point;

public class EffectRenderer extends BaseEffect {
    public static boolean enabled;
    public static boolean initialized;

    /**
     * Maps mesh keys to loaded meshes. Only "raw" is stored, and drawFrame clears and refills it
     * on every frame.
     */
    public Map<String, ObjMesh> sourceCache = new HashMap<>();

    /**
     * Program ids in the order of R.array.programs. drawFrame reads indexes 1 and 2, so that array
     * needs at least three entries.
     */
    public int[] programs;
    /**
     * Attribute locations taken from program 1. onSurfaceCreated sets them only when that entry's
     * type field is not "2", and drawFrame uses them for every mesh pass.
     */
    public int vPositionLoc, texCoordLoc;

    /**
     * drawFrame loads texture.png into transTextureOrig and texture2.png into transTexture.
     * fadeProgram draws the camera frame whenever the mask is not shown.
     */
    public int transTextureOrig, transTexture, fadeProgram;
    /**
     * Blend factor kept in [0, 1]. It rises by 0.2 per frame with landmarks, so starting from 0 it
     * takes about five tracked frames to reach the cap, and only then do the mask passes run.
     */
    public float timeScale = 0.0f;

    /**
     * Loads raw.obj from the files directory into sourceCache, so the cache holds a mesh before
     * the first frame.
     */
    public EffectRenderer(Context context){
        super(context);
        File objFile = getTextureFile(this.context, StartActivity.texturepath + "/raw.obj");
        sourceCache.put("raw", new ObjMesh(objFile.toString(), this.context));
    }

    @Override
    public void onSurfaceCreated(){
        super.onSurfaceCreated();

        // Each entry reads "vertex;fragment;type". The first two fields name assets at
        // shaders/<name>.glsl, and the third is compared against "2".
        String[] programStrings = context.getResources().getStringArray(R.array.programs);
        programs = new int[programStrings.length];
        for (int i = 0; i < programStrings.length; i++) {
            String[] split = programStrings[i].split(";");
            programs[i] = AppHelpers.linkProgram(AppHelpers.compileShader(GLES20.GL_VERTEX_SHADER, AppHelpers.readAsset(context.getAssets(), "shaders/" + split[0] + ".glsl")),
                    AppHelpers.compileShader(GLES20.GL_FRAGMENT_SHADER, AppHelpers.readAsset(context.getAssets(), "shaders/" + split[1] + ".glsl")));
            String typeProgram = split[2];
            // Only the entry at index 1 supplies the shared mesh attribute locations, and only
            // when its type field is not "2".
            if (!"2".equals(typeProgram) && i == 1) {
                vPositionLoc = GLES20.glGetAttribLocation(programs[i], "vPosition");
                GLES20.glEnableVertexAttribArray(vPositionLoc);
                texCoordLoc = GLES20.glGetAttribLocation(programs[i], "a_TexCoordinate");
                GLES20.glEnableVertexAttribArray(texCoordLoc);
            }
        }

        // The effect entries are only passed to EffectLog here and are not parsed.
        String[] effectStrings = context.getResources().getStringArray(R.array.effects);
        for (int i = 0; i < effectStrings.length; i++) {
            EffectLog.log(effectStrings[i]);
        }

        // Both textures start from the same raw resource. drawFrame later overwrites them with
        // texture.png and texture2.png.
        transTextureOrig = AppHelpers.loadRawTexture(context, R.raw.trans);
        transTexture = AppHelpers.loadRawTexture(context, R.raw.trans);
        getTextureFile(context, StartActivity.texturepath + "/raw.obj");
        // Pairs the 2D vertex shader with the fss_no_face fragment shader; drawFadeFrame draws
        // with it.
        fadeProgram = AppHelpers.linkProgram(AppHelpers.compileShader(GLES20.GL_VERTEX_SHADER, AppHelpers.readAsset(context.getAssets(), "shaders/vss_2d.glsl")),
                AppHelpers.compileShader(GLES20.GL_FRAGMENT_SHADER, AppHelpers.readAsset(context.getAssets(), "shaders/fss_no_face.glsl")));
    }

    @Override
    public void drawFrame(int frameIndex, PoseEstimator.PoseData frameData, int width, int height, int textureId, long timestamp, int orientation) {
        // Files are resolved again on every frame, so a new StartActivity.texturepath takes effect
        // on the next frame without re-initialising.
        File objFile = getTextureFile(context, StartActivity.texturepath + "/raw.obj");

        File textureFile = getTextureFile(context, StartActivity.texturepath + "/texture.png");
        File textureFile2 = getTextureFile(context, StartActivity.texturepath + "/texture2.png");

        File effectFile = getTextureFile(context, StartActivity.texturepath + "/effect.txt");

        // The cache is rebuilt each frame, which re-reads raw.obj from disk on every call.
        sourceCache.clear();
        sourceCache.put("raw", new ObjMesh(objFile.toString(), context));
        StringBuilder effectString = new StringBuilder();

        // Lines are joined with no separator, so a multi-line effect.txt is parsed as one line. On
        // IOException the builder keeps whatever was read, and the padding below supplies the
        // missing fields.
        try {

            BufferedReader reader = new BufferedReader(new FileReader(effectFile));
            String value;
            while ((value = reader.readLine()) != null){
                effectString.append(value);
            }
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Padding guarantees the parameter fields exist even when effect.txt is short or missing
        String effectStr = effectString + ";;;;;;;;;;;;;;0";
        // Field 3 is parsed as the mask alpha. "x;y;z;0.5" gives effectStrings[3] = "0.5". When
        // effect.txt is missing, unreadable or leaves it empty, the mask is drawn opaque.
        String[] effectStrings = effectStr.split(";");
        if ("".equals(effectStrings[3])) {
            effectStrings[3] = "1";
        }
        String texturetestFile =  String.valueOf(textureFile);

        // Reloads texture.png into transTextureOrig on every frame.
        if (!"".equals(texturetestFile)) {
            AppHelpers.loadTextureFile(context, String.valueOf(textureFile), transTextureOrig);

        }


        // texture2.png is loaded only when it exists; otherwise transTexture keeps its earlier
        // contents, which start as R.raw.trans.
        if (textureFile2.exists()) {
            String texturetest2File =  String.valueOf(textureFile2);
            if (!"".equals(texturetest2File)) {
                AppHelpers.loadTextureFile(context, String.valueOf(textureFile2), transTexture);
            }
        }
        // Program 1 serves both the mesh passes and the landmark pass.
        int programId = programs[1];

        // A null pointArray means no landmarks for this frame, which leads to the fade-out branch.
        if (frameData.pointArray != null) {
            timeScale += 0.2;
            if (timeScale > 1.0f) {
                timeScale = 1.0f;
                // Whether texture.png exists chooses between drawing meshes and running the
                // landmark shader over the whole frame.
                if (textureFile.exists()) {


                    // Program 2 draws the camera frame as the background, using the region between
                    // firstPoint and secondPoint.
                    int vPosition = GLES20.glGetAttribLocation(programs[2], "vPosition");
                    int vTexCoord = GLES20.glGetAttribLocation(programs[2], "vTexCoord");
                    GLES20.glEnableVertexAttribArray(vPosition);
                    GLES20.glEnableVertexAttribArray(vTexCoord);
                    AppHelpers.drawCameraFrame(frameData.firstPoint, frameData.secondPoint, textureId, programs[2], vPosition, vTexCoord);

                    // The background is drawn before depth testing is enabled, so it writes no
                    // depth. Clearing the depth buffer then lets the mesh passes hide one another
                    // without being clipped by earlier frames.
                    GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                    GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
                    int vTexCoordOrtho = GLES20.glGetAttribLocation(programs[1], "vTexCoordOrtho");
                    GLES20.glEnableVertexAttribArray(vTexCoordOrtho);


                    // In the four listed name groups, the raw.obj mesh is drawn with texture.png
                    // and then the base mesh with texture2.png's texture. Every other name draws
                    // only the base mesh with texture.png. All four grouped branches issue the
                    // same two calls.
                    if (StartActivity.texturepath.contains("facemask") || StartActivity.texturepath.contains("facefox") || StartActivity.texturepath.contains("others") || StartActivity.texturepath.contains("foodie")) {
                        AppHelpers.drawMesh(PoseEstimator.matToFloat4x4(frameData.matrix), textureId, width, height, sourceCache.get("raw"), transTextureOrig, Float.parseFloat(effectStrings[3]), programId, vPositionLoc, texCoordLoc, AppHelpers.cameraTextureMatrix(frameData.rotationMat, width, height), vTexCoordOrtho, MaskMode.recording, frameData.translationMat);
                        AppHelpers.drawMesh(PoseEstimator.matToFloat4x4(frameData.matrix), textureId, width, height, this.mesh, transTexture, Float.parseFloat(effectStrings[3]), programId, vPositionLoc, texCoordLoc, AppHelpers.cameraTextureMatrix(frameData.rotationMat, width, height), vTexCoordOrtho, MaskMode.recording, frameData.translationMat);
                    } else if (StartActivity.texturepath.equals("sunglasses_5") || StartActivity.texturepath.equals("face_3") || StartActivity.texturepath.equals("lips") || StartActivity.texturepath.equals("sunglasses")) {
                        AppHelpers.drawMesh(PoseEstimator.matToFloat4x4(frameData.matrix), textureId, width, height, sourceCache.get("raw"), transTextureOrig, Float.parseFloat(effectStrings[3]), programId, vPositionLoc, texCoordLoc, AppHelpers.cameraTextureMatrix(frameData.rotationMat, width, height), vTexCoordOrtho, MaskMode.recording, frameData.translationMat);
                        AppHelpers.drawMesh(PoseEstimator.matToFloat4x4(frameData.matrix), textureId, width, height, this.mesh, transTexture, Float.parseFloat(effectStrings[3]), programId, vPositionLoc, texCoordLoc, AppHelpers.cameraTextureMatrix(frameData.rotationMat, width, height), vTexCoordOrtho, MaskMode.recording, frameData.translationMat);
                    } else if (StartActivity.texturepath.equals("manface_1") || StartActivity.texturepath.equals("manface_2")) {
                        AppHelpers.drawMesh(PoseEstimator.matToFloat4x4(frameData.matrix), textureId, width, height, sourceCache.get("raw"), transTextureOrig, Float.parseFloat(effectStrings[3]), programId, vPositionLoc, texCoordLoc, AppHelpers.cameraTextureMatrix(frameData.rotationMat, width, height), vTexCoordOrtho, MaskMode.recording, frameData.translationMat);
                        AppHelpers.drawMesh(PoseEstimator.matToFloat4x4(frameData.matrix), textureId, width, height, this.mesh, transTexture, Float.parseFloat(effectStrings[3]), programId, vPositionLoc, texCoordLoc, AppHelpers.cameraTextureMatrix(frameData.rotationMat, width, height), vTexCoordOrtho, MaskMode.recording, frameData.translationMat);
                    } else if (StartActivity.texturepath.contains("cap") || StartActivity.texturepath.equals("funny")) {
                        AppHelpers.drawMesh(PoseEstimator.matToFloat4x4(frameData.matrix), textureId, width, height, sourceCache.get("raw"), transTextureOrig, Float.parseFloat(effectStrings[3]), programId, vPositionLoc, texCoordLoc, AppHelpers.cameraTextureMatrix(frameData.rotationMat, width, height), vTexCoordOrtho, MaskMode.recording, frameData.translationMat);
                        AppHelpers.drawMesh(PoseEstimator.matToFloat4x4(frameData.matrix), textureId, width, height, this.mesh, transTexture, Float.parseFloat(effectStrings[3]), programId, vPositionLoc, texCoordLoc, AppHelpers.cameraTextureMatrix(frameData.rotationMat, width, height), vTexCoordOrtho, MaskMode.recording, frameData.translationMat);
                    } else {
                        AppHelpers.drawMesh(PoseEstimator.matToFloat4x4(frameData.matrix), textureId, width, height, this.mesh, transTextureOrig, Float.parseFloat(effectStrings[3]), programId, vPositionLoc, texCoordLoc, AppHelpers.cameraTextureMatrix(frameData.rotationMat, width, height), vTexCoordOrtho, MaskMode.recording, frameData.translationMat);

                    }
                    // An extra pass draws the base mesh again with transTexture. glFinish first
                    // blocks until the earlier passes have completed.
                    if (textureFile2.exists()) {
                        GLES20.glFinish();

                        float[] matrix = PoseEstimator.matToFloat4x4(frameData.matrix);
                        float alpha = Float.parseFloat(effectStrings[3]);
                        // A FlatObjMesh is drawn unindexed over indexCount vertices. Other meshes
                        // are drawn through indexBuffer with unsigned short indices, so their
                        // index values must fit in 0..65535.
                        if (mesh instanceof FlatObjMesh) {
                            FlatObjMesh flatObjMesh = (FlatObjMesh) mesh;
                            GLES20.glUseProgram(programId);
                            int mvpMatrixLoc = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
                            float[] mvpMatrix = new float[16];
                            // MVP = perspective × pose matrix. Because multiplyMM computes lhs ×
                            // rhs, a vertex is transformed by the pose first and projected second.
                            Matrix.multiplyMM(mvpMatrix, 0, PoseEstimator.perspectiveMatrix(width, height), 0, matrix, 0);
                            GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
                            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "f_alpha"), alpha);
                            // The buffer position is reset because glVertexAttribPointer reads
                            // from a client buffer starting at its current position.
                            flatObjMesh.vertexBuffer.position(0);
                            GLES20.glVertexAttribPointer(vPositionLoc, 3, GLES20.GL_FLOAT, false, 0, flatObjMesh.vertexBuffer);
                            flatObjMesh.uvBuffer.position(0);
                            GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, flatObjMesh.uvBuffer);
                            // Unit 0 carries the effect texture as u_Texture, and unit 1 the
                            // camera texture as u_TextureOrig; the shader samples both.
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, transTexture);
                            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "u_Texture"), 0);
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "u_TextureOrig"), 1);
                            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, flatObjMesh.indexCount);
                            GLES20.glFlush();

                        } else {
                            GLES20.glUseProgram(programId);
                            int mvpMatrixLoc = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
                            float[] mvpMatrix = new float[16];
                            Matrix.multiplyMM(mvpMatrix, 0, PoseEstimator.perspectiveMatrix(width, height), 0, matrix, 0);
                            GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
                            GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "f_alpha"), alpha);
                            mesh.vertexBuffer.position(0);
                            GLES20.glVertexAttribPointer(vPositionLoc, 3, GLES20.GL_FLOAT, false, 0, mesh.vertexBuffer);
                            mesh.uvBuffer.position(0);
                            GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, mesh.uvBuffer);
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, transTexture);
                            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "u_Texture"), 0);
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "u_TextureOrig"), 1);
                            mesh.indexBuffer.position(0);
                            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indices.length, GLES20.GL_UNSIGNED_SHORT, mesh.indexBuffer);
                            GLES20.glFlush();
                        }
                    }
                    // Depth testing is switched off again so the next frame's background draw is
                    // not depth-tested.
                    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                } else {

                    // Landmark mode: program 1 runs over a full-screen quad and receives the face
                    // points as uniforms.
                    int positionLoc = GLES20.glGetAttribLocation(programId, "vPosition");
                    int texLoc = GLES20.glGetAttribLocation(programId, "vTexCoord");
                    GLES20.glEnableVertexAttribArray(positionLoc);
                    GLES20.glEnableVertexAttribArray(texLoc);
                    // Until more than 16 frames have passed, only the plain camera frame is drawn.
                    if (frameIndex > 16 && frameData.pointArray != null) {
                        GLES20.glUseProgram(programId);
                        // Points are normalised to 0..1 with y flipped. With a 720×1280 frame, the
                        // point (360, 320) becomes (0.5, 0.75). A null point leaves (0, 0) in its
                        // slot.
                        float[] points = new float[(frameData.pointArray.length * 2)];
                        int i = 0;
                        while (i < frameData.pointArray.length) {
                            Point facePoint = frameData.pointArray[i];
                            if (facePoint != null) {
                                points[i * 2] = (float) facePoint.x / width;
                                points[(i * 2) + 1] = 1.0f - (float) facePoint.y / height;
                            }
                            i++;
                        }
                        // The count passed is the number of points, not floats. The uniform name
                        // must match the shader's spelling exactly, or the location is -1 and the
                        // upload is ignored.
                        GLES20.glUniform2fv(GLES20.glGetUniformLocation(programId, "feauturesFace"), points.length / 2, points, 0);
                        GLES20.glUniform2f(GLES20.glGetUniformLocation(programId, "sizeScreen"), (float) width, (float) height);
                        // Four corners covering clip space from -1 to 1, drawn as a triangle
                        // strip, with texture coordinates spanning 0..1.
                        FloatBuffer positions = AppHelpers.floatBuffer(new float[]{-1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f, 1.0f});
                        FloatBuffer texCoords = AppHelpers.floatBuffer(new float[]{0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f});
                        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, positions);
                        GLES20.glVertexAttribPointer(texLoc, 2, GLES20.GL_FLOAT, false, 0, texCoords);
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "sTexture"), 0);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                        GLES20.glFlush();
                    } else {
                        AppHelpers.drawCameraFrame(frameData.firstPoint, frameData.secondPoint, textureId, programId, positionLoc, texLoc);
                    }

                }


            } else {
            // Landmarks are present but timeScale has not yet reached 1, so the fade shader draws
            // this frame.
            drawFadeFrame(frameData, textureId);}

        } else {
            // The large step means one frame without landmarks drops timeScale to 0; for example,
            // 1.0 − 22.4 is clamped to 0.
            timeScale -= 22.4;
            if (timeScale < 0.0f) {
                timeScale = 0.0f;
            }
            drawFadeFrame(frameData, textureId);
        }
    }

    /**
     * Draws the camera frame through fadeProgram, passing timeScale so the shader can vary its
     * output with the ramp.
     */
    private void drawFadeFrame(PoseEstimator.PoseData frameData, int textureId) {
        // Attribute locations are queried from the base program, while the draw below uses
        // fadeProgram.
        int positionLoc = GLES20.glGetAttribLocation(program, "vPosition");
        int texLoc = GLES20.glGetAttribLocation(program, "vTexCoord");
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glEnableVertexAttribArray(texLoc);
        GLES20.glUseProgram(fadeProgram);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(fadeProgram, "timeScale"), timeScale);
        AppHelpers.drawCameraFrame(frameData.firstPoint, frameData.secondPoint, textureId, fadeProgram, positionLoc, texLoc);
    }

    /**
     * Resolves a path relative to the app's internal files directory, creating that directory
     * first if needed. It returns the File whether or not it exists, so callers check exists()
     * themselves.
     */
    public File getTextureFile(Context context,String file){

        File externalDir = context.getFilesDir();

        if (!externalDir.exists()) {

            externalDir.mkdirs();

        }
        File imageFile = new File(externalDir, file);
        return imageFile;
    }

}

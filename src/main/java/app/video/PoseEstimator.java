/*
 * Estimates the 3D pose of a face mesh from detected 2D face landmarks with OpenCV's solvePnP, and
 * turns it into an OpenGL-ready model-view matrix plus a matching perspective projection.
 * initialize must run first: it builds the camera intrinsics from the view size, seeds the
 * rotation and translation, reads landmark-to-vertex pairs from a string-array resource and sizes
 * the point buffers. computePose then refills those buffers on each call and refines the pose,
 * starting from the previous solution. The static focalBase set by initialize feeds both
 * computePose and perspectiveMatrix, so both use the same focal length.
 */
package app.video;

import android.content.Context;
import android.opengl.Matrix;

import com.zenvoro.vrface.funton.R;

import app.facedetect.CascadeHolder;
import app.facedetect.mesh.ObjMesh;

import java.io.File;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;

public class PoseEstimator {

    public MatOfPoint2f imagePointsMat; // image points
    public MatOfPoint3f objectPointsMat; // object points

    public Mat cameraMatrix;
    public Mat rotationVector, translationVector;
    public Mat rotationMatrix, modelViewMatrix;

    public Mat scratchMatrix;

    public double imagePointCoords[];
    public double objectPointCoords[];

    /**
     * Shorter side of the view in pixels, set by initialize; being static, the last initialize of
     * any instance sets it for all.
     */
    public static int focalBase = 0;

    public String unusedLabel;

    /**
     * Pair i links landmark pointIndexes[i] in facePoints to mesh vertex pointIds[i]; both arrays
     * always have the same length.
     */
    public int pointIds[];
    public int pointIndexes[];
    public boolean initialized = false;

    public static class PoseData {
        public Point firstPoint;
        public Point secondPoint;
        public Mat rotationMat;
        public Mat translationMat;
        public Mat matrix;
        public Point pointArray[];
    }

    public Point trackedPoints[];
    public Point anchorPoints[];

    public CascadeHolder owner;

    /**
     * Diagonal (1, -1, -1, 1) matrix that flips the Y and Z axes, converting OpenCV's camera frame
     * (Y down, Z forward) to OpenGL's (Y up, Z toward the viewer).
     */
    public Mat flipMatrix;

    public Mat computePose(ObjMesh mesh, Point facePoints[], Mat outMatrix) {
        MatOfDouble distCoeffs = new MatOfDouble();

        // 10^0.01 is about 1.023, so focalBase 720 gives about 736.8, truncated to 736; this
        // replaces the threefold focal value set in initialize.
        int focal = (int)(Math.pow(10.0, 0.01f) * focalBase);
        // Camera internal matrix
        cameraMatrix.put(0, 0, focal);
        cameraMatrix.put(1, 1, focal);

        for (int i = 0; i < pointIds.length; i++) {
            int idx = pointIds[i];
            int bidx = pointIndexes[i];
            // Each vertex takes three consecutive values in vertexArray and each image point two
            // here, so pair i lands at offsets i*3 and i*2.
            objectPointCoords[i * 3] = mesh.vertexArray[idx * 3];
            objectPointCoords[i * 3 + 1] = mesh.vertexArray[idx * 3 + 1];
            objectPointCoords[i * 3 + 2] = mesh.vertexArray[idx * 3 + 2];
            imagePointCoords[i * 2] = facePoints[bidx].x;
            imagePointCoords[i * 2 + 1] = facePoints[bidx].y;
        }

        // A put from row 0 writes every coordinate at once, filling the N-row 3-channel and
        // 2-channel mats in order.
        objectPointsMat.put(0, 0, objectPointCoords);
        imagePointsMat.put(0, 0, imagePointCoords);

        // useExtrinsicGuess is true, so the previous rotation and translation seed each solve.
        Calib3d.solvePnP(objectPointsMat,
                imagePointsMat,
                cameraMatrix,
                distCoeffs,
                rotationVector,
                translationVector,
                true,
                Calib3d.SOLVEPNP_ITERATIVE);

        // Turns the 3x1 axis-angle vector into a 3x3 rotation matrix.
        Calib3d.Rodrigues(rotationVector, rotationMatrix);

        // Builds [R | t] in the top three rows; the bottom row stays 0,0,0,1 because
        // modelViewMatrix was zero-filled and only (3,3) is set.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                modelViewMatrix.put(i, j, rotationMatrix.get(i, j)[0]);
            }
            modelViewMatrix.put(i, 3, translationVector.get(i, 0)[0]);
        }
        modelViewMatrix.put(3, 3, 1.0);

        Mat res = new Mat(4, 4, CvType.CV_64F, new Scalar(0.0));

        // res = flipMatrix * modelViewMatrix, which negates the Y and Z rows of the pose.
        Core.gemm(flipMatrix, modelViewMatrix, 1.0, new Mat(), 0.0, res);

        Mat resT = new Mat(4, 4, CvType.CV_64F, new Scalar(0.0));
        // OpenGL reads 16 floats column-major while matToFloat4x4 copies rows, so transposing here
        // makes that row-major copy come out right for GL.
        Core.transpose(res, resT);
        return resT;
    }

    public void initialize(Context context, int width, int height) {
        try {
            cameraMatrix = Mat.eye(3, 3, CvType.CV_64F);
        }
        catch (UnsatisfiedLinkError e) {
            throw e;
        }
        {
            // For a 1080x1920 view a = 1080, giving focal 3240 and principal point (540, 960).
            int a = width;
            if (width > height)
                a = height;
            focalBase = a;
            cameraMatrix.put(0, 0, a * 3);
            cameraMatrix.put(1, 1, a * 3);
            cameraMatrix.put(0, 2, width / 2);
            cameraMatrix.put(1, 2, height / 2);
            cameraMatrix.put(2, 2, 1.0);
        }

        rotationVector = new Mat(3, 1, CvType.CV_64F);
        translationVector = new Mat(3, 1, CvType.CV_64F);

        // Starting pose two units in front of the camera with a slight tilt about X, used as the
        // guess for the first solvePnP.
        translationVector.put(0, 0, 0.0);
        translationVector.put(1, 0, 0.0);
        translationVector.put(2, 0, 2.0);

        rotationVector.put(0, 0, -0.235);
        rotationVector.put(1, 0, 0.0);
        rotationVector.put(2, 0, 0.0);

        String strings[] = context.getResources().getStringArray(R.array.points2DTo3D);
        pointIndexes = new int[strings.length];
        pointIds = new int[strings.length];
        for (int i = 0;i<strings.length;i++) {
            // Each entry holds the landmark index, a semicolon, then the vertex index; an entry
            // without both parts throws ArrayIndexOutOfBoundsException, a non-number
            // NumberFormatException.
            String a[] = strings[i].split(";");
            pointIndexes[i] = Integer.parseInt(a[0]);
            pointIds[i] = Integer.parseInt(a[1]);
        }

        // One row per pair, matching the coordinate arrays that computePose fills.
        objectPointsMat = new MatOfPoint3f(new Mat(pointIds.length, 1, CvType.CV_32FC3));
        objectPointCoords = new double[pointIds.length*3];

        imagePointsMat = new MatOfPoint2f(new Mat(pointIds.length, 1, CvType.CV_32FC2));
        imagePointCoords = new double[pointIds.length*2];

        flipMatrix = new Mat(4, 4, CvType.CV_64F, new Scalar(0.0));
        flipMatrix.put(0, 0, 1.0);
        flipMatrix.put(1, 1, -1.0);
        flipMatrix.put(2, 2, -1.0);
        flipMatrix.put(3, 3, 1.0);

        rotationMatrix = new Mat(4, 4, CvType.CV_64F);
        modelViewMatrix = new Mat(4, 4, CvType.CV_64F, new Scalar(0.0));

    }

    public PoseEstimator(CascadeHolder owner) { this.owner = owner; }


    /**
     * Copies row by row, so the output array is row-major.
     */
    public static float[] matToFloat4x4(final Mat mat){
        float buff[] = new float[4*4];
        for(int i=0; i<4; i++){
            for(int j=0; j<4; j++){
                double val[] = mat.get(i,j);
                buff[i*4+j] = (float) val[0];
            }
        }
        return buff;
    }

    public static float[] matToFloat3x3(final Mat mat){
        float buff[] = new float[3*3];
        for(int i=0; i<3; i++){
            for(int j=0; j<3; j++){
                buff[j*3+i] = (float) mat.get(i,j)[0]; // stored transposed
            }
        }
        return buff;
    }

    public static float[] perspectiveMatrix(int w, int h) {
        float matrix[] = new float[16];
        float zNear = 0.01f;
        float zFar = 300.0f;

        int focal = (int)(Math.pow(10.0, zNear) * focalBase);
        // Vertical field of view from the pinhole model, 2*atan((h/2)/focal) in degrees: focalBase
        // 1080 gives focal 1105, and with h = 1920 this is about 82 degrees.
        float fieldOfView = (float) Math.atan(0.5f * h / focal) * 2.0f * 180.0f / 3.14159f;
        Matrix.perspectiveM(matrix, 0, fieldOfView, w / (float) h, zNear, zFar);
        return matrix;
    }

    public final Point[] scalePoints(Point points[],
                             int viewWidth, int viewHeight, int historyWidth, int historyHeight) {

        Point[] pt = new Point[points.length];
        // Takes the larger ratio, so the source frame covers the whole view and overflows on one
        // axis; points are scaled about the centres of both frames. With view 1080x1920 and source
        // 480x640, scale = max(2.25, 3) = 3, and (240, 320) maps to (540, 960).
        float scale = Math.max((1.0f * viewWidth) / historyWidth, (1.0f * viewHeight ) / historyHeight);
        for (int pi = 0; pi < points.length; pi++ ) {
            pt[pi] = new Point(points[pi].x, points[pi].y);
            pt[pi].x = 0.5 * viewWidth - scale * (0.5 * historyWidth - pt[pi].x);
            pt[pi].y = 0.5 * viewHeight - scale * (0.5 * historyHeight - pt[pi].y);
        }
        return  pt;
    }

    /**
     * Deletes the children before the directory itself, since a non-empty directory cannot be
     * deleted.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}

/*
 * Builds an NV21 test camera frame. It reads a colour picture from a fixed path, resizes it to the
 * requested size, converts it to I420 with OpenCV, then interleaves the two chroma planes with V
 * first. Width and height must be even so the quarter-size planes line up.
 */
package com.zenvoro.camera;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/** Camera frames (NV21) made from a face picture of Debian's opencv-doc. */
public class FrameMaker {
    public static final String FACE_PICTURE = "/usr/share/doc/opencv-doc/examples/data/messi5.jpg";

    public static byte[] faceFrame(int width, int height) {
        Mat picture = Imgcodecs.imread(FACE_PICTURE);
        Imgproc.resize(picture, picture, new Size(width, height));
        Mat yuv = new Mat();
        Imgproc.cvtColor(picture, yuv, Imgproc.COLOR_BGR2YUV_I420);
        byte[] i420 = new byte[width * height * 3 / 2];
        yuv.get(0, 0, i420);
        byte[] nv21 = new byte[i420.length];
        int ySize = width * height;
        int quarter = ySize / 4;
        System.arraycopy(i420, 0, nv21, 0, ySize);
        // I420 stores the U plane and then the V plane, a quarter each; NV21 stores V,U pairs. For
        // 640x480, ySize is 307,200, so each V byte comes from 384,000+i and each U byte from
        // 307,200+i.
        for (int i = 0; i < quarter; i++) {
            nv21[ySize + 2 * i] = i420[ySize + quarter + i];
            nv21[ySize + 2 * i + 1] = i420[ySize + i];
        }
        return nv21;
    }
}

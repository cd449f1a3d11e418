// Stand-in for the face tracker's native face detector: OpenCV's CascadeClassifier over the
// cascade file, on a grey frame.
package com.zenvoro.vrface;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Size;
import org.opencv.objdetect.CascadeClassifier;

public class DetectionBasedTracker {
    public final CascadeClassifier classifier;
    public final int minFaceSize;

    public DetectionBasedTracker(String cascadeName, int minFaceSize) {
        classifier = new CascadeClassifier(cascadeName);
        this.minFaceSize = minFaceSize;
    }

    public void detect(Mat imageGray, MatOfRect faces) {
        classifier.detectMultiScale(imageGray, faces, 1.1, 3, 0, new Size(minFaceSize, minFaceSize), new Size());
    }
}

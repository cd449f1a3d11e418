package app.facedetect.landmark.model;

/**
 * A landmark position with its index in the part list.
 */
public class LandmarkPoint {

    public LandmarkPoint(double x, double y, Integer index) {
    }
}

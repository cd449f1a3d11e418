/*
 * Holds one landmark's x and y coordinates and its index from the file.
 */
package app.facedetect.landmark.model;

public class LandmarkPoint {
    public double x;
    public double y;
    public Integer index;

    public LandmarkPoint(double x, double y, Integer index) {
        this.x = x;
        this.y = y;
        this.index = index;
    }
}

// Stand-in for the face tracker's native landmark model. Its model file (sp68.dat) is a mean shape
// of 68 points, one "x y" line each, given as fractions of the face box; the landmarks of a face are
// that shape scaled into the face's box.
package ru.flightlabs.masks;

import org.opencv.core.Point;
import org.opencv.core.Rect;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DetectionBasedTracker {
    public final Point[] meanShape;

    public DetectionBasedTracker(String modelPath) throws IOException {
        List<Point> points = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(modelPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] xy = line.trim().split("\\s+");
                if (xy.length == 2) {
                    points.add(new Point(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])));
                }
            }
        }
        meanShape = points.toArray(new Point[0]);
    }

    public Point[] findLandmarks(Rect face) {
        Point[] landmarks = new Point[meanShape.length];
        for (int i = 0; i < meanShape.length; i++) {
            landmarks[i] = new Point(face.x + meanShape[i].x * face.width, face.y + meanShape[i].y * face.height);
        }
        return landmarks;
    }
}

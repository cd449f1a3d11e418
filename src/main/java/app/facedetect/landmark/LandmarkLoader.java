/*
 * Reads landmark points from lines containing part name, x and y attributes, then joins
 * consecutive points into edges using nine fixed group sizes, of which the last four are closed
 * loops.
 */
package app.facedetect.landmark;

import app.facedetect.landmark.model.Edge;
import app.facedetect.landmark.model.LandmarkPoint;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LandmarkLoader {
    public LandmarkPoint[] points;
    public Edge[] edges;

    /**
     * Returns the text between name=' and the next single quote; for part name='3' x='10.5', name
     * x gives 10.5. The attribute must be present.
     */
    public final String extractAttribute(String line, String name) {
        int idx = line.indexOf(name + "='");
        String res = line.substring(idx + name.length() + 2, line.indexOf("'", idx + name.length() + 2));
        return res;
    }

    public LandmarkLoader(String path) {

        List<LandmarkPoint> landmarkPoints = new ArrayList<>(1000);

        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("part name")) {
                    // ArrayList.add(index, element) inserts, so each name must not exceed the
                    // count read so far; names 0, 1, 2 land in place, but 0 then 2 throws
                    // IndexOutOfBoundsException, which is not caught here.
                    landmarkPoints.add(Integer.parseInt(extractAttribute(line, "name")), new LandmarkPoint(Double.parseDouble(extractAttribute(line, "x")),
                            Double.parseDouble(extractAttribute(line, "y")), Integer.parseInt(extractAttribute(line, "name"))));
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        points = landmarkPoints.toArray(new LandmarkPoint[0]);
        // The sizes sum to 68, so groups start at 0, 17, 22, 27, 31, 36, 42, 48 and 60; the closed
        // six-point group at 36 gets edges 36-37 through 40-41 plus 36-41.
        int[] edgeGroups = new int[]{17, 5, 5, 4, 5, 6, 6, 12, 8};
        boolean[] edgesClosed = new boolean[]{false, false, false, false, false, true, true, true, true};
        List<Edge> edges = new ArrayList<>();
        int lastIdx = 0;
        int gi = 0;
        for (int group : edgeGroups) {
            int indexInGroup = lastIdx;
            for (int j = 1; j < group; j++) {
                if ((indexInGroup + 1) < landmarkPoints.size()) {
                    edges.add(new Edge(indexInGroup, indexInGroup + 1, true));
                }
                indexInGroup++;
            }

            // A group whose last point is past the loaded points is not closed.
            if (edgesClosed[gi] && indexInGroup < landmarkPoints.size()) {
                edges.add(new Edge(lastIdx, indexInGroup, true));
            }

            gi++;
            lastIdx = indexInGroup + 1;
        }
        this.edges = edges.toArray(new Edge[0]);

    }
}

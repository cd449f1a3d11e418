package app.facedetect.landmark.model;

/**
 * A link between two landmark point indices.
 */
public class Edge {

    public Edge(int it, int jt, boolean createNew) {
    }
}

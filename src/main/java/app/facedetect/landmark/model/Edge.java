/*
 * Holds one edge as the indices of its two landmark points plus a flag.
 */
package app.facedetect.landmark.model;

public class Edge {
    public int it;
    public int jt;
    public boolean createNew;

    public Edge(int it, int jt, boolean createNew) {
        this.it = it;
        this.jt = jt;
        this.createNew = createNew;
    }
}

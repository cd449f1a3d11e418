/*
 * Holds one image frame's pixel bytes, size and orientation flags.
 */
package app.facedetect.frame;

public class Frame {
    public byte[] pixels;
    public int height;
    public int width;
    public boolean rotated;
    public boolean mirrored;
}

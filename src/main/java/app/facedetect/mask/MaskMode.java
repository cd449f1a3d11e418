/*
 * Static mask, video and recording flags plus two label strings shared across the app.
 */
package app.facedetect.mask;

public class MaskMode {
    public static boolean masksEnabled;
    public static String masksLabel = "Masks";
    public static String masksVideoLabel = "MasksVideo";
    public static boolean recording;
    public static boolean videoMode;
}

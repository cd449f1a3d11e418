/*
 * Plain container for the application context, cascade files copied out of raw resources, the
 * classifier built from one of them and two tracker references, shared through
 * DetectorInitializer.holder.
 */
package app.facedetect;

import android.content.Context;

import com.zenvoro.vrface.DetectionBasedTracker;

import java.io.File;

import org.opencv.objdetect.CascadeClassifier;

public class CascadeHolder {
    public Context context;
    public File leftPathFile;
    public File rightPathFile;
    public File frontalPathFile;
    public File lbpCascadeFile;
    public CascadeClassifier classifier;
    public volatile DetectionBasedTracker tracker;
    public volatile ru.flightlabs.masks.DetectionBasedTracker maskTracker;
}

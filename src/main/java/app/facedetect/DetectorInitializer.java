/*
 * Prepares face detection by loading OpenCV through AppUtils and a further native library by path,
 * copying cascade XML resources from raw into the app's private cascade directory, building a
 * CascadeClassifier and then starting a DetectionTask. The constructor creates the shared static
 * holder and a loader callback. startLoading must run after it, because it reads holder.context.
 * startLoading runs the callback's status-0 branch on the calling thread before handing the holder
 * to the task on the thread pool. Copy errors are printed and skipped, while a native load error
 * is not caught.
 */
package app.facedetect;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;

import app.common.util.AppUtils;

import com.zenvoro.vrface.funton.R;
import com.zenvoro.vrface.funton.ui.StartActivity;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.core.Core;
import org.opencv.objdetect.CascadeClassifier;

public class DetectorInitializer {
    public DetectionTask.Owner owner;
    public BaseLoaderCallback loader;
    public static CascadeHolder holder;
    public static boolean is64Bit = true;

    public DetectorInitializer(DetectionTask.Owner owner){
        this.owner = owner;
        // The holder is created only on the first load; later instances reuse it. It keeps the
        // application's context, which outlives the owner.
        if(!DetectorConfig.cascadeLoaded) {
            holder = new CascadeHolder();
            holder.context = ((Context) owner).getApplicationContext();

        }

            // The callback reads the static holder when it runs, not the one current when it was
            // built.
            loader = new BaseLoaderCallback((Context) owner) {

                @Override
                public void onManagerConnected(final int status) {
                    switch (status) {
                        case 0: {
                            // System.load needs an absolute path, which getFilesDir supplies; if
                            // it throws UnsatisfiedLinkError, cascadeLoaded stays false and the
                            // next constructor makes a fresh holder.
                            System.load(holder.context.getFilesDir() + "/" + StartActivity.getMe() + AppUtils.decode("56 117 114 107 109 110 125 110 108 125 114 120 119 104 107 106 124 110 109 104 125 123 106 108 116 110 123 55 124 120"));
                            DetectorConfig.cascadeLoaded = true;

                            // copy the selected cascade and load the classifier from it
                            int cascadeRawId = DetectorConfig.cascadeRawIds[0];
                            // getDir creates the directory when it is missing.
                            File cascadeDir = holder.context.getDir("cascade", Context.MODE_PRIVATE);
                            holder.lbpCascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
                            try {
                                AppUtils.copyToFile(holder.context.getResources().openRawResource(cascadeRawId), holder.lbpCascadeFile);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The classifier is built even after a failed copy; empty means the
                            // file could not be loaded, so null is stored instead.
                            holder.classifier = new CascadeClassifier(holder.lbpCascadeFile.getAbsolutePath());
                            if (holder.classifier.empty()) {
                                holder.classifier = null;
                            }

                            // copy the frontal, left and right face cascades
                            File maskDir = holder.context.getDir("cascade", Context.MODE_PRIVATE);
                            holder.frontalPathFile = new File(maskDir, "lbpFrontalPath.xml");
                            holder.leftPathFile = new File(maskDir, "lbpLeftPath.xml");
                            holder.rightPathFile = new File(maskDir, "lbpRightPat.xml");
                            // The three copies share one try, so a failure skips the copies after
                            // it, although all three File fields are already set.
                            try {
                                AppUtils.copyToFile(holder.context.getResources().openRawResource(R.raw.lbp_frontal_face), holder.frontalPathFile);
                                AppUtils.copyToFile(holder.context.getResources().openRawResource(R.raw.lbp_left_face), holder.leftPathFile);
                                AppUtils.copyToFile(holder.context.getResources().openRawResource(R.raw.lbp_right_face), holder.rightPathFile);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        default:
                            // Any other status goes to BaseLoaderCallback's own handling.
                            super.onManagerConnected(status);

                            break;
                    }
                }
            };
    }

    public void startLoading() {
        // Build.CPU_ABI is the primary ABI, so only an arm64-v8a device gives true; a 64-bit
        // x86_64 device gives false.
        is64Bit = Build.CPU_ABI.equalsIgnoreCase("arm64-v8a");
        AppUtils.appContext = holder.context;

        if (AppUtils.loadLibrary( "opencv_java4")) {
            StringBuilder strBuilder = new StringBuilder();
            String buildInfo = Core.getBuildInformation();
            StringTokenizer tokenizer = new StringTokenizer(buildInfo,
                    System.getProperty("line.separator"));
            while (tokenizer.hasMoreTokens()) {
                strBuilder.append(tokenizer.nextToken()).append(" ");
            }
        }

        // Called directly with status 0 rather than through a manager connection, so the native
        // load and file copies finish on this thread before the task starts.
        loader.onManagerConnected(0);
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queueing
        // it on the default serial executor.
        new DetectionTask(owner).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, holder);
    }
}

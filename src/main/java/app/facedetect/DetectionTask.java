package app.facedetect;

import android.os.AsyncTask;

import com.zenvoro.vrface.DetectionBasedTracker;
import com.zenvoro.vrface.funton.ui.StartActivity;

import java.io.File;

/**
 * Builds the face tracker from the copied cascade and the landmark tracker from the setup file's
 * model, then tells an owner that listens that the model is loaded.
 */
public class DetectionTask extends AsyncTask<CascadeHolder, Void, Boolean> {
    public static final int MIN_FACE_SIZE = 30;
    public final Owner owner;

    public interface Owner {
    }

    public interface ModelLoadedListener {
        void onModelLoaded();
    }

    public DetectionTask(Owner owner) {
        this.owner = owner;
    }

    @Override
    public Boolean doInBackground(CascadeHolder... holders) {
        CascadeHolder holder = holders[0];
        try {
            File model = new File(holder.context.getFilesDir(), StartActivity.getMe() + "/sp68.dat");
            holder.tracker = new DetectionBasedTracker(holder.lbpCascadeFile.getAbsolutePath(), MIN_FACE_SIZE);
            holder.maskTracker = new ru.flightlabs.masks.DetectionBasedTracker(model.getAbsolutePath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean loaded) {
        if (loaded && owner instanceof ModelLoadedListener) {
            ((ModelLoadedListener) owner).onModelLoaded();
        }
    }
}

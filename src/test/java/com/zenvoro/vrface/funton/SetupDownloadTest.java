/*
 * Follows the first-start download of the setup model and the face detector load that comes after
 * it, along with the offline and failed-download cases. The tests use the content server and
 * remote config helpers from AppTest.
 */
package com.zenvoro.vrface.funton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.TextView;

import app.facedetect.CascadeHolder;
import app.facedetect.DetectorInitializer;

import com.zenvoro.vrface.funton.ui.StartActivity;

import contentserver.ContentServer;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SetupDownloadTest extends AppTest {

    private File setupFile() {
        // The setup model sits in the files directory, under the folder named by
        // StartActivity.getMe().
        return new File(context.getFilesDir(), StartActivity.getMe() + "/sp68.dat");
    }

    @Test
    public void firstStartDownloadsTheSetupFileAndLoadsTheDetector() {
        StartActivity start = startApp().get();
        assertTrue(ShadowDialog.getShownDialogs().contains(start.alertDialog));
        assertEquals("Download Setup File", ((TextView) start.alertDialog.findViewById(R.id.tv_title)).getText().toString());
        // Once the model has loaded, the download dialog is closed but still reads 100%.
        waitFor(() -> start.modelLoaded);
        assertFalse(start.alertDialog.isShowing());
        assertEquals("100%", ((TextView) start.alertDialog.findViewById(R.id.tv_progress)).getText().toString());
        assertTrue(setupFile().isFile());
        // The loaded detector is kept in the static DetectorInitializer.holder: a classifier,
        // three non-empty cascade files, a tracker and a 68-point mean shape.
        CascadeHolder holder = DetectorInitializer.holder;
        assertNotNull(holder.classifier);
        assertTrue(holder.frontalPathFile.length() > 0 && holder.leftPathFile.length() > 0 && holder.rightPathFile.length() > 0);
        assertNotNull(holder.tracker);
        assertEquals(68, holder.maskTracker.meanShape.length);

        // A second start finds the file in place and loads the model without opening the download
        // dialog.
        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(later.alertDialog);
        waitFor(() -> later.modelLoaded);
    }

    @Test
    public void offlineShowsTheNoNetworkDialogInstead() {
        // With no active network, the start screen shows the no-network alert instead of the
        // download dialog.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(start.alertDialog);
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aFailedDownloadClosesTheDialogAndLeavesNoSetupFile() throws Exception {
        server.stop();
        // The content server is restarted with a library directory that does not exist and is set
        // as adsruntime, so the setup download fails.
        server = new ContentServer(0, new File(System.getProperty("content.data")), new File("no-such-library"));
        remoteConfig(Map.of("adsruntime", server.url()));
        StartActivity start = startApp().get();
        waitFor(() -> !start.isdownloading);
        assertFalse(start.alertDialog.isShowing());
        assertFalse(setupFile().exists());
        assertFalse(start.modelLoaded);
    }
}

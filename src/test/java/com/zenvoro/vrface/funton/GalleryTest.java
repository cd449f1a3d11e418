/*
 * Tests the gallery grid, its popup menu and the single photo view. Each works on three-byte files
 * written into the external folder named by MaskMode.masksLabel, with chosen modification times.
 * The gallery is opened through the start screen's mycreation button. Popup menus are driven by
 * finding a ListView in the newest window from the window manager's view list. Shares are checked
 * through the intents wrapped in the started chooser, whose streams are content URIs.
 */
package com.zenvoro.vrface.funton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.facedetect.mask.MaskMode;
import app.support.helpers.FileUriHelper;

import com.zenvoro.vrface.funton.fragment.PhotoFragment;
import com.zenvoro.vrface.funton.ui.GalleryActivity;
import com.zenvoro.vrface.funton.ui.StartActivity;
import com.zenvoro.vrface.funton.ui.ViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class GalleryTest extends AppTest {

    /**
     * The modification time decides the gallery's order: a file at 2,000,000 ms lists before one
     * at 1,000,000 ms.
     */
    private File photo(String name, long modified) throws IOException {
        File file = new File(context.getExternalFilesDir(MaskMode.masksLabel), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(modified);
        return file;
    }

    private PhotoFragment gallery(StartActivity start) {
        start.mycreation.performClick();
        GalleryActivity gallery = follow(start, GalleryActivity.class).get();
        // A condition that is already true skips waitFor's loop, so this just idles the main
        // looper once.
        waitFor(() -> true);
        return (PhotoFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Chooses the item of the popup menu that shows. */
    private static void chooseMenuItem(int position) {
        waitFor(() -> true);
        // Takes the last entry of the window manager's views as the popup's window.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = findList(windows.get(windows.size() - 1));
        // Clicks the entry with its position as id; in these tests 0 asks to delete and 1 shares.
        list.performItemClick(null, position, position);
        waitFor(() -> true);
    }

    /**
     * Searches the view tree depth first and returns the first ListView found, or null when there
     * is none; the loop ends at once for views that are not groups.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void galleryListsPhotosNewestFirstAndOpensOne() throws IOException {
        StartActivity start = startApp().get();
        File older = photo("a.jpg", 1_000_000L);
        File newer = photo("b.jpg", 2_000_000L);
        PhotoFragment fragment = gallery(start);
        // The newer photo is expected first.
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), PhotoFragment.photoPaths);
        assertEquals(View.VISIBLE, fragment.imagegrid.getVisibility());
        assertEquals(View.GONE, fragment.noimage.getVisibility());
        // Waits until both grid cells are laid out, then checks that a thumbnail got a height.
        waitFor(() -> fragment.imagegrid.getChildCount() == 2);
        assertTrue(fragment.imagegrid.getChildAt(0).findViewById(R.id.thumbImage).getHeight() > 0);

        // getView builds a fresh cell for position 1, the older photo. Its thumbnail starts
        // ViewActivity with that path and pos 1.
        View cell = fragment.imageAdapter.getView(1, null, fragment.imagegrid);
        cell.findViewById(R.id.thumbImage).performClick();
        Intent open = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(older.getPath(), open.getStringExtra("photo"));
        assertEquals(1, open.getIntExtra("pos", -1));

        cell.findViewById(R.id.more).performClick();
        // Item 1 starts a chooser around an ACTION_SEND intent that streams the photo's URI from
        // FileUriHelper.
        chooseMenuItem(1);
        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(FileUriHelper.getUri(context, older), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksFirstAndShowsTheEmptyTextWhenNoneIsLeft() throws IOException {
        StartActivity start = startApp().get();
        File only = photo("a.jpg", 1_000_000L);
        PhotoFragment fragment = gallery(start);
        View cell = fragment.imageAdapter.getView(0, null, fragment.imagegrid);

        cell.findViewById(R.id.more).performClick();
        chooseMenuItem(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog, so the file stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(only.exists());

        cell.findViewById(R.id.more).performClick();
        chooseMenuItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // After the positive button the file, its path and the grid are gone, and the empty text
        // shows.
        assertFalse(only.exists());
        assertTrue(PhotoFragment.photoPaths.isEmpty());
        assertEquals(View.VISIBLE, fragment.noimage.getVisibility());
        assertEquals(View.GONE, fragment.imagegrid.getVisibility());
    }

    private ViewActivity view(File photo) {
        // Builds ViewActivity straight from an intent carrying the photo path and position 0,
        // without going through the gallery.
        return Robolectric.buildActivity(ViewActivity.class,
                new Intent(context, ViewActivity.class).putExtra("photo", photo.getPath()).putExtra("pos", 0)).setup().get();
    }

    @Test
    public void photoViewSharesToInstalledAppsAndBackFinishes() throws IOException {
        startApp();
        File photo = photo("a.jpg", 1_000_000L);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installs the package that mIvWApp's share is addressed to.
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        ViewActivity activity = view(photo);
        assertEquals(View.VISIBLE, activity.viewphoto.getVisibility());

        activity.mIvWApp.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        // The stream is a content URI from the app's own provider authority.
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.zenvoro.vrface.funton.provider", uri.getAuthority());

        activity.mIvMore.performClick();
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // mIvMore sets no package, leaving the choice of app to the chooser.
        assertEquals(null, share.getPackage());

        activity.back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharingToAnAppThatIsNotInstalledSaysSo() throws IOException {
        ViewActivity activity = view(photo("a.jpg", 1_000_000L));
        // With no such package installed, the click only shows a toast and starts nothing.
        activity.mIvInsta.performClick();
        assertEquals("Instagram not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}

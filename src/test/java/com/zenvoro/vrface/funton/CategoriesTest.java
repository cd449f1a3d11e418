/*
 * Tests the start screen's category loading and the camera screen's effect picker against the
 * content server that AppTest starts. One test covers the first start failing. Another covers the
 * second start downloading the first effect. The face camera button's branches are covered:
 * permission request, empty or null texture path, missing setup file and no network. The last test
 * covers picking effects and downloading a new one. Several checks depend on click order and on
 * static fields of StartActivity and MyFiltersListAdapter, which AppTest resets before each test.
 */
package com.zenvoro.vrface.funton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.effects.EffectRenderer;

import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.zenvoro.vrface.funton.appupdate.PrefManager;
import com.zenvoro.vrface.funton.ui.CameraActivity;
import com.zenvoro.vrface.funton.ui.ListFilters;
import com.zenvoro.vrface.funton.ui.MyFiltersListAdapter;
import com.zenvoro.vrface.funton.ui.StartActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class CategoriesTest extends AppTest {

    @Test
    public void aFailedCategoryRequestShowsTheToastAndFinishes() {
        // the very first start still holds the content URL stored before the remote fetch
        StartActivity start = startApp().get();
        // waitFor runs the looper until the activity finishes, for up to 500 rounds of 20 ms.
        waitFor(start::isFinishing);
        assertEquals("There's Some Issue in Fetching Data, Please Restart the Application !!!", ShadowToast.getTextOfLatestToast());
        assertTrue(StartActivity.categoryList.isEmpty());
    }

    @Test
    public void categoriesLoadAndTheFirstEffectIsDownloaded() {
        startTwice();
        // startTwice leaves two categories with Glasses first, and sunglasses_5 unpacked into the
        // files folder including raw.obj.
        assertEquals(2, StartActivity.categoryList.size());
        assertEquals("Glasses", StartActivity.categoryList.get(0).getName());
        assertEquals("sunglasses_5", StartActivity.texturepath);
        assertTrue(new File(context.getFilesDir(), "sunglasses_5/raw.obj").isFile());
    }

    @Test
    public void faceCameraButtonOpensTheCamera() {
        StartActivity start = startTwice();
        // Permissions are granted before the click so the button goes straight to the camera
        // screen.
        grantPermissions();
        start.facecamera.performClick();
        assertNotNull(follow(start, CameraActivity.class).get());
    }

    @Test
    public void faceCameraButtonBranches() {
        StartActivity start = startTwice();
        // Without permissions the click requests them, starting with READ_EXTERNAL_STORAGE.
        // Started activities are then cleared so the later null check sees only new ones.
        start.facecamera.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(start).clearNextStartedActivities();

        grantPermissions();
        // An empty texture path is refilled with the first effect and starts no activity. A null
        // path also ends at sunglasses_5.
        StartActivity.texturepath = "";
        clickAgain(start);
        assertEquals("sunglasses_5", StartActivity.texturepath);
        assertNull(shadowOf(start).getNextStartedActivity());
        StartActivity.texturepath = null;
        clickAgain(start);
        assertEquals("sunglasses_5", StartActivity.texturepath);

        // a setup file that can't be had: a download would rewrite the tracker library while it is loaded
        new PrefManager(context).setString("adsruntime", server.url() + "missing/");
        // With the server stopped and sp68.dat under getMe() deleted, the click shows alertDialog,
        // and the test waits for isdownloading to clear.
        server.stop();
        new File(context.getFilesDir(), StartActivity.getMe() + "/sp68.dat").delete();
        clickAgain(start);
        assertTrue(ShadowDialog.getShownDialogs().contains(start.alertDialog));
        waitFor(() -> !start.isdownloading);

        // With the file gone again and no active network, the click shows a "No Internet
        // Connection" alert. ShadowAlertDialog.reset drops older dialogs so the latest one is that
        // alert.
        new File(context.getFilesDir(), StartActivity.getMe() + "/sp68.dat").delete();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowAlertDialog.reset();
        clickAgain(start);
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void effectPickerShowsTitlesAndAppliesEffects() {
        // Every media source reports a duration of 100 and no preparation delay, so media set up
        // by the camera screen has a length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        CameraActivity camera = openCamera();
        // The centred category title is expected to be scaled to 1.2, within 0.05.
        assertEquals(1.2f, centred(camera._list_titles, 0).getScaleX(), 0.05f);
        centred(camera.horizontal_list_filter, 0);
        assertEquals("Glasses", title(camera, 0).getText().toString());
        assertEquals("Masks", title(camera, 1).getText().toString());
        assertEquals(2, camera._list_items.size());
        assertEquals("sunglasses_5.zip", camera._list_items.get(0).zipFile);

        // Applying sunglasses_5, already on disk, sets the texture path and loads the raw source's
        // vertices, while EffectRenderer.initialized stays false.
        filters(camera).applyEffect(camera._list_items.get(0));
        assertEquals("sunglasses_5", StartActivity.texturepath);
        assertFalse(EffectRenderer.initialized);
        assertNotNull(camera.shaderEffectMask.sourceCache.get("raw").vertexArray);

        // Clicking the second title scrolls the categories; after a second of looper time, the
        // test waits for mCurPos to reach 1.
        title(camera, 1).performClick();
        idleFor(1000);
        waitFor(() -> camera.mCurPos == 1);
        // The selected title takes one colour and the other title another; the mask list now
        // starts with facemask_7.
        assertEquals(Color.parseColor("#FA4251"), title(camera, 1).getCurrentTextColor());
        assertEquals(Color.parseColor("#99FFFFFF"), title(camera, 0).getCurrentTextColor());
        assertEquals("facemask_7.zip", camera._list_items.get(0).zipFile);
        View centre = camera._list_titles.findViewHolderForAdapterPosition(1).itemView;
        View side = camera._list_titles.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(1.2f, centre.getScaleX(), 0.05f);
        assertTrue(side.getScaleX() < centre.getScaleX());
        centred(camera.horizontal_list_filter, 0);

        // Applying facemask_7 from Masks sets EffectRenderer.initialized, unlike the glasses
        // effect.
        filters(camera).applyEffect(camera._list_items.get(0));
        assertEquals("facemask_7", StartActivity.texturepath);
        assertTrue(EffectRenderer.initialized);

        ListFilters fox = camera._list_items.get(1);
        // facefox_2 is not on disk, so applying it starts a download. Applying another effect
        // meanwhile leaves the path at facemask_7; when the download ends the path is facefox_2
        // and its texture.png exists.
        filters(camera).applyEffect(fox);
        assertTrue(MyFiltersListAdapter.isDownloading);
        filters(camera).applyEffect(camera._list_items.get(0));
        assertEquals("facemask_7", StartActivity.texturepath);
        waitFor(() -> !MyFiltersListAdapter.isDownloading);
        assertEquals("facefox_2", StartActivity.texturepath);
        assertTrue(new File(context.getFilesDir(), "facefox_2/texture.png").isFile());
    }

    private static TextView title(CameraActivity camera, int position) {
        // The position must be laid out, since findViewHolderForAdapterPosition returns null
        // otherwise and this line would throw.
        RecyclerView.ViewHolder holder = camera._list_titles.findViewHolderForAdapterPosition(position);
        return holder.itemView.findViewById(R.id.txt);
    }

    /** The list's item at this position, checked to stand at the list's centre. */
    private static View centred(DiscreteScrollView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Compares the item's horizontal midpoint with half the list width, within one pixel.
        assertEquals(list.getWidth() / 2f, (item.getLeft() + item.getRight()) / 2f, 1f);
        return item;
    }

    private static MyFiltersListAdapter filters(CameraActivity camera) {
        DiscreteScrollView list = camera.horizontal_list_filter;
        // Casts the adapter so the test can call applyEffect directly instead of clicking an item.
        return (MyFiltersListAdapter) list.getAdapter();
    }

    private void clickAgain(StartActivity start) {
        // Advances the looper clock two seconds before each repeat click, so clicks are spaced
        // apart in looper time.
        idleFor(2000);
        start.facecamera.performClick();
    }
}

/*
 * Drives the start screen after a full launch through startApp. The tests cover the settings
 * stored from remote config, sharing and the policy page, the update sheet and its postponement,
 * the exit screen of stored ads, and the no-network dialog.
 */
package com.zenvoro.vrface.funton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.common.util.AppHelpers;

import com.zenvoro.vrface.funton.ads.AppOpenManager;
import com.zenvoro.vrface.funton.appupdate.PrefManager;
import com.zenvoro.vrface.funton.ui.StartActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartScreenTest extends AppTest {

    @Test
    public void launchLoadsTheSettingsAndOpensTheStartScreen() {
        StartActivity start = startApp().get();
        PrefManager prefs = new PrefManager(context);
        // A launch stores the remote adsruntime URL, the popup ad data and a latest version of 1,
        // and downloads the facemask_7 mesh.
        assertEquals(server.url(), prefs.getString("adsruntime"));
        assertEquals(POPUP_ADS, prefs.getString(PrefManager.POPUP_ADS_DATA));
        assertEquals(1, prefs.getInt(PrefManager.KEY_LATEST_VERSION));
        assertTrue(new File(context.getFilesDir(), "facemask_7/raw.obj").isFile());
        assertTrue(start.findViewById(R.id.facecamera).isShown());
    }

    @Test
    public void theSplashOpensTheStartScreenOnceWhenItComesBackFromAnAd() {
        startApp();
        // Pausing, stopping and restarting the splash, as when it comes back from an ad, must not
        // start the start screen a second time.
        shadowOf(splashController.get()).clearNextStartedActivities();
        splashController.pause().stop().start().resume();
        assertNull(shadowOf(splashController.get()).getNextStartedActivity());
    }

    @Test
    public void shareAndPolicyOpenTheirPages() {
        StartActivity start = startApp().get();
        start.findViewById(R.id.share_app).performClick();
        assertEquals("market://details?id=com.zenvoro.vrface.funton", shadowOf(start).getNextStartedActivity().getDataString());

        l_reset();
        start.viewPolicy(null);
        Intent policy = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // isFromApp is set while the policy page is open and cleared once its result comes back.
        assertTrue(AppOpenManager.isFromApp);
        shadowOf(start).receiveResult(policy, Activity.RESULT_OK, null);
        assertFalse(AppOpenManager.isFromApp);
    }

    @Test
    public void updateSheetPostponesOrOpensTheStore() throws Exception {
        // A remote version of 2, above the stored 1, makes the start screen offer the update
        // sheet.
        remoteConfig(Map.of("adsruntime", server.url(), "app_version_update_Funny_Camera", "2"));
        StartActivity start = startApp().get();
        StartActivity.UpdateBottomDlgFrag sheet = updateSheet(start);
        sheet.getView().findViewById(R.id.tv_cancel).performClick();
        long next = Long.parseLong(new PrefManager(context).getString(PrefManager.KEY_NEXT_UPDATE_CHECK_AFTER_CANCEL));
        // Dividing the millisecond gap by 3600000 gives hours, so cancelling postpones the next
        // check by more than 24 and at most 48 hours.
        long days = (next - System.currentTimeMillis()) / 3600000L;
        assertTrue("postponed by " + days + " h", days > 24 && days <= 48);
        // While the postponement holds, a new start shows no sheet.
        assertNull(updateSheet(Robolectric.buildActivity(StartActivity.class).setup().get()));

        // Clearing the stored time brings the sheet back. Its update button then opens the store
        // and leaves the time empty.
        new PrefManager(context).setString(PrefManager.KEY_NEXT_UPDATE_CHECK_AFTER_CANCEL, "");
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        updateSheet(again).getView().findViewById(R.id.tv_delete).performClick();
        assertEquals("", new PrefManager(context).getString(PrefManager.KEY_NEXT_UPDATE_CHECK_AFTER_CANCEL));
        assertEquals("market://details?id=com.zenvoro.vrface.funton", shadowOf(again).getNextStartedActivity().getDataString());
    }

    private static StartActivity.UpdateBottomDlgFrag updateSheet(StartActivity start) {
        // Returns the first update sheet among the activity's fragments, or null when none is
        // attached.
        waitFor(() -> true);
        for (Fragment fragment : start.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StartActivity.UpdateBottomDlgFrag) {
                return (StartActivity.UpdateBottomDlgFrag) fragment;
            }
        }
        return null;
    }

    @Test
    public void backOpensTheExitScreenWithTheStoredAds() {
        StartActivity start = startApp().get();
        start.onBackPressed();
        assertTrue(start.isFinishing());
        CustomAdsActivity ads = follow(start, CustomAdsActivity.class).get();
        GridView grid = ads.findViewById(R.id.ads_list);
        // Back finishes the start screen and opens the exit screen, whose grid holds the two
        // stored ads. Clicking position 1 opens the second app's store page and records it as the
        // only clicked app.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=com.example.two", shadowOf(ads).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("com.example.two"), new PrefManager(context).getClickedAppsHistory());
    }

    @Test
    public void losingTheConnectionShowsTheNoNetworkDialog() {
        startApp();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The connectivity broadcast sent after clearing the network makes the running start
        // screen show the no-network alert.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
    }

    private static void l_reset() {
        AppHelpers.lastClickTime = 0;
    }
}

/*
 * Checks helper pieces of the app one by one under Robolectric, using the context and wait helpers
 * inherited from AppTest. Each test builds its own input, from a generated landmark XML file to a
 * laid-out RecyclerView, and reads the result back through the piece's fields or getters. The ad
 * and preference tests leave state behind them: the static interstitial in BannerAndFullAD, and
 * the values written through Utils and PrefManager.
 */
package com.zenvoro.vrface.funton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.effects.AdClosedListener;
import app.effects.EffectRenderer;
import app.effects.RenderCallback;
import app.facedetect.landmark.LandmarkLoader;
import app.scrollview.LayoutManagerHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import com.zenvoro.vrface.funton.ads.BannerAndFullAD;
import com.zenvoro.vrface.funton.ads.Utils;
import com.zenvoro.vrface.funton.appupdate.PrefManager;
import com.zenvoro.vrface.funton.ui.GalleryActivity;
import com.zenvoro.vrface.funton.ui.StartActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The parts that no job calls yet, and the slips mended in them. */
public class PartsTest extends AppTest {

    /**
     * Writes a temporary XML file with the given number of part elements. Part i is named by its
     * index and placed at x = 2i + 0.5 and y = 100 - i, so every point can be predicted from its
     * index.
     */
    private File landmarks(int parts) throws IOException {
        File file = File.createTempFile("landmarks", ".xml");
        try (FileWriter writer = new FileWriter(file)) {
            for (int i = 0; i < parts; i++) {
                writer.write("<part name='" + i + "' x='" + (i * 2) + ".5' y='" + (100 - i) + "'/>\n");
            }
        }
        return file;
    }

    @Test
    public void landmarkLoaderKeepsItsPointsAndEdges() throws IOException {
        // Sixty-eight parts give 63 edges and twenty give 18, so the edge list depends on how many
        // points the file holds. Edge 16 of the full set joins points 17 and 18.
        LandmarkLoader full = new LandmarkLoader(landmarks(68).getPath());
        assertEquals(68, full.points.length);
        // Point 5 traces through the generator as x = 5·2 + 0.5 = 10.5 and y = 100 - 5 = 95. A
        // delta of 0 demands the exact value.
        assertEquals(10.5, full.points[5].x, 0);
        assertEquals(95, full.points[5].y, 0);
        assertEquals(63, full.edges.length);
        assertEquals(17, full.edges[16].it);
        assertEquals(18, full.edges[16].jt);

        LandmarkLoader shortFile = new LandmarkLoader(landmarks(20).getPath());
        assertEquals(20, shortFile.points.length);
        assertEquals(18, shortFile.edges.length);
    }

    @Test
    public void adIdsReadBackAsStringsAndCountsDefaultToOne() {
        // Each setter is paired with its getter under the names Utils uses, so a value written
        // under one key must come back unchanged as a string.
        Utils.setAdmob_AppIdAds(context, "ca-app-1");
        Utils.setSplashInterstitialAds(context, "ca-splash-2");
        assertEquals("ca-app-1", Utils.getAdmob_AppIdAds(context));
        assertEquals("ca-splash-2", Utils.getSplashInterstitialAd(context));
        Utils.setAdmob_BannerAds(context, "ca-banner-3");
        Utils.setAdmob_NativerAds(context, "ca-native-4");
        assertEquals("ca-banner-3", Utils.getAdmob_BannerAds(context));
        assertEquals("ca-native-4", Utils.getAdmob_NativeAds(context));
        // Neither count was ever stored, so both reads fall back to 1.
        assertEquals(1, Utils.getSplashLaunchCount(context));
        assertEquals(1, Utils.getExitCount(context));
    }

    @Test
    public void clickedAppsKeepFirstClickOrderWithoutRepeats() {
        // Saving b, a, then b again leaves [b, a]: a repeat neither adds a second entry nor moves
        // b to the end. Reading through a fresh PrefManager shows the list is kept in preferences,
        // not in the instance.
        PrefManager prefs = new PrefManager(context);
        prefs.saveClickedApp("b.app");
        prefs.saveClickedApp("a.app");
        prefs.saveClickedApp("b.app");
        assertEquals(Arrays.asList("b.app", "a.app"), new PrefManager(context).getClickedAppsHistory());
    }

    @Test
    public void adClosedLoadsTheNextAdThenGoesOn() {
        int[] saved = {0};
        int[] failed = {0};
        // The last argument is the step to run after the ad. Here it only counts its calls in a
        // one-element array that the lambda can change.
        RenderCallback callback = new RenderCallback(context, null, new EffectRenderer(context), () -> saved[0]++);
        // A fresh interstitial, whose listener counts load failures, replaces the shared static
        // one so that the test can see the reload that closing an ad starts.
        BannerAndFullAD.interstitialAd = new InterstitialAd(context);
        BannerAndFullAD.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failed[0]++;
            }
        });
        new AdClosedListener(callback).onAdClosed();
        // The follow-on step has already run when onAdClosed returns, before the new ad load has
        // ended in failure.
        assertEquals(1, saved[0]);
        waitFor(() -> failed[0] == 1);
    }

    @Test
    public void layoutManagerHelperWorksOnALaidOutList() {
        RecyclerView list = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                text.setLayoutParams(new RecyclerView.LayoutParams(100, 40));
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // A 100 by 100 list with rows 40 pixels high lays out rows at 0, 40 and 80, so only 3 of
        // the 5 items get views.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        LayoutManagerHelper helper = new LayoutManagerHelper(layoutManager);
        assertEquals(5, helper.getItemCount());
        assertEquals(3, helper.getChildCount());
        // The helper hands back the same view object that the layout manager holds.
        assertSame(layoutManager.getChildAt(2), helper.getChildAt(2));
        helper.removeAllViews();
        assertEquals(0, helper.getChildCount());
    }

    @Test
    public void notLoadedDialogClosesOnItsButton() {
        Activity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The start screen is only created, not set up, since it serves just to call the method.
        // The dialog opens over the gallery activity passed in.
        Robolectric.buildActivity(StartActivity.class).get().ShowDialogNotdataloaded(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void drawableToBitmapKeepsBitmapsAndSizesOthers() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertSame(bitmap, Utils.drawableToBitmap(new BitmapDrawable(context.getResources(), bitmap)));
        // A ColorDrawable has no intrinsic size, yet the result is 1 pixel wide rather than empty.
        Bitmap colour = Utils.drawableToBitmap(new ColorDrawable(0xFF00FF00));
        assertEquals(1, colour.getWidth());
        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(48);
        shape.setIntrinsicHeight(32);
        // A drawable with an intrinsic size gives a bitmap of exactly 48 by 32, and its bounds end
        // up 48 wide.
        Bitmap sized = Utils.drawableToBitmap(shape);
        assertEquals(48, sized.getWidth());
        assertEquals(32, sized.getHeight());
        assertEquals(48, shape.getBounds().width());
    }
}

/*
 * Runs the app from its splash screen to the start screen and prints to standard output each
 * screen's visible view tree, any dialog still showing, and the latest toast. It asserts nothing.
 */
package com.zenvoro.vrface.funton;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvoro.vrface.funton.ui.SplashActivity;
import com.zenvoro.vrface.funton.ui.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host (README): the content stand-in with its sample data, the remote
 * config pointed at it, then the splash screen followed to the start screen, each screen printed.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        System.out.println("Content stand-in at " + server.url());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        // Waits until Constant.thumbimage_url holds the content server's URL, then idles 1.5 s
        // before waiting for the splash to finish.
        waitFor(() -> server.url().equals(com.zenvoro.vrface.funton.utils.Constant.thumbimage_url));
        idleFor(1500);
        waitFor(splash::isFinishing);
        StartActivity start = follow(splash, StartActivity.class).get();
        waitFor(() -> true);
        print(start);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views are skipped along with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id print no id; others show their resource entry name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // TextViews print their text and other views their content description. Null or empty text
        // is left off.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        System.out.println(indent + view.getClass().getSimpleName() + id + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        if (view instanceof ViewGroup) {
            // Each level of children is indented two spaces more than its parent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

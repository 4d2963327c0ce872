/*
 * main starts StandInServer on the port from the gorura.port property, runs the nested Screen test
 * through JUnitCore, stops the server, prints each failure's trace and exits by the result. Screen
 * builds the activity and lets the main looper run for about two seconds. It then prints the
 * visible drawer rows through printRows and collectText, and renders the decor view at 480×800
 * into a PNG at pngPath.
 */
package com.ralvero.gorurabiotech;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvero.gorurabiotech.making.Activity.ActHome;
import com.ralvero.gorurabiotech.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: runs the server stand-in, launches ActHome under Robolectric through the manifest's
 * launcher intent, prints what the screen shows and writes a PNG of it to the path in args[0].
 */
public class StartApp {

    /**
     * This is the default output path, relative to the working directory; main replaces it with
     * args[0] when one is given.
     */
    static String pngPath = "target/home.png";

    public static void main(String[] args) {
        if (args.length > 0) pngPath = args[0];
        // gorura.port must parse as an int, or main throws before any test runs; 8089 is used when
        // the property is unset.
        StandInServer server = StandInServer.start(Integer.parseInt(System.getProperty("gorura.port", "8089")));
        Result result = JUnitCore.runClasses(Screen.class);
        // runClasses reports test failures in Result instead of throwing, so the server is stopped
        // whether or not the screen test passes.
        server.stop();
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when Screen passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes Bitmap and Canvas draw real pixels, which the written PNG depends
     * on.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void show() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // setup() takes the activity through create, start and resume, with the launcher
            // intent as its intent.
            ActHome home = Robolectric.buildActivity(ActHome.class, launch).setup().get();
            // Twenty rounds of a 100 ms sleep plus main-looper idling give about two seconds for
            // work started in setup to post back and run before the screen is read.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("Title: " + home.getTitle());
            System.out.println("Drawer rows:");
            ViewGroup drawer = home.findViewById(R.id.nav_view); // a closed drawer is invisible
            // The loop starts at the drawer's children, so the drawer's own visibility is never
            // checked and its rows print even while it is closed.
            for (int i = 0; i < drawer.getChildCount(); i++) printRows(drawer.getChildAt(i));
            View root = home.getWindow().getDecorView();
            // The decor view is measured and laid out at exactly 480×800, the bitmap's size, so
            // draw fills the whole image.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(pngPath)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + pngPath);
        }

        /**
         * Walks the tree depth first and skips any view that is not VISIBLE, along with its
         * children. Each visible TableRow becomes one printed line and its inner views are not
         * walked again, so a row nested inside a row prints only as part of the outer one.
         */
        static void printRows(View view) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TableRow) {
                StringBuilder text = new StringBuilder();
                collectText(view, text);
                System.out.println("  " + text.toString().trim());
                return;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) printRows(group.getChildAt(i));
            }
        }

        /**
         * Appends the text of each visible TextView, including Buttons and EditTexts, followed by
         * a space, in child order; a row holding "Leave" and "3" gives "Leave 3 ", which printRows
         * trims.
         */
        static void collectText(View view, StringBuilder text) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView) text.append(((TextView) view).getText()).append(' ');
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), text);
            }
        }
    }
}

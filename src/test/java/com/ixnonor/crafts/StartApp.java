/*
 * Runs a manual start of the app and asserts nothing. It starts the local content server on a free
 * port and points the app's server property at it. It runs SplashScreen, follows the intent that
 * SplashScreen starts into MainActivity, and lets about three seconds of real and looper time pass
 * so that network answers get drawn. It then walks the visible view tree, printing each non-empty
 * text. Only under native graphics mode does it render the root view into a PNG.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.time.Duration;

import contentserver.ContentServer;

/**
 * The README's start command (mvn test -Pstart): runs the app under Robolectric with the content
 * servers of stubs/ on this machine, from SplashScreen into MainActivity; prints the texts shown
 * and, where Robolectric's native graphics load, saves target/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = ContentServer.start(0);
        // Set before any activity is built, so every ApiClient.getServer call resolves to the
        // local server.
        System.setProperty("content.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // The splash screen's started intent is reused, so MainActivity gets the same extras a
            // real start would give it.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Thirty rounds of a 100 ms sleep and a 100 ms looper advance give the HTTP threads
            // real time to answer, and give the main looper time to run their callbacks and any
            // delayed posts.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View root = main.getWindow().getDecorView();
            System.out.println("MainActivity shows:");
            printTexts(root);
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                // The bitmap takes the decor view's laid-out size, which follows the screen
                // qualifiers set on the class.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Saved target/main-activity.png");
            } else {
                System.out.println("No PNG: Robolectric's native graphics load on Linux x86_64 only (this is " + System.getProperty("os.arch") + ")");
            }
        } finally {
            // The server is stopped in finally, so a failure partway through does not leave its
            // port bound.
            server.stop(0);
        }
    }

    /**
     * Returns at once for any view that is not VISIBLE, so the children of a hidden group are
     * skipped too, and only texts a user could see are printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Checks the start path from a notification tap. SplashScreen, given a link and notifyID, must
 * start MainActivity with both extras and finish itself. MainActivity, built from that intent,
 * must show a three-item bottom bar. The home tracking tab must be selected in both the bar and
 * the navigation controller.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bead.apps.beading.patterns.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashOpensMainActivityWithItsExtrasAndTheBottomBar() {
        // These extras match those carried by the tap intent of a posted notification.
        Intent tap = new Intent().putExtra("link", "https://app.example/article/1").putExtra("notifyID", 7);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, tap).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.example/article/1", next.getStringExtra("link"));
        assertEquals(7, next.getIntExtra("notifyID", 0));
        assertTrue(splash.isFinishing());

        // The try-with-resources block closes the controller once the checks are done.
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup()) {
            BottomNavigationView bar = main.get().findViewById(R.id.nav_view_keto);
            assertEquals(3, bar.getMenu().size());
            assertEquals(R.id.newTrackHomeFragment, bar.getSelectedItemId());
            assertEquals(R.id.newTrackHomeFragment, main.get().navController.getCurrentDestination().getId());
        }
    }
}

/*
 * Robolectric tests of the application class. getTracker must return the same non-null Tracker on
 * every call. onCreate must apply the night mode stored in the package preferences under
 * themeOfApp.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsApplicationTest {
    @Test
    public void getTrackerGivesOneTrackerToEveryCaller() {
        AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getTracker();
        assertNotNull(tracker);
        assertSame(tracker, app.getTracker());
    }

    @Test
    public void theThemeStoredInSettingsIsInForceOnceTheApplicationIsCreated() {
        AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before onCreate reads it; the test
        // pins that a stored 2 gives MODE_NIGHT_YES.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("themeOfApp", 2).commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}

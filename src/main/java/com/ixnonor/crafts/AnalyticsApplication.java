/*
 * Applies the saved night-mode preference and registers the two notification channels when the
 * process starts. It also lazily creates one shared analytics tracker from an XML config and
 * reuses it.
 */
package com.ixnonor.crafts;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import bead.apps.beading.patterns.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    /**
     * Stays null until the first getTracker call creates it, and every later call returns that
     * same instance.
     */
    private  Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The theme chosen in Settings (SettingsFragment's "themeOfApp": -1 auto, 2 dark, 1 light).
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getInt("themeOfApp", -1));
        // MyFirebaseMessagingService posts to these channels; on Android 8 and later a
        // notification in a missing channel is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel IDs here must match the ones used when the notifications are built. The
            // visible names come from string resources, so they follow the device language.
            notificationManager.createNotificationChannel(new NotificationChannel("BeautyTips", getString(R.string.channel_beauty_tips), NotificationManager.IMPORTANCE_DEFAULT));
            notificationManager.createNotificationChannel(new NotificationChannel("Others", getString(R.string.channel_others), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Synchronized so that two threads calling for the first time at once cannot each build a
     * separate tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker1);
        }
        return tracker;
    }

}

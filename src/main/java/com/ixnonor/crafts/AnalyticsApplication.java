package com.ixnonor.crafts;

import android.app.Application;

import bead.apps.beading.patterns.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private  Tracker tracker;
    /**
     * Synchronized so concurrent callers get one shared tracker, created on first call and reused
     * afterwards.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker1);
        }
        return tracker;
    }

}

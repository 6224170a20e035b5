// Stand-in for Google Analytics' Tracker (play-services-analytics is not served here): holds the
// settings it was made from.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final Map<String, String> settings;

    Tracker(Map<String, String> settings) {
        this.settings = settings;
    }

    public String get(String key) {
        return settings.get(key);
    }
}

/*
 * Only sets activity_settings as its content view; what the screen shows comes entirely from that
 * layout.
 */
package com.ixnonor.crafts.fragment.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bead.apps.beading.patterns.R;

/** Hosts SettingsFragment. */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}

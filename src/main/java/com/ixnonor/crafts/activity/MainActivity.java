/*
 * Builds the main screen: it creates the activity's ApiClient, inflates activity_main and ties the
 * bottom bar nav_view_keto to the navigation host's controller, so tapping a bar item switches the
 * hosted destination.
 */
package com.ixnonor.crafts.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import bead.apps.beading.patterns.R;
import vb.ApiClient;

/** The main screen: the home list, the courses and the explore tab under one bottom bar. */
public class MainActivity extends AppCompatActivity {
    public NavController navController;
    public ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NewTrackHomeFragment casts its activity and hands this field to HomeAdapter, so the
        // field must be set before the home tab builds its view.
        apiClient = new ApiClient(this, null, null);
        setContentView(R.layout.activity_main);
        // The cast requires nav_host_fragment in activity_main to be a NavHostFragment.
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        NavigationUI.setupWithNavController((BottomNavigationView) findViewById(R.id.nav_view_keto), navController);
    }
}

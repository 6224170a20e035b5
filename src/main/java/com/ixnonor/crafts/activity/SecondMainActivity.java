package com.ixnonor.crafts.activity;

import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import bead.apps.beading.patterns.R;
import vb.ApiClient;

/** Shows a web page (CookbookWebViewFragment), taking the page's arguments from its extras. */
public class SecondMainActivity extends AppCompatActivity {
    public MediaPlayer player = new MediaPlayer();
    public NavController navController;
    public ApiClient urlHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urlHelper = new ApiClient(this, null, null);
        setContentView(R.layout.activity_second_main);
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2)).getNavController();
        navController.setGraph(R.xml.second_navigation, getIntent().getExtras());
    }

    /** A page's view is there: it takes its title and parameters itself, so nothing is left to prepare. */
    public void onWebFragmentViewCreated() {
    }

    /** The page is hidden or gone: its sound stops with it. */
    public void onWebFragmentHidden() {
        if (player.isPlaying())
            player.pause();
    }
}

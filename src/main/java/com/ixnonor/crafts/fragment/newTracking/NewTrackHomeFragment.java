package com.ixnonor.crafts.fragment.newTracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bead.apps.beading.patterns.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import home.HomeAdapter;

/** MainActivity's first tab, the home list: every section of HomeAdapter, in this order. */
public class NewTrackHomeFragment extends Fragment {

    HomeAdapter homeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_track_home, container, false);

        MainActivity activity = (MainActivity) requireActivity();
        ArrayList<String> loadOrder = new ArrayList<>(Arrays.asList("featureHead", "homePremiumLayout", "currentCourseLayout", "coursesLayout", "recentVideoLayout", "recommendedLayout", "articlesLayout", "favVideoLayout", "LearnStories", "otherCategories", "SettingsLayout"));

        // A category page is a third of the screen wide, in portrait proportion.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int pageWidth = metrics.widthPixels / 3;

        // No categories are given here, so the category row hides itself.
        homeAdapter = new HomeAdapter(requireContext(), activity, activity.apiClient, loadOrder, new ArrayList<>(), null, pageWidth, pageWidth * 4 / 3, null, this);
        RecyclerView homeRecycler = rootView.findViewById(R.id.homeRecycler);
        homeRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        homeRecycler.setAdapter(homeAdapter);
        return rootView;
    }

    /**
     * HomeAdapter calls this two card taps before an ad may show. The interstitial is loaded only
     * for a user who is shown ads and has no purchase.
     */
    public void onAdCounterReached() {
        SharedPreferences prefs = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE);
        if (!prefs.getBoolean("showAds", false) || prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false))
            return;

        InterstitialAd.load(requireContext(), getString(R.string.home_interstitial_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                homeAdapter.setInterstitialAd(interstitialAd);
            }
        });
    }
}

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

import home.ApiClient;
import home.ApiService;
import home.Category;
import home.HomeAdapter;
import home.HomeStories;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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

        // The stories and category rows stay hidden until the stories server answers.
        ArrayList<Category> categories = new ArrayList<>();
        homeAdapter = new HomeAdapter(requireContext(), activity, activity.apiClient, loadOrder, new ArrayList<>(), categories, pageWidth, pageWidth * 4 / 3, null, this);
        RecyclerView homeRecycler = rootView.findViewById(R.id.homeRecycler);
        homeRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        homeRecycler.setAdapter(homeAdapter);
        loadStories(loadOrder, categories);
        return rootView;
    }

    /**
     * Asks the stories server for the home's stories and story categories, with the stories
     * screen's query parameters. The answer fills categories and replaces the one
     * "otherCategories" entry with a row per category; categoryIndices maps each such row's
     * position to its category. Offline or a failed answer leaves both rows hidden.
     */
    void loadStories(ArrayList<String> loadOrder, ArrayList<Category> categories) {
        String appVersion = "241";
        try {
            appVersion = String.valueOf(requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String language = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
        ApiClient.getClient().create(ApiService.class).getHomeStories("story", requireContext().getPackageName(), language, appVersion).enqueue(new Callback<HomeStories>() {
            @Override
            public void onResponse(Call<HomeStories> call, Response<HomeStories> response) {
                try {
                    HomeStories.Home home = response.body().home;
                    ArrayList<String> order = new ArrayList<>();
                    ArrayList<Integer> categoryIndices = new ArrayList<>();
                    for (String row : loadOrder) {
                        if (!row.equals("otherCategories")) {
                            order.add(row);
                            categoryIndices.add(0);
                            continue;
                        }
                        for (int i = 0; i < home.categories.size(); i++) {
                            order.add(row);
                            categoryIndices.add(i);
                        }
                    }
                    categories.addAll(home.categories);
                    homeAdapter.setStories(home.stories, order, categoryIndices);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<HomeStories> call, Throwable t) {
                t.printStackTrace();
            }
        });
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

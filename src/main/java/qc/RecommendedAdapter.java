/*
 * Shows the recommended categories in a RecyclerView through the shared HomeItemHolder row, which
 * gets an empty first label, the category name and its image. Each bound row gets a click
 * listener. The listener builds an intent for SecondMainActivity that carries a boolean flag and
 * the category name. It hands that intent and the current interstitial to
 * HomeItemHolder.openBehindAd. All rows' listeners share the one interstitial field:
 * setInterstitialAd replaces it, and any tap clears it, so later taps pass null until a new ad is
 * set.
 */
package qc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;

import java.util.ArrayList;

import home.HomeItemHolder;
import oc.RecommendedCategory;

/** The recommended row of the home list. A tap opens the category's videos, behind the ad if one is held. */
public class RecommendedAdapter extends RecyclerView.Adapter<HomeItemHolder> {

    Context context;
    ArrayList<RecommendedCategory> categories;
    /**
     * The listeners read this field when a row is tapped, not when it is bound, so an ad set after
     * binding still reaches rows already on screen.
     */
    InterstitialAd mInterstitialAd;
    NewTrackHomeFragment homeFragment;
    Activity activity;

    public RecommendedAdapter(Context context, ArrayList<RecommendedCategory> categories, InterstitialAd mInterstitialAd, NewTrackHomeFragment homeFragment, Activity activity) {
        this.context = context;
        this.categories = categories;
        this.mInterstitialAd = mInterstitialAd;
        this.homeFragment = homeFragment;
        this.activity = activity;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.mInterstitialAd = interstitialAd;
    }

    @Override
    public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(HomeItemHolder holder, int position) {
        // The category is captured here for the listener, so a tap uses the category the row was
        // bound to, even if the list changes before the tap.
        RecommendedCategory category = categories.get(position);
        holder.bind("", category.getName(), category.getImageUrl());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SecondMainActivity.class);
                intent.putExtra("playercategoryfragment", true);
                intent.putExtra("category", category.getName());
                // An interstitial shows once, so the ad is let go when it is shown.
                HomeItemHolder.openBehindAd(activity, mInterstitialAd, intent);
                mInterstitialAd = null;
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}

/*
 * Adapts one category's stories to fixed-size HomeItemHolder tiles. A tap goes through
 * HomeItemHolder.openBehindAd to the stories screen that StoriesAdapter.storyIntent builds. The
 * interstitial sits in a field that setInterstitialAd fills and the first tap clears, so each ad
 * supplied covers at most one tap; later taps open the screen directly.
 */
package home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;

import java.util.ArrayList;

import vb.ApiClient;

/**
 * One category row of the home list: its stories (pages), each item pageWidth by pageHeight
 * pixels. A tap opens the story's stories screen, behind the ad if one is held.
 */
public class CategoryItemsAdapter extends RecyclerView.Adapter<HomeItemHolder> {

    Context context;
    ArrayList<Story> pages;
    ApiClient dataManager;
    int pageWidth, pageHeight;
    InterstitialAd mInterstitialAd;
    NewTrackHomeFragment homeFragment;
    Activity activity;

    public CategoryItemsAdapter(Context context, ArrayList<Story> pages, ApiClient dataManager, int pageWidth, int pageHeight, InterstitialAd mInterstitialAd, NewTrackHomeFragment homeFragment, Activity activity) {
        this.context = context;
        this.pages = pages;
        this.dataManager = dataManager;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.mInterstitialAd = mInterstitialAd;
        this.homeFragment = homeFragment;
        this.activity = activity;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.mInterstitialAd = interstitialAd;
    }

    @Override
    public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeItemHolder holder = new HomeItemHolder(parent);
        // The size is forced after inflation, overriding the layout's own size, so every tile in
        // the row is pageWidth by pageHeight. getLayoutParams is not null here because the holder
        // inflates its view against the parent.
        holder.itemView.getLayoutParams().width = pageWidth;
        holder.itemView.getLayoutParams().height = pageHeight;
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeItemHolder holder, int position) {
        // The listener captures this story, so a tap opens the story that was bound at bind time.
        Story page = pages.get(position);
        holder.bind("", page.getTitle(), page.getImage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An interstitial shows once, so the ad is let go when it is shown.
                HomeItemHolder.openBehindAd(activity, mInterstitialAd, StoriesAdapter.storyIntent(context, page));
                mInterstitialAd = null;
            }
        });
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}

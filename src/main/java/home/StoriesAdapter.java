package home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;
import com.ixnonor.crafts.fragment.newTracking.StoriesActivity;

import java.util.ArrayList;

/** The stories row of the home list. A tap opens the story's stories screen, behind the ad if one is held. */
public class StoriesAdapter extends RecyclerView.Adapter<HomeItemHolder> {

    Context context;
    ArrayList<Story> stories;
    InterstitialAd mInterstitialAd;
    NewTrackHomeFragment homeFragment;
    Activity activity;

    public StoriesAdapter(Context context, ArrayList<Story> stories, InterstitialAd mInterstitialAd, NewTrackHomeFragment homeFragment, Activity activity) {
        this.context = context;
        this.stories = stories;
        this.mInterstitialAd = mInterstitialAd;
        this.homeFragment = homeFragment;
        this.activity = activity;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.mInterstitialAd = interstitialAd;
    }

    /** The stories screen for this story's set. */
    static Intent storyIntent(Context context, Story story) {
        return new Intent(context, StoriesActivity.class).putExtra("dietData", story.getDietData());
    }

    @Override
    public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(HomeItemHolder holder, int position) {
        Story story = stories.get(position);
        holder.bind("", story.getTitle(), story.getImage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An interstitial shows once, so the ad is let go when it is shown.
                HomeItemHolder.openBehindAd(activity, mInterstitialAd, storyIntent(context, story));
                mInterstitialAd = null;
            }
        });
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }
}

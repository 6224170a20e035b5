package home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bead.apps.beading.patterns.R;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.activity.SecondMainActivity;

/**
 * One item of the home list's horizontal rows (layout home_item_layout): an image, a label and a
 * title. Every row adapter uses it.
 */
public class HomeItemHolder extends RecyclerView.ViewHolder {

    ImageView itemImage;
    TextView itemLabel, itemTitle;

    public HomeItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_layout, parent, false));
        itemImage = itemView.findViewById(R.id.itemImage);
        itemLabel = itemView.findViewById(R.id.itemLabel);
        itemTitle = itemView.findViewById(R.id.itemTitle);
    }

    /** An empty label is hidden. The default tile shows while the image loads. */
    public void bind(String label, String title, String image) {
        itemLabel.setText(label);
        itemLabel.setVisibility(label.equals("") ? View.GONE : View.VISIBLE);
        itemTitle.setText(title);
        Glide.with(itemView.getContext()).load(image).placeholder(R.drawable.tile_default_diet).into(itemImage);
    }

    /** A video item: a tap plays the video. */
    public void bindVideo(Context context, String code, String name, String image) {
        bind("", name, image);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SecondMainActivity.class);
                intent.putExtra("playerLearningfragment", true);
                intent.putExtra("code", code);
                intent.putExtra("title", name);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Starts the intent, behind the interstitial when one is given: then it starts once the ad is
     * dismissed or fails to show.
     */
    public static void openBehindAd(Activity activity, InterstitialAd interstitialAd, Intent intent) {
        if (interstitialAd == null) {
            activity.startActivity(intent);
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                activity.startActivity(intent);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                activity.startActivity(intent);
            }
        });
        interstitialAd.show(activity);
    }
}

/*
 * Builds a scrolling home screen whose rows are picked by the string keys in loadOrder. For each
 * position, onCreateViewHolder uses the key to pick a layout, and onBindViewHolder uses it to pick
 * a binding branch. Most rows are filled from values kept in the app's package-named
 * SharedPreferences or from dataManager.store, and several host a horizontal RecyclerView whose
 * child adapter is rebuilt on every bind. The course plans and recommended categories change once
 * per day through date-stamped seeds in those preferences, and the stories order changes with the
 * day of the month. Card clicks routed through onHomeCardClicked share a click counter that
 * decides when an interstitial ad plays before openCard runs, and setInterstitialAd passes a newly
 * loaded ad to the child adapters created last.
 */
package home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bead.apps.beading.patterns.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.aerobic.AerobicActivity;
import com.ixnonor.crafts.fragment.community.CommunityActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;
import com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.others.FavVideo;

import cc.ArticleItem;
import oc.RecentVideo;
import oc.RecommendedCategory;
import pc.ArticlesAdapter;
import qc.RecommendedAdapter;
import rc.CoursePlansAdapter;
import sc.FavVideosAdapter;
import tc.RecentVideosAdapter;
import vb.ApiClient;
import zb.CoursePlan;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadOrder must be non-null when the list first lays out, because getItemCount and every bind
 * read it directly. categoryIndices must be non-null whenever a category row is bound. stories may
 * stay null until setStories is called.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setStories runs. While it is null or empty, bindStories changes nothing, so the
     * stories row keeps the visibility it was inflated with.
     */
    ArrayList<Story> stories = null;

    /**
     * These three fields hold the child adapters created most recently by bindStories,
     * bindCategoryRow and bindRecommended. They exist so setInterstitialAd can pass a new ad to
     * them. categoryAdapter holds only the adapter of the last category row bound, because each
     * category row's bind overwrites it.
     */
    StoriesAdapter storiesAdapter = null;
    CategoryItemsAdapter categoryAdapter = null;
    RecommendedAdapter recommendedAdapter = null;
    Context context;
    Activity activity;
    ApiClient dataManager;
    /**
     * Row keys in display order. Its size is the item count, and each key must match a case in
     * both onCreateViewHolder and onBindViewHolder, or the row gets no holder or no binding.
     */
    ArrayList<String> loadOrder;
    /**
     * Indexed by adapter position, not by a count of category rows. For a category row at position
     * 4, categoryIndices.get(4) gives the index into categories, so the list needs an entry at
     * every position that holds an otherCategories key.
     */
    ArrayList<Integer> categoryIndices;
    /**
     * The category data, each entry carrying a name and the pages that bindCategoryRow hands to
     * its row adapter.
     */
    ArrayList<Category> categories;
    /**
     * Page dimensions passed unchanged to every CategoryItemsAdapter this class creates.
     */
    int pageWidth, pageHeight;
    /**
     * May be null. onHomeCardClicked shows an ad only while this is set, and each child adapter
     * receives the value current when it is built or when setInterstitialAd runs later.
     */
    InterstitialAd mInterstitialAd = null;
    /**
     * Passed to the child adapters and told through onAdCounterReached when the click counter
     * reaches 2.
     */
    NewTrackHomeFragment homeFragment;

    /**
     * The preferences file named after the package. It holds the JSON feeds, festival settings,
     * purchase and subscription flags, the language code and the ad click counter. The later calls
     * to context.getSharedPreferences with the same name reach this same file.
     */
    SharedPreferences prefs;


    /**
     * Keeps the lists by reference, so the caller's later changes to loadOrder, categoryIndices or
     * categories show up on the next bind or notify without a new adapter.
     */
    public HomeAdapter(Context context, Activity activity, ApiClient dataManager, ArrayList<String> loadOrder, ArrayList<Integer> categoryIndices, ArrayList<Category> categories, int pageWidth, int pageHeight, InterstitialAd mInterstitialAd, NewTrackHomeFragment homeFragment) {
        this.context = context;
        this.activity = activity;
        this.dataManager = dataManager;
        this.loadOrder = loadOrder;
        this.categoryIndices = categoryIndices;
        this.categories = categories;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.mInterstitialAd = mInterstitialAd;
        this.homeFragment = homeFragment;

        // Opened once here. Binds and click handlers read it live, so each one sees the values
        // stored at that moment rather than a snapshot from construction.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Holder for the feature heading row. Its bind branch only casts the holder and sets nothing,
     * so the row shows the inflated layout as is.
     */
    public static class FeatureHeadHolder extends RecyclerView.ViewHolder {

        FeatureHeadHolder(View itemView) {
            super(itemView);

            RelativeLayout featureHead = itemView.findViewById(R.id.featureHeadLayout);
        }
    }

    /**
     * Views of the current-course card, filled from the currentPlanName, currentVideoTitle and
     * homeWorkoutTop preferences in the currentCourseLayout branch.
     */
    public static class CurrentCourseHolder extends RecyclerView.ViewHolder {

        RelativeLayout exerciseLayout;
        CardView walkCard;
        TextView totalTimeText, exerciseNameText, appTitleText;
        ImageView walkImage;

        CurrentCourseHolder(View itemView) {
            super(itemView);

            appTitleText = itemView.findViewById(R.id.workoutAppText);
            exerciseNameText = itemView.findViewById(R.id.exerciseNameText);
            totalTimeText = itemView.findViewById(R.id.dayWalkTotalTime);
            walkCard = itemView.findViewById(R.id.todaysWalking);
            exerciseLayout = itemView.findViewById(R.id.exercise_layout);
            walkImage = itemView.findViewById(R.id.walkImageView);
        }
    }

    /**
     * One category row: a title, its container (hidden when binding fails) and a horizontal list
     * of that category's pages.
     */
    public static class OtherCategoriesHolder extends RecyclerView.ViewHolder {

        RecyclerView categoryRecycler;
        RelativeLayout categoryLayout;
        TextView categoryNameText;

        OtherCategoriesHolder(View itemView) {
            super(itemView);

            categoryLayout = itemView.findViewById(R.id.superCatLayout);
            categoryNameText = itemView.findViewById(R.id.category_name);
            categoryRecycler = itemView.findViewById(R.id.superCatRV);

        }
    }

    /**
     * Holds every view the homePremiumLayout branch toggles. These are the plain premium banner
     * and its festival variant, the festival card that takes the community card's place, the
     * festival header images, and the diet, aerobics, recipe and stories shortcut cards.
     */
    public static class PremiumHolder extends RecyclerView.ViewHolder {

        TextView favCountText;
        TextView headText, festivalCardHead, festivalCardText;
        ImageView festivalMainImage, festivalCardIcon, festivalCardBg, festivalGradientTop, festivalBgTop;
        RelativeLayout premiumLayout, festivalLayout, festivalPremiumLayout;
        CardView dietCard, aerobicsCard, festivalCard, communityCard, recipeCard, storiesCard, premiumFestivalCard;

        PremiumHolder(View view) {
            super(view);

            headText = view.findViewById(R.id.mainSetTextViewHead);

            favCountText = view.findViewById(R.id.favCountText);
            dietCard = view.findViewById(R.id.dietDefaultCard);
            premiumLayout = view.findViewById(R.id.homePremiumLayout);
            festivalLayout = view.findViewById(R.id.homeFestivalLayout);
            festivalPremiumLayout = view.findViewById(R.id.festivalPremiumCard);
            aerobicsCard = view.findViewById(R.id.aerobicsCard);
            festivalCard = view.findViewById(R.id.festivalCard);
            communityCard = view.findViewById(R.id.communityCard);
            recipeCard = view.findViewById(R.id.recipeCard);
            storiesCard = view.findViewById(R.id.storiesCard);
            premiumFestivalCard = view.findViewById(R.id.premiumFestivalCard);

            festivalMainImage = view.findViewById(R.id.festival_main);
            festivalGradientTop = view.findViewById(R.id.festival_gradient_top);
            festivalBgTop = view.findViewById(R.id.festival_bg_top);

            festivalCardBg = view.findViewById(R.id.festivalCardBg);
            festivalCardHead = view.findViewById(R.id.festivalCardHead);
            festivalCardText = view.findViewById(R.id.festivalCardText);
            festivalCardIcon = view.findViewById(R.id.festivalCardIv);
        }
    }

    /**
     * Holder for the recently watched row; only the nested list is kept for binding.
     */
    public static class RecentVideosHolder extends RecyclerView.ViewHolder {
        RecyclerView recentVideosRecycler;

        RecentVideosHolder(View view) {
            super(view);
            recentVideosRecycler = view.findViewById(R.id.recentVideoRv);
            RelativeLayout articleLayout = view.findViewById(R.id.recentVideoLayout);
            TextView articleName = view.findViewById(R.id.recentVideoName);

        }
    }

    /**
     * Holder for the recommended-categories row; the container is kept so a failed bind can hide
     * it and so it can take a click.
     */
    public static class RecommendedHolder extends RecyclerView.ViewHolder {
        RecyclerView recipeRecycler;
        RelativeLayout recipeLayout;

        RecommendedHolder(View view) {
            super(view);
            recipeLayout = view.findViewById(R.id.recipeLayout);
            recipeRecycler = view.findViewById(R.id.recipeHomeRv);

        }
    }

    /**
     * Holder for the articles row; bindArticles fills only the nested list.
     */
    public static class ArticlesHolder extends RecyclerView.ViewHolder {
        RecyclerView articlesRecycler;

        ArticlesHolder(View view) {
            super(view);
            articlesRecycler = view.findViewById(R.id.articleRv);
            RelativeLayout articleLayout = view.findViewById(R.id.articleLayout);
            TextView articleName = view.findViewById(R.id.articleName);

        }
    }

    /**
     * Holder for the stories row, whose container and heading are made visible once stories are
     * present.
     */
    public static class StoriesHolder extends RecyclerView.ViewHolder {
        RecyclerView storiesRecycler;
        RelativeLayout storiesLayout;
        TextView storiesHeadText;

        StoriesHolder(View view) {
            super(view);
            storiesLayout = view.findViewById(R.id.storiesLayout);
            storiesRecycler = view.findViewById(R.id.stories_recycler_view);
            storiesHeadText = view.findViewById(R.id.stories_head_text);
        }
    }

    /**
     * Holder for the course plans row; the container is hidden by bindCourses on failure or by the
     * bind branch for non-English languages.
     */
    public static class CoursesHolder extends RecyclerView.ViewHolder {
        RecyclerView plansRecycler;
        RelativeLayout plansLayout;

        CoursesHolder(View view) {
            super(view);
            plansLayout = view.findViewById(R.id.recentPlansLayout);
            plansRecycler = view.findViewById(R.id.recentPlanRv);
        }
    }

    /**
     * Holder for the favorites row; bindFavVideos fills only the nested list.
     */
    public static class FavVideosHolder extends RecyclerView.ViewHolder {
        RecyclerView favRecycler;

        FavVideosHolder(View view) {
            super(view);
            RelativeLayout favLayout = view.findViewById(R.id.recentFav);
            TextView favText = view.findViewById(R.id.favTitleText);
            favRecycler = view.findViewById(R.id.recentFavRv);

        }
    }

    /**
     * Holder for the settings and search shortcut cards.
     */
    public static class SettingsHolder extends RecyclerView.ViewHolder {

        CardView settingsCard, searchCard;
        SettingsHolder(View view) {
            super(view);
            settingsCard = view.findViewById(R.id.settingsCard);
            searchCard = view.findViewById(R.id.searchCard);

        }
    }

    /**
     * Storing the ad first means adapters created by later binds pick it up at creation. Each
     * existing child adapter is updated in its own try block, so a failure in one still lets the
     * others receive the ad.
     */
    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.mInterstitialAd = interstitialAd;
        try {
            if(storiesAdapter != null)
                storiesAdapter.setInterstitialAd(interstitialAd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(categoryAdapter != null)
                categoryAdapter.setInterstitialAd(interstitialAd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(recommendedAdapter != null)
                recommendedAdapter.setInterstitialAd(interstitialAd);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the stories and the row layout together, then redraws every row with
     * notifyDataSetChanged. The fields are assigned before loadOrder.size() is logged, so a null
     * loadOrder keeps the new values but skips the notify.
     */
    public void setStories(ArrayList<Story> stories, ArrayList<String> loadOrder, ArrayList<Integer> categoryIndices) {
        try {
            Log.d("ewafawf", "stories");
            this.stories = stories;
            this.loadOrder = loadOrder;
            this.categoryIndices = categoryIndices;
            Log.d("ewafawf", "loadOrder: " + loadOrder.size());
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new StoriesAdapter on every bind with the current ad and points storiesAdapter at
     * it, so setInterstitialAd reaches the adapter on screen. With null or empty stories nothing
     * is touched.
     */
    public void bindStories(StoriesHolder holder) {
        try {
            if (stories != null && stories.size() > 0) {
                holder.storiesLayout.setVisibility(View.VISIBLE);
                holder.storiesHeadText.setVisibility(View.VISIBLE);
                // The seed is the day of the month, so a given list order is permuted the same way
                // on a given day and differently on the next. A copy of the list passed to
                // setStories is shuffled, so each bind on the same day shows the same order.
                ArrayList<Story> dayStories = new ArrayList<>(stories);
                Collections.shuffle(dayStories, new Random(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
                // Keeps up to 20 off-screen item views ready so scrolling back does not rebind
                // them. The same three list settings are applied to each horizontal list in this
                // class.
                holder.storiesRecycler.setItemViewCacheSize(20);
                holder.storiesRecycler.setDrawingCacheEnabled(true);
                holder.storiesRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                // Each nested list scrolls horizontally inside the vertical home list.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.storiesRecycler.setLayoutManager(linearLayoutManager);
                storiesAdapter = new StoriesAdapter(context, dayStories, mInterstitialAd, homeFragment, activity);
                holder.storiesRecycler.setAdapter(storiesAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position here is an index into categories that the caller has already mapped through
     * categoryIndices, not an adapter position. Any failure, such as an index past the end of
     * categories, hides the whole row including its title.
     */
    public void bindCategoryRow(OtherCategoriesHolder holder, int position) {
        try {
            holder.categoryRecycler.setItemViewCacheSize(20);
            holder.categoryRecycler.setDrawingCacheEnabled(true);
            holder.categoryRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.categoryRecycler.setLayoutManager(linearLayoutManager);

            // The category's pages go to a new adapter, which replaces the one from the previous
            // category row in categoryAdapter.
            categoryAdapter = new CategoryItemsAdapter(context, categories.get(position).pages, dataManager, pageWidth, pageHeight, mInterstitialAd, homeFragment, activity);
            holder.categoryRecycler.setAdapter(categoryAdapter);
        } catch (Exception e) {
            holder.categoryLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Shows three consecutive plans from the home.plans array in the dietListJson preference,
     * starting at an index kept for the day. An empty preference leaves the row untouched. Text
     * that is not a JSON object, a missing home or plans key, or an unreadable plan hides the row.
     */
    public void bindCourses(CoursesHolder holder) {
        try {
            String plansDataJsonString = prefs.getString("dietListJson", "");
            if (!plansDataJsonString.equals("")) {
                JSONObject plansDataJsonObject = new JSONObject(plansDataJsonString);
                JSONArray coursesArray = plansDataJsonObject.getJSONObject("home").getJSONArray("plans");

                int maxNoOfCourses = 2;
                int endIndex = Math.min(coursesArray.length(), maxNoOfCourses);

                // The random plan index is renewed once per day
                try {
                    // A fresh random index is drawn on every bind but saved only when the stored
                    // date differs from today's, so the start stays fixed for the rest of the day.
                    // With an empty plans array nextInt throws, the catch skips saving, and any
                    // old stored index is kept.
                    Random r = new Random();
                    int randomPlanNo = r.nextInt(coursesArray.length());

                    Calendar c = Calendar.getInstance();
                    Date date = c.getTime();
                    // The date is formatted in the device's default locale, so the month
                    // abbreviation follows it. A locale change also makes the stored text differ
                    // from today's and forces a new pick.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(date);

                    String seedDate = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("categoryPlanSeed", "");
                    if (!seedDate.equals(formattedDate)) {
                        // The date and the index go through two separate edits. apply updates the
                        // in-memory preferences at once, so the read below already sees the new
                        // index on this same bind.
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("categoryPlanSeed", formattedDate).apply();
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("randomPlanNo", randomPlanNo).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When no index is stored yet, the start defaults to the middle of the array
                // (length / 2). For 10 plans that is 5, which gives plans 5 to 7.
                int startIndex = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("randomPlanNo", coursesArray.length() / 2);

                // Near the end of the list the window moves back so it still covers three plans
                // (the loop is inclusive). With 10 plans: stored 9 gives 7..9, stored 8 gives
                // 6..8, stored 4 gives 4..6. A window that would still leave the list (three plans
                // or fewer, or a list shorter than the stored index) is moved inside it; an empty
                // list still fails the lookup of index 0 and hides the row.
                if (startIndex == coursesArray.length() - 1) {
                    startIndex = coursesArray.length() - 3;
                    endIndex = coursesArray.length() - 1;
                } else if (startIndex == coursesArray.length() - 2) {
                    startIndex = coursesArray.length() - 4;
                    endIndex = coursesArray.length() - 2;
                } else {
                    endIndex = startIndex + 2;
                }
                // The clamp keeps the start between 0 and length - 3, and keeps the end at most
                // two past the start and inside the array. For 2 plans the window is 0 to 1; for 1
                // plan it is 0 to 0.
                startIndex = Math.max(0, Math.min(startIndex, coursesArray.length() - 3));
                endIndex = Math.min(startIndex + 2, Math.max(0, coursesArray.length() - 1));

                ArrayList<CoursePlan> coursePlans = new ArrayList<>();
                int count = 0;
                // The inclusive loop yields up to three plans. They keep array order in
                // coursePlans, and count tracks the next insert slot.
                for (int i = startIndex; i <= endIndex; i++) {
                    ArrayList<String> goalsArrayList = new ArrayList<>();


                    // A missing key gives an empty string. shortDescription is read from the same
                    // description key as description.
                    String title = coursesArray.getJSONObject(i).has("name") ? coursesArray.getJSONObject(i).getString("name") : "";
                    String courseId = coursesArray.getJSONObject(i).has("package_name") ? coursesArray.getJSONObject(i).getString("package_name") : "";
                    String imageUrl = coursesArray.getJSONObject(i).has("coverImage") ? coursesArray.getJSONObject(i).getString("coverImage") : "";
                    String description = coursesArray.getJSONObject(i).has("description") ? coursesArray.getJSONObject(i).getString("description") : "";
                    String shortDescription = coursesArray.getJSONObject(i).has("description") ? coursesArray.getJSONObject(i).getString("description") : "";
                    String quote = coursesArray.getJSONObject(i).has("quote") ? coursesArray.getJSONObject(i).getString("quote") : "";

                    // Goals keep their array order in goalsArrayList, and a plan without a goals
                    // key gets an empty list.
                    if (coursesArray.getJSONObject(i).has("goals")) {
                        JSONArray arrayGoals = coursesArray.getJSONObject(i).getJSONArray("goals");
                        for (int k = 0; k < arrayGoals.length(); k++) {
                            try {
                                goalsArrayList.add(k, arrayGoals.getString(k));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    String coverImageText = "";
                    try {
                        Random randomNum = new Random();
                        // nextInt(6) returns 0 to 5. Cases 1 to 4 each give one label, while 0 and
                        // 5 both fall to the default, so the trending label comes up with 2
                        // chances in 6 and each other label with 1 in 6. A new label is drawn for
                        // every plan on every bind.
                        int randomTags = randomNum.nextInt(6);

                        switch (randomTags) {
                            case 1:
                                coverImageText = context.getResources().getString(R.string.featured);
                                break;
                            case 2:
                                coverImageText = context.getResources().getString(R.string.our_favorites);
                                break;
                            case 3:
                                coverImageText = context.getResources().getString(R.string.try_something_new);
                                break;
                            case 4:
                                coverImageText = context.getResources().getString(R.string.newly_added);
                                break;
                            default:
                                coverImageText = context.getResources().getString(R.string.trending);
                                break;
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                    // The plan's full JSON text is passed as the last argument, alongside the
                    // fields pulled out above.
                    coursePlans.add(count++, new CoursePlan(title, courseId, imageUrl, description, coverImageText, shortDescription, quote, goalsArrayList, coursesArray.getJSONObject(i).toString()));

                }
                holder.plansRecycler.setItemViewCacheSize(20);
                holder.plansRecycler.setDrawingCacheEnabled(true);
                holder.plansRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.plansRecycler.setLayoutManager(linearLayoutManager);
                CoursePlansAdapter adapter = new CoursePlansAdapter(context, coursePlans, dataManager);
                holder.plansRecycler.setAdapter(adapter);
            }
        } catch (Exception e) {
            holder.plansLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Reads the recentVideo preference, a JSON object with a recentVideo array, and lists every
     * entry in order. An empty preference, a parse error or a missing array leaves the row as it
     * is; this method never hides the row.
     */
    public void bindRecentVideos(RecentVideosHolder holder) {
        try {
            String recentVideosJsonString = prefs.getString("recentVideo", "");
            Log.d("weafwe", "recentvideo: " + recentVideosJsonString);
            if (!recentVideosJsonString.equals("")) {
                JSONObject recentVideosJsonObject = new JSONObject(recentVideosJsonString);
                JSONArray recentVideoList = recentVideosJsonObject.getJSONArray("recentVideo");
                ArrayList<RecentVideo> recentVideos = new ArrayList<>();
                int count = 0;
                // These four strings are declared outside the loop, so an entry missing a key
                // keeps the value read for the entry before it. Only the first entry falls back to
                // an empty string.
                String courseCode = "";
                String courseChannel = "";
                String courseImage = "";
                String courseName = "";
                for (int i = 0; i < recentVideoList.length(); i++) {

                    // Each field has its own try block, so a field that fails to read leaves only
                    // that value unchanged, and the entry is still added.
                    try {

                        if (recentVideoList.getJSONObject(i).has("Effect_code")) {
                            courseCode = recentVideoList.getJSONObject(i).getString("Effect_code");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (recentVideoList.getJSONObject(i).has("Effect_name")) {
                            courseName = recentVideoList.getJSONObject(i).getString("Effect_name");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (recentVideoList.getJSONObject(i).has("image_url")) {
                            courseImage = recentVideoList.getJSONObject(i).getString("image_url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (recentVideoList.getJSONObject(i).has("channel")) {
                            courseChannel = recentVideoList.getJSONObject(i).getString("channel");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The constructor takes the channel first, then name, code and image, which
                    // differs from the order the fields are read.
                    recentVideos.add(count++, new RecentVideo(courseChannel, courseName, courseCode, courseImage));

                }
                holder.recentVideosRecycler.setItemViewCacheSize(20);
                holder.recentVideosRecycler.setDrawingCacheEnabled(true);
                holder.recentVideosRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.recentVideosRecycler.setLayoutManager(linearLayoutManager);
                RecentVideosAdapter adapter = new RecentVideosAdapter(context, recentVideos);
                holder.recentVideosRecycler.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows up to three consecutive categories from the JSON array returned by
     * dataManager.store.getCategoryJson, starting at an index stored for the day, through a new
     * RecommendedAdapter kept in recommendedAdapter. An empty string leaves the row untouched; a
     * parse failure hides it.
     */
    public void bindRecommended(RecommendedHolder holder) {
        try {
            String recommendedJsonString = dataManager.store.getCategoryJson();
            if (!recommendedJsonString.equals("")) {
                JSONArray recommendedJsonArray = new JSONArray(recommendedJsonString);

                // The random category index is renewed once per day
                try {
                    Random r = new Random();
                    // Uses the same daily scheme as bindCourses but with its own date key and
                    // index key. Each row picks a new start on its first bind of a new day,
                    // whichever row binds first. An empty array makes nextInt throw, and the old
                    // index is kept.
                    int randomPlanNo = r.nextInt(recommendedJsonArray.length());

                    Calendar c = Calendar.getInstance();
                    Date date = c.getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    String formattedDate = df.format(date);

                    String seedDate = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("categoryHomeSeed", "");
                    if (!seedDate.equals(formattedDate)) {
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("categoryHomeSeed", formattedDate).apply();
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("randomCatefory", randomPlanNo).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When no index is stored, the start defaults to length / 2. For 10 entries that
                // is 5, giving entries 5 to 7.
                int startIndex = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("randomCatefory", recommendedJsonArray.length() / 2);

                // The window covers three entries, inclusive. With more than four entries, a start
                // past length - 3 shifts the window back to start-3 .. start-1. With 10 entries:
                // stored 8 gives 5..7, stored 7 gives 7..9, stored 3 gives 3..5. With four or
                // fewer entries the window starts at 0. A window that would leave the array
                // (fewer than three entries, or an array shorter than the stored index) is moved
                // inside it.
                int endIndex = 2;
                if (recommendedJsonArray.length() > 4) {
                    if (startIndex > recommendedJsonArray.length() - 3) {
                        endIndex = startIndex - 1;
                        startIndex = startIndex - 3;
                    } else {
                        endIndex = startIndex + 2;
                    }
                } else {
                    startIndex = 0;
                }
                startIndex = Math.max(0, Math.min(startIndex, recommendedJsonArray.length() - 3));
                // For 2 entries the window is 0 to 1, and for 1 entry 0 to 0. An empty array gives
                // an end of -1, so the loop adds nothing and an empty list is shown instead of
                // hiding the row.
                endIndex = Math.min(startIndex + 2, recommendedJsonArray.length() - 1);
                ArrayList<RecommendedCategory> recommendedArrayList = new ArrayList<>();
                int count = 0;
                // Declared outside the loop, so an entry with no category key reuses the previous
                // entry's name, and one with no imgurl key reuses the previous image link.
                String categoryName = "";
                String categoryImageUrl = "";
                for (int i = startIndex; i <= endIndex; i++) {

                    try {

                        // A blank name or an image link containing buypremium drops the entry
                        // through continue. The row can therefore show fewer than three
                        // categories, or none.
                        if (recommendedJsonArray.getJSONObject(i).has("category")) {
                            categoryName = recommendedJsonArray.getJSONObject(i).getString("category");

                            if (categoryName.trim().equals(""))
                                continue;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (recommendedJsonArray.getJSONObject(i).has("imgurl")) {
                            categoryImageUrl = recommendedJsonArray.getJSONObject(i).getString("imgurl");
                            if (categoryImageUrl.contains("buypremium"))
                                continue;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // count matches the list size, so each kept category is appended in window
                    // order.
                    recommendedArrayList.add(count++, new RecommendedCategory(categoryName, categoryImageUrl));

                }
                holder.recipeRecycler.setItemViewCacheSize(20);
                holder.recipeRecycler.setDrawingCacheEnabled(true);
                holder.recipeRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.recipeRecycler.setLayoutManager(linearLayoutManager);
                // Saved in recommendedAdapter so setInterstitialAd can reach it.
                recommendedAdapter = new RecommendedAdapter(context, recommendedArrayList, mInterstitialAd, homeFragment, activity);
                holder.recipeRecycler.setAdapter(recommendedAdapter);
            }
        } catch (Exception e) {
            // Any failure in reading or parsing the category JSON hides the whole recommended row.
            holder.recipeLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Counts card clicks in the adShowCounter preference. Once the count is at least 3, it plays
     * the interstitial first and opens the card only when the ad closes or fails to show. Starting
     * from 0 with an ad ready, ads on and no purchase: clicks one to three open at once and leave
     * 1, 2 and 3, the fourth plays the ad and resets to 1, and after that every third click plays
     * an ad.
     */
    public void onHomeCardClicked(String name) {

        Log.d("learnads", "adShowCounter: " + prefs.getInt("adShowCounter", 0));
        Log.d("learnads", "mInterstitialAd: " + mInterstitialAd);
        Log.d("learnads", "premium: " + (!prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false)  ));
        // Non-premium users see an interstitial every few card clicks before the card opens
        if(prefs.getInt("adShowCounter",0) >= 3 && mInterstitialAd != null && prefs.getBoolean("showAds", false) && !prefs.getBoolean("purchased", false) && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false) ) {

            // The callback is set before show, so the card still opens after the ad is closed or
            // fails to show. Each call replaces the callback left on the shared ad by the previous
            // one.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    openCard(name);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    openCard(name);

                }
            });

            // Reset before showing, so the next two clicks open their cards directly.
            prefs.edit().putInt("adShowCounter", 1).apply();
            mInterstitialAd.show(activity);
        } else {
            // Without a loaded ad, with ads switched off or with any purchase or subscription flag
            // set, the count keeps rising and the card opens right away.
            int counter = prefs.getInt("adShowCounter", 0) + 1;
            prefs.edit().putInt("adShowCounter", counter).apply();

            openCard(name);

        }

        // Runs on every path. At a count of 2 the fragment is told, one click before the count can
        // trigger an ad.
        if(prefs.getInt("adShowCounter", 0) == 2)
            homeFragment.onAdCounterReached();

        // Reached only when the count passed 3 without an ad playing. For example, with no ad
        // loaded at count 3, the next click makes 4, which is set back to 1 here.
        if(prefs.getInt("adShowCounter", 0) >= 4)
            prefs.edit().putInt("adShowCounter", 1).apply();


    }

    @Override
    public int getItemCount() {
        return loadOrder.size();
    }

    /**
     * Returns the position as the view type, so every row gets its own type and holder.
     * onCreateViewHolder uses this type as an index into loadOrder, and a pooled holder only
     * returns to the position it was made for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType equals the position (see getItemViewType), so this switch picks the layout for
        // the row's key; each key pairs with exactly one holder class.
        switch (loadOrder.get(viewType)) {
            case "featureHead":
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feature_head_layout, parent, false);
                return new FeatureHeadHolder(v);

            case "otherCategories":
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.super_cat_home_layout, parent, false);
                return new OtherCategoriesHolder(v1);

            case "homePremiumLayout":
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_premiumnew_layout, parent, false);
                return new PremiumHolder(v2);

            case "recommendedLayout":
                View v3 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recommended_home_layout, parent, false);
                return new RecommendedHolder(v3);

            case "recentVideoLayout":
                View v4 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recent_video_home_layout, parent, false);
                return new RecentVideosHolder(v4);

            case "coursesLayout":
                View v5 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.courses_home_layout, parent, false);
                return new CoursesHolder(v5);

            case "articlesLayout":
                View v6 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.articles_home_layout, parent, false);
                return new ArticlesHolder(v6);

            case "favVideoLayout":
                View v7 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fav_video_home_layout, parent, false);
                return new FavVideosHolder(v7);

            case "currentCourseLayout":
                View v8 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.current_course_layout, parent, false);
                return  new CurrentCourseHolder(v8);

            case "LearnStories":
                View v9 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.learn_stories_home_layout, parent, false);
                return  new StoriesHolder(v9);

            case "SettingsLayout":
                View v10 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_settings_layout, parent, false);
                return  new SettingsHolder(v10);
        }

        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each branch casts the holder to the class created for the same key and runs inside a
        // try. A failed bind is logged and leaves the row as inflated without stopping the other
        // rows.
        switch (loadOrder.get(position)) {

            case "featureHead":
                try {
                    FeatureHeadHolder featureHeadHolder = (FeatureHeadHolder) holder;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            break;

            case "currentCourseLayout":
                try {
                    CurrentCourseHolder currentCourseHolder = (CurrentCourseHolder) holder;
                    // The course card shows only with a stored current plan name, English as the
                    // language and a package name other than the one checked here; every other
                    // case hides it.
                    if (!prefs.getString("currentPlanName", "").equals("") && prefs.getString("languageset", "en").equals("en")) {
                        if (!context.getPackageName().equals("learn.all.anime.drawing")) {
                            currentCourseHolder.exerciseLayout.setVisibility(View.VISIBLE);
                        } else
                            currentCourseHolder.exerciseLayout.setVisibility(View.GONE);
                    } else
                        currentCourseHolder.exerciseLayout.setVisibility(View.GONE);
                    try {
                        // Text and image are filled even when the card is hidden, so they are
                        // ready if a later bind makes it visible.
                        currentCourseHolder.appTitleText.setText(context.getResources().getString(R.string.your_course));
                        currentCourseHolder.exerciseNameText.setText(prefs.getString("currentPlanName", ""));
                        currentCourseHolder.totalTimeText.setText(prefs.getString("currentVideoTitle", ""));

                        // Loads the image link in homeWorkoutTop, with a fixed default link when
                        // unset, and shows the default diet tile until the image arrives.
                        Glide.with(context)
                                .load(prefs.getString("homeWorkoutTop", "http://media.example/wellness/Packs/w-keto-diet-p.png"))
                                .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null))
                                .into(currentCourseHolder.walkImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    currentCourseHolder.walkCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // For packages other than the one checked, the card resumes the
                                // current video in the learning player. For that package it opens
                                // the category player with the current plan name.
                                if (!context.getPackageName().equals("learn.all.anime.drawing")) {
                                    Intent intent = new Intent(context, SecondMainActivity.class);
                                    intent.putExtra("playerLearningfragment", true);
                                    intent.putExtra("code", prefs.getString("currentVideoId", ""));
                                    intent.putExtra("title", prefs.getString("currentVideoTitle", ""));

                                    try {
                                        if (!prefs.getString("chapterListArray", "").equals("")
                                                && !prefs.getString("currentVideoId", "").equals("")) {

                                            JSONArray jsonArray = new JSONArray(prefs.getString("chapterListArray", ""));


                                            // Looks for the first chapter whose video field equals
                                            // currentVideoId and passes its index as videoPos.
                                            // When none matches, no videoPos extra is added. A
                                            // JSON error stops the search, but the activity still
                                            // starts without the extra.
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                if (prefs.getString("currentVideoId", "").equals(jsonArray.getJSONObject(i).getString("video"))) {
                                                    intent.putExtra("videoPos", i);
                                                    break;
                                                }

                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, SecondMainActivity.class);
                                    intent.putExtra("playerYogafragment", true);
                                    intent.putExtra("category", prefs.getString("currentPlanName", ""));

                                    context.startActivity(intent);
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "recentVideoLayout":
                try {
                    bindRecentVideos((RecentVideosHolder) holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "articlesLayout":
                try {
                    bindArticles((ArticlesHolder) holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "recommendedLayout":
                try {
                    RecommendedHolder recommendedHolder = (RecommendedHolder) holder;
                    bindRecommended(recommendedHolder);

                    // A click on the row container switches MainActivity to the newHome
                    // destination and selects the matching bottom navigation item. It does not
                    // pass through onHomeCardClicked, so it never plays an ad. If the host is not
                    // MainActivity, the cast fails and the click does nothing.
                    recommendedHolder.recipeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ((MainActivity)activity).navController.navigate(R.id.newHome, null);
                                (( BottomNavigationView ) ((MainActivity)activity).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newHome);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "LearnStories":
                try {
                    bindStories((StoriesHolder) holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "favVideoLayout":
                try {
                    bindFavVideos((FavVideosHolder) holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "coursesLayout":
                try {
                    CoursesHolder coursesHolder = (CoursesHolder) holder;
                    // Visibility is set here before bindCourses runs. bindCourses runs for every
                    // language and can still hide the row when its JSON fails to parse.
                    if (!prefs.getString("dietListJson", "").equals("") && prefs.getString("languageset", "en").equals("en")) {
                        coursesHolder.plansLayout.setVisibility(View.VISIBLE);
                    } else {
                        coursesHolder.plansLayout.setVisibility(View.GONE);
                    }
                    bindCourses(coursesHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "otherCategories":
                try {
                    OtherCategoriesHolder categoriesHolder = (OtherCategoriesHolder) holder;
                    try {
                        // The title and the row both use categoryIndices.get(position). An index
                        // beyond categories throws in either call, and the catch hides the row.
                        if (categories != null) {
                            categoriesHolder.categoryNameText.setText(categories.get(categoryIndices.get(position)).getName());

                            bindCategoryRow(categoriesHolder, categoryIndices.get(position));

                        } else
                            categoriesHolder.categoryLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        categoriesHolder.categoryLayout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case "homePremiumLayout":
                try {
                    PremiumHolder premiumHolder = (PremiumHolder) holder;
                    try {
                        // While festivalCardShow is set, the festival card takes the community
                        // card's place, with its images and texts taken from the festival
                        // preferences.
                        if(prefs.getBoolean("festivalCardShow", false)){
                            premiumHolder.festivalCard.setVisibility(View.VISIBLE);
                            premiumHolder.communityCard.setVisibility(View.GONE);
                            Glide.with(context).load(prefs.getString("festivalCardBg", "")).into(premiumHolder.festivalCardBg);
                            Glide.with(context).load(prefs.getString("festivalCardIv", "")).into(premiumHolder.festivalCardIcon);
                            premiumHolder.festivalCardHead.setText(prefs.getString("festivalCardHeadText", ""));
                            try{
                                premiumHolder.festivalCardText.setText(prefs.getString("festivalCardSubText", ""));
                            } catch (Exception e){
                                e.printStackTrace();
                            }


                            // The listener reads festivalCardOpenType and festivalCardData when
                            // clicked, so changes to these preferences after binding apply to the
                            // next click without a rebind.
                            premiumHolder.festivalCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Log.d("itcamehere", "festivalCardOpenType: " + prefs.getString("festivalCardOpenType", ""));

                                    // The open type is matched by substring, and the two checks
                                    // are independent, so a type containing both words runs both
                                    // actions on one click.
                                    if(prefs.getString("festivalCardOpenType","").contains("videoCategory")){
                                        try {
                                            JSONObject festivalCardDataObj = new JSONObject(prefs.getString("festivalCardData", ""));
                                            if(festivalCardDataObj.has("url")){
                                                String url = festivalCardDataObj.getString("url");

                                                // Only a data url containing the fixed
                                                // video-category prefix opens the player; any other
                                                // url makes the click do nothing for this type.
                                                if (url.contains("http://app.example/videoCategory")) {

                                                    try {
                                                        Bundle bundle = new Bundle();
                                                        // The analytics event records the language and the
                                                        // festival url before the player opens.
                                                        bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                                        bundle.putString("festivalUrl", url);
                                                        FirebaseAnalytics.getInstance(context).logEvent("categoryOpenFestival", bundle);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        // The text after the first videoCategory/ is
                                                        // URL-decoded as UTF-8 to give the category name;
                                                        // for example, a tail of Home%20Decor becomes Home
                                                        // Decor. A url with nothing after the marker yields
                                                        // one element, and nothing opens.
                                                        String[] array = url.split("videoCategory/");

                                                        if(array.length > 1){
                                                            String item = array[1];
                                                            try {
                                                                Log.d("itcamehere", "item: " + URLDecoder.decode(item, StandardCharsets.UTF_8.name()));
                                                                Intent intent = new Intent(context, SecondMainActivity.class);
                                                                intent.putExtra("playercategoryfragment", true);
                                                                intent.putExtra("category", URLDecoder.decode(item, StandardCharsets.UTF_8.name()));
                                                                context.startActivity(intent);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                    } catch (Exception e){
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                    if(prefs.getString("festivalCardOpenType","").contains("subSections")){
                                        try {
                                            // Missing keys become empty strings and present values
                                            // are trimmed before they are passed to
                                            // OtherCategoriesActivity.
                                            JSONObject dataObj = new JSONObject(prefs.getString("festivalCardData", ""));

                                            String name = dataObj.has("name") ? dataObj.getString("name").trim() : "";
                                            String image = dataObj.has("image") ? dataObj.getString("image").trim() : "";
                                            String desc = dataObj.has("short_description") ? dataObj.getString("short_description").trim() : "";
                                            String packageName = dataObj.has("package_name") ? dataObj.getString("package_name").trim() : "";

                                            Intent intent = new Intent(context, OtherCategoriesActivity.class);
                                            intent.putExtra("name", name);
                                            intent.putExtra("package_name", packageName);
                                            intent.putExtra("image", image);
                                            intent.putExtra("desc", desc);

                                            context.startActivity(intent);
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        }
                        else
                            premiumHolder.festivalCard.setVisibility(View.GONE);
                    } catch (Exception e){
                        premiumHolder.festivalCard.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    try{

                        Log.d("itcamehere", "showFestivalData: " + prefs.getBoolean("showFestivalData", false));
                        // With showFestivalData set, the festival header images and the festival
                        // premium card replace the plain premium banner.
                        if(prefs.getBoolean("showFestivalData", false)){
                            Glide.with(context).load(prefs.getString("festivalMainTop", "")).into(premiumHolder.festivalMainImage);
                            Glide.with(context).load(prefs.getString("festivalGradientTop", "")).into(premiumHolder.festivalGradientTop);
                            Glide.with(context).load(prefs.getString("festivalBgTop", "")).into(premiumHolder.festivalBgTop);
                            try{
                                // The premium background goes onto a layout rather than an
                                // ImageView, so Glide hands a Bitmap to a CustomTarget that wraps
                                // it in a BitmapDrawable. A cleared or failed load leaves the
                                // background as it was.
                                Glide.with(context)
                                        .asBitmap()
                                        .load(prefs.getString("festivalPremiumBg", ""))
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                try {
                                                    Drawable drawable = new BitmapDrawable(context.getResources(), resource);
                                                    premiumHolder.festivalPremiumLayout.setBackground(drawable);
                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                }

                                            }
                                            @Override
                                            public void onLoadCleared(Drawable placeholder) {

                                            }
                                        });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The festival premium card and header become visible and the plain
                            // banner hides. The purchase check further down can still hide the
                            // festival premium card.
                            premiumHolder.premiumFestivalCard.setVisibility(View.VISIBLE);
                            premiumHolder.festivalLayout.setVisibility(View.VISIBLE);
                            premiumHolder.premiumLayout.setVisibility(View.GONE);

                            if(prefs.getBoolean("festivalAnimation", false)){
                                try{
                                    // Alternates the two animations until the counter runs out
                                    final int[] counter = {1};
                                    // Both animations are loaded from activity resources and
                                    // reused for every repeat, so the listeners set below stay
                                    // attached across the whole sequence.
                                    Animation bounce = AnimationUtils.loadAnimation(activity, R.anim.up_and_down);
                                    Animation down = AnimationUtils.loadAnimation(activity, R.anim.down_anim);
                                    premiumHolder.festivalMainImage.startAnimation(bounce);

                                    bounce.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            Log.d("animend", "bounce end: " + counter[0]);

                                            counter[0] = counter[0] + 1;
                                            if (counter[0] < 61){
                                                premiumHolder.festivalMainImage.startAnimation(down);
                                            }
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });

                                    down.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            counter[0] = counter[0] + 1;
                                            if (counter[0] < 60){
                                                premiumHolder.festivalMainImage.startAnimation(bounce);
                                            }
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        else{
                            // Without festival data, the plain premium banner shows and the
                            // festival views hide. The catch below makes the same choice after any
                            // error in the festival block.
                            premiumHolder.premiumLayout.setVisibility(View.VISIBLE);
                            premiumHolder.premiumFestivalCard.setVisibility(View.GONE);
                            premiumHolder.festivalLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e){
                        premiumHolder.premiumLayout.setVisibility(View.VISIBLE);
                        premiumHolder.premiumFestivalCard.setVisibility(View.GONE);
                        premiumHolder.festivalLayout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                    // Runs after the festival block, so a purchase or subscription hides both
                    // premium banners whatever festival mode chose.
                    if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false)){
                        premiumHolder.premiumLayout.setVisibility(View.GONE);
                        premiumHolder.premiumFestivalCard.setVisibility(View.GONE);
                    }

                    // Only English gets the discount heading; other languages keep the heading
                    // text from the layout.
                    if (prefs.getString("languageset", "en").equals("en")) {
                        premiumHolder.headText.setText(context.getResources().getString(R.string.thirty_off_premium));
                    }

                    try {
                        ArrayList<FavVideo> videosArrayList = dataManager.store.getFavorites();
                        // With no favorites, or a null list, the count text keeps its layout
                        // value.
                        if (videosArrayList != null && videosArrayList.size() > 0) {
                            String favCount = videosArrayList.size() + "";
                            premiumHolder.favCountText.setText(favCount + " " + context.getResources().getString(R.string.fav_tiles));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try{
                        // The diet card needs English, the package name inside the
                        // courseVisibility text (a substring match) and no current diet plan. Any
                        // other case hides it.
                        if (prefs.getString("languageset", "en").equals("en") && prefs.getString("courseVisibility", "").contains(activity.getPackageName())) {

                            if (prefs.getString("currentDietPlan", "").equals(""))
                                premiumHolder.dietCard.setVisibility(View.VISIBLE);
                            else
                                premiumHolder.dietCard.setVisibility(View.GONE);
                        } else
                            premiumHolder.dietCard.setVisibility(View.GONE);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    try{
                        if(activity.getPackageName().equals("learn.dance.move.step")){
                            // Only one package shows the aerobics card, and only when the language
                            // code occurs in aerobicLangs, which falls back to a built-in comma
                            // list. The match is by substring, so a code such as zh also matches
                            // inside zh-CN.
                            if(prefs.getString("aerobicLangs", "tr,it,fr,zh-CN,th,en,de,vi,ja,ar,nl,ru,ko,es,id,pl,pt,ro").contains(prefs.getString("languageset", "en"))){
                                premiumHolder.aerobicsCard.setVisibility(View.VISIBLE);
                            } else
                                premiumHolder.aerobicsCard.setVisibility(View.GONE);
                        } else
                            premiumHolder.aerobicsCard.setVisibility(View.GONE);
                    } catch (Exception e){
                        e.printStackTrace();
                    }


                    // Clicks on the diet, community, recipe and stories cards go through
                    // onHomeCardClicked, so they count toward the interstitial. The aerobics card
                    // and both premium cards open directly. Each click first logs an analytics
                    // event with the language and package name.
                    premiumHolder.dietCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                bundle.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("CourseCardClickedHome", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            onHomeCardClicked("dietDefaultCard");
                        }
                    });

                    premiumHolder.aerobicsCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                bundle.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("AerobicCardClickedHome", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try{
                                // Started from activity directly, without touching the ad click
                                // counter.
                                Intent intent = new Intent(activity, AerobicActivity.class);
                                activity.startActivity(intent);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    premiumHolder.communityCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                bundle.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("CommunityCardClickedHome", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            onHomeCardClicked("communityCard");
                        }
                    });

                    premiumHolder.recipeCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                bundle.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("NewHomeCardClickedHome", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            onHomeCardClicked("recipeCard");
                        }
                    });

                    premiumHolder.storiesCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                bundle.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("FavoriteCardClickedHome", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            onHomeCardClicked("storiesCard");
                        }
                    });

                    // Both premium banners open the onboarding screen with the same fromCardView
                    // extra and differ only in the analytics event they log.
                    premiumHolder.premiumLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                bundle.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("PremiumCardClickedHome", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                Intent activityIntent = new Intent(activity, OnBoardingMainActivity.class);
                                activityIntent.putExtra("fromCardView", "fromCardNotifyPremium");
                                activity.startActivity(activityIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    premiumHolder.premiumFestivalCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                bundle.putString("app_id", context.getPackageName());
                                FirebaseAnalytics.getInstance(context).logEvent("PremiumFestivalCardClickedHome", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                Intent activityIntent = new Intent(activity, OnBoardingMainActivity.class);
                                activityIntent.putExtra("fromCardView", "fromCardNotifyPremium");
                                activity.startActivity(activityIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "SettingsLayout":
                try {
                    SettingsHolder settingsHolder = (SettingsHolder) holder;
                    // Settings and search both go through onHomeCardClicked, so they count toward
                    // the interstitial like the home cards.
                    settingsHolder.settingsCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            onHomeCardClicked("settings");
                        }
                    });

                    // The search card is offered only when the language is English.
                    if(prefs.getString("languageset", "en").equals("en"))
                        settingsHolder.searchCard.setVisibility(View.VISIBLE);
                    else
                        settingsHolder.searchCard.setVisibility(View.GONE);
                    settingsHolder.searchCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics.getInstance(context).logEvent("searchCardHomeClicked", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            onHomeCardClicked("search");
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }


    }

    /**
     * Maps a card id to its destination; an id not listed does nothing. recipeCard and
     * dietDefaultCard switch fragments inside MainActivity and sync the bottom navigation, while
     * the others start activities. storiesCard opens FavoriteActivity.
     */
    public void openCard(String id) {
        if (id.equals("recipeCard")) {
            try {
                ((MainActivity) activity).navController.navigate(R.id.newHome, null);
                (( BottomNavigationView ) ((MainActivity) activity).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newHome);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id.equals("storiesCard")) {
            try {
                Intent intent = new Intent(activity, FavoriteActivity.class);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id.equals("dietDefaultCard")) {
            try {
                ((MainActivity) activity).navController.navigate(R.id.dietListFragment, null);
                (( BottomNavigationView ) ((MainActivity) activity).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.dietListFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id.equals("communityCard")) {
            try {
                Intent intent = new Intent(context, CommunityActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id.equals("settings")) {
            try {
                Intent activityIntent = new Intent(context, SettingsActivity.class);
                context.startActivity(activityIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  else if (id.equals("search")) {
            try {
                Intent activityIntent = new Intent(context, SecondMainActivity.class);
                activityIntent.putExtra("searchFragment", true);
                context.startActivity(activityIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes three articles from the jsonval preference array. An empty preference, three or fewer
     * entries, or a parse error leaves the row as inflated.
     */
    public void bindArticles(ArticlesHolder holder) {
        try {

            String articleString = prefs.getString("jsonval", "");

            if (!articleString.equals(""))
            {
                JSONArray articlesArray = new JSONArray(articleString);
                if(articlesArray.length() <= 3)
                    return;
                // Shows the three articles around the middle of the list
                int midIndex = articlesArray.length() / 2;
                int beforeMidIndex = midIndex - 1;
                int afterMidIndex = midIndex + 1;
                int currentMidIndex = 0;
                JSONObject articleObject;
                ArrayList<ArticleItem> articles = new ArrayList<>();
                ArrayList<String> articleTitles = new ArrayList<>();
                // Five headings to choose from. Each article draws one on its own, so two cards
                // can share a heading, and the draw changes on every bind.
                articleTitles.add(context.getResources().getString(R.string.newly_added));
                articleTitles.add(context.getResources().getString(R.string.discover_article));
                articleTitles.add(context.getResources().getString(R.string.trending_now));
                articleTitles.add(context.getResources().getString(R.string.popular_near_view));
                articleTitles.add(context.getResources().getString(R.string.more_button));

                for (int i = 0; i < 3; i++) {
                    if(i == 0){
                        currentMidIndex = beforeMidIndex;
                    } else if (i == 1){
                        currentMidIndex = midIndex;
                    } else {
                        currentMidIndex = afterMidIndex;
                    }
                    articleObject = articlesArray.getJSONObject(currentMidIndex);
                    String heading = "";
                    try {
                        Random r = new Random();
                        int position = r.nextInt(articleTitles.size());
                        heading = articleTitles.get(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each field falls back to 0 or an empty string when its key is missing or
                    // fails to read. Image and description each take the first element of their
                    // arrays.
                    int id = 0;
                    try {
                        id = articleObject.has("id") ? articleObject.getInt("id") : 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String articleTitle = "";
                    try {
                        articleTitle = articleObject.has("Title") ? articleObject.getString("Title") : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String articleImage = "";
                    try {
                        articleImage = articleObject.has("img") ? articleObject.getJSONArray("img").getString(0) : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String articleDesc = "";
                    try {
                        articleDesc = articleObject.has("decsription") ? articleObject.getJSONArray("decsription").getString(0) : "";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // i runs 0 to 2, so the three articles keep the order before-middle, middle,
                    // after-middle.
                    articles.add(i, new ArticleItem(heading, articleTitle, id, articleImage, articleDesc));
                }
                holder.articlesRecycler.setItemViewCacheSize(20);
                holder.articlesRecycler.setDrawingCacheEnabled(true);
                holder.articlesRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.articlesRecycler.setLayoutManager(linearLayoutManager);
                ArticlesAdapter adapter = new ArticlesAdapter(context, articles);
                holder.articlesRecycler.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the favorites from dataManager.store through a new FavVideosAdapter. A null or empty
     * list leaves the row untouched, and it is not hidden.
     */
    public void bindFavVideos(FavVideosHolder holder) {
        try {
            ArrayList<FavVideo> favArrayList = dataManager.store.getFavorites();
            if (favArrayList != null && favArrayList.size() > 0) {

                try {
                    holder.favRecycler.setItemViewCacheSize(20);
                    holder.favRecycler.setDrawingCacheEnabled(true);
                    holder.favRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    holder.favRecycler.setLayoutManager(linearLayoutManager);
                    FavVideosAdapter adapter = new FavVideosAdapter(context, favArrayList);
                    holder.favRecycler.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

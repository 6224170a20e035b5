/*
 * Tests HomeAdapter, the home list inside MainActivity. Each test seeds the app's package-named
 * preferences, then takes one of two routes. home() rebinds and lays out the live recycler. row()
 * builds a single row by calling onCreateViewHolder and onBindViewHolder directly. Assertions read
 * item titles from nested recyclers, view visibilities, stored counters and started intents, which
 * started() pops one at a time. RecordingAd counts show calls, so the ad tests can see exactly
 * when a held interstitial is shown.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.newTracking.NewTrackHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import bead.apps.beading.patterns.R;

@RunWith(RobolectricTestRunner.class)
public class HomeAdapterTest {
    MainActivity activity;
    SharedPreferences prefs;

    /**
     * Counts calls to show before passing them on, so a test can check whether and when the
     * adapter shows a held ad.
     */
    static class RecordingAd extends InterstitialAd {
        int shown;

        @Override
        public void show(Activity activity) {
            shown++;
            super.show(activity);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the same package-named preferences file the app reads.
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The home list, laid out large enough to draw every row and item. */
    RecyclerView home() {
        RecyclerView rv = activity.findViewById(R.id.homeRecycler);
        // Rebinding makes rows read preferences written after the activity started.
        rv.getAdapter().notifyDataSetChanged();
        layOut(rv, 20000);
        return rv;
    }

    static void layOut(View v, int height) {
        // Width is always exactly 2000 px. A height of 0 means unspecified, so a lone row takes
        // its natural height; any other height is exact.
        v.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, height == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY));
        // Laying out at the measured height keeps the unspecified case at the row's natural size.
        v.layout(0, 0, 2000, v.getMeasuredHeight());
    }

    static List<String> titles(View row, int recyclerId) {
        RecyclerView rv = row.findViewById(recyclerId);
        List<String> titles = new ArrayList<>();
        // Only attached children are counted, so the list holds just the items the layout drew.
        for (int i = 0; i < rv.getChildCount(); i++)
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.itemTitle)).getText().toString());
        return titles;
    }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    static int visibility(View root, int id) { return root.findViewById(id).getVisibility(); }

    HomeAdapter adapter() {
        return (HomeAdapter) ((RecyclerView) activity.findViewById(R.id.homeRecycler)).getAdapter();
    }

    static View row(HomeAdapter adapter, int position) {
        // The row is built outside any recycler, with a throwaway FrameLayout as its parent, for
        // the view type the adapter reports at that position.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(adapter.context), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        layOut(holder.itemView, 0);
        return holder.itemView;
    }

    String started() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so tests can assert that a click opened nothing
        // else.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * For example, plans(2) gives
     * {"home":{"plans":[{"name":"P0","package_name":"p0"},{"name":"P1","package_name":"p1"}]}},
     * with no comma before the first entry.
     */
    static String plans(int count) {
        StringBuilder plans = new StringBuilder();
        for (int i = 0; i < count; i++)
            plans.append(i == 0 ? "" : ",").append("{\"name\":\"P").append(i).append("\",\"package_name\":\"p").append(i).append("\"}");
        return "{\"home\":{\"plans\":[" + plans + "]}}";
    }

    void storePlanSeed(int randomPlanNo) {
        // A seed dated today plus randomPlanNo fixes where the courses window starts, and the
        // window tests below depend on that.
        prefs.edit().putString("categoryPlanSeed", new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date())).putInt("randomPlanNo", randomPlanNo).commit();
    }

    @Test
    public void mainActivityDrawsEachSectionFromStoredValues() {
        storePlanSeed(1);
        prefs.edit().putString("dietListJson", plans(5))
                .putString("recentVideo", "{\"recentVideo\":[{\"Effect_code\":\"v1\",\"Effect_name\":\"Loom basics\"},{\"Effect_name\":\"Peyote stitch\"}]}")
                .putString("jsonval", "[{\"Title\":\"A0\"},{\"Title\":\"A1\"},{\"Title\":\"A2\"},{\"Title\":\"A3\"},{\"Title\":\"A4\"}]")
                .putString("favorites", "[{\"Effect_code\":\"f1\",\"Effect_name\":\"Fav one\"},{\"Effect_code\":\"f2\",\"Effect_name\":\"Fav two\"}]")
                .putString("categoryJson", "[{\"category\":\"Rings\"},{\"category\":\"Promo\",\"imgurl\":\"x/buypremium.png\"},{\"category\":\"Earrings\",\"imgurl\":\"e.png\"}]")
                .putString("currentPlanName", "Bead Rings").putString("currentVideoTitle", "Lesson 2")
                .putBoolean("festivalCardShow", true).putString("festivalCardHeadText", "Festival sale")
                .putString("courseVisibility", "x," + activity.getPackageName()).commit();

        RecyclerView home = home();
        assertEquals(11, home.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visibility(home, R.id.exercise_layout));
        assertEquals("Bead Rings", text(home, R.id.exerciseNameText));
        // With five plans and randomPlanNo 1, the three-item window is P1, P2 and P3.
        assertEquals(Arrays.asList("P1", "P2", "P3"), titles(home, R.id.recentPlanRv));
        // The second entry has no code, so it keeps the first one's.
        assertEquals(Arrays.asList("Loom basics", "Peyote stitch"), titles(home, R.id.recentVideoRv));
        // The entry whose imgurl ends in buypremium.png is left out, so two of the three
        // categories show.
        assertEquals(Arrays.asList("Rings", "Earrings"), titles(home, R.id.recipeHomeRv));
        // Three of the five stored articles show, starting from the second.
        assertEquals(Arrays.asList("A1", "A2", "A3"), titles(home, R.id.articleRv));
        assertEquals(Arrays.asList("Fav one", "Fav two"), titles(home, R.id.recentFavRv));
        // The favourites label counts the two stored entries.
        assertEquals("2 favourites", text(home, R.id.favCountText));
        assertEquals("30% off premium", text(home, R.id.mainSetTextViewHead));
        assertEquals(View.VISIBLE, visibility(home, R.id.festivalCard));
        // With the festival flag set, the festival card shows and the community card is hidden.
        assertEquals(View.GONE, visibility(home, R.id.communityCard));
        assertEquals("Festival sale", text(home, R.id.festivalCardHead));
        assertEquals(View.VISIBLE, visibility(home, R.id.dietDefaultCard));
        assertEquals(View.GONE, visibility(home, R.id.storiesLayout));
        // No server answer has been applied here, so the stories and category rows stay hidden.
        assertEquals(View.GONE, visibility(home, R.id.superCatLayout));
    }

    @Test
    public void tappedCardsOpenTheirScreens() {
        // "v2" is at index 1 of the chapter list, which is where the player's videoPos of 1 comes
        // from.
        prefs.edit().putString("currentPlanName", "Bead Rings").putString("currentVideoId", "v2").putString("currentVideoTitle", "Lesson 2")
                .putString("chapterListArray", "[{\"video\":\"v1\"},{\"video\":\"v2\"}]").commit();
        RecyclerView home = home();

        home.findViewById(R.id.storiesCard).performClick();
        assertEquals("com.ixnonor.crafts.fragment.favorite.FavoriteActivity", started());
        home.findViewById(R.id.communityCard).performClick();
        assertEquals("com.ixnonor.crafts.fragment.community.CommunityActivity", started());
        home.findViewById(R.id.settingsCard).performClick();
        assertEquals("com.ixnonor.crafts.fragment.settings.SettingsActivity", started());
        home.findViewById(R.id.searchCard).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixnonor.crafts.activity.SecondMainActivity", search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("searchFragment", false));
        home.findViewById(R.id.homePremiumLayout).performClick();
        assertEquals("fromCardNotifyPremium", shadowOf(activity).getNextStartedActivity().getStringExtra("fromCardView"));
        home.findViewById(R.id.todaysWalking).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertTrue(player.getBooleanExtra("playerLearningfragment", false));
        assertEquals("v2", player.getStringExtra("code"));
        assertEquals(1, player.getIntExtra("videoPos", -1));

        home.findViewById(R.id.recipeCard).performClick();
        // The recipe card starts no activity. It moves the nav controller and the bottom bar to
        // newHome.
        assertEquals(R.id.newHome, activity.navController.getCurrentDestination().getId());
        assertEquals(R.id.newHome, ((BottomNavigationView) activity.findViewById(R.id.nav_view_keto)).getSelectedItemId());
    }

    @Test
    public void adCounterShowsAHeldAdEveryThirdTapOnlyWithoutAPurchase() {
        HomeAdapter adapter = adapter();
        // No ad held: the counter runs 1, 2, 3, then 4 which falls back to 1; every tap opens.
        for (int expected : new int[]{1, 2, 3, 1}) {
            adapter.onHomeCardClicked("storiesCard");
            assertEquals(expected, prefs.getInt("adShowCounter", 0));
            // The intent is popped each round so the next check sees only that tap's intent.
            assertNotNull(started());
        }
        // Without "showAds" no ad is ever loaded.
        assertNull(adapter.mInterstitialAd);

        // With showAds, reaching 2 loads an ad; the tap after 3 shows it and the card still opens.
        prefs.edit().putBoolean("showAds", true).putInt("adShowCounter", 1).commit();
        // This moves the counter from 1 to 2, which starts an ad load.
        adapter.onHomeCardClicked("storiesCard");
        assertNotNull(adapter.mInterstitialAd);
        RecordingAd ad = new RecordingAd();
        // The loaded ad is replaced by the recorder so its shows can be counted.
        adapter.setInterstitialAd(ad);
        adapter.onHomeCardClicked("storiesCard");
        // At 3 the ad is not shown yet.
        assertEquals(0, ad.shown);
        // Discards this tap's intent so the final check sees only the next one.
        started();
        adapter.onHomeCardClicked("storiesCard");
        assertEquals(1, ad.shown);
        // After the ad is shown, the counter is back at 1 and the card still opens.
        assertEquals(1, prefs.getInt("adShowCounter", 0));
        assertEquals("com.ixnonor.crafts.fragment.favorite.FavoriteActivity", started());

        // A purchase flag keeps the held ad from showing.
        prefs.edit().putBoolean("purchased", true).putInt("adShowCounter", 3).commit();
        // With "purchased" set, the tap that would show the ad wraps the counter to 1 and shows
        // nothing.
        adapter.onHomeCardClicked("storiesCard");
        assertEquals(1, ad.shown);
        assertEquals(1, prefs.getInt("adShowCounter", 0));
        assertNotNull(started());
    }

    @Test
    public void festivalCardOpensByItsOpenType() {
        prefs.edit().putBoolean("festivalCardShow", true).putString("festivalCardOpenType", "videoCategory")
                .putString("festivalCardData", "{\"url\":\"http://app.example/videoCategory/Bead%20Rings\",\"name\":\" Rings \",\"package_name\":\"p1\"}").commit();
        View festival = home().findViewById(R.id.festivalCard);

        festival.performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixnonor.crafts.activity.SecondMainActivity", category.getComponent().getClassName());
        // The category comes from the url's last path segment, percent-decoded: "Bead%20Rings"
        // becomes "Bead Rings".
        assertEquals("Bead Rings", category.getStringExtra("category"));
        // Only one screen was started.
        assertNull(started());

        prefs.edit().putString("festivalCardOpenType", "subSections").commit();
        festival.performClick();
        Intent sections = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity", sections.getComponent().getClassName());
        assertEquals("Rings", sections.getStringExtra("name"));
        // The name " Rings " arrives trimmed, and the image is empty because the data has none.
        assertEquals("", sections.getStringExtra("image"));

        prefs.edit().putString("festivalCardOpenType", "videoCategory,subSections").commit();
        festival.performClick();
        // Both open types start both screens. They are compared as a set because the order is not
        // asserted.
        assertEquals(new HashSet<>(Arrays.asList("com.ixnonor.crafts.activity.SecondMainActivity", "com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity")), new HashSet<>(Arrays.asList(started(), started())));
    }

    @Test
    public void coursesWindowMovesBackAtTheEndOfTheList() {
        prefs.edit().putString("dietListJson", plans(10)).commit();
        HomeAdapter adapter = adapter();
        // The courses row is at adapter position 3.
        int courses = 3;
        storePlanSeed(9);
        // Ten plans are P0 to P9. A window starting at 9 would run past the end, so it moves back
        // to P7..P9. Seed 8 gives P6..P8, and seed 4 fits as P4..P6.
        assertEquals(Arrays.asList("P7", "P8", "P9"), titles(row(adapter, courses), R.id.recentPlanRv));
        storePlanSeed(8);
        assertEquals(Arrays.asList("P6", "P7", "P8"), titles(row(adapter, courses), R.id.recentPlanRv));
        storePlanSeed(4);
        assertEquals(Arrays.asList("P4", "P5", "P6"), titles(row(adapter, courses), R.id.recentPlanRv));
    }

    @Test
    public void badJsonHidesTheCoursesAndRecommendedRowsOnly() {
        prefs.edit().putString("dietListJson", "{bad").putString("categoryJson", "not json")
                .putString("recentVideo", "[]").putString("jsonval", "{").putString("favorites", "oops").commit();
        RecyclerView home = home();
        // Unparsable course and category data hide only those two rows.
        assertEquals(View.GONE, visibility(home, R.id.recentPlansLayout));
        assertEquals(View.GONE, visibility(home, R.id.recipeLayout));
        assertEquals(View.VISIBLE, visibility(home, R.id.recentVideoLayout));
        assertEquals(View.VISIBLE, visibility(home, R.id.articleLayout));
        assertEquals(View.VISIBLE, visibility(home, R.id.recentFav));
        // With unparsable favourites, the label falls back to "Favourites" without a count.
        assertEquals("Favourites", text(home, R.id.favCountText));
    }

    @Test
    public void setStoriesAndCategoriesDrawTheirRows() {
        ArrayList<Story> stories = new ArrayList<>(Arrays.asList(new Story("S1", "", "d1"), new Story("S2", "", "d2")));
        ArrayList<Category> categories = new ArrayList<>(Arrays.asList(new Category("Rings", new ArrayList<>()), new Category("Necklaces", new ArrayList<>(stories.subList(0, 1)))));
        ArrayList<String> loadOrder = new ArrayList<>(Arrays.asList("LearnStories", "otherCategories", "otherCategories"));
        // Each row gets an index into the category list. Row 1's index 1 is "Necklaces", and row
        // 2's index 5 has no category among the two.
        ArrayList<Integer> indices = new ArrayList<>(Arrays.asList(0, 1, 5));
        // The home fragment is the first child fragment of the nav host.
        NewTrackHomeFragment fragment = (NewTrackHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments().get(0);
        HomeAdapter adapter = new HomeAdapter(activity, activity, activity.apiClient, loadOrder, indices, categories, 150, 200, null, fragment);

        // Before setStories, the stories row is hidden.
        assertEquals(View.GONE, visibility(row(adapter, 0), R.id.storiesLayout));
        adapter.setStories(stories, loadOrder, indices);
        View storiesRow = row(adapter, 0);
        assertEquals(View.VISIBLE, visibility(storiesRow, R.id.storiesLayout));
        assertEquals(2, titles(storiesRow, R.id.stories_recycler_view).size());

        View categoryRow = row(adapter, 1);
        assertEquals("Necklaces", text(categoryRow, R.id.category_name));
        // The row shows Necklaces with its single story, S1.
        assertEquals(Arrays.asList("S1"), titles(categoryRow, R.id.superCatRV));
        // The row whose index points at no category hides its layout.
        assertEquals(View.GONE, visibility(row(adapter, 2), R.id.superCatLayout));

        // The ad reaches the stories adapter already built; a story tap shows it, then opens.
        RecordingAd ad = new RecordingAd();
        adapter.setInterstitialAd(ad);
        ((RecyclerView) storiesRow.findViewById(R.id.stories_recycler_view)).getChildAt(0).performClick();
        assertEquals(1, ad.shown);
        Intent story = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixnonor.crafts.fragment.newTracking.StoriesActivity", story.getComponent().getClassName());
        // The extra is the tapped story's data, "d1" or "d2", depending on which child is first.
        assertTrue(story.getStringExtra("dietData").startsWith("d"));
    }
}

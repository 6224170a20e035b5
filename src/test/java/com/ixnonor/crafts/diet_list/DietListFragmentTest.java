/*
 * Robolectric tests of the courses tab. Each test starts the local content server on a free port
 * and points ApiClient at it through the content.server property. It then opens MainActivity with
 * a client that records every GET URL and request handle, and selects the second tab. The tests
 * wait on the main looper until plans are drawn or all recorded requests finish. They then check
 * the URL sent, the texts drawn in the list, and the preferences: the cached answer under
 * dietListJson or a per-course key, and the day of the fetch under courseDataSeed. Other tests
 * cover the offline dialog and the course lists read from courseVisibility.
 */
package com.ixnonor.crafts.diet_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.activity.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import bead.apps.beading.patterns.R;
import contentserver.ContentServer;
import vb.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class DietListFragmentTest {
    /**
     * A minimal stored answer with a single plan, so a drawing from cache can be told apart from
     * the server's two plans.
     */
    static final String CACHED = "{\"home\":{\"plans\":[{\"name\":\"Cached Plan\",\"description\":\"Stored earlier\"}]}}";
    /**
     * The labels a drawn plan may carry; the tests check only membership, so which label each plan
     * gets is not pinned.
     */
    static final List<String> LABELS = Arrays.asList("Featured", "Our favourites", "Try something new", "Newly added", "Trending");

    HttpServer server;
    String base;
    SharedPreferences prefs;
    /**
     * Both lists are cleared on each openCoursesTab, so counts refer only to the latest
     * MainActivity.
     */
    final List<String> urls = new ArrayList<>();
    final List<RequestHandle> requests = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set before any activity starts, so ApiClient.getServer resolves to this server;
        // stopServer clears it, so later tests fall back to the default.
        System.setProperty("content.server", base);
        Context context = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE under the package name, the same file ApiClient opens by default,
        // so values written here are the ones the app reads.
        prefs = context.getSharedPreferences(context.getPackageName(), 0);
    }

    @After
    public void stopServer() {
        System.clearProperty("content.server");
        server.stop(0);
    }

    /** Starts MainActivity, its client noting each request, and selects the second tab. */
    MainActivity openCoursesTab() {
        urls.clear();
        requests.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The client is swapped in after setup but before the tab is selected, so the fragment's
        // first request goes through it. Null preferences make ApiClient use the app's own.
        main.apiClient = new ApiClient(main, new AsyncHttpClient() {
            @Override
            public RequestHandle get(String url, ResponseHandlerInterface handler) {
                urls.add(url);
                // The real request still runs, so the local server answers; the override only
                // records the URL and the handle.
                RequestHandle request = super.get(url, handler);
                requests.add(request);
                return request;
            }
        }, null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.dietListFragment);
        // Runs the navigation and fragment creation posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to ten seconds. It sleeps 20 ms so the HTTP threads can deliver, then idles
        // the main looper so their callbacks run. The final assert fails the test on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    void waitForAnswers() throws InterruptedException {
        // After every recorded request reports finished, one more idle runs any callback posted at
        // the last moment.
        waitFor(() -> requests.stream().allMatch(RequestHandle::isFinished));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of one view of each drawn plan, in order. */
    static List<String> shown(MainActivity main, int id) {
        RecyclerView list = main.findViewById(R.id.dietListRv);
        // Measuring and laying out at 1080 by 4000 px makes the RecyclerView create and bind its
        // rows, and the tall height lets every plan of these short lists become a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static String today() {
        // Uses the same format as the courseDataSeed value, so a seed equal to this counts as
        // fetched today.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    @Test
    public void newUserOpensTheCoursesTabAndSeesTheServedPlans() throws Exception {
        MainActivity main = openCoursesTab();
        assertEquals(R.id.dietListFragment, main.navController.getCurrentDestination().getId());
        waitFor(() -> shown(main, R.id.dietPlanName).size() == 2);

        // With no cache, the first visit sends exactly one request.
        assertEquals(1, urls.size());
        // With no chosen course, the URL ends with the language, package and version parameters,
        // and carries no appname.
        assertTrue(urls.get(0), urls.get(0).startsWith(base + "/app-console/get-learn-series-api.php?page=home&type=home&language=en&packageName=bead.apps.beading.patterns&appVersion="));
        assertFalse(urls.get(0).contains("appname"));
        assertEquals(Arrays.asList("Beading Basics", "Peyote Stitch"), shown(main, R.id.dietPlanName));
        assertEquals("Even and odd count peyote, step by step.", shown(main, R.id.dietPlanDescription).get(1));
        assertTrue(LABELS.containsAll(shown(main, R.id.dietPlanLabel)));
        // The progress view is hidden once the plans are drawn.
        assertEquals(View.GONE, main.findViewById(R.id.dietListProgress).getVisibility());
        // The answer is cached under the general key for later visits.
        assertTrue(prefs.getString("dietListJson", "").contains("Beading Basics"));
    }

    @Test
    public void aCacheFromTodayIsDrawnWithoutFetchingAndAStaleOneFetchesAgain() throws Exception {
        // A cache stamped with today's date must be drawn with no request at all.
        prefs.edit().putString("dietListJson", CACHED).putString("courseDataSeed", today()).commit();
        MainActivity main = openCoursesTab();
        assertEquals(Arrays.asList("Cached Plan"), shown(main, R.id.dietPlanName));
        assertTrue(urls.isEmpty());

        // An old seed makes the cache stale, so the next visit fetches once and stamps the seed
        // with today's date.
        prefs.edit().putString("courseDataSeed", "01-Jan-2000").commit();
        MainActivity again = openCoursesTab();
        waitForAnswers();
        assertEquals(1, urls.size());
        assertEquals(today(), prefs.getString("courseDataSeed", ""));
        // The new answer is stored for the next visit; the cached list stays on screen.
        assertTrue(prefs.getString("dietListJson", "").contains("Beading Basics"));
        assertEquals(Arrays.asList("Cached Plan"), shown(again, R.id.dietPlanName));

        // Going on to another screen and back builds the view again on the same fragment, from
        // the stored answer, each plan once.
        again.navController.navigate(R.id.newHome);
        shadowOf(Looper.getMainLooper()).idle();
        again.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Beading Basics", "Peyote Stitch"), shown(again, R.id.dietPlanName));
    }

    @Test
    public void aChosenCourseUsesItsOwnKeyAndAppnameAndAnEmptyAnswerChangesNothing() throws Exception {
        // A chosen course id changes both the request, by adding an appname parameter, and the
        // cache key, which becomes dietListJson_ followed by the id. The general key stays empty.
        prefs.edit().putString("currentCourseId", "bead.apps.peyote.stitch").commit();
        MainActivity main = openCoursesTab();
        waitFor(() -> shown(main, R.id.dietPlanName).size() == 1);
        assertTrue(urls.get(0).endsWith("&appname=bead.apps.peyote.stitch"));
        assertEquals(Arrays.asList("Peyote Cuffs"), shown(main, R.id.dietPlanName));
        assertTrue(prefs.getString("dietListJson_bead.apps.peyote.stitch", "").contains("Peyote Cuffs"));
        assertEquals("", prefs.getString("dietListJson", ""));

        // The server answers [] for an app it does not know: the stored course list stays.
        prefs.edit().clear().putString("currentCourseId", "bead.apps.unknown").putString("dietListJson", CACHED)
                .putString("dietListJson_bead.apps.unknown", CACHED.replace("Cached Plan", "Old Course")).commit();
        MainActivity unknown = openCoursesTab();
        waitForAnswers();
        assertTrue(urls.get(0).endsWith("&appname=bead.apps.unknown"));
        // The per-course answer stored earlier must be unchanged after the empty answer.
        assertEquals(CACHED.replace("Cached Plan", "Old Course"), prefs.getString("dietListJson_bead.apps.unknown", ""));
        assertEquals(Arrays.asList("Old Course"), shown(unknown, R.id.dietPlanName));

        // A course list stored today is drawn with no general list stored.
        prefs.edit().remove("dietListJson").commit();
        assertEquals(Arrays.asList("Old Course"), shown(openCoursesTab(), R.id.dietPlanName));
        assertTrue(urls.isEmpty());
    }

    @Test
    public void offlineShowsTheDialogWhoseRetryChecksAgainAndWhoseCancelGoesHome() throws Exception {
        // The active network is kept so the test can restore it; a null active network makes
        // ApiClient.isNetworkAvailable return false.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = openCoursesTab();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No request is sent while offline.
        assertTrue(urls.isEmpty());

        // Retry while still offline must show a new dialog rather than reuse the first one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, second);
        assertTrue(second.isShowing());

        // Cancel dismisses the dialog and returns both the navigation and the bottom bar to the
        // home tab.
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertEquals(R.id.newTrackHomeFragment, main.navController.getCurrentDestination().getId());
        assertEquals(R.id.newTrackHomeFragment, ((BottomNavigationView) main.findViewById(R.id.nav_view_keto)).getSelectedItemId());

        // Back online, Retry loads the list.
        MainActivity later = openCoursesTab();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(later, R.id.dietPlanName).size() == 2);
        assertEquals(1, urls.size());
    }

    @Test
    public void courseNamesAndPackageNamesComeFromCourseVisibility() {
        // A cache from today means no request is sent, so this test depends only on the
        // preferences.
        prefs.edit().putString("dietListJson", CACHED).putString("courseDataSeed", today()).commit();
        MainActivity main = openCoursesTab();
        // The fragment is the primary navigation fragment of the nav host's child manager.
        DietListFragment fragment = (DietListFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();

        // The value is changed after the fragment exists, so the getters must read
        // courseVisibility each time they are called.
        prefs.edit().putString("courseVisibility", "[{\"name\":\"Beading\",\"package_name\":\"bead.apps.beading.patterns\"},{\"name\":\"Peyote\",\"package_name\":\"bead.apps.peyote.stitch\"}]").commit();
        assertEquals(Arrays.asList("Beading", "Peyote"), fragment.getCourseNames());
        assertEquals(Arrays.asList("bead.apps.beading.patterns", "bead.apps.peyote.stitch"), fragment.getCoursePackageNames());

        prefs.edit().putString("courseVisibility", "[]").commit();
        // An empty array gives null, not an empty list.
        assertNull(fragment.getCourseNames());
        assertNull(fragment.getCoursePackageNames());

        // An entry without a package name spoils only the package list.
        prefs.edit().putString("courseVisibility", "[{\"name\":\"Beading\"}]").commit();
        assertEquals(Arrays.asList("Beading"), fragment.getCourseNames());
        assertNull(fragment.getCoursePackageNames());
    }
}

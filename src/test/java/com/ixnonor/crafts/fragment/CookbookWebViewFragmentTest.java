/*
 * Opens SecondMainActivity under Robolectric and checks the page its CookbookWebViewFragment loads
 * into webView_main for given intent extras: the URL with its added query parameters, the night
 * background, the offline dialog, back handling and the screenshot share. Each test opens the
 * activity from an intent and idles the main looper so work posted during setup has run before the
 * WebView shadow is read. Network state comes from setOnline, which swaps the connectivity
 * manager's active network, and stored preferences such as currentAppName and currentCourseId feed
 * the appname rules.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import androidx.core.content.FileProvider;

import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import bead.apps.beading.patterns.R;

@RunWith(RobolectricTestRunner.class)
public class CookbookWebViewFragmentTest {
    /**
     * The parameters added when the params extra is true, joined with ? or & by whether the URL
     * already has a query.
     */
    static final String PARAMS = "language=en&packageName=bead.apps.beading.patterns&appVersion=1";

    static SecondMainActivity open(Intent extras) {
        SecondMainActivity activity = Robolectric.buildActivity(SecondMainActivity.class, extras).setup().get();
        // setup alone leaves posted work queued; idling runs it so the page has loaded, or the
        // offline dialog is up, before any check.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static WebView web(SecondMainActivity activity) {
        return activity.findViewById(R.id.webView_main);
    }

    static String loaded(SecondMainActivity activity) {
        // null while nothing has been loaded.
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Swaps in a Wi-Fi network that is connected or disconnected; it is marked available
        // either way, so only the state tells the two apart.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles after the click so anything the button's handler posts, such as a new dialog or a
        // load, has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondMainActivityLoadsThePageWithTheAppParametersTitleAndProgressWheel() {
        SecondMainActivity activity = open(new Intent().putExtra("url", "https://pages.example/recipes")
                .putExtra("params", true).putExtra("title", "Soup & Bread"));

        // The URL has no query, so ? starts it; the title is form-encoded into nameinapp, space as
        // + and & as %26.
        assertEquals("https://pages.example/recipes?" + PARAMS + "&nameinapp=Soup+%26+Bread", loaded(activity));
        assertEquals(View.VISIBLE, web(activity).getVisibility());
        assertEquals("Soup & Bread", activity.getTitle().toString());

        View wheel = activity.findViewById(R.id.progress_wheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // The wheel shows while loading and becomes INVISIBLE, not GONE, once onPageFinished is
        // called on the page's WebViewClient.
        shadowOf(web(activity)).getWebViewClient().onPageFinished(web(activity), loaded(activity));
        assertEquals(View.INVISIBLE, wheel.getVisibility());
    }

    /** Opens a page with the clock's zone moved so that the local hour is the given one. */
    static int backgroundAtHour(int hour) {
        TimeZone zone = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Puts the local time at half past the wanted hour, away from both its edges: at 14:20
        // UTC, hour 19 gives 5 h - 20 min + 30 min, so 19:30 local, and hour 5 gives -9 h + 10
        // min, so 05:30.
        int offset = (hour - utc.get(Calendar.HOUR_OF_DAY)) * 3600000 - utc.get(Calendar.MINUTE) * 60000 + 30 * 60000;
        TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
        try {
            return shadowOf(web(open(new Intent().putExtra("url", "https://pages.example/recipes")))).getBackgroundColor();
        } finally {
            // The original zone comes back even on failure, so later tests see the real clock.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void thePageBackgroundIsTheNightColourFrom19To6() {
        int night = RuntimeEnvironment.getApplication().getColor(R.color.night_webview_bg);
        // Both edges are checked: 19 and 5 give the night colour, while 6 and 18 give 0, a fully
        // transparent colour.
        assertEquals(night, backgroundAtHour(19));
        assertEquals(night, backgroundAtHour(5));
        assertEquals(0, backgroundAtHour(6));
        assertEquals(0, backgroundAtHour(18));
    }

    @Test
    public void appnameRulesAddEachMatchAndNameinappNeedsAnAmpersand() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("currentAppName", "cake.decorating").putString("currentCourseId", "").commit();
        String url = "https://pages.example/plan?fromVideoPlan=1&aerobicdanceforlearn&babyLedRecipeVideo&fromLessonModule";
        SecondMainActivity activity = open(new Intent().putExtra("url", url).putExtra("params", true));
        // The URL already has a query, so PARAMS follows with &; three appname entries follow in
        // this order, the third being the stored currentAppName, and with no title extra nameinapp
        // is the app's own name, UTF-8 encoded.
        assertEquals(url + "&" + PARAMS + "&appname=aerobics.workout.weightloss&appname=baby.led.weaning.cookbook_ingredients"
                + "&appname=cake.decorating&nameinapp=" + URLEncoder.encode(activity.getString(R.string.app_name), "UTF-8"), loaded(activity));

        // With a course id stored and no params extra, the lesson URL gets appname=c42 and the
        // title extra as nameinapp.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("currentCourseId", "c42").commit();
        activity = open(new Intent().putExtra("url", "https://pages.example/lesson?fromLessonModule").putExtra("title", "Beads"));
        assertEquals("https://pages.example/lesson?fromLessonModule&appname=c42&nameinapp=Beads", loaded(activity));

        activity = open(new Intent().putExtra("url", "https://pages.example/plain").putExtra("title", "Beads"));
        // No rule matches and params is absent, so the URL gains no & and no nameinapp either,
        // although a title is given.
        assertEquals("https://pages.example/plain", loaded(activity));
    }

    @Test
    public void offlineShowsTheDialogWhoseRetryLoadsOnceOnlineAndWhoseCancelGoesBack() {
        setOnline(false);
        SecondMainActivity activity = open(new Intent().putExtra("url", "https://pages.example/offline"));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        // While offline the page loads nothing, shows a dialog with the no_internet text and hides
        // the wheel.
        assertEquals(activity.getString(R.string.no_internet), shadowOf(first).getMessage().toString());
        assertNull(loaded(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_wheel).getVisibility());

        // Retry while still offline leads to a new dialog instance and still loads nothing.
        click(first, DialogInterface.BUTTON_POSITIVE);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertNull(loaded(activity));

        setOnline(true);
        // Retry once online loads the original URL and shows no further dialog, so the latest is
        // still the second.
        click(second, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://pages.example/offline", loaded(activity));
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());

        setOnline(false);
        activity = open(new Intent().putExtra("url", "https://pages.example/offline"));
        // Cancel on the offline dialog finishes the activity.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTabbedPageOfflineLoadsNothingAndShowsNoDialog() {
        setOnline(false);
        // A tabbed page offline neither loads nor shows a dialog, and unlike the untabbed case
        // leaves the wheel visible.
        SecondMainActivity activity = open(new Intent().putExtra("url", "https://pages.example/tab").putExtra("tabbed", true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(loaded(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_wheel).getVisibility());
    }

    @Test
    public void backStepsThePageBackWithBackstackAndHistoryElseFinishes() {
        SecondMainActivity activity = open(new Intent().putExtra("url", "https://pages.example/a?backstack=true"));
        WebView web = web(activity);
        // Two history entries, a then b, leave one step to go back.
        shadowOf(web).pushEntryToHistory("https://pages.example/a?backstack=true");
        shadowOf(web).pushEntryToHistory("https://pages.example/b");

        // With backstack=true in the URL and history behind it, back calls goBack once and the
        // activity stays.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("https://pages.example/a?backstack=true", web.getUrl());
        assertFalse(activity.isFinishing());

        // At the first entry there is nothing to go back to, so back finishes the activity without
        // another goBack.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(activity.isFinishing());

        activity = open(new Intent().putExtra("url", "https://pages.example/a"));
        shadowOf(web(activity)).pushEntryToHistory("https://pages.example/a");
        shadowOf(web(activity)).pushEntryToHistory("https://pages.example/b");
        // Without backstack=true, back finishes even though the history could go back.
        activity.onBackPressed();
        assertEquals(0, shadowOf(web(activity)).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareScreenshotOffersTheImageThroughTheFileProvider() {
        // FileProvider caches its roots statically; each test has a new external cache folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        SecondMainActivity activity = open(new Intent().putExtra("url", "https://pages.example/recipes"));
        // The page fragment is the primary navigation fragment of the child fragment manager under
        // main_content_fragment2.
        CookbookWebViewFragment page = (CookbookWebViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_fragment2).getChildFragmentManager().getPrimaryNavigationFragment();
        // Robolectric's WebView provider ignores setFrame, so the view stays 0 x 0: give it a size.
        ReflectionHelpers.setField(web(activity), "mRight", 200);
        ReflectionHelpers.setField(web(activity), "mBottom", 300);

        // shareScreenshot saves the page image to my_images/Image_123.png in the external cache
        // and starts a chooser around a send of it; the last check needs that file non-empty.
        page.shareScreenshot();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The send grants read access to the content URI, which carries the FileProvider authority
        // and the fixed file name.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://bead.apps.beading.patterns.my.package.name.provider/my_images/Image_123.png", uri.toString());
        assertTrue(new File(activity.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
    }
}

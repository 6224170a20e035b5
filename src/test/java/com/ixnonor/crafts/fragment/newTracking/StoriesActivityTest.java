/*
 * Tests StoriesActivity against a local content server. Each test starts the activity with a
 * "dietData" extra, waits for the answer, then drives it with timed touches and manual clock
 * moves. The checks cover page texts and styling, progress segments, paging, closing when the
 * stories end, and the failure paths: an unknown key, a stopped server, an empty answer and no
 * network. The Choreographer is paused in setup, so layout and page animations advance only when
 * frame(), press() or an explicit idleFor moves the main looper's clock. waitFor both sleeps and
 * idles because the network answer comes back on another thread.
 */
package com.ixnonor.crafts.fragment.newTracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import bead.apps.beading.patterns.R;
import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StoriesActivityTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Frames (layout, the 5 s page animations) then run only as the tests move the clock.
        ShadowChoreographer.setPaused(true);
        server = ContentServer.start(0);
        // The property carries this test's server address, with the port the system picked for
        // port 0.
        System.setProperty("content.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("content.server");
    }

    /** Runs the main looper through the next frame. */
    private static void frame() {
        // With the Choreographer paused, moving the looper clock by 20 ms is what lets one frame
        // callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs frames until the condition holds or about ten seconds pass. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop allows at most 500 rounds of 20 ms real sleep plus one frame each. On timeout
        // it ends silently, and the assertion that follows reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            frame();
        }
    }

    private static StoriesActivity start(String dietData) {
        // setup() takes the activity through create, start and resume. The extra chooses which
        // stories load, for example "basics" or "peyote".
        StoriesActivity activity = Robolectric.buildActivity(StoriesActivity.class, new Intent().putExtra("dietData", dietData)).setup().get();
        // One frame right after setup runs the first layout, which the paused Choreographer would
        // otherwise hold back.
        frame();
        return activity;
    }

    private static String text(StoriesActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A press on the view, released after holdMillis. */
    private static void press(View view, long holdMillis) throws InterruptedException {
        // The DOWN event is at event time 0 and point (1, 1). A frame follows so the view handles
        // it before the hold starts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        frame();
        Thread.sleep(holdMillis);
        // The hold passes in both real time and looper time, so timers on either clock see it.
        // With holdMillis 0 the press is an ordinary tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        // The UP event's time equals holdMillis, so the events themselves span the hold.
        view.dispatchTouchEvent(MotionEvent.obtain(0, holdMillis, MotionEvent.ACTION_UP, 1, 1, 0));
        frame();
    }

    @Test
    public void showsPageZeroMovesByTapsAndClosesWhenTheStoriesComplete() throws Exception {
        StoriesActivity activity = start("basics");
        waitFor(() -> text(activity, R.id.tvStories).equals("Beading basics"));

        assertEquals("Beading basics", text(activity, R.id.tvStories));
        assertEquals("Pick a needle that fits your beads", text(activity, R.id.tvStories2));
        assertEquals("Size 10 suits most seed beads", text(activity, R.id.tvStories3));
        TextView bold = activity.findViewById(R.id.tvStories);
        TextView plain = activity.findViewById(R.id.tvStories2);
        assertEquals(Color.parseColor("#364e5f"), bold.getCurrentTextColor());
        assertEquals(Color.parseColor("#364e5f"), plain.getCurrentTextColor());
        assertEquals(30f, bold.getTextSize(), 0.01f);
        assertEquals(23f, plain.getTextSize(), 0.01f);
        assertSame(ResourcesCompat.getFont(activity, R.font.googlesans), bold.getTypeface());
        assertSame(ResourcesCompat.getFont(activity, R.font.googlesans_medium), plain.getTypeface());
        // the background of the last page; one progress segment per page of both stories
        assertEquals(Color.parseColor("#FCE4EC"), ((ColorDrawable) activity.findViewById(R.id.parent).getBackground()).getColor());
        // Five segments match the five pages stepped through below: two in the first story and
        // three in the second.
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.stories)).getChildCount());
        // Once the answer has been shown, the loading bar is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());

        View skip = activity.findViewById(R.id.skip);
        View reverse = activity.findViewById(R.id.reverse);
        press(skip, 0);
        assertEquals("Thread", text(activity, R.id.tvStories));
        // On the second page the third text shows a single space, not the first page's text.
        assertEquals(" ", text(activity, R.id.tvStories3));
        press(reverse, 0);
        assertEquals("Beading basics", text(activity, R.id.tvStories));
        press(reverse, 0);
        // A reverse tap on the first page stays on the first page.
        assertEquals("Beading basics", text(activity, R.id.tvStories));
        press(skip, 0);
        assertEquals("Thread", text(activity, R.id.tvStories));
        // the second story follows the first
        press(skip, 0);
        assertEquals("Stitches", text(activity, R.id.tvStories));
        press(skip, 0);
        assertEquals("Finishing", text(activity, R.id.tvStories));
        press(skip, 0);
        assertEquals("Tie off", text(activity, R.id.tvStories));

        assertFalse(activity.isFinishing());
        // Twelve one-second steps cover well over the 5 s the last page runs, so the stories have
        // completed and the activity is finishing.
        for (int second = 0; second < 12; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageWithNoTextsOrFourShowsItsOwnTexts() throws Exception {
        StoriesActivity activity = start("peyote");
        waitFor(() -> text(activity, R.id.tvStories).equals("Peyote stitch"));
        View skip = activity.findViewById(R.id.skip);
        press(skip, 0);
        // The second "peyote" page has no texts, and its title shows a single space rather than
        // keeping the previous title.
        assertEquals(" ", text(activity, R.id.tvStories));
        press(skip, 0);
        assertEquals("Step up", text(activity, R.id.tvStories));
        // The third page's own texts replace the earlier ones, including the third field.
        assertEquals("Pick up the next bead", text(activity, R.id.tvStories3));
    }

    @Test
    public void aHeldPressPausesAndIsNotATap() throws Exception {
        StoriesActivity activity = start("basics");
        waitFor(() -> text(activity, R.id.tvStories).equals("Beading basics"));

        // Child 0 of the stories container is the progress segment of page zero.
        ProgressBar segment = (ProgressBar) ((ViewGroup) activity.findViewById(R.id.stories)).getChildAt(0);
        int before = segment.getProgress();
        press(activity.findViewById(R.id.skip), 700);
        assertEquals("Beading basics", text(activity, R.id.tvStories));
        // paused while held: 700 ms of a 5 s page would have filled 140 of 1000
        assertTrue(segment.getProgress() - before < 20);
    }

    @Test
    public void anUnknownDietShowsNoPageAndAFailedRequestKeepsTheProgressBar() throws Exception {
        StoriesActivity unknown = start("unknown");
        // With an unknown key the load still finishes and hides the bar, but no page text is set.
        waitFor(() -> unknown.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.GONE, unknown.findViewById(R.id.progressbar).getVisibility());
        assertEquals("", text(unknown, R.id.tvStories));

        // With the server stopped, the next request fails.
        server.stop(0);
        StoriesActivity offline = start("basics");
        // The failed request is detected by waiting for a log line under the "TAG" tag.
        waitFor(() -> !ShadowLog.getLogsForTag("TAG").isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("TAG").size());
        // After a failure the loading bar stays visible and no text is shown.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.progressbar).getVisibility());
        assertEquals("", text(offline, R.id.tvStories));

        // an answer without stories shows no page
        server = ContentServer.start(0);
        // The new server has a new port, so the property must point at it again.
        System.setProperty("content.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // HttpServer refuses a second context on the same path, so the stories endpoint is removed
        // before an empty-answer handler takes its place.
        server.removeContext("/app-console/get-stories-api.php");
        server.createContext("/app-console/get-stories-api.php", exchange -> {
            // The length 2 matches the two bytes of "{}" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        StoriesActivity empty = start("basics");
        waitFor(() -> empty.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals("", text(empty, R.id.tvStories));
    }

    @Test
    public void offlineTheDialogRetriesTheLoad() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network and no mobile network info, the activity treats itself as offline
        // and shows a dialog instead of loading.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        StoriesActivity activity = start("basics");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button retries the load. The server is up, so the first page appears and
        // the dialog is dismissed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(activity, R.id.tvStories).equals("Beading basics"));
        assertEquals("Beading basics", text(activity, R.id.tvStories));
        assertFalse(dialog.isShowing());
    }
}

/*
 * Checks that the home tab picks up stories and categories from a local content server and that
 * tapping a story opens it. Before each test a server starts on a free port, and the
 * "content.server" system property is set to its address. After the test the server is stopped and
 * the property is cleared. The test launches MainActivity and polls until the home list grows. It
 * lays the list out large, checks the new rows, then taps the first story and checks the intent
 * that StoriesActivity is started with.
 */
package com.ixnonor.crafts.fragment.newTracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import bead.apps.beading.patterns.R;
import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class NewTrackHomeFragmentTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back from the
        // server's address on the next line.
        server = ContentServer.start(0);
        System.setProperty("content.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("content.server");
    }

    /**
     * getChildAt only sees attached children, so this works only after the recycler has been
     * measured and laid out.
     */
    private static String title(RecyclerView row, int index) {
        return ((TextView) row.getChildAt(index).findViewById(R.id.itemTitle)).getText().toString();
    }

    @Test
    public void theHomeTabShowsTheServersStoriesAndCategoriesAndAStoryOpensItsStories() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = activity.findViewById(R.id.homeRecycler);
        // The home list has 11 rows; the answer's two categories make it 12.
        for (int i = 0; i < 500 && home.getAdapter().getItemCount() == 11; i++) {
            Thread.sleep(20);
            // The answer arrives off the main thread, so each round sleeps in real time and then
            // drains the main looper to let the adapter update land. The loop gives up after 500
            // rounds of 20 ms, about ten seconds, and leaves the asserts below to fail.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A fixed 2000 by 20000 px size makes the recycler attach every row, so findViewById can
        // reach rows far down the list.
        home.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 2000, 20000);

        assertEquals(View.VISIBLE, home.findViewById(R.id.storiesLayout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.superCatLayout).getVisibility());
        assertEquals("Getting started", ((TextView) home.findViewById(R.id.category_name)).getText().toString());
        assertEquals("First steps", title(home.findViewById(R.id.superCatRV), 0));

        RecyclerView stories = home.findViewById(R.id.stories_recycler_view);
        assertEquals(3, stories.getChildCount());
        String tapped = title(stories, 0);
        stories.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoriesActivity.class.getName(), next.getComponent().getClassName());
        // Which story sits first is read from the layout, not assumed, so the map gives the
        // expected "dietData" value for whichever of the three titles was tapped.
        assertEquals(Map.of("Beading basics", "basics", "Peyote stitch", "peyote", "Thread and needles", "basics").get(tapped),
                next.getStringExtra("dietData"));
    }
}

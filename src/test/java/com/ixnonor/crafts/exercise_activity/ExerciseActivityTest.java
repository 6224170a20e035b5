/*
 * Drives ExerciseActivity under Robolectric through short sessions and checks what it shows, what
 * it writes to the package-named shared preferences, and which services, dialogs and activities it
 * starts. Each test builds the screen from intent extras with open, then moves the main looper's
 * clock in 100 ms steps with idle so countdown ticks, the delayed auto-start and clip playback
 * fall due in order. The preferences outlive each activity within a test, so a later screen reads
 * what an earlier one stored. The share test also serves an image from a local HTTP server and
 * waits in real time for Picasso's background load.
 */
package com.ixnonor.crafts.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;

import bead.apps.beading.patterns.R;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {
    /**
     * The durations 60 + 40 + 30 add up to the 130 that open passes as totalDuration; each entry
     * gives the title shown, the desc for the description dialog and the seconds counted down.
     */
    static final String THREE = "[{\"title\":\"Warm-up\",\"desc\":\"Loosen up\",\"duration\":60},"
            + "{\"title\":\"Plank\",\"desc\":\"Hold\",\"duration\":40},{\"title\":\"Cool-down\",\"desc\":\"Slow\",\"duration\":30}]";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same package-named file the activity's stored values are read back from, so tests check
     * keys such as isPlaying and currentDuration directly.
     */
    final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

    @Before
    public void clipsPlay() {
        // As on a device: the raw and asset clips open and play, and animation frames come with the
        // clock instead of jumping it to the story progress animation's end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowChoreographer.setPaused(true);
    }

    /**
     * setup runs the activity through to resumed and visible, so its views, stored values and any
     * scheduled start are in place on return; exerciseStart is put only when start is true, so
     * with false the extra is absent rather than false.
     */
    ExerciseActivity open(String exercises, String imageUrl, boolean start) {
        Intent intent = new Intent(app, ExerciseActivity.class).putExtra("exercises", exercises)
                .putExtra("imageUrl", imageUrl).putExtra("totalDuration", 130L).putExtra("pack_name", "Morning walk");
        if (start) intent.putExtra("exerciseStart", true);
        return Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
    }

    /** Lets ms of time pass in 100 ms steps, running what falls due (timers, frames, clips). */
    static void idle(long ms) {
        // Steps are whole 100 ms, so a length that is not a multiple rounds up: idle(2750) runs 28
        // steps, 2800 ms, and idle(2750 + 10_000) runs 128 steps, 12.8 s.
        for (long t = 0; t < ms; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(ExerciseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int imageRes(ExerciseActivity a) {
        // Reads which drawable resource the play/pause image was created from, so tests compare it
        // with R.drawable.ic_pause_black while playing and ic_play_arrow when paused.
        return shadowOf(((ImageView) a.findViewById(R.id.playPauseImageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingShowsCurrentAndNextExerciseAndStoresTheSession() {
        ExerciseActivity a = open(THREE, "", false);
        assertEquals("Warm-up", text(a, R.id.currentExerciseTextView));
        assertEquals("01:00", text(a, R.id.exercise_time_textView));
        // The next exercise's title carries a " : " prefix.
        assertEquals(" : Plank", text(a, R.id.nextExetciseTextView));
        // Counts the exercises after the current one: three in the list minus the Warm-up shown
        // leaves 2; at position 1 the same view shows 1.
        assertEquals("2", text(a, R.id.timeLeftText));
        assertEquals("Morning walk", text(a, R.id.packTextView));
        // The first exercise's 60 seconds are stored before any tick, and totalDuration is copied
        // from the intent.
        assertEquals(60, prefs.getInt("currentDuration", 0));
        assertEquals(130L, prefs.getLong("totalDurationExe", 0));
        assertFalse(prefs.getBoolean("isPlaying", false));

        // The list sheet shows the exercises stored under exerciseListVal.
        a.findViewById(R.id.exerciseListLayout).performClick();
        // Lets the sheet's fragment transaction commit before the fragment manager is read; the
        // sheet is its only fragment, hence index 0.
        idle(100);
        ExerciseListSheet sheet = (ExerciseListSheet) a.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) sheet.getView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Cool-down", list.getAdapter().getItem(2));
    }

    @Test
    public void theShownListSheetComesBackWithTheExercisesWhenTheScreenIsRecreated() {
        ShadowChoreographer.setPaused(false); // Robolectric's recreate finds no window with paused frames
        ActivityController<ExerciseActivity> controller = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent(app, ExerciseActivity.class).putExtra("exercises", THREE)).setup();
        controller.get().findViewById(R.id.exerciseListLayout).performClick();
        idle(100);
        // recreate destroys the activity and builds a new one from saved state; the fragment
        // manager restores the shown sheet, which must fill its list again.
        controller.recreate();
        idle(100);
        // controller.get() now returns the new instance, so the sheet read here is the restored
        // one.
        ExerciseListSheet sheet = (ExerciseListSheet) controller.get().getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) sheet.getView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Plank", list.getAdapter().getItem(1));
    }

    @Test
    public void exerciseStartStartsTheSessionByItselfThreeSecondsLater() {
        ExerciseActivity a = open(THREE, "", true);
        // The auto-start falls due between 2.9 s and 3.1 s after opening: 29 steps leave isPlaying
        // false, two more set it and switch the icon to pause.
        idle(2900);
        assertFalse(prefs.getBoolean("isPlaying", false));
        idle(200);
        assertTrue(prefs.getBoolean("isPlaying", false));
        assertEquals(R.drawable.ic_pause_black, imageRes(a));
    }

    @Test
    public void playTicksStoreCurrentDurationUnderTheServiceAndPauseStopsTheCountdown() {
        ExerciseActivity a = open(THREE, "", false);
        a.findViewById(R.id.playPauseLayout).performClick();
        // The click stores isPlaying at once, before any time passes.
        assertTrue(prefs.getBoolean("isPlaying", false));
        idle(2750 + 10_000); // the pre-roll, then 11 ticks
        // Eleven one-second ticks off the stored 60 leave 49, while the label reads 00:50.
        assertEquals(49, prefs.getInt("currentDuration", 0));
        assertEquals("00:50", text(a, R.id.exercise_time_textView));

        // The service started with the exercise's name shows it in its foreground notification.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the very intent the activity started and runs onCreate and one
        // start command, so its foreground notification can be read.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
        assertEquals("Warm-up", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());

        // A second click on the same control pauses: isPlaying goes false and the icon returns to
        // play.
        a.findViewById(R.id.playPauseLayout).performClick();
        assertFalse(prefs.getBoolean("isPlaying", false));
        assertEquals(R.drawable.ic_play_arrow, imageRes(a));
        // Ten paused seconds leave currentDuration at 49, so no tick ran after the pause.
        idle(10_000);
        assertEquals(49, prefs.getInt("currentDuration", 0));
    }

    @Test
    public void playAfterSharingRunsOneCountdownSoTheExerciseEndsOnce() {
        ExerciseActivity a = open(THREE, "", false);
        a.findViewById(R.id.playPauseLayout).performClick();
        idle(2750 + 4_000);
        // Four seconds into Warm-up the share runs with a null view, then the play control is
        // clicked again.
        a.shareExercise(null);
        a.findViewById(R.id.playPauseLayout).performClick();
        // 56.5 s more passes the rest of Warm-up's 60 s but not Plank's 40 as well; position 1
        // with Plank showing means exactly one exercise ended in that time.
        idle(1000 + 55_500);
        assertEquals(1, prefs.getInt("currentExercisePosition", 0));
        assertEquals("Plank", text(a, R.id.currentExerciseTextView));
    }

    @Test
    public void exitWhilePlayingShutsTheSpeechAndTheScreenOpenedAgainStartsByItself() {
        ActivityController<ExerciseActivity> controller = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent(app, ExerciseActivity.class).putExtra("exercises", THREE)).setup();
        controller.get().findViewById(R.id.playPauseLayout).performClick();
        idle(3000);
        // exitExercise shows a confirmation dialog whose positive button ends the session.
        controller.get().exitExercise(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // pause, stop and destroy after the yes let the activity release its speech engine; the
        // check reads the field of the destroyed instance.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(controller.get().speech).isShutdown());

        // A fresh screen with exerciseStart still starts on its own after 3.1 s, though the
        // preferences keep what the exited session stored.
        ExerciseActivity a = open(THREE, "", true);
        idle(3100);
        assertTrue(prefs.getBoolean("isPlaying", false));
        assertEquals(R.drawable.ic_pause_black, imageRes(a));
    }

    @Test
    public void aScreenRotatedBeforeTheAutoStartIsTheOneThatStarts() {
        ShadowChoreographer.setPaused(false); // Robolectric's recreate finds no window with paused frames
        ActivityController<ExerciseActivity> controller = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent(app, ExerciseActivity.class).putExtra("exercises", THREE).putExtra("exerciseStart", true)).setup();
        // One second into the three-second wait the screen is recreated; 3.1 s later the new
        // instance, the one controller.get() returns, is playing and shows the pause icon.
        idle(1000);
        controller.recreate();
        idle(3100);
        assertTrue(prefs.getBoolean("isPlaying", false));
        assertEquals(R.drawable.ic_pause_black, imageRes(controller.get()));
    }

    @Test
    public void nextCreditsTheMetOfAKnownTitleMovesOnAndTheLastOpensTheFinishScreen() {
        ExerciseActivity a = open(THREE, "", false);
        a.findViewById(R.id.playPauseLayout).performClick();
        // 31.8 s including the pre-roll leaves 30 of Warm-up's 60 seconds, so next credits only
        // the 30 done.
        idle(2750 + 29_000);
        assertEquals(30, prefs.getInt("currentDuration", 0));
        a.findViewById(R.id.nextExerciseLayout).performClick();
        // Warm-up: MET 2.3, 30 s done, on no stored sum, woman's factor 1493.
        assertEquals(1493f * 2.3f / 24f * 30 / 3600f, prefs.getFloat("metValueSum", 0), 0.001f);
        // The 30 seconds done also go to totalWorkoutTime; the MET sum above works out to about
        // 1.19, since 1493 × 2.3 / 24 is 143.08 and 30 / 3600 of that is 1.192.
        assertEquals(30L, prefs.getLong("totalWorkoutTime", 0));
        assertEquals(1, prefs.getInt("currentExercisePosition", 0));
        assertEquals("Plank", text(a, R.id.currentExerciseTextView));
        assertEquals(" : Cool-down", text(a, R.id.nextExetciseTextView));
        assertEquals("1", text(a, R.id.timeLeftText));

        a.findViewById(R.id.nextExerciseLayout).performClick();
        assertEquals("Cool-down", text(a, R.id.currentExerciseTextView));
        // On the last exercise the next label is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.nextTextView).getVisibility());
        // Next on the last exercise ends the workout: dateClicked becomes 1, workoutfinished gets
        // a value beginning with finishon, the screen finishes and ExerciseFinishActivity is
        // started.
        a.findViewById(R.id.nextExerciseLayout).performClick();
        assertEquals(1, prefs.getInt("dateClicked", 0));
        assertTrue(prefs.getString("workoutfinished", "").startsWith("finishon"));
        assertTrue(a.isFinishing());
        Intent finish = shadowOf(a).getNextStartedActivity();
        assertEquals(ExerciseFinishActivity.class.getName(), finish.getComponent().getClassName());
        // The finish screen, built from the started intent, shows the pack name from pack_name as
        // the first view of its content.
        ExerciseFinishActivity done = Robolectric.buildActivity(ExerciseFinishActivity.class, finish).setup().get();
        assertEquals("Morning walk", ((TextView) ((ViewGroup) done.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void anUnknownTitleRunToItsEndUsesTheDefaultMet() {
        // Neither entry has a desc, and Rope skipping gets no MET of its own, so the default 4.3
        // applies.
        ExerciseActivity a = open("[{\"title\":\"Rope skipping\",\"duration\":20},{\"title\":\"Plank\",\"duration\":40}]", "", false);
        a.findViewById(R.id.playPauseLayout).performClick();
        // 22.8 s covers the pre-roll and all 20 s, so the exercise ends by itself and moves to
        // position 1 without a next click.
        idle(2750 + 20_000);
        // All 20 s at MET 4.3: 1493 × 4.3 / 24 is 267.5, and 20 / 3600 of that is about 1.49.
        assertEquals(1493f * 4.3f / 24f * 20 / 3600f, prefs.getFloat("metValueSum", 0), 0.001f);
        assertEquals(1, prefs.getInt("currentExercisePosition", 0));
        assertEquals("Plank", text(a, R.id.currentExerciseTextView));
    }

    @Test
    public void exitDialogNoStaysAndYesStopsTheServiceAndLeaves() {
        ExerciseActivity a = open(THREE, "", false);
        a.findViewById(R.id.playPauseLayout).performClick();
        idle(3000);
        a.exitExercise(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dismisses the dialog and leaves the session in place: the screen is not finishing and
        // no service has been stopped.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());

        a.exitExercise(null);
        // Yes stops ForegroundService, sets exerciseService to false and finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("exerciseService", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void theDescriptionDialogShowsForSeveralExercisesButNotForOne() {
        ExerciseActivity one = open("[{\"title\":\"Plank\",\"desc\":\"Hold\",\"duration\":40}]", "", false);
        // With one exercise a click on the info image opens no dialog; Robolectric clears its
        // latest dialog between tests, so null means none was shown in this one.
        one.findViewById(R.id.infoImage).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        ExerciseActivity a = open(THREE, "", false);
        // With three, a click on the circular seek bar opens the description of the current
        // exercise, and closeDesc dismisses it.
        a.findViewById(R.id.circularSeekBar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Warm-up", ((TextView) dialog.findViewById(R.id.workoutName)).getText().toString());
        assertEquals("Loosen up", ((TextView) dialog.findViewById(R.id.workoutDesc)).getText().toString());
        dialog.findViewById(R.id.closeDesc).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareAsksForStorageThenSharesThePackImageAndMusicOpensTheMusicApp() throws Exception {
        // FileProvider caches its roots statically; each test has a new external cache folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Real bytes of an app drawable, so Picasso can decode what the server returns.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/tile_default_diet.png"));
        // Port 0 lets the system pick a free port, read back below to build the image URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        // A device creates the manifest's providers at start; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        try {
            ExerciseActivity a = open(THREE, "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.png", false);
            ViewGroup buttons = a.findViewById(R.id.bottom_buttons);
            // The second bottom button opens a music app through an intent whose selector carries
            // CATEGORY_APP_MUSIC.
            buttons.getChildAt(1).performClick();
            assertTrue(shadowOf(a).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));

            buttons.getChildAt(0).performClick();
            // Without WRITE_EXTERNAL_STORAGE, share asks for it with request code 12, which
            // Robolectric records as a started permission activity.
            assertEquals(12, shadowOf(a).getLastRequestedPermission().requestCode);
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());

            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Once granted, share loads the pack image from the server through Picasso on
            // background threads, so the loop below waits in real time.
            buttons.getChildAt(0).performClick();
            Intent chooser = null;
            // Up to 100 rounds of 100 ms, about ten seconds, until a chooser is started; chooser
            // stays null if none ever is.
            for (int i = 0; i < 100 && chooser == null; i++) {
                Thread.sleep(100);
                System.gc(); // Picasso holds its target weakly: the share must keep it
                idle(100); // Picasso's dispatcher batches its results on the clock
                chooser = shadowOf(a).getNextStartedActivity();
            }
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps a send whose stream is a content URI under the app's FileProvider
            // authority, and the image was written non-empty to my_images/Image_123.png in the
            // external cache.
            Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("bead.apps.beading.patterns.my.package.name.provider", image.getAuthority());
            assertTrue(new File(app.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}

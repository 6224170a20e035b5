/*
 * Runs a timed workout session screen: an exercise list arrives as JSON in the launching intent,
 * and each exercise is counted down second by second while a segmented bar, a circular seek bar
 * and a foreground service follow the current one. Live progress is kept in SharedPreferences
 * under keys such as currentExercisePosition, currentDuration (seconds remaining) and isPlaying,
 * so refreshExerciseView can rebuild the screen from them and carry on where a pause or recreation
 * left off. Control runs refreshExerciseView, then a short delayTimer for the intro, then
 * startExerciseTimer, whose onFinish (or the NextExercise button) records time and a metValueSum
 * total, advances the position and calls refreshExerciseView again, until the last exercise hands
 * off to finishWorkout. Play/pause, sharing and destruction cancel the timers and stop the
 * service.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import base.BaseActivity;
import bead.apps.beading.patterns.R;
import jp.shts.android.storiesprogressview.StoriesProgressView;
import model.ExerciseItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener of the segmented progress bar, but its three callbacks are
 * empty, so moving between exercises is driven by the CountDownTimers further down.
 */
public class ExerciseActivity extends BaseActivity implements StoriesProgressView.StoriesListener {

    /**
     * Segmented bar with one segment per exercise; startStories fills the segment of the stored
     * position over the seconds that remain for it.
     */
    StoriesProgressView storiesProgressView;

    /**
     * Session exercises parsed in onCreate; nearly every lookup indexes it with the stored
     * currentExercisePosition, so that value has to stay within 0 to size − 1.
     */
    private List<ExerciseItem> exercises = null;
    private int loopCount = 0;

    /**
     * Pack image address from the intent; Glide loads it for the header and Picasso loads it again
     * when sharing.
     */
    private String imageUrl = "";
    // Picasso holds its targets weakly: this keeps the share's target until the image arrives.
    private Target shareTarget;

    /**
     * Preferences named after the package; they hold the live session state (position, remaining
     * seconds, play flag) and the running totals, so the values outlive this activity instance.
     */
    SharedPreferences prefs;

    TextView currentExerciseText, exerciseTimeText, nextExerciseText, nextLabel, timeLeftMinText, timeLeftText;
    RelativeLayout playPauseLayout;
    ImageView playPauseImage, packImage, infoImage;
    /**
     * Field copy of the position; most reads go to the prefs key currentExercisePosition with this
     * as the fallback, and it is re-read from prefs before each increment.
     */
    int currentPosition = 0;
    LinearLayout exerciseListLayout, nextExerciseLayout;
    /**
     * Circular progress whose maximum is the current exercise's full seconds and whose progress is
     * the seconds already done.
     */
    CircularSeekBar circularSeekBar;
    /**
     * startSound is the intro clip of a fresh session, nextWorkoutPlayer the recorded exercise
     * announcement, oneMinuteLeftPlayer one of three one-minute clips chosen per exercise.
     */
    MediaPlayer startSound, nextWorkoutPlayer, oneMinuteLeftPlayer;
    TextToSpeech speech;
    /**
     * Parallel to ttsLocales: the device language found here picks the locale at the same index,
     * e.g. "de" at index 1 gives Locale.GERMAN and "es" at index 2 gives Locale.US; any other
     * language falls back to Locale.UK.
     */
    String[] ttsLanguageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    Locale[] ttsLocales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
    /**
     * Full length in seconds of the current exercise, not the time left: the remaining seconds
     * live in prefs under currentDuration. The one-minute and halfway cues compare against this
     * full length.
     */
    int currentDuration = 0;
    TextView packText;
    /**
     * True between startExerciseService and stopExerciseService; callers check it before stopping,
     * and startExerciseTimer stops first so a start is never stacked on a running one.
     */
    boolean serviceRunning = false;
    /**
     * Searched by exact title with indexOf, so case and spelling must match; when a title appears
     * more than once, the first index wins, and that index selects the entry in metValues.
     */
    String[] exerciseNames = {"Warm-up", "Walking with deep breathing", "Moderate walking", "Cool-down", "Moderate walking", "Fast walking", "Brisk walking", "Warm-up", "Walk at an easy pace", "Quick strolls", "Walk and breath deep", "Jogging", "Walking", "Quick stroll", "Walking lunges", "Break", "Cool-down", "Easy warm-ups", "Moderate warm-ups", "Easy walking", "Speed walking", "Full body stretching", "Easy warm-up", "Moderate warm-up", "Incline walking", "Incline walk - level up", "Incline walk - level down", "Brisk walk", "Slow to easy pace", "Cool down", "Brisk Walking", "High intensity walking", "Easy strolls", "Plank", "Push-up", "Fast Walking", "Walking with deep breath", "Uphill walking", "Downhill walking", "Steady walking", "Forward lunges", "Incline walk", "Walk at comfortable pace", "Push-ups", "Endurance walking", "Recovery walk", "Slow paced walking", "Walking and breath deep", "Quick walking", "High intensity walk and breath deep", "Steady walk", "Quick walk", "Quick walk and breath deep", "Full body strectching", "Fast Walking", "Moderate Walking", "Warm- up", "Easy stroll", "Walking Lunges", "Cool- down", "Planks", "Stroll", "Easy paced walking", "Squats", "Warm up", "Moderate walk", "Air squats", "Knee push ups", "Speed walk", "March in place", "Jog in place", "Jumping jacks", "High knees", "Butt kicks", "Mountain climber"};
    /**
     * Parallel to exerciseNames by index; a title missing from exerciseNames, or an index past the
     * end of this array, falls back to defaultMet.
     */
    float[] metValues = {2.3f, 3.5f, 3.5f, 1.0f, 3.5f, 9.5f, 4.3f, 2.3f, 2.8f, 2.0f, 3.5f, 7.0f, 2.9f, 2.0f, 3.8f, 1.0f, 1.0f, 2.3f, 3.8f, 3.0f, 8.3f, 4.0f, 2.3f, 3.8f, 5.3f, 5.3f, 3.3f, 4.3f, 2.5f, 1.0f, 4.3f, 4.0f, 2.0f, 3.0f, 8.0f, 9.5f, 3.5f, 5.3f, 3.3f, 3.0f, 3.8f, 5.3f, 2.0f, 8.0f, 8.0f, 6.0f, 2.0f, 3.5f, 7.0f, 8.3f, 3.0f, 7.0f, 7.0f, 4.0f, 7.0f, 3.5f, 2.3f, 2.0f, 3.8f, 1.0f, 3.0f, 2.0f, 2.5f, 5.0f, 2.3f, 3.5f, 8.0f, 6.0f, 6.5f, 4.5f, 8.0f, 8.0f, 6.5f, 3.8f, 8.0f};
    //default MET value for exercises that are not in the list
    float defaultMet = 4.3f;
    /**
     * Multiplier in the metValueSum formula; onCreate switches it to 1662 when the stored gender
     * is "man". With 1493, a metValues entry of 3.5 and 600 seconds done, one exercise adds 1493 ×
     * 3.5 / 24 × 600 / 3600 ≈ 36.29.
     */
    float bodyWeightFactor = 1493.0f;
    /**
     * Seconds still ahead in the session, taken from the intent; each advance subtracts the
     * finished exercise's full duration, and timeLeftText shows whole minutes, e.g. 1500 shows
     * "25", but it is only rewritten while 60 or more remain.
     */
    Long totalDuration = 0L;
    /**
     * Pack name shown in the header and handed to the finish screen.
     */
    String packName = "";

    public ExerciseActivity() {

    }

    /**
     * Yes-button action of the exit dialog. The timer cancel and service stop run only while
     * isPlaying is set; a NullPointerException or other exception on the way still stops the
     * service. super.onBackPressed is called directly, skipping this class's override that would
     * show the dialog again, so the activity closes and onDestroy releases the rest.
     */
    private void exitSession(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            if (prefs.getBoolean("isPlaying", false)) {
                dialog.dismiss();
                try {
                    if (delayTimer != null)
                        delayTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (serviceRunning)
                        stopExerciseService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException ex) {
            stopExerciseService();
        } catch (Exception e) {
            stopExerciseService();
            e.printStackTrace();
        }
        super.onBackPressed();
    }


    /**
     * No-button action: closes the dialog and leaves the session exactly as it was.
     */
    private static void dismissDialog(android.content.DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * Skip button. It first stops the service and cancels both timers, so the old countdown cannot
     * reach its own onFinish and advance again, then performs the same bookkeeping as that
     * onFinish.
     */
    public void NextExercise(View view) {
        try {
            if (serviceRunning)
                stopExerciseService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (storyTimer != null)
                storyTimer.cancel();
            if (delayTimer != null)
                delayTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // On the last exercise the partial time is recorded and the session ends through
            // finishWorkout instead of advancing past the end of the list.
            if (prefs.getInt("currentExercisePosition", currentPosition) == exercises.size() - 1) {
                // Time and metValueSum statistics are only recorded when the device language is
                // English.
                if (Locale.getDefault().getLanguage().equals("en")) {
                    int metIndex = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());
                    float metSum = prefs.getFloat("metValueSum", 0);
                    // Seconds done is full duration minus the remaining count stored by each tick;
                    // e.g. a 300 s exercise skipped with 120 s left gives 180.
                    long secondsDone = (exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() - prefs.getInt("currentDuration", currentDuration));
                    // metValueSum grows only for a positive amount, while totalWorkoutTime below
                    // adds secondsDone either way.
                    if (secondsDone > 0) {
                        float metWorkOut = (metIndex >= 0 && metIndex < metValues.length) ? metValues[metIndex] : defaultMet;
                        float totalMetValue = metSum + (bodyWeightFactor * metWorkOut / 24f * secondsDone / 3600f);
                        prefs.edit().putFloat("metValueSum", totalMetValue).apply();
                    }
                    long workoutTotal = prefs.getLong("totalWorkoutTime", 0) + secondsDone;
                    prefs.edit().putLong("totalWorkoutTime", workoutTotal).apply();
                }
                finishWorkout();
            } else {
                if (Locale.getDefault().getLanguage().equals("en")) {
                    try {
                        int metIndex = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());
                        long secondsDone = (exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() - prefs.getInt("currentDuration", currentDuration));
                        float metSum = prefs.getFloat("metValueSum", 0);
                        if (secondsDone > 0) {
                            float metWorkOut = (metIndex >= 0 && metIndex < metValues.length) ? metValues[metIndex] : defaultMet;
                            float totalMetValue = metSum + (bodyWeightFactor * metWorkOut / 24f * secondsDone / 3600f);
                            prefs.edit().putFloat("metValueSum", totalMetValue).apply();
                        }
                        long workoutTotal = prefs.getLong("totalWorkoutTime", 0) + secondsDone;
                        prefs.edit().putLong("totalWorkoutTime", workoutTotal).apply();
                        // The remaining session total loses the skipped exercise's full length,
                        // not just the seconds done.
                        totalDuration -= exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration();
                        if (totalDuration >= 60)
                            timeLeftText.setText("" + (totalDuration / 60));
                        // With fromBottomSheet set, both remaining-time views stay hidden.
                        if (prefs.getBoolean("fromBottomSheet", false)) {
                            timeLeftText.setVisibility(View.INVISIBLE);
                            timeLeftMinText.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Re-reads the stored position before incrementing so field and prefs agree, then
                // stores the new exercise's full duration as its remaining seconds;
                // refreshExerciseView relies on remaining equal to full length to treat it as a
                // fresh start rather than a resume.
                currentPosition = prefs.getInt("currentExercisePosition", currentPosition);
                currentPosition++;
                prefs.edit().putInt("currentExercisePosition", currentPosition).apply();
                prefs.edit().putInt("currentDuration", (int) exercises.get(currentPosition).getDuration()).apply();
                currentDuration = (int) exercises.get(currentPosition).getDuration();
                refreshExerciseView();
                // Advancing always leaves the session playing with the pause icon, even when it
                // was paused before the skip, because refreshExerciseView has already scheduled
                // the next countdown.
                prefs.edit().putBoolean("isPlaying", true).apply();
                playPauseImage.setImageResource(R.drawable.ic_pause_black);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks of the segmented bar are left empty; the timers decide when an exercise ends.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onNext() {

    }

    @Override
    public void onPrev() {

    }

    /**
     * Back press asks for confirmation instead of leaving; the dialog is not cancelable, so only
     * Yes (exitSession) or No (dismissDialog) closes it.
     */
    @Override

    public void onBackPressed() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.sure_you_want_to_exit_current_session);
            dialog.setCancelable(false);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes),
                    (dialogInterface, i) -> exitSession(dialogInterface, i));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), ExerciseActivity::dismissDialog);
            dialog.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen from the intent extras and the stored progress. The stored
     * currentExercisePosition is read, not reset, so a reopened session continues at the saved
     * exercise; the intro clip and the automatic start only happen when the intent carries
     * exerciseStart and that position is 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_new);

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // The exercises extra has to parse to a list that contains the stored position: the
        // progress bar and seek bar setup further down index into it without a surrounding try.
        exercises = ExerciseItem.Companion.fromJson(getIntent().getStringExtra("exercises"));
        imageUrl = getIntent().getStringExtra("imageUrl");
        totalDuration = getIntent().getLongExtra("totalDuration", 0L);
        packName = getIntent().getStringExtra("pack_name");

        // Any other stored gender, including none, keeps the default factor.
        if (prefs.getString("gender", "woman").equals("man"))
            bodyWeightFactor = 1662f;
        try {
            prefs.edit().putString("imageUrlVal", imageUrl).apply();
            prefs.edit().putLong("totalDurationExe", totalDuration).apply();
            prefs.edit().putString("pack_name_Exe", packName).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Re-serialises the list into prefs as exerciseListVal with desc, loop, title,
            // duration and video per item; a null video is written as an empty string, and an item
            // whose put throws JSONException is left out while the loop continues.
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < exercises.size(); i++) {
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("desc", exercises.get(i).getDesc());
                    jsonObj.put("loop", exercises.get(i).getLoop());
                    jsonObj.put("title", exercises.get(i).getTitle());
                    jsonObj.put("duration", exercises.get(i).getDuration());
                    if (exercises.get(i).getVideo() != null)
                        jsonObj.put("video", exercises.get(i).getVideo());
                    else
                        jsonObj.put("video", "");
                    jsonArray.put(i, jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            prefs.edit().putString("exerciseListVal", jsonArray.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentExerciseText = findViewById(R.id.currentExerciseTextView);
        packImage = findViewById(R.id.packImageView);
        packText = findViewById(R.id.packTextView);
        nextExerciseText = findViewById(R.id.nextExetciseTextView);
        nextLabel = findViewById(R.id.nextTextView);
        timeLeftMinText = findViewById(R.id.timeLeftMin);
        timeLeftText = findViewById(R.id.timeLeftText);
        playPauseImage = findViewById(R.id.playPauseImageView);
        exerciseListLayout = findViewById(R.id.exerciseListLayout);
        nextExerciseLayout = findViewById(R.id.nextExerciseLayout);
        playPauseLayout = findViewById(R.id.playPauseLayout);
        exerciseTimeText = findViewById(R.id.exercise_time_textView);

        infoImage = findViewById(R.id.infoImage);
        // Restores the saved position; 0 when no session position is stored.
        currentPosition = prefs.getInt("currentExercisePosition", 0);

        storiesProgressView = findViewById(R.id.storiesProgressView);
        storiesProgressView.setStoriesListener(this);
        storiesProgressView.setStoriesCount(exercises.size());

        circularSeekBar = findViewById(R.id.circularSeekBar);
        // The maximum is the current exercise's full duration in seconds; progress is later set to
        // seconds done.
        circularSeekBar.setMax((int) exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration());

        try {
            // Glide fills the header only for a non-empty address, showing a placeholder until the
            // image arrives; the address is also stored under imageUrl.
            if (imageUrl != null && !imageUrl.equals("")) {
                prefs.edit().putString("imageUrl", imageUrl).apply();
                Glide.with(this)
                        .load(imageUrl)
                        .centerCrop()
                        .placeholder(R.drawable.tile_default_diet)
                        .into(packImage);
            }
            if (packName != null)
                packText.setText(packName);

            // The next-exercise line is shown only when another item follows the current one; on
            // the last item the label and title are both set to GONE so they take no space.
            if (prefs.getInt("currentExercisePosition", currentPosition) + 1 < exercises.size()) {
                nextExerciseText.setText(" : " + exercises.get(prefs.getInt("currentExercisePosition", currentPosition) + 1).getTitle());
                nextLabel.setVisibility(View.VISIBLE);
                nextExerciseText.setVisibility(View.VISIBLE);
            } else {
                nextLabel.setVisibility(View.GONE);
                nextExerciseText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Title, remaining seconds and time text are filled here only for lists of more than
            // one item.
            if (exercises.size() > 1) {
                currentExerciseText.setText(exercises.get(currentPosition).getTitle());
                currentDuration = (int) exercises.get(currentPosition).getDuration();
                prefs.edit().putInt("currentDuration", currentDuration).apply();
                // Time text is mm:ss built from seconds: 150 gives 02:30; the minutes are taken
                // modulo an hour, so 3720 gives 02:00.
                int[] totalWorkOutTime = new int[]{(int) exercises.get(currentPosition).getDuration()};
                if (totalWorkOutTime[0] % 60 == 0) {
                    exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", totalWorkOutTime[0] % 3600 / 60, totalWorkOutTime[0] % 60));
                } else {
                    exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", totalWorkOutTime[0] % 3600 / 60, totalWorkOutTime[0] % 60));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (totalDuration >= 60)
                timeLeftText.setText("" + (totalDuration / 60));
            if (prefs.getBoolean("fromBottomSheet", false)) {
                timeLeftText.setVisibility(View.INVISIBLE);
                timeLeftMinText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The info icon is hidden when the description is null, empty or the literal text
            // "null"; the click handlers are still attached, and the dialog itself returns early
            // for lists of one item or fewer.
            if (exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc() == null || exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc().equals("") || exercises
                    .get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc().equals("null")) {
                infoImage.setVisibility(View.INVISIBLE);
            }

            infoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescriptionDialog();
                }
            });

            currentExerciseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescriptionDialog();
                }
            });
            circularSeekBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescriptionDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The engine is built on the application context, and its init callback picks the language
        // from the device locale before checking the status; the progress listener is only
        // registered when init succeeds, and its three methods are empty.
        speech = new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (Arrays.asList(ttsLanguageCodes).contains(Locale.getDefault().getLanguage()))
                            speech.setLanguage(ttsLocales[Arrays.asList(ttsLanguageCodes).indexOf(Locale.getDefault().getLanguage())]);
                        else
                            speech.setLanguage(Locale.UK);
                        Log.d("", "status id : " + status + " success id : " + TextToSpeech.SUCCESS);
                        if (status == TextToSpeech.SUCCESS) {
                            speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String utteranceId) {

                                }

                                @Override
                                public void onDone(String utteranceId) {

                                }

                                @Override
                                public void onError(String utteranceId) {

                                }
                            });
                        }
                    }
                });

        try {
            // exerciseStart in the intent together with a stored position of 0 marks a fresh
            // session; a session resumed at a later position skips the clip and waits for the play
            // button.
            if (getIntent().getBooleanExtra("exerciseStart", false)) {
                if (prefs.getInt("currentExercisePosition", 0) == 0) {
                    // nextInt(6) gives 0 to 5: values 1 to 5 pick day_start2 to day_start6 and 0
                    // falls to day_start1; the clip is only played in English.
                    int startClip = new Random().nextInt(6);
                    switch (startClip) {
                        case 1:
                            startSound = MediaPlayer.create(this, R.raw.day_start2);
                            break;
                        case 2:
                            startSound = MediaPlayer.create(this, R.raw.day_start3);
                            break;
                        case 3:
                            startSound = MediaPlayer.create(this, R.raw.day_start4);
                            break;
                        case 4:
                            startSound = MediaPlayer.create(this, R.raw.day_start5);
                            break;
                        case 5:
                            startSound = MediaPlayer.create(this, R.raw.day_start6);
                            break;
                        default:
                            startSound = MediaPlayer.create(this, R.raw.day_start1);
                            break;
                    }
                    if (Locale.getDefault().getLanguage().equals("en") && startSound != null)
                        startSound.start();
                    prefs.edit().putBoolean("exerciseExit", true).apply();
                    Handler handler = new Handler();
                    // Starts 3 s later, leaving time for the start clip. It does nothing once
                    // onDestroy has written exerciseExit=false, or once this screen is destroyed
                    // and a new one (after a rotation, say) has written true again.
                    // It also does nothing if play was already pressed during the wait, which
                    // avoids a second start.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                if (prefs.getBoolean("exerciseExit", true) && !isDestroyed()) {
                                    if (!prefs.getBoolean("isPlaying", false)) {
                                        refreshExerciseView();
                                        prefs.edit().putBoolean("isPlaying", true).apply();
                                        playPauseImage.setImageResource(R.drawable.ic_pause_black);
                                        storiesProgressView.resume();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the session flags first, then cancels the intro and exercise timers, stops the
     * service and shuts text-to-speech down; position and remaining seconds stay in prefs, so the
     * next onCreate picks up from them.
     */
    @Override
    protected void onDestroy() {
        try {
            prefs.edit().putBoolean("exerciseExit", false).apply();
            // The countdown is cancelled below, so the session is no longer playing.
            prefs.edit().putBoolean("isPlaying", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (delayTimer != null)
                delayTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (serviceRunning)
                stopExerciseService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (storyTimer != null)
                storyTimer.cancel();
            if (speech != null) {
                if (speech.isSpeaking()) {
                    speech.stop();
                }
                speech.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Only the intro clip is stopped here; the countdown and the service are left running while
     * the screen is in the background.
     */
    @Override
    protected void onStop() {
        if (startSound != null)
            startSound.stop();
        super.onStop();

    }

    /**
     * Pauses the session, then shares the pack image. From Android M on, without
     * storage permission it only requests it with code 12; the share runs only when permission is
     * already held.
     */
    public void shareExercise(View view) {
        try {
            // Puts the session in the same paused state as playAndPause, so a later play tap
            // resumes from the stored remaining seconds.
            prefs.edit().putBoolean("isPlaying", false).apply();
            playPauseImage.setImageResource(R.drawable.ic_play_arrow);
            if (storyTimer != null)
                storyTimer.cancel();
            if (delayTimer != null)
                delayTimer.cancel();
            storiesProgressView.pause();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Handle permissions
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            12);
                } else
                    shareWorkoutImage();
            } else
                shareWorkoutImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the exit button through the same confirmation dialog as the back key.
     */
    public void exitExercise(View view) {
        onBackPressed();
    }

    /**
     * Opens the device's default music app through a main-selector intent; when no app matches,
     * startActivity throws and the exception is only logged.
     */
    public void OpenMusic(View view) {
        try {
            Intent i = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Ends the session: increments the finished-session counter dateClicked, stores "finishon"
     * followed by today's date as dd/MM/yyyy under workoutfinished, then opens the finish screen
     * with the pack name and closes this one, which runs onDestroy's cleanup.
     */
    public void finishWorkout() {
        try {
            int countFinishedWorkout = prefs.getInt("dateClicked", 0);
            countFinishedWorkout++;
            prefs.edit().putInt("dateClicked", countFinishedWorkout).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String strDate = dateFormat.format(date);
            prefs.edit().putString("workoutfinished", "finishon" + strDate).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent i = new Intent(ExerciseActivity.this, ExerciseFinishActivity.class);
        i.putExtra("pack_name", packName);
        // CLEAR_TOP closes activities above an existing finish screen in the task instead of
        // stacking a second one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();

    }


    /**
     * Plays the recorded announcement for an exercise from assets. The name loses every character
     * outside a-z and A-Z, so "walking lunges" becomes nextworkout/walkinglunges.wav; "break"
     * instead picks break1.wav to break12.wav at random. A missing asset makes openFd throw, which
     * is logged and leaves silence.
     */
    public void playWorkoutSound(String name) {
        try {
            Log.d("workoutname", name);
            String stringWithoutSpecialCharacter = name.replaceAll("[^a-zA-Z]+", "");
            String filename = "nextworkout/" + stringWithoutSpecialCharacter + ".wav";
            if (stringWithoutSpecialCharacter.equals("break"))
            {
                int breakNumber = new Random().nextInt(12) + 1;
                filename = "nextworkout/" + stringWithoutSpecialCharacter + breakNumber + ".wav";
            }
            Log.d("workoutname", "name: " + filename);
            // Any earlier announcement is stopped and released before a new player is made, so
            // only one announcement player is held at a time.
            if (nextWorkoutPlayer != null) {
                if (nextWorkoutPlayer.isPlaying()) {
                    nextWorkoutPlayer.stop();
                }
                nextWorkoutPlayer.release();
            }
            nextWorkoutPlayer = new MediaPlayer();
            // The asset descriptor points into the app package, so its start offset and length are
            // what delimit this one file; prepare runs synchronously before start.
            AssetFileDescriptor afd = getAssets().openFd(filename);
            nextWorkoutPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            nextWorkoutPlayer.prepare();
            nextWorkoutPlayer.start();

        } catch (Exception e) {
            Log.d("workoutname", "error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Redraws the current exercise from prefs, then schedules its countdown. Title, seek bar
     * maximum and progress all come from the stored position and remaining seconds, so the same
     * call serves a fresh start and a resume. It ends by starting delayTimer, whose onFinish
     * re-enables the list and next areas and calls startExerciseTimer; any path that pauses must
     * cancel delayTimer as well, or the exercise starts anyway.
     */
    public void refreshExerciseView() {
        try {
            if (prefs.getBoolean("fromBottomSheet", false)) {
                timeLeftText.setVisibility(View.INVISIBLE);
                timeLeftMinText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (prefs.getBoolean("isPlaying", false)) {
                playPauseImage.setImageResource(R.drawable.ic_pause_black);
            }

            // The field gets the full length, which startExerciseTimer uses for its cue
            // thresholds.
            currentDuration = (int) exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration();

            currentExerciseText.setText(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getTitle());
            try {

                circularSeekBar.setMax(currentDuration);
                // Progress is seconds already done: full duration minus stored remaining, e.g. 300
                // − 120 = 180.
                circularSeekBar.setProgress((exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration() - prefs.getInt("currentDuration", currentDuration)));

            } catch (Exception e){
                e.printStackTrace();
            }

            try {
                if (prefs.getInt("currentExercisePosition", currentPosition) + 1 < exercises.size()) {
                    nextExerciseText.setText(" : " + exercises.get(prefs.getInt("currentExercisePosition", currentPosition) + 1).getTitle());
                    nextLabel.setVisibility(View.VISIBLE);
                    nextExerciseText.setVisibility(View.VISIBLE);
                } else {
                    nextLabel.setVisibility(View.GONE);
                    nextExerciseText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int[] totalWorkOutTime1 = new int[]{prefs.getInt("currentDuration", currentDuration)};
            try {
                // The time text is rewritten here only for a fresh or finished exercise (remaining
                // equal to the full length, or 0); on a resume it keeps what the last tick
                // displayed.
                if (prefs.getInt("currentDuration", currentDuration) == exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() || prefs.getInt("currentDuration", currentDuration) == 0) {
                    exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", totalWorkOutTime1[0] % 3600 / 60, totalWorkOutTime1[0] % 60));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            long speechDuration;
            // Wait before counting: 2700 ms in English and 1200 ms otherwise, cut to 1000 ms when
            // resuming partway.
            if (Locale.getDefault().getLanguage().equals("en")) {
                speechDuration = 2700;
            } else {
                speechDuration = 1200;
            }
            if (exercises.get(currentPosition) != null) {
                // The list and next areas stay disabled for the length of the wait and are
                // re-enabled in onFinish.
                exerciseListLayout.setEnabled(false);
                nextExerciseLayout.setEnabled(false);
                String speakingText = getResources().getString(R.string.starting_exercise);
                String workoutName = exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle();
                // Partway means stored remaining differs from the full length and is not 0; then
                // no announcement plays. A fresh start plays the English recording through
                // playWorkoutSound instead.
                if (prefs.getInt("currentDuration", currentDuration) != exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration()
                        && prefs.getInt("currentDuration", currentDuration) != 0) {
                    speechDuration = 1000;
                    speakingText = getResources().getString(R.string.continue_exercise);
                    workoutName = exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle();
                } else {
                    try {
                        Log.d("workoutname", exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle().trim());
                        if (Locale.getDefault().getLanguage().equals("en"))
                            playWorkoutSound(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle().trim().toLowerCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A CountDownTimer with an empty tick, used only as a delay; its onFinish runs on
                // the main thread, so it can touch views and start the exercise countdown.
                delayTimer = new CountDownTimer(speechDuration, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        exerciseListLayout.setEnabled(true);
                        nextExerciseLayout.setEnabled(true);
                        startExerciseTimer();
                    }

                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down the current exercise second by second; replaced by each startExerciseTimer call
     * and cancelled on pause, skip, share and destroy.
     */
    public CountDownTimer storyTimer;
    /**
     * Short wait created by refreshExerciseView before startExerciseTimer runs; cancelled on the
     * same paths as storyTimer and in exitSession.
     */
    public CountDownTimer delayTimer;

    /**
     * Counts the current exercise from the stored remaining seconds. It points the segmented bar
     * at this exercise, restarts the foreground service so the new start carries the current
     * title, chooses the halfway phrase and the one-minute clip for this run, then starts
     * storyTimer. Each tick writes the new remaining count to prefs, which is what lets pause,
     * skip and recreation pick up at the right second.
     */
    public void startExerciseTimer() {
        try {
            // Held in a one-element array so the anonymous timer can decrement it.
            final int[] totalWorkOutTime = new int[]{prefs.getInt("currentDuration", currentDuration)};
            //*****story progress bar**********
            storiesProgressView.setStoryDuration(prefs.getInt("currentDuration", currentDuration) * 1000);
            storiesProgressView.startStories(prefs.getInt("currentExercisePosition", 0));
            //*****story progress bar**********
            try {
                if (serviceRunning)
                    stopExerciseService();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!serviceRunning)
                    startExerciseService();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<String> halfwayWords = new ArrayList<>();
            halfwayWords.add(0, "Halfway up");
            halfwayWords.add(1, "Halfway more");
            halfwayWords.add(2, "Halfway to go");
            halfwayWords.add(3, "Halfway done");

            int halfwayIndex = new Random().nextInt(halfwayWords.size());


            // nextInt(3): 1 and 2 pick clips 2 and 3, 0 picks clip 1. The previous player is
            // released only when it is not currently playing.
            int oneMinuteClip = new Random().nextInt(3);
            if (oneMinuteLeftPlayer != null && !oneMinuteLeftPlayer.isPlaying())
                oneMinuteLeftPlayer.release();
            switch (oneMinuteClip) {
                case 1:
                    oneMinuteLeftPlayer = MediaPlayer.create(this, R.raw.one_minute_left2);
                    break;
                case 2:
                    oneMinuteLeftPlayer = MediaPlayer.create(this, R.raw.one_minute_left3);
                    break;
                default:
                    oneMinuteLeftPlayer = MediaPlayer.create(this, R.raw.one_minute_left1);
                    break;
            }

            exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", totalWorkOutTime[0] % 3600 / 60, totalWorkOutTime[0] % 60));
            // Runs for remaining × 1000 ms, ticking once a second.
            storyTimer = new CountDownTimer(totalWorkOutTime[0] * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    try {
                        // Each tick shows the current count and only then decrements it and stores
                        // the new value.
                        String timeText = String.format(Locale.getDefault(), "%02d:%02d", totalWorkOutTime[0] % 3600 / 60, totalWorkOutTime[0] % 60);
                        exerciseTimeText.setText(timeText);
                        totalWorkOutTime[0]--;
                        prefs.edit().putInt("currentDuration", totalWorkOutTime[0]).apply();
                        try {
                            if (speech != null) {
                                // The one-minute clip needs an exercise longer than 90 seconds,
                                // exactly 60 remaining and English; a 120 s exercise hears it
                                // after 60 s. It sits inside the speech null check as well.
                                if ((currentDuration > 90) && (totalWorkOutTime[0] == 60)) {
                                    try {
                                        if (oneMinuteLeftPlayer != null && Locale.getDefault().getLanguage().equals("en"))
                                            oneMinuteLeftPlayer.start();
                                    } catch (IllegalStateException ise) {
                                        ise.printStackTrace();
                                    }
                                }
                                // The halfway phrase needs an exercise of 180 seconds or more and
                                // fires when remaining equals half the full length by integer
                                // division: 240 s speaks at 120 remaining, 185 s at 92. QUEUE_ADD
                                // places it after any speech already in progress.
                                if (currentDuration > 179 && totalWorkOutTime[0] == (currentDuration / 2)) {
                                    speech.speak(halfwayWords.get(halfwayIndex), TextToSpeech.QUEUE_ADD, null, "exercise_half");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.d("walkingprogress", "totalSecs: " + totalWorkOutTime[0] + " circle progress: " + (exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration() - totalWorkOutTime[0]));
                        try {
                            // Progress is the full duration minus the count just stored.
                            circularSeekBar.setProgress(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDuration() - totalWorkOutTime[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        Log.d("storiesProgress", "seekbar error 2: " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // Same bookkeeping as NextExercise: stop the service, add English-only statistics,
                // then either call finishWorkout on the last item or advance and call
                // refreshExerciseView, which chains the next delay and countdown.
                public void onFinish() {
                    try {
                        if (serviceRunning)
                            stopExerciseService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        long secondsDone;
                        if (prefs.getInt("currentExercisePosition", currentPosition) == exercises.size() - 1) {
                            if (Locale.getDefault().getLanguage().equals("en")) {
                                int metIndex = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());
                                float metSum = prefs.getFloat("metValueSum", 0);
                                // secondsDone is the full duration less whatever remaining count
                                // the last tick stored.
                                secondsDone = (exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() - prefs.getInt("currentDuration", currentDuration));
                                if (secondsDone > 0) {
                                    float metWorkOut = (metIndex >= 0 && metIndex < metValues.length) ? metValues[metIndex] : defaultMet;
                                    float totalMetValue = metSum + (bodyWeightFactor * metWorkOut / 24f * secondsDone / 3600f);
                                    prefs.edit().putFloat("metValueSum", totalMetValue).apply();
                                }
                                long workoutTotal = prefs.getLong("totalWorkoutTime", 0) + secondsDone;
                                prefs.edit().putLong("totalWorkoutTime", workoutTotal).apply();
                            }
                            finishWorkout();
                        } else {
                            if (Locale.getDefault().getLanguage().equals("en")) {
                                try {
                                    int metIndex = Arrays.asList(exerciseNames).indexOf(exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());
                                    secondsDone = (exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration() - prefs.getInt("currentDuration", currentDuration));
                                    float metSum = prefs.getFloat("metValueSum", 0);
                                    if (secondsDone > 0) {
                                        float metWorkOut = (metIndex >= 0 && metIndex < metValues.length) ? metValues[metIndex] : defaultMet;
                                        float totalMetValue = metSum + (bodyWeightFactor * metWorkOut / 24f * secondsDone / 3600f);
                                        prefs.edit().putFloat("metValueSum", totalMetValue).apply();
                                    }
                                    long workoutTotal = prefs.getLong("totalWorkoutTime", 0) + secondsDone;
                                    prefs.edit().putLong("totalWorkoutTime", workoutTotal).apply();

                                    Log.d("totalDuration=", "" + totalDuration);
                                    totalDuration -= exercises.get(prefs.getInt("currentExercisePosition", 0)).getDuration();
                                    if (totalDuration >= 60)
                                        timeLeftText.setText("" + (totalDuration / 60));
                                    if (prefs.getBoolean("fromBottomSheet", false)) {
                                        timeLeftText.setVisibility(View.INVISIBLE);
                                        timeLeftMinText.setVisibility(View.INVISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            currentPosition = prefs.getInt("currentExercisePosition", currentPosition);
                            currentPosition++;
                            prefs.edit().putInt("currentExercisePosition", currentPosition).apply();
                            prefs.edit().putInt("currentDuration", (int) exercises.get(currentPosition).getDuration()).apply();
                            currentDuration = (int) exercises.get(currentPosition).getDuration();
                            refreshExerciseView();
                            prefs.edit().putBoolean("isPlaying", true).apply();
                            playPauseImage.setImageResource(R.drawable.ic_pause_black);
                        }
                    } catch (Exception e) {
                        Log.d("storiesProgress", "seekbar error 4: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.d("storiesProgress", "seekbar error 3: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Toggles between playing and paused, with a tick sound, a bounce animation and a 35 ms
     * vibration as feedback. The service is stopped on both paths; on resume startExerciseTimer
     * starts it again once the delay ends.
     */
    public void playAndPause(View view) {
        Log.d("duration", "" + exercises.get(currentPosition).getDuration());
        try {
            MediaPlayer tickPlayer = MediaPlayer.create(this, R.raw.tick);
            // The tick player releases itself when its clip completes, so each press owns a
            // short-lived player.
            tickPlayer.setOnCompletionListener(MediaPlayer::release);
            tickPlayer.start();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
        try {
            if (serviceRunning)
                stopExerciseService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_anim);
            playPauseLayout.startAnimation(myAnim);

            Vibrator vibRator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // VibrationEffect exists from Android O; older versions take the plain duration in
            // milliseconds.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vibRator != null)
                    vibRator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
            }else if (vibRator != null) {
                vibRator.vibrate(35);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Pausing cancels both timers, which leaves the last stored remaining seconds
            // untouched, stops speech and freezes the segmented bar.
            if (prefs.getBoolean("isPlaying", false)) {
                prefs.edit().putBoolean("isPlaying", false).apply();
                playPauseImage.setImageResource(R.drawable.ic_play_arrow);
                if (storyTimer != null)
                    storyTimer.cancel();
                if (delayTimer != null)
                    delayTimer.cancel();
                if (speech != null) {
                    if (speech.isSpeaking()) {
                        speech.stop();
                    }
                }
                storiesProgressView.pause();

            } else {
                // Resuming rebuilds from prefs, so the countdown restarts from the stored
                // remaining seconds after the short continue delay.
                refreshExerciseView();
                prefs.edit().putBoolean("isPlaying", true).apply();
                playPauseImage.setImageResource(R.drawable.ic_pause_black);
                storiesProgressView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the title and description of the stored current exercise in a dialog with a
     * transparent background, closed by its close icon or by cancelling.
     */
    public void showDescriptionDialog() {
        try {
            if (exercises == null || exercises.size() <= 1)
                return;
            final Dialog dialog = new Dialog(this);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(true);
                // requestWindowFeature has to run before setContentView, so the content is set
                // only after this block.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setContentView(R.layout.descriptiondialog);
            TextView workoutName = dialog.findViewById(R.id.workoutName);
            TextView description = dialog.findViewById(R.id.workoutDesc);
            ImageView closeDesc = dialog.findViewById(R.id.closeDesc);
            closeDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            workoutName.setText(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getTitle());
            description.setText(exercises.get(prefs.getInt("currentExercisePosition", currentPosition)).getDesc());
            dialog.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the service as running both in prefs and in serviceRunning, then starts
     * ForegroundService with the current title as walkingName; ContextCompat uses
     * startForegroundService on Android O and later and startService before that.
     */
    public void startExerciseService() {
        try {
            prefs.edit().putBoolean("exerciseService", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            serviceRunning = true;
            Intent serviceIntent = new Intent(this, ForegroundService.class);
            serviceIntent.putExtra("walkingName", exercises.get(prefs.getInt("currentExercisePosition", 0)).getTitle());
            ContextCompat.startForegroundService(this, serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears both flags before stopService, so callers checking serviceRunning see it stopped even
     * if stopService throws.
     */
    public void stopExerciseService() {
        try {
            prefs.edit().putBoolean("exerciseService", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            serviceRunning = false;
            Intent serviceIntent = new Intent(this, ForegroundService.class);
            stopService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exerciseList(View view) {
        try {
            Intent dialog = new Intent(this, ExerciseListSheet.class);
            dialog.putExtra("exercises", ExerciseItem.Companion.toJson(exercises));
            dialog.putExtra("loop", loopCount);

            // Shows the exercise list bottom sheet, built with this activity, through the support
            // fragment manager.
            ExerciseListSheet customDialog = new ExerciseListSheet(this);
            customDialog.show(getSupportFragmentManager(), customDialog.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the pack image with Picasso and shares it as a PNG together with a text line. The
     * target stays referenced through shareTarget while loading; on failure only a toast appears.
     */
    public void shareWorkoutImage() {
        try {
            Picasso.get().load(imageUrl).noPlaceholder().into(shareTarget = new Target() {
                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    Log.d("shareimage", "failed bitmap");
                    try {
                        Toast.makeText(ExerciseActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    try {
                        // The file lives in the app's external cache under my_images with a fixed
                        // name, so each share overwrites the previous image.
                        File mydir = new File(getExternalCacheDir(), "my_images/");    //Creating a dir in the external cache
                        mydir.mkdirs();
                        String fileName = "Image_" + "123" + ".png"; //Getting a file within the dir.
                        File pictureFile = new File(mydir, fileName);
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        if (bitmap != null)
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.flush();
                        fos.close();
                        pictureFile.setReadable(true, false);
                        // getUriForFile turns the file into a content URI; its authority, built
                        // from the package name, has to match a FileProvider declared in the
                        // manifest.
                        Uri bmpUri = FileProvider.getUriForFile(ExerciseActivity.this, getPackageName() + ".my.package.name.provider", pictureFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The read grant lets the receiving app open the content URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String shareText = getResources().getString(R.string.exercise_finish) + "\n\nhttps://play.google.com/store/apps/details?id="
                                + getResources().getString(R.string.application_id);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        // The chooser lets the user pick the receiving app each time instead of
                        // using a default.
                        startActivity(Intent.createChooser(shareIntent, "Share via"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            Log.d("shareimage", "error " + e.getMessage());
            e.printStackTrace();
        }
    }
}

/*
 * Lists course plans in a RecyclerView from JSON held in SharedPreferences, and asks the server
 * again only when the cache is empty or its day seed is stale. onViewCreated sets up the
 * preferences handle, views and API client, clears the shared dietPlans list, and calls
 * loadDietPlans. loadDietPlans chooses between fetchDietPlans and showCachedDietPlans, or shows a
 * no-connection dialog whose retry button repeats the same choice. fetchDietPlans queues an
 * asynchronous GET and draws the cached copy at once, and its response handler stores new bodies.
 * The handler parses and draws a body itself only when no cache existed before. Every path fills
 * the same dietPlans list and ends in showDietPlans, so onViewCreated must run before any of them.
 */
package com.ixnonor.crafts.diet_list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bead.apps.beading.patterns.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vb.ApiClient;
import cz.msebera.android.httpclient.Header;
import zb.CoursePlan;
import zb.DietPlanAdapter;

/**
 * Lists course plans from JSON cached in SharedPreferences: "dietListJson" when no course is
 * selected, "dietListJson_<currentCourseId>" when one is. The network is asked again at most once
 * per calendar day, tracked by the "courseDataSeed" date string, or "courseDataSeed_<currentCourseId>"
 * for a course.
 */
public class DietListFragment extends Fragment {

    /**
     * Taken from the hosting MainActivity when it holds one, otherwise built here; the request URL
     * in fetchDietPlans and the adapter in showDietPlans both use it.
     */
    ApiClient apiClient;
    /**
     * Cleared each time the view is built, so a rebuilt view does not show the plans twice.
     */
    ArrayList<CoursePlan> dietPlans = new ArrayList<>();
    /**
     * Opened in onViewCreated; every other method here reads it, so none of them may run before
     * the view has been created.
     */
    SharedPreferences preferences;
    /**
     * Hidden whenever a list is drawn; it stays visible when nothing is drawn, for example while
     * the first download for an empty cache is still pending or after it fails.
     */
    ProgressBar progressBar;
    /**
     * Written by both getCourseNames and getCoursePackageNames. Each call builds a new list, so a
     * list that one call has already returned is not changed by the next call.
     */
    ArrayList<String> courseList = null;
    /**
     * Gets a new layout manager and a new adapter on every call to showDietPlans.
     */
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_diet_list, viewGroup, false);
    }


    /**
     * Builds a dialog that cannot be cancelled, so the user must pick retry or cancel. It returns
     * null if building throws, and the caller's show() then throws into the caller's own catch.
     */
    private AlertDialog createNoConnectionDialog(Context context) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                if (isNetworkAvailable(context)) {
                                    // An empty currentCourseId means no course is selected, so the
                                    // unsuffixed cache and seed keys apply.
                                    if (preferences.getString("currentCourseId", "").equals("")) {
                                        try {
                                            // With no cache at all, the fetch starts at once and
                                            // the day seed is neither checked nor written.
                                            if (preferences.getString("dietListJson", "").equals("")) {
                                                fetchDietPlans();
                                                return;
                                            }
                                            Date time = Calendar.getInstance().getTime();
                                            String format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(time);
                                            if (preferences.getString("courseDataSeed", "").equals(format)) {
                                                showCachedDietPlans();
                                            } else {
                                                // The seed is written before the request is sent, so
                                                // a request that fails still counts as today's
                                                // refresh, and the old cache is served until the day
                                                // changes.
                                                preferences.edit().putString("courseDataSeed", format).apply();
                                                fetchDietPlans();
                                            }
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                    }
                                    // A selected course has its own cache key. When that entry is
                                    // empty, the fetch happens at once without looking at the
                                    // course's seed.
                                    if (preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), "").equals("")) {
                                        fetchDietPlans();
                                        return;
                                    }
                                    try {
                                        Date time2 = Calendar.getInstance().getTime();
                                        String format2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(time2);
                                        if (preferences.getString("courseDataSeed_" + preferences.getString("currentCourseId", ""), "").equals(format2)) {
                                            showCachedDietPlans();
                                        } else {
                                            preferences.edit().putString("courseDataSeed_" + preferences.getString("currentCourseId", ""), format2).apply();
                                            fetchDietPlans();
                                        }
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                } else {
                                    createNoConnectionDialog(context).show();
                                }
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                dialogInterface.dismiss();
                                try {
                                    ((MainActivity) getActivity()).navController.navigate(R.id.newTrackHomeFragment, null);
                                    ((BottomNavigationView) ((MainActivity) getActivity()).findViewById(R.id.nav_view_keto)).setSelectedItemId(R.id.newTrackHomeFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Reads "courseVisibility", a JSON array of objects, and returns each object's "name" in array
     * order. It returns null when the value is missing or is "[]". It also returns null when any
     * entry fails to parse or lacks the key, because one error abandons the whole list.
     */
    public ArrayList<String> getCourseNames() {
        try {
            String courseVisibility = preferences.getString("courseVisibility", "");
            if (courseVisibility.equals("") || courseVisibility.equals("[]")) {
                return null;
            }
            JSONArray courses = new JSONArray(courseVisibility);
            courseList = new ArrayList<>();
            for (int i = 0; i < courses.length(); i++) {
                courseList.add(i, courses.getJSONObject(i).getString("name"));
            }
            return courseList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Walks the same stored array as getCourseNames but reads "package_name". When both succeed on
     * the same stored value, the two lists have the same length and line up index by index.
     */
    public ArrayList<String> getCoursePackageNames() {
        try {
            String courseVisibility = preferences.getString("courseVisibility", "");
            if (courseVisibility.equals("") || courseVisibility.equals("[]")) {
                return null;
            }
            JSONArray courses = new JSONArray(courseVisibility);
            courseList = new ArrayList<>();
            for (int i = 0; i < courses.length(); i++) {
                courseList.add(i, courses.getJSONObject(i).getString("package_name"));
            }
            return courseList;
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Must be assigned before anything below runs, since every later step reads it. The file
        // is named after the package and private to the app.
        preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        try {
            // Logs an open event with the stored language, which defaults to "en", and the package
            // name. A failure in analytics is only logged and does not stop the screen from
            // loading.
            Bundle bundle2 = new Bundle();
            bundle2.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            bundle2.putString("app_id", getActivity().getPackageName());

            FirebaseAnalytics.getInstance(getActivity()).logEvent("CourseFragmentOpened", bundle2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressBar = view.findViewById(R.id.dietListProgress);
        recyclerView = view.findViewById(R.id.dietListRv);
        try {
            // If the MainActivity has no client, a client is built here with two null arguments. A
            // host of another type makes the cast throw, and the catch builds the same fallback
            // client.
            apiClient = ((MainActivity) getActivity()).apiClient;
            if (apiClient == null) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
        } catch (Exception e) {
            apiClient = new ApiClient(getActivity(), null, null);
        }

        // Must come before loadDietPlans, because every loading path adds to dietPlans rather than
        // replacing it.
        dietPlans.clear();
        loadDietPlans(getActivity());
    }

    /**
     * Queues the request and returns at once. The response handler runs later, after the cached
     * copy has already been drawn by the call at the end of this method.
     */
    public void fetchDietPlans() {
        try {
            // The query asks for the home listing. With a course selected, "&appname=" carries its
            // id, and the handler then caches the response under that course's key.
            String url = ApiClient.getServer() + "/app-console/get-learn-series-api.php?page=home&type=home" + apiClient.getQueryParameters(getActivity());
            if (!preferences.getString("currentCourseId", "").equals("")) {
                url = url + "&appname=" + preferences.getString("currentCourseId", "");
            }
            Log.d("newbasevalues", "url: " + url);
            try {
                apiClient.getHttpClient().get(url, new AsyncHttpResponseHandler() {
                    // A failed request changes nothing: the cache, the day seed and any list
                    // already drawn stay as they were.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // In both branches below, only a first download is parsed and drawn. A
                        // changed body that arrives while a cache already exists just replaces the
                        // cache and is shown the next time the cache is read.
                        try {
                            String body = new String(responseBody);
                            JSONArray jSONArray;
                            if (!preferences.getString("currentCourseId", "").equals("")) {
                                // An empty body or an empty array never replaces the cache, so
                                // such a response leaves the previous list in place.
                                if (body.equals("") || body.equals("[]")) {
                                    return;
                                }
                                try {
                                    // An unchanged body returns without parsing, since the list
                                    // already drawn from the cache shows the same data.
                                    if (!body.equals(preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), ""))) {
                                        try {
                                            Log.d("afawefaw", "before dietListJson top");
                                            Log.d("afawefaw", "before dietListJson id: dietListJson_" + preferences.getString("currentCourseId", ""));
                                            // No cache existed for this course, so the earlier
                                            // showCachedDietPlans call drew nothing. This is the
                                            // one course branch that stores, parses and draws in a
                                            // single pass.
                                            if (preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), "").equals("")) {
                                                Log.d("afawefaw", "before dietListJson_ item top: " + preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), ""));
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putString("dietListJson_" + preferences.getString("currentCourseId", ""), body).apply();
                                                Log.d("afawefaw", "before dietListJson_ item bottom: " + preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), ""));
                                                // Parses the copy just stored rather than body.
                                                // apply() updates the in-memory preferences at once,
                                                // so both hold the same text. The document must be
                                                // an object with "home" holding a "plans" array, or
                                                // the JSONException catch ends the handler with
                                                // nothing drawn.
                                                JSONObject jSONObject = new JSONObject(preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), ""));
                                                jSONArray = jSONObject.getJSONObject("home").getJSONArray("plans");
                                                for (int i = 0; i < jSONArray.length(); i++) {
                                                    // a plan that fails to parse is skipped, the rest are still listed
                                                    try {
                                                        ArrayList<String> goals = new ArrayList<>();
                                                        // Each missing field becomes an empty string.
                                                        // shortDescription reads "description" too, so both
                                                        // fields carry the same text.
                                                        String name = jSONArray.getJSONObject(i).has("name") ? jSONArray.getJSONObject(i).getString("name") : "";
                                                        String packageName = jSONArray.getJSONObject(i).has("package_name") ? jSONArray.getJSONObject(i).getString("package_name") : "";
                                                        String coverImage = jSONArray.getJSONObject(i).has("coverImage") ? jSONArray.getJSONObject(i).getString("coverImage") : "";
                                                        String description = jSONArray.getJSONObject(i).has("description") ? jSONArray.getJSONObject(i).getString("description") : "";
                                                        String shortDescription = jSONArray.getJSONObject(i).has("description") ? jSONArray.getJSONObject(i).getString("description") : "";
                                                        String quote = jSONArray.getJSONObject(i).has("quote") ? jSONArray.getJSONObject(i).getString("quote") : "";
                                                        // Goals are read in array order; a plan without
                                                        // "goals" gets an empty list.
                                                        if (jSONArray.getJSONObject(i).has("goals")) {
                                                            JSONArray goalsArray = jSONArray.getJSONObject(i).getJSONArray("goals");
                                                            for (int i2 = 0; i2 < goalsArray.length(); i2++) {
                                                                try {
                                                                    goals.add(i2, goalsArray.getString(i2));
                                                                } catch (JSONException e2) {
                                                                    e2.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                        String coverImageText = "";
                                                        try {
                                                            // nextInt(6) yields 0 to 5. A 1 gives featured, 2
                                                            // our favorites, 3 try something new and 4 newly
                                                            // added, while both 0 and 5 fall to trending.
                                                            // Trending therefore comes up twice as often as each
                                                            // other label, for about one plan in three. The
                                                            // label is drawn again each time a list is built, so
                                                            // it can differ from one visit to the next.
                                                            int nextInt = new Random().nextInt(6);
                                                            if (nextInt != 1) {
                                                                if (nextInt == 2) {
                                                                    coverImageText = getActivity().getResources().getString(R.string.our_favorites);
                                                                } else if (nextInt == 3) {
                                                                    coverImageText = getActivity().getResources().getString(R.string.try_something_new);
                                                                } else if (nextInt == 4) {
                                                                    coverImageText = getActivity().getResources().getString(R.string.newly_added);
                                                                } else {
                                                                    coverImageText = getActivity().getResources().getString(R.string.trending);
                                                                }
                                                            } else {
                                                                coverImageText = getActivity().getResources().getString(R.string.featured);
                                                            }
                                                        } catch (Exception e3) {
                                                            Log.d("grher", "error: " + e3.getMessage());
                                                            e3.printStackTrace();
                                                            coverImageText = "";
                                                        }
                                                        // Passes the plan's full JSON text along with the
                                                        // extracted fields.
                                                        dietPlans.add(new CoursePlan(name, packageName, coverImage, description, coverImageText, shortDescription, quote, goals, jSONArray.getJSONObject(i).toString()));
                                                    } catch (Exception e4) {
                                                        e4.printStackTrace();
                                                    }
                                                }
                                                progressBar.setVisibility(View.GONE);
                                                // Draws the list built above, which holds only the
                                                // plans that parsed.
                                                showDietPlans(dietPlans);
                                                return;
                                            }
                                            // Reached when a cache for this course already exists.
                                            // The new body replaces it without a redraw.
                                            if (!preferences.getString("currentCourseId", "").equals("")) {
                                                preferences.edit().putString("dietListJson_" + preferences.getString("currentCourseId", ""), body).apply();
                                                return;
                                            } else {
                                                preferences.edit().putString("dietListJson", body).apply();
                                                return;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                    }
                                    return;
                                } catch (Exception e) {
                                    Log.d("artilceitem", "error in async: " + e.getMessage());
                                    e.printStackTrace();
                                    return;
                                }
                            }
                            // From here on no course is selected, and the top-level "dietListJson"
                            // key is compared and written.
                            if (body.equals("") || body.equals("[]")) {
                                return;
                            }
                            try {
                                // An identical body has nothing to store or redraw.
                                if (body.equals(preferences.getString("dietListJson", ""))) {
                                    return;
                                }
                                // An existing top-level cache is replaced, and the handler returns
                                // without redrawing, as in the course branch.
                                if (!preferences.getString("dietListJson", "").equals("")) {
                                    if (!preferences.getString("currentCourseId", "").equals("")) {
                                        preferences.edit().putString("dietListJson_" + preferences.getString("currentCourseId", ""), body).apply();
                                    } else {
                                        preferences.edit().putString("dietListJson", body).apply();
                                    }
                                    return;
                                } else if (!preferences.getString("currentCourseId", "").equals("") && !preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), "").equals("")) {
                                    preferences.edit().putString("dietListJson_" + preferences.getString("currentCourseId", ""), body).apply();
                                } else {
                                    preferences.edit().putString("dietListJson", body).apply();
                                }
                                // Reads back the key just written, choosing it by the same course
                                // test that chose the write.
                                JSONObject jSONObject2 = preferences.getString("currentCourseId", "").equals("") ? new JSONObject(preferences.getString("dietListJson", "")) : new JSONObject(preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), ""));
                                jSONArray = jSONObject2.getJSONObject("home").getJSONArray("plans");
                                // This walk has no per-plan catch, so one plan that throws ends
                                // it; the JSONException catch below then returns before anything
                                // is drawn.
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    ArrayList<String> goals = new ArrayList<>();
                                    String name = jSONArray.getJSONObject(i).has("name") ? jSONArray.getJSONObject(i).getString("name") : "";
                                    String packageName = jSONArray.getJSONObject(i).has("package_name") ? jSONArray.getJSONObject(i).getString("package_name") : "";
                                    String coverImage = jSONArray.getJSONObject(i).has("coverImage") ? jSONArray.getJSONObject(i).getString("coverImage") : "";
                                    String description = jSONArray.getJSONObject(i).has("description") ? jSONArray.getJSONObject(i).getString("description") : "";
                                    String shortDescription = jSONArray.getJSONObject(i).has("description") ? jSONArray.getJSONObject(i).getString("description") : "";
                                    String quote = jSONArray.getJSONObject(i).has("quote") ? jSONArray.getJSONObject(i).getString("quote") : "";
                                    if (jSONArray.getJSONObject(i).has("goals")) {
                                        JSONArray goalsArray = jSONArray.getJSONObject(i).getJSONArray("goals");
                                        for (int i2 = 0; i2 < goalsArray.length(); i2++) {
                                            try {
                                                goals.add(i2, goalsArray.getString(i2));
                                            } catch (JSONException e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                    }
                                    // If the label lookup throws, for example because getContext()
                                    // is null after detaching, coverImageText stays empty and the
                                    // plan is still added.
                                    String coverImageText = "";
                                    try {
                                        int nextInt = new Random().nextInt(6);
                                        if (nextInt != 1) {
                                            if (nextInt == 2) {
                                                coverImageText = getContext().getResources().getString(R.string.our_favorites);
                                            } else if (nextInt == 3) {
                                                coverImageText = getContext().getResources().getString(R.string.try_something_new);
                                            } else {
                                                if (nextInt == 4) {
                                                    coverImageText = getContext().getResources().getString(R.string.newly_added);
                                                } else {
                                                    coverImageText = getContext().getResources().getString(R.string.trending);
                                                }
                                            }
                                        } else {
                                            coverImageText = getContext().getResources().getString(R.string.featured);
                                        }
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                    dietPlans.add(new CoursePlan(name, packageName, coverImage, description, coverImageText, shortDescription, quote, goals, jSONArray.getJSONObject(i).toString()));
                                }
                                // Hides the progress bar and draws the first download.
                                progressBar.setVisibility(View.GONE);
                                showDietPlans(dietPlans);
                                return;
                            } catch (JSONException e4) {
                                e4.printStackTrace();
                                return;
                            }
                        } catch (Exception e6) {
                            Log.d("artilceitem", "error in async: " + e6.getMessage());
                            e6.printStackTrace();
                        }
                    }
                });
            } catch (Exception e7) {
                e7.printStackTrace();
            }
            // Draws the cached list at once, before any response arrives. With no cache this draws
            // nothing, and the progress bar keeps showing until the handler draws the first
            // download.
            showCachedDietPlans();
        } catch (Exception e8) {
            e8.printStackTrace();
        }
    }

    /**
     * Returns true only for an active network that reports itself connected. If the check itself
     * throws, it returns true, so a broken check leads to a fetch attempt rather than the offline
     * dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    // Uses the cached list unless it is missing or was stored on another day.
    public void loadDietPlans(Context context) {
        // Offline, only the dialog is shown and nothing is drawn, even when a cache exists.
        try {
            if (isNetworkAvailable(context)) {
                // Without a selected course, a missing cache triggers a fetch at once; an existing
                // cache is shown only when the seed matches today's string.
                if (preferences.getString("currentCourseId", "").equals("")) {
                    try {
                        if (preferences.getString("dietListJson", "").equals("")) {
                            fetchDietPlans();
                            return;
                        }
                        // "dd-MMM-yyyy" uses the default locale for the month name, so changing
                        // the locale also changes the string and triggers a fetch. Each course key
                        // has a seed of its own.
                        Date time = Calendar.getInstance().getTime();
                        // The string holds the day, the abbreviated month name and the four-digit
                        // year, so it changes once per calendar day in the device's time zone.
                        String format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(time);
                        if (preferences.getString("courseDataSeed", "").equals(format)) {
                            showCachedDietPlans();
                        } else {
                            preferences.edit().putString("courseDataSeed", format).apply();
                            fetchDietPlans();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), "").equals("")) {
                    fetchDietPlans();
                } else {
                    try {
                        Date time2 = Calendar.getInstance().getTime();
                        String format2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(time2);
                        // For example, a seed written yesterday differs from today's string, so
                        // today's string is stored and a fetch starts. A second visit on the same
                        // day then matches and draws the cache.
                        if (preferences.getString("courseDataSeed_" + preferences.getString("currentCourseId", ""), "").equals(format2)) {
                            showCachedDietPlans();
                        } else {
                            preferences.edit().putString("courseDataSeed_" + preferences.getString("currentCourseId", ""), format2).apply();
                            fetchDietPlans();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                // A null dialog makes show() throw into the catch below, so the screen then stays
                // blank.
                createNoConnectionDialog(context).show();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Draws the cached plans for the current selection. Nothing is drawn while that selection's
     * entry is empty.
     */
    public void showCachedDietPlans() {
        JSONArray jSONArray;
        // Draws nothing when no course is selected and the top-level cache is empty; the progress
        // bar stays visible.
        if (preferences.getString("currentCourseId", "").equals("") && preferences.getString("dietListJson", "").equals("")) {
            Log.d("dietitem", " empty ");
        } else {
            Log.d("dietitem", " content exists:  " + preferences.getString("dietListJson", ""));
            try {
                if (preferences.getString("currentCourseId", "").equals("")) {
                    // The stored text must be an object with "home" holding "plans". A parse
                    // failure goes to the outer catch, which skips drawing.
                    JSONObject jSONObject2 = new JSONObject(preferences.getString("dietListJson", ""));
                    jSONArray = jSONObject2.getJSONObject("home").getJSONArray("plans");
                    // A plan that throws ends this walk, and the outer catch then skips drawing,
                    // so no list is shown at all.
                    for (int i = 0; i < jSONArray.length(); i++) {
                        ArrayList<String> goals = new ArrayList<>();
                        String name = jSONArray.getJSONObject(i).has("name") ? jSONArray.getJSONObject(i).getString("name") : "";
                        String packageName = jSONArray.getJSONObject(i).has("package_name") ? jSONArray.getJSONObject(i).getString("package_name") : "";
                        String coverImage = jSONArray.getJSONObject(i).has("coverImage") ? jSONArray.getJSONObject(i).getString("coverImage") : "";
                        String description = jSONArray.getJSONObject(i).has("description") ? jSONArray.getJSONObject(i).getString("description") : "";
                        String shortDescription = jSONArray.getJSONObject(i).has("description") ? jSONArray.getJSONObject(i).getString("description") : "";
                        String quote = jSONArray.getJSONObject(i).has("quote") ? jSONArray.getJSONObject(i).getString("quote") : "";
                        if (jSONArray.getJSONObject(i).has("goals")) {
                            JSONArray goalsArray = jSONArray.getJSONObject(i).getJSONArray("goals");
                            for (int i2 = 0; i2 < goalsArray.length(); i2++) {
                                try {
                                    goals.add(i2, goalsArray.getString(i2));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        String coverImageText = "";
                        try {
                            // Same label draw as in the download path: 1 featured, 2 our
                            // favorites, 3 try something new, 4 newly added, and 0 or 5 trending.
                            int nextInt = new Random().nextInt(6);
                            if (nextInt != 1) {
                                if (nextInt == 2) {
                                    coverImageText = getContext().getResources().getString(R.string.our_favorites);
                                } else if (nextInt == 3) {
                                    coverImageText = getContext().getResources().getString(R.string.try_something_new);
                                } else if (nextInt == 4) {
                                    coverImageText = getContext().getResources().getString(R.string.newly_added);
                                } else {
                                    coverImageText = getContext().getResources().getString(R.string.trending);
                                }
                            } else {
                                coverImageText = getContext().getResources().getString(R.string.featured);
                            }
                        } catch (Resources.NotFoundException e2) {
                            e2.printStackTrace();
                        }
                        // Inserts at index i, which needs at least i entries already in dietPlans.
                        // Starting from the list cleared in onViewCreated, each plan lands at its
                        // array position.
                        dietPlans.add(i, new CoursePlan(name, packageName, coverImage, description, coverImageText, shortDescription, quote, goals, jSONArray.getJSONObject(i).toString()));
                    }
                    progressBar.setVisibility(View.GONE);
                    showDietPlans(dietPlans);
                    return;
                }
                // A selected course with no cache of its own draws nothing and leaves the progress
                // bar showing.
                if (preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), "").equals("")) {
                    return;
                }
                // Parses the course's own cache, which must have the same shape as the top-level
                // one: "home" holding "plans".
                JSONObject jSONObject = new JSONObject(preferences.getString("dietListJson_" + preferences.getString("currentCourseId", ""), ""));
                jSONArray = jSONObject.getJSONObject("home").getJSONArray("plans");
                for (int i = 0; i < jSONArray.length(); i++) {
                    ArrayList<String> goals = new ArrayList<>();
                    String name = jSONArray.getJSONObject(i).has("name") ? jSONArray.getJSONObject(i).getString("name") : "";
                    String packageName = jSONArray.getJSONObject(i).has("package_name") ? jSONArray.getJSONObject(i).getString("package_name") : "";
                    String coverImage = jSONArray.getJSONObject(i).has("coverImage") ? jSONArray.getJSONObject(i).getString("coverImage") : "";
                    String description = jSONArray.getJSONObject(i).has("description") ? jSONArray.getJSONObject(i).getString("description") : "";
                    String shortDescription = jSONArray.getJSONObject(i).has("description") ? jSONArray.getJSONObject(i).getString("description") : "";
                    String quote = jSONArray.getJSONObject(i).has("quote") ? jSONArray.getJSONObject(i).getString("quote") : "";
                    if (jSONArray.getJSONObject(i).has("goals")) {
                        JSONArray goalsArray = jSONArray.getJSONObject(i).getJSONArray("goals");
                        for (int i2 = 0; i2 < goalsArray.length(); i2++) {
                            try {
                                goals.add(i2, goalsArray.getString(i2));
                            } catch (JSONException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                    String coverImageText = "";
                    try {
                        int nextInt2 = new Random().nextInt(6);
                        if (nextInt2 != 1) {
                            if (nextInt2 == 2) {
                                coverImageText = getContext().getResources().getString(R.string.our_favorites);
                            } else if (nextInt2 == 3) {
                                coverImageText = getContext().getResources().getString(R.string.try_something_new);
                            } else if (nextInt2 == 4) {
                                coverImageText = getContext().getResources().getString(R.string.newly_added);
                            } else {
                                coverImageText = getContext().getResources().getString(R.string.trending);
                            }
                        } else {
                            coverImageText = getContext().getResources().getString(R.string.featured);
                        }
                    } catch (Resources.NotFoundException e4) {
                        e4.printStackTrace();
                    }
                    // As above, the plan goes to index i of dietPlans, which starts empty after
                    // onViewCreated.
                    dietPlans.add(i, new CoursePlan(name, packageName, coverImage, description, coverImageText, shortDescription, quote, goals, jSONArray.getJSONObject(i).toString()));
                }
                // Reached only when every plan parsed, since any exception jumps to the catch
                // below first.
                progressBar.setVisibility(View.GONE);
                showDietPlans(dietPlans);
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
    }


    /**
     * Sets a new layout manager and a new adapter on each call rather than updating the existing
     * adapter. The course names and package names are read fresh each time and may be null when
     * "courseVisibility" is empty, "[]" or unreadable.
     */
    public void showDietPlans(ArrayList<CoursePlan> plans) {
        Log.d("afawefaw", "recycler view ");
        // Keeps up to 20 off-screen rows ready for reuse and enables the view's drawing cache at
        // high quality.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new DietPlanAdapter(getActivity(), getActivity(), plans, apiClient, getCourseNames(), getCoursePackageNames()));
    }

}

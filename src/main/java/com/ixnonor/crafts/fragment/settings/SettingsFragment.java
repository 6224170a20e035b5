/*
 * Builds the settings screen. It inflates the layout, reads the app's private SharedPreferences
 * (the file is named after the package) to work out premium status, the notification flag, the
 * theme mode and whether the language card shows, then sets the font on the labels and gives each
 * card a click action. Most cards start another activity or an external intent. The notification
 * and theme cards instead change values in the same preferences and update their status labels in
 * place. The handlers use the prefs object and status TextViews that onCreateView sets up, and
 * most steps sit in try/catch blocks that only print the stack trace, so one failing step leaves
 * the rest of the screen working.
 */
package com.ixnonor.crafts.fragment.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import androidx.core.content.res.ResourcesCompat;
import bead.apps.beading.patterns.R;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * All views and listeners are created in onCreateView; apart from the font helper, the class has
 * no logic outside that method.
 */
public class SettingsFragment extends Fragment {
    View rootView;

    /**
     * Opened in onCreateView; every click handler reads and writes through it, so nothing may use
     * it before onCreateView has run.
     */
    SharedPreferences prefs;

    TextView notificationStatus;

    ImageView removeAdsArrow;
    /**
     * Computed once when the view is built: true if any of "purchased", "monthlySubscribed" or
     * "sixMonthSubscribed" is set. Only the remove-ads card and its label use it; the theme card
     * checks the flags again at click time.
     */
    boolean isPremium = false;

    /**
     * Only used to pick the first notification label; the toggle handler reads the "notification"
     * preference directly.
     */
    boolean notificationsEnabled = true;
    /**
     * Assigned inside the font-setting block below; the theme label code and the theme click
     * handler both depend on that assignment having happened.
     */
    TextView themeStatus;


    /**
     * Builds a new Typeface from the asset file on every call, and onCreateView calls it once per
     * label, so the font is loaded again for each label.
     */
    public Typeface getRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings2,container,false);
        // requireContext throws IllegalStateException if the fragment is not attached, so this
        // must run while it is attached.
        prefs = requireContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Any single flag is enough: for example purchased=false, monthlySubscribed=true,
        // sixMonthSubscribed=false gives true.
        isPremium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed",false);

        // Defaults to true, so a fresh install with no stored value shows notifications as on.
        notificationsEnabled = prefs.getBoolean("notification", true);

        CardView tellFriend = rootView.findViewById(R.id.tellFriendRelative);
        CardView privacyPolicy = rootView.findViewById(R.id.privacyPolicy);
        CardView termsOfUse = rootView.findViewById(R.id.TermsOfUse);
        CardView rateApp = rootView.findViewById(R.id.RateApp);
        CardView moreApps = rootView.findViewById(R.id.moreappsRelative);
        CardView removeAds = rootView.findViewById(R.id.RemoveAds);
        final CardView autoMay = rootView.findViewById(R.id.autoMay);
        CardView changePrefs = rootView.findViewById(R.id.changePrefs);
        CardView favs = rootView.findViewById(R.id.favs);
        CardView changeLanguage = rootView.findViewById(R.id.changelanguage);
        CardView newCategory = rootView.findViewById(R.id.newCategory);
        CardView darkTheme = rootView.findViewById(R.id.darkTheme);
        CardView ketoRecipe = rootView.findViewById(R.id.ketoRecipe);
        // The keto card is hidden, but its click listener and ripple are still set below; the user
        // cannot reach them while it stays GONE.
        ketoRecipe.setVisibility(View.GONE);


        CardView needHelp = rootView.findViewById(R.id.NeedHelpRelative);
        removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
        ScrollView scrollView = rootView.findViewById(R.id.scrollView);


        try{
            // The help card is hidden and its listener does nothing.
            needHelp.setVisibility(View.GONE);
            needHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

         // Substring match on the package name: any package name containing "kids" anywhere hides
         // the request-category card.
         if(getActivity().getPackageName().contains("kids")){
            newCategory.setVisibility(View.GONE);
        }else{
            newCategory.setVisibility(View.VISIBLE);
        }

        try {
            // If the package is not found, the catch below only logs it, and the version TextView
            // keeps whatever text the layout gives it.
            String versionname= getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            String version = "Version "+versionname;
            TextView version_no = rootView.findViewById(R.id.version);
            version_no.setText(version);

            version_no.setTypeface(getRobotoTypeface(getContext()));
            Log.d("versionnum","no: "+version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum","error: "+e.getMessage());
            e.printStackTrace();
        }

        // One try covers every label, so the first missing view skips all later lines, including
        // the assignments of themeStatus and notificationStatus.
        try{
            TextView textView = rootView.findViewById(R.id.privacyPolicyText1);
            textView.setTypeface(getRobotoTypeface(getContext()));

            textView = rootView.findViewById(R.id.changelanguageText);
            textView.setTypeface(getRobotoTypeface(getContext()));

            textView = rootView.findViewById(R.id.TermsOfUseText1);
            textView.setTypeface(getRobotoTypeface(getContext()));

            textView = rootView.findViewById(R.id.text1);
            textView.setTypeface(getRobotoTypeface(getContext()));

            textView = rootView.findViewById(R.id.newCategoryText);
            textView.setTypeface(getRobotoTypeface(getContext()));

            textView = rootView.findViewById(R.id.ketoText);
            textView.setTypeface(getRobotoTypeface(getContext()));

            themeStatus = rootView.findViewById(R.id.darkThemearrow);
            themeStatus.setTypeface(getRobotoTypeface(getContext()));

            textView = rootView.findViewById(R.id.text4);
            textView.setTypeface(getRobotoTypeface(getContext()));

            textView = rootView.findViewById(R.id.RemoveAdsText);
            textView.setTypeface(getRobotoTypeface(getContext()));
            // Premium users see the premium label in place of the remove-ads text.
            if(isPremium) textView.setText(getString(R.string.premium_user));


            notificationStatus = rootView.findViewById(R.id.autoMayarrow);
            notificationStatus.setTypeface(getRobotoTypeface(getContext()));
            if(notificationsEnabled){
                notificationStatus.setText(getString(R.string.notify_on));
            }
            else{
                notificationStatus.setText(getString(R.string.notify_off));
            }
            textView = rootView.findViewById(R.id.autoMayText);
            textView.setTypeface(getRobotoTypeface(getContext()));

            textView = rootView.findViewById(R.id.favsText);
            textView.setTypeface(getRobotoTypeface(getContext()));

            textView = rootView.findViewById(R.id.changePrefsText);
            textView.setTypeface(getRobotoTypeface(getContext()));

        }catch (Exception e){
            e.printStackTrace();
        }



        // A disabled view does not run its click listener, and setOnClickListener further down
        // does not enable it again, so premium users cannot open the purchase screen from this
        // card.
        if(isPremium) {
            removeAdsArrow.setVisibility(View.GONE);
            removeAds.setEnabled(false);
        }
        try {
            // Maps the stored mode to a label: -1 gives Auto, 2 gives Dark, 1 gives Light. Any
            // other stored value matches no branch and leaves the layout's text.
            if(prefs.getInt("themeOfApp",-1)==-1){
                themeStatus.setText("Auto");

            }else if(prefs.getInt("themeOfApp",-1)==2){
                themeStatus.setText("Dark");
            }else if(prefs.getInt("themeOfApp",-1)==1){
                themeStatus.setText("Light");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            darkTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the three purchase flags again at click time rather than using
                    // isPremium, so a purchase made after the view was built unlocks the theme
                    // cycle without rebuilding it.
                    if (prefs.getBoolean("purchased",false) || prefs.getBoolean("monthlySubscribed",false)
                            || prefs.getBoolean("sixMonthSubscribed",false)) {
                        // Cycle through Auto -> Dark -> Light -> Auto
                        try {
                            // Theme cycle, stored under "themeOfApp": -1 (Auto) -> 2 (Dark) -> 1
                            // (Light) -> -1. The same number is passed to setDefaultNightMode. A stored value
                            // outside these three matches no branch, so the click does nothing.
                            if(prefs.getInt("themeOfApp",-1)==-1){
                                prefs.edit().putInt("themeOfApp",2).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                themeStatus.setText("Dark");
                            }else if(prefs.getInt("themeOfApp",-1)==2){
                                prefs.edit().putInt("themeOfApp",1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                themeStatus.setText("Light");
                            }else if(prefs.getInt("themeOfApp",-1)==1){
                                prefs.edit().putInt("themeOfApp",-1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                themeStatus.setText("Auto");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        try {
                            // Non-premium users get a dialog instead of a theme change; the stored
                            // theme stays as it was.
                            if(!prefs.getBoolean("sixMonthSubscribed",false)){
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle(getString(R.string.discovered_premium));
                                // The positive button closes the dialog and opens the onboarding
                                // activity with the same "fromCardView" extra the remove-ads card
                                // sends.
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now),
                                        (dialog, which) -> {
                                            dialog.dismiss();
                                            try{
                                                Intent intent = new Intent(getContext(),OnBoardingMainActivity.class);
                                                intent.putExtra("fromCardView","fromCardView");
                                                getContext().startActivity(intent);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        });
                                alertDialog.show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e){
            Log.d("settingstheme","error: "+e.getMessage());
            e.printStackTrace();
        }
        ketoRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Starts the keto screen; the analytics event below is logged even if this
                    // start fails, because it has its own try block.
                    Intent intent = new Intent(getContext(),KetoExplore.class);
                    getContext().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    Bundle bundle = new Bundle();
                    // The language parameter comes from "languageset", falling back to "en" when
                    // unset; the other cards log their analytics events the same way.
                    bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("ketoRecipePage", bundle);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes "premiumFromSettings" as false each time before opening the purchase
                // flow.
                prefs.edit().putBoolean("premiumFromSettings",false).apply();
                try{
                    // Opens onboarding with the "fromCardView" extra; the analytics event is
                    // logged only if startActivity returns without throwing, since it sits inside
                    // the same outer try.
                    Intent intent = new Intent(getContext(),OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView","fromCardView");
                    getContext().startActivity(intent);

                    Log.d("clickedcard","ads");
                    try{
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton",bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        newCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The event below is logged only if this activity starts; an exception here
                    // jumps past it to the outer catch.
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);
                try{
                    Bundle bundle = new Bundle();
                    bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory",bundle);
                }catch (Exception e){
                    e.printStackTrace();
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        autoMay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored flag and updates the label to match. For example, a stored true
                // takes the else branch, shows notify_off and stores false; the next click stores
                // true again.
                if (!prefs.getBoolean("notification", true)) {
                    notificationStatus.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();
                    Log.d("notificatonis","f "+prefs.getBoolean("notification", true));
                } else if (prefs.getBoolean("notification", true)) {
                    notificationStatus.setText(getString(R.string.notify_off));
                    prefs.edit().putBoolean("notification", false).apply();
                    Log.d("notificatonis","t "+prefs.getBoolean("notification", true));
                }
                Log.d("clickedcard","notification");
            }
        });
        changePrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(getContext(),OnBoardingMainActivity.class);
                    // The "changePrefs" extra sets this launch of the onboarding activity apart
                    // from the purchase launches, which send "fromCardView".
                    intent.putExtra("changePrefs","changePrefs");
                    getContext().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        try{
            // This VISIBLE setting is always replaced just below by the "multiplelanguages" check.
            changeLanguage.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("premiumidVals","5 multiplelanguages: "+prefs.getBoolean("multiplelanguages",false));
        // Defaults to false, so the language card stays hidden unless that flag has been stored as
        // true.
        if(prefs.getBoolean("multiplelanguages",false))
            changeLanguage.setVisibility(View.VISIBLE);
        else
            changeLanguage.setVisibility(View.GONE);

        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    // As with the other cards, the analytics event is logged only after
                    // startActivity returns.
                    startActivity(intent);
                    try{
                        Bundle bundle = new Bundle();
                        bundle.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser",bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The privacy and terms cards open the same activity; only the extra key
                    // differs, "privacy" here and "termsofuse" below.
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    startActivity(intent);
                    Log.d("clickedcard","pirvacy policy");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                     // Same activity as the privacy card, told apart by the "termsofuse" extra.
                     Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    startActivity(intent);
                    Log.d("clickedcard","terms of use");
                    } catch (Exception e) {
                        e.printStackTrace();
                        }
                        }
        });
favs.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        try {
            // Starts favorites through the host activity, so getActivity must not be null when
            // this runs.
            Intent intent = new Intent(getActivity(), FavoriteActivity.class);
            getActivity().startActivity(intent);

        } catch (Exception e) {
            try{
            e.printStackTrace();
        }catch (Exception e1){
                e1.printStackTrace();
            }

        }
    }
});
        tellFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.d("clickedcard","tell friends");
                    // Builds a plain-text share intent whose body is the store link formed from
                    // this app's package name, and shows it in a chooser so the user picks the app
                    // that shares it.
                    Intent sendIntent = new Intent(); sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain"); sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app"); sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id="+getActivity().getPackageName()); startActivity(Intent.createChooser(sendIntent,"Enjoy this awesome app"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rateApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    Log.d("clickedcard","rate app");
                    // The toast appears before the store opens, whichever of the two intents below
                    // succeeds.
                    Toast.makeText(getContext(),"Please add review in Google Play.",Toast.LENGTH_SHORT).show();
                    // The market: scheme is handled by a store app. NO_HISTORY keeps the store
                    // page out of the back stack, and MULTIPLE_TASK with NEW_DOCUMENT open it as
                    // its own task.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    // Only ActivityNotFoundException switches to the web link; any other failure,
                    // including one from the fallback, reaches the outer catch.
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // No Play Store app installed, fall back to the web page
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Opens a fixed store developer page in whatever app handles the URL; if
                    // nothing does, the exception is caught, and the log line below runs either
                    // way.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d("clickedcard","more apps");
            }
        });




        try{
            // Gives each card a ripple foreground for touch feedback; each call asks
            // ResourcesCompat for a drawable, so the cards do not share one instance.
            privacyPolicy.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));
            termsOfUse.setForeground((ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null)));
            tellFriend.setForeground((ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null)));
            newCategory.setForeground((ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null)));
            moreApps.setForeground((ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null)));
            rateApp.setForeground((ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null)));
            removeAds.setForeground((ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null)));
            favs.setForeground((ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null)));
            darkTheme.setForeground((ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null)));
            ketoRecipe.setForeground(ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null));

            // The notification card has its own inner try, so a Resources.NotFoundException for it
            // is caught here rather than by the outer catch.
            try{
                autoMay.setForeground((ResourcesCompat.getDrawable(getResources(),R.drawable.ripple,null)));
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The same view is kept in rootView, so the fields set above refer to views inside the
        // returned layout.
        return rootView;
    }
}

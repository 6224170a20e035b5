/*
 * Tests SettingsActivity by opening it fresh through an ActivityController, sometimes after
 * seeding the app's shared preferences file. Each test then clicks cards and checks labels, stored
 * preferences, the global night mode, dialogs and the intents the clicks start. click() returns
 * the next started intent, so each test checks the screen a click opened. tearDown restores the
 * process-wide default night mode and closes the controller, because the theme tests change state
 * that outlives the activity.
 */
package com.ixnonor.crafts.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import bead.apps.beading.patterns.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * The preferences file is named after the package, and prefs() opens that same file.
     */
    private static final String PACKAGE = "bead.apps.beading.patterns";
    private ActivityController<SettingsActivity> controller;

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
    }

    private SettingsActivity open() {
        // The controller is kept so that text(), click() and tearDown all reach the same activity
        // instance.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        controller.get().findViewById(id).performClick();
        // Robolectric removes the intent it returns and gives null when nothing was started, so
        // each click is checked against only its own intent.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        // The default night mode is static, process-wide state. Resetting it to follow-system lets
        // a later test start at "Auto".
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The controller is still null when a test fails before calling open().
        if (controller != null) controller.close();
    }

    @Test
    public void opensShowingVersionNotificationStateAndCardsOfANewUser() {
        SettingsActivity activity = open();
        assertEquals("Version 1.0", text(R.id.version));
        // A new user with nothing stored sees notifications as on and the theme as automatic.
        assertEquals("On", text(R.id.autoMayarrow));
        assertEquals("Auto", text(R.id.darkThemearrow));
        assertEquals("Remove ads", text(R.id.RemoveAdsText));
        assertTrue(activity.findViewById(R.id.RemoveAds).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newCategory).getVisibility());
        // The language, recipe and help cards start hidden. The language card appears only after
        // "multiplelanguages" is stored.
        assertEquals(View.GONE, activity.findViewById(R.id.changelanguage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ketoRecipe).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.NeedHelpRelative).getVisibility());
        assertTrue(activity.findViewById(R.id.autoMay).getForeground() instanceof RippleDrawable);
    }

    @Test
    public void notificationsCardTogglesThePreferenceAndTheLabel() {
        open();
        click(R.id.autoMay);
        assertEquals("Off", text(R.id.autoMayarrow));
        // The default true means a missing key would fail here; only a stored false passes.
        assertFalse(prefs().getBoolean("notification", true));
        click(R.id.autoMay);
        assertEquals("On", text(R.id.autoMayarrow));
        // The default false here means only a stored true passes.
        assertTrue(prefs().getBoolean("notification", false));
    }

    @Test
    public void themeCardOffersPremiumToANewUserAndChangesNothing() {
        open();
        int before = AppCompatDelegate.getDefaultNightMode();
        // For a user without a subscription the theme card starts no screen and shows an offer
        // dialog instead.
        assertNull(click(R.id.darkTheme));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Auto", text(R.id.darkThemearrow));
        assertFalse(prefs().contains("themeOfApp"));
        // The mode is checked against its value before the click, so the dialog alone must not
        // change the global night mode.
        assertEquals(before, AppCompatDelegate.getDefaultNightMode());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the button click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromCardView", next.getStringExtra("fromCardView"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void premiumUserSeesPremiumLabelAndCyclesAutoDarkLight() {
        // commit() writes synchronously, so the flag is stored before the activity reads it during
        // creation.
        prefs().edit().putBoolean("monthlySubscribed", true).commit();
        SettingsActivity activity = open();
        assertEquals("Premium user", text(R.id.RemoveAdsText));
        assertFalse(activity.findViewById(R.id.RemoveAds).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.RemoveAdsarrow).getVisibility());

        String[] labels = {"Dark", "Light", "Auto"};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO,
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        // Starting from "Auto", each click moves one step: Dark, then Light, then back to Auto.
        // The stored int, the global mode and the label all follow.
        for (int i = 0; i < 3; i++) {
            click(R.id.darkTheme);
            assertEquals(modes[i], prefs().getInt("themeOfApp", 0));
            assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
            assertEquals(labels[i], text(R.id.darkThemearrow));
        }
        // No offer dialog appears for a subscribed user.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachCardOpensItsScreenWithItsExtra() {
        // Stored before opening so the language card is visible and clickable.
        prefs().edit().putBoolean("multiplelanguages", true).commit();
        open();
        Intent i = click(R.id.RemoveAds);
        assertEquals(OnBoardingMainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("fromCardView", i.getStringExtra("fromCardView"));
        i = click(R.id.changePrefs);
        assertEquals(OnBoardingMainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("changePrefs", i.getStringExtra("changePrefs"));
        assertEquals(SignupActivity.class.getName(), click(R.id.newCategory).getComponent().getClassName());
        assertEquals(LanguageActivity.class.getName(), click(R.id.changelanguage).getComponent().getClassName());
        assertEquals(FavoriteActivity.class.getName(), click(R.id.favs).getComponent().getClassName());
        i = click(R.id.privacyPolicy);
        assertEquals(PrivacyAndTerms.class.getName(), i.getComponent().getClassName());
        assertEquals("privacy", i.getStringExtra("privacy"));
        i = click(R.id.TermsOfUse);
        assertEquals(PrivacyAndTerms.class.getName(), i.getComponent().getClassName());
        assertEquals("termsofuse", i.getStringExtra("termsofuse"));

        i = click(R.id.tellFriendRelative);
        // Sharing goes through a chooser wrapping an ACTION_SEND intent whose text is the store
        // link.
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent share = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        // Without activity checks every intent resolves, so rating uses the market scheme.
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), click(R.id.RateApp).getData());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio",
                click(R.id.moreappsRelative).getData().toString());
    }

    @Test
    public void rateOpensTheWebPageWhenNoStoreAppExists() {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, an intent that no known activity resolves cannot be started.
        // Here only the web store page resolves.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        String page = "https://play.google.com/store/apps/details?id=" + PACKAGE;
        // Only the browser for the web page is registered, so the market link has no handler.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        open();
        // The rate card falls back to the web store page.
        assertEquals(page, click(R.id.RateApp).getData().toString());
    }
}

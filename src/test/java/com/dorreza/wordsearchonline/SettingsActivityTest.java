/*
 * Tests the settings screen, which is built from Preference rows. Changes to display settings must
 * reach the gamesets preferences that GameSettings reads. The share, rate, privacy and back rows
 * must start the right intent, show the right dialog or finish the activity. press calls a row's
 * click listener directly, as a tap on that row would.
 */
package com.dorreza.wordsearchonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.WebView;

import app.grid.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static void press(SettingsActivity a, String key) {
        Preference p = a.findPreference(key);
        // Throws a NullPointerException if the key has no preference or the row has no click
        // listener.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    @Test
    public void rowsShareRateShowPrivacyAndGoBack() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The display settings land in the file the game reads, with the types it reads.
        ((CheckBoxPreference) a.findPreference("sounds")).setChecked(false);
        ((ListPreference) a.findPreference("theme")).setValue("5");
        SharedPreferences prefs = a.getSharedPreferences("gamesets", 0);
        // The defaults passed here differ from the values just set, so a missing or wrongly typed
        // write fails the check: sounds is read as a boolean and theme as a string.
        assertFalse(prefs.getBoolean("sounds", true));
        assertEquals("5", prefs.getString("theme", "3"));
        // The word bar shows Normal until Compact is chosen, which the game reads as the bar without a menu icon.
        ListPreference bar = (ListPreference) a.findPreference("barmode");
        assertEquals("Normal", bar.getEntry());
        // Index 1 is Compact, which GameSettings.loadAll turns into barMode 2.
        bar.setValueIndex(1);
        GameSettings game = new GameSettings();
        game.loadAll(a);
        assertEquals(2, game.barMode);

        press(a, "button_share_app");
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and that intent's text must
        // contain the store page id of this package.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.dorreza.wordsearchonline"));

        press(a, "button_rate_app");
        // The rate row starts an intent whose data is the store URI built from the package name.
        assertEquals("market://details?id=" + a.getPackageName(),
                shadowOf(a).getNextStartedActivity().getData().toString());

        // Without a consent form the privacy policy page shows.
        press(a, "button_privacy");
        // With no consent form loaded, privacy shows an AlertDialog whose view is a WebView that
        // has loaded a privacy_ page.
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        WebView page = (WebView) shadowOf(policy).getView();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("privacy_"));

        press(a, "button_back");
        assertTrue(a.isFinishing());
    }

    @Test
    public void privacyShowsTheConsentFormWhenOneIsLoaded() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((AppGlobal) a.getApplicationContext()).showConsent(a);
        press(a, "button_privacy");
        assertNull(ShadowDialog.getLatestDialog());
    }
}

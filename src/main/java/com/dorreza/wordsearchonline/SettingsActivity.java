/*
 * Shows the app's settings screen and keeps its preferences in the same "gamesets" file the ranks
 * screen reads. It wires four action entries: share, rate, privacy and back. It registers itself
 * as a preference change listener in onCreate and unregisters in onDestroy, and its change
 * callback does nothing.
 */
package com.dorreza.wordsearchonline;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
     Context context;

     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
          context = this;
          this.getWindow();

          // The window feature and the theme are set before super.onCreate builds the screen.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

          setTheme(R.style.My_Theme_Preferences1H);
          super.onCreate(savedInstanceState);

          PreferenceManager prefMgr = getPreferenceManager();
          // Set before addPreferencesFromResource so the loaded entries read and write "gamesets"
          // rather than the default preferences file.
          prefMgr.setSharedPreferencesName("gamesets");

          addPreferencesFromResource(R.xml.settings);

          // Each action entry returns true to mark its click as handled.
          Preference shareAppButton = findPreference("button_share_app");
          shareAppButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
          {
               public boolean onPreferenceClick(Preference preference)
               {
                    MainActivity.shareApp(SettingsActivity.this);
                    return true;
               }
          });

          Preference rateAppButton = findPreference("button_rate_app");
          rateAppButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
          {
               public boolean onPreferenceClick(Preference preference)
               {
                    // Tries the store app's link first; if no activity can open it,
                    // ActivityNotFoundException sends the user to the store's web page for the
                    // same package.
                    String packageName = SettingsActivity.this.getPackageName();
                    try
                    {
                         Intent intent = new Intent(Intent.ACTION_VIEW,
                                 Uri.parse("market://details?id=" + packageName));
                         startActivity(intent);
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                         Intent intent = new Intent(Intent.ACTION_VIEW,
                                 Uri.parse("http://play.google.com/store/apps/details?id="
                                         + packageName));
                         startActivity(intent);
                    }

                    return true;
               }
          });

          Preference privacyButton = findPreference("button_privacy");
          privacyButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
          {
               public boolean onPreferenceClick(Preference preference)
               {
                    MainActivity.showPrivacyOptions(SettingsActivity.this);
                    return true;
               }
          });

          Preference backButton = findPreference("button_back");
          backButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
          {
               public boolean onPreferenceClick(Preference preference)
               {
                    SettingsActivity.this.finish();
                    return true;
               }
          });

          // This registration is paired with the unregister call in onDestroy.
          SharedPreferences settings = getSharedPreferences("gamesets", MODE_PRIVATE);
          settings.registerOnSharedPreferenceChangeListener(this);
     }

     @Override
     protected void onDestroy()
     {
          SharedPreferences settings = this.getSharedPreferences("gamesets", MODE_PRIVATE);
          settings.unregisterOnSharedPreferenceChangeListener(this);

          super.onDestroy();
     }

     @Override
     protected void onResume()
     {
          super.onResume();
     }

     public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
     {
     }
}

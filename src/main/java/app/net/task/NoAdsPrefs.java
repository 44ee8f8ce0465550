/*
 * Reads one boolean from a separate private preferences file, returning false when it is unset.
 */
package app.net.task;

import android.app.Activity;

public class NoAdsPrefs {

    public static boolean isNoRelevantAdsSet(Activity activity)
    {
        return activity.getSharedPreferences("EUCookiesConsent", 0).getBoolean("setNoRelevantAds", false);
    }
}

/*
 * Wraps the mobile ads SDK: initAds starts it, and each AdManager loads and shows one interstitial
 * at a time. The ad-free mark is the boolean "adfree" in the private prefs "gamesets", the same
 * prefs file the other helpers here use. isAdFree reads false until markAdFree writes true, and
 * nothing here sets it back to false.
 */
package app.net.task;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The ads: SDK start, the interstitial, and the ad-free mark kept in prefs "gamesets".
 */
public class AdUtils {

    /**
     * Google's sample interstitial unit; the app's own unit is not part of the code.
     */
    static final String INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712";

    public static void initAds(Activity activity) {
        MobileAds.initialize(activity);
    }

    /**
     * True once markAdFree has been called (ads removed); false otherwise.
     */
    public static boolean isAdFree(Activity activity) {
        return activity.getSharedPreferences("gamesets", Context.MODE_PRIVATE).getBoolean("adfree", false);
    }

    public static void markAdFree(Activity activity) {
        // commit writes synchronously, so an isAdFree call right after sees true.
        activity.getSharedPreferences("gamesets", Context.MODE_PRIVATE).edit().putBoolean("adfree", true).commit();
    }

    /**
     * One interstitial: load asks for it, show shows it once it has loaded.
     */
    public static class AdManager {

        private final Context context;
        private InterstitialAd interstitial = null;

        /**
         * The number names the ad's place in the app; one unit serves every place here.
         */
        public AdManager(Activity parent, int place) {
            // Only the application context is kept, so a pending load does not hold on to the
            // activity.
            this.context = parent.getApplicationContext();
        }

        public boolean isLoaded() {
            return interstitial != null;
        }

        /**
         * The result arrives later through the callback. isLoaded stays false until onAdLoaded
         * runs, and a failed load leaves the field null, so show returns false. Calling load again
         * replaces whatever ad was held.
         */
        public void load() {
            InterstitialAd.load(context, INTERSTITIAL_UNIT, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitial = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            interstitial = null;
                        }
                    });
        }

        /**
         * Shows the loaded ad and returns true, or returns false when none has loaded. With
         * returnToActivity the parent is finished once the ad closes.
         */
        public boolean show(final boolean returnToActivity, final Activity parent) {
            if (interstitial == null) return false;
            // The callback is set before show so the dismissal is seen; with returnToActivity
            // false the parent stays open.
            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (returnToActivity) parent.finish();
                }
            });
            interstitial.show(parent);
            // Each ad shows once; the next one is loaded anew.
            interstitial = null;
            return true;
        }
    }
}

// Stand-in for Google Mobile Ads (AppOpenAd): its orientation annotation and load-callback type only; no app-open ad loads here.
package com.google.android.gms.ads.appopen;

public abstract class AppOpenAd {
    public @interface AppOpenAdOrientation {
    }

    public abstract static class AppOpenAdLoadCallback {
    }
}

// Stand-in for Google Mobile Ads (internal xk, obfuscated): the load-callback wrapper of an app-open ad.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.appopen.AppOpenAd;

public class xk {
    public xk(AppOpenAd.AppOpenAdLoadCallback callback, String adUnitId) {
    }
}

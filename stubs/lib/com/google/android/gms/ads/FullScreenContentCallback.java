// Stand-in for Google Mobile Ads (FullScreenContentCallback): told when a full-screen ad closes; no ad shows here, so it is never called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}

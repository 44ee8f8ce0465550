// Stand-in for Google Mobile Ads (internal zzw, obfuscated): app-open orientation options.
package com.google.android.gms.ads.internal.client;

public class zzw {
    public zzw(int orientation) {
    }
}

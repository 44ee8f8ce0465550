// Stand-in for Google Mobile Ads (internal zzq, obfuscated): an ad size.
package com.google.android.gms.ads.internal.client;

public class zzq {
    public static zzq zzb() {
        return new zzq();
    }
}

// Stand-in for Google Mobile Ads (internal uf0, obfuscated): the error log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class uf0 {
    public static void zzl(String message, Throwable thrown) {
        Log.e("Ads", message, thrown);
    }
}

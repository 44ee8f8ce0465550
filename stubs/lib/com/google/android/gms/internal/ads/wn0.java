// Stand-in for Google Mobile Ads (internal wn0, obfuscated): the provider of a zzcag.
package com.google.android.gms.internal.ads;

public interface wn0 {
    zzcag a();
}

// Stand-in for Google Mobile Ads (internal o21, obfuscated): the provider of a dr2.
package com.google.android.gms.internal.ads;

public interface o21 {
    dr2 a();
}

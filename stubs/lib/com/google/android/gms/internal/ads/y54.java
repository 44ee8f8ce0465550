// Stand-in for Google Mobile Ads (internal y54, obfuscated): a provider of one value.
package com.google.android.gms.internal.ads;

public interface y54 {
    Object zzb();
}

// Stand-in for Google Mobile Ads (internal in0, obfuscated): the provider of a zzg.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.internal.util.zzg;

public interface in0 {
    zzg zzb();
}

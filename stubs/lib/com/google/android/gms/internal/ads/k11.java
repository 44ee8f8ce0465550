// Stand-in for Google Mobile Ads (internal k11, obfuscated): the object l11 builds; it does nothing here.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.util.zzg;

public class k11 {
    public k11(Context context, dr2 a, zzcag b, zzg c, xq1 d, bx2 e) {
    }
}

/*
 * Builds a new k11 on each zzb call from the six providers passed to the constructor.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.util.zzg;

public final class l11 implements l54 {
    private final y54 a;
    private final y54 b;
    private final y54 c;
    private final y54 d;
    private final y54 e;
    private final y54 f;

    @Override
    public final Object zzb() {
        Context context = ((kn0) this.a).a();
        dr2 dr = ((o21) this.b).a();
        zzcag zzcag = ((wn0) this.c).a();
        zzg zzg = ((in0) this.d).zzb();
        xq1 xq = (xq1) this.e.zzb();
        bx2 bx = (bx2) this.f.zzb();
        return new k11(context, dr, zzcag, zzg, xq, bx);
    }

    public l11(y54 a, y54 b, y54 c,
               y54 d, y54 e, y54 f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }
}

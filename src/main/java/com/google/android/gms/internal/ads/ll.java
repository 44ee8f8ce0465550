/*
 * Loads an app-open ad from the context, ad unit id, request and orientation given to the
 * constructor, and reports the result through the load callback. Calling a() does the whole load.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.internal.client.zzay;
import com.google.android.gms.ads.internal.client.zzbu;
import com.google.android.gms.ads.internal.client.zzdx;
import com.google.android.gms.ads.internal.client.zzp;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.ads.internal.client.zzw;

public final class ll {
    private final Context b;
    private final String c;
    private final zzdx d;
    @AppOpenAd.AppOpenAdOrientation
    private final int e;
    private final AppOpenAd.AppOpenAdLoadCallback f;
    private final zzp h;
    private final z30 g = new z30();
    private zzbu a;

    /**
     * Creates the ad object through zzay.zza().zzd. When it is non-null, a() sets the orientation
     * option for any orientation other than 3, attaches the callback wrapped in xk with the ad
     * unit id, then calls zzaa with the request built by h. A RemoteException is logged, not
     * thrown.
     */
    public final void a() {
        try {
            zzq adSize = zzq.zzb();
            a = zzay.zza().zzd(b, adSize, c, g);
            if (a != null) {
                if (e != 3) {
                    zzw orientationOptions = new zzw(e);
                    a.zzI(orientationOptions);
                }
                a.zzH(new xk(f, c));
                a.zzaa(h.zza(b, d));
            }
        } catch (RemoteException remoteException) {
            uf0.zzl("#007 Could not call remote method.", remoteException);
        }
    }

    public ll(Context context, String adUnitId, zzdx adRequest,
              @AppOpenAd.AppOpenAdOrientation int orientation,
              AppOpenAd.AppOpenAdLoadCallback loadCallback) {
        this.b = context;
        this.c = adUnitId;
        this.d = adRequest;
        this.e = orientation;
        this.f = loadCallback;
        this.h = zzp.zza;
    }
}

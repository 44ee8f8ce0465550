// Stand-in for Google Mobile Ads (internal zzp, obfuscated): turns an ad request into the form sent to the ad server.
package com.google.android.gms.ads.internal.client;

import android.content.Context;

public class zzp {
    public static final zzp zza = new zzp();

    /** The request parcel sent to the ad server. */
    public Object zza(Context context, zzdx request) {
        return request;
    }
}

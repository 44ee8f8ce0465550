// Stand-in for Google Mobile Ads (internal zzay, obfuscated): the client factory; there is no ad server, so it makes no ad manager.
package com.google.android.gms.ads.internal.client;

import android.content.Context;
import android.os.RemoteException;

public class zzay {
    public static zzay zza() {
        return new zzay();
    }

    /** There is no ad server, so there is no ad manager: always null. */
    public zzbu zzd(Context context, zzq adSize, String adUnitId, Object adapterCreator) throws RemoteException {
        return null;
    }
}

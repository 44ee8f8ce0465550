// Stand-in for Google Mobile Ads (internal zzbu, obfuscated): an ad manager.
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

public interface zzbu {
    void zzI(zzw options) throws RemoteException;

    void zzH(Object callback) throws RemoteException;

    boolean zzaa(Object request) throws RemoteException;
}

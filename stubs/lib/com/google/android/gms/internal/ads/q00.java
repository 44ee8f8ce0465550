// Stand-in for Google Mobile Ads (internal q00, obfuscated): the initialization callback.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import java.util.List;

public interface q00 {
    void f2(List statuses) throws RemoteException;
}

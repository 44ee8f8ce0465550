package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public final class o00 extends xi implements q00 {
    o00(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.initialization.IInitializationCallback");
    }

    @Override
    public final void f2(List statuses) throws RemoteException {
        // Transaction code 1 and the descriptor given to super must match the receiving side.
        Parcel parcel = C();
        parcel.writeTypedList(statuses);
        I(1, parcel);
    }
}

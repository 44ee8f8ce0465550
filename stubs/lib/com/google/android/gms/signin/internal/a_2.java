// Stand-in for Google Play services sign-in (the sign-in client, renamed signin.internal.a_2): a client that connects to nothing.
package com.google.android.gms.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

public class a_2 implements h2.a_2.f_2 {
    public static int L;

    /** The client's extra settings bundle. */
    public static Bundle L(j2.b_2 clientSettings) {
        return new Bundle();
    }

    public a_2(Context context, Looper looper, boolean useDynamicLookup, j2.b_2 clientSettings, Bundle settings,
               h2.f_2.a_2 connectionCallbacks, h2.f_2.b_2 connectionFailedListener) {
    }
}

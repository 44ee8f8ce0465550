// Stand-in for Google Play services (ProviderInstaller, renamed net.a_2): there is no security provider to install here; the platform's stays.
package com.google.android.gms.net;

import android.content.Context;

public class a_2 {
    public static void e(Context context) {
    }
}

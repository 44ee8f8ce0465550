// Stand-in for Google Mobile Ads (internal kn0, obfuscated): the provider of the context.
package com.google.android.gms.internal.ads;

import android.content.Context;

public interface kn0 {
    Context a();
}

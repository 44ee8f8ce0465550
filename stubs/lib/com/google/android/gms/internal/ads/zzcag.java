// Stand-in for Google Mobile Ads (internal zzcag, obfuscated): a type only.
package com.google.android.gms.internal.ads;

public class zzcag {
}

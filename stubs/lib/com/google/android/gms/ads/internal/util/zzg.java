// Stand-in for Google Mobile Ads (internal zzg, obfuscated): a type only.
package com.google.android.gms.ads.internal.util;

public class zzg {
}

// Stand-in for Google Mobile Ads (internal dr2, obfuscated): a type only.
package com.google.android.gms.internal.ads;

public class dr2 {
}

// Stand-in for Google Mobile Ads (internal z30, obfuscated): a type only.
package com.google.android.gms.internal.ads;

public class z30 {
}

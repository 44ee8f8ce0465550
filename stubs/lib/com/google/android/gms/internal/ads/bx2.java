// Stand-in for Google Mobile Ads (internal bx2, obfuscated): a type only.
package com.google.android.gms.internal.ads;

public class bx2 {
}

// Stand-in for Google Mobile Ads (internal xq1, obfuscated): a type only.
package com.google.android.gms.internal.ads;

public class xq1 {
}

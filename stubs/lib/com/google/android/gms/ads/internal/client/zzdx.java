// Stand-in for Google Mobile Ads (internal zzdx, obfuscated): an ad request; a type only.
package com.google.android.gms.ads.internal.client;

public class zzdx {
}

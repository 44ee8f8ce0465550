// Stand-in for Google Mobile Ads (internal l54, obfuscated): a factory provider.
package com.google.android.gms.internal.ads;

public interface l54 extends y54 {
}

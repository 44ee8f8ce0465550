/*
 * Decides whether ads may run by testing fixed positions in consent bit strings read from the
 * default shared preferences. hasAdConsent reads four strings and derives vendor consent and
 * vendor legitimate-interest flags from them. It then requires purpose 1 through explicit consent,
 * and purposes 2, 7, 9 and 10 through either explicit consent or legitimate interest. Both helper
 * checks use isConsentBitSet as their single bit test.
 */
package app.net.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class ConsentChecker
{
    public static boolean hasAdConsent(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String cmpPurposeConsent = prefs.getString("IABTCF_PurposeConsents", "");
        String cmpVendorConsent = prefs.getString("IABTCF_VendorConsents", "");
        String cmpVendorLegitimateInterest = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String cmpPurposeLegitimateInterest = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        
        // 755 is the vendor id checked in the IAB vendor bit strings
        boolean hasVendorConsent = isConsentBitSet(cmpVendorConsent, 755);
        // Purpose consent counts only together with hasVendorConsent, and purpose legitimate
        // interest only together with hasVendorLI, so both vendor flags are computed once here and
        // passed down.
        boolean hasVendorLI = isConsentBitSet(cmpVendorLegitimateInterest, 755);
        
        //Essential consents
        List<Integer> requiredConsent = new ArrayList<>();
        requiredConsent.add(1);
        
        //Consents where we can also choose to trust 'legitimateInterest'
        List<Integer> requiredPreferencesWithLegal = new ArrayList<>();
        requiredPreferencesWithLegal.add(2);
        requiredPreferencesWithLegal.add(7);
        requiredPreferencesWithLegal.add(9);
        requiredPreferencesWithLegal.add(10);
        
        // The && short-circuits, so when purpose 1 or vendor consent fails, the
        // legitimate-interest check never runs and logs nothing.
        boolean ok = hasConsentForPurposes(requiredConsent, cmpPurposeConsent, hasVendorConsent) &&
                hasConsentOrLIForPurposes(requiredPreferencesWithLegal, cmpPurposeConsent, cmpPurposeLegitimateInterest, hasVendorConsent,
                        hasVendorLI);
        return ok;
    }
    
    /**
     * Every listed purpose bit must be '1' and the vendor must also have consent; the first denied
     * purpose is logged. With an empty list, the result is just hasVendorConsent.
     */
    private static boolean hasConsentForPurposes(List<Integer> purposeIds, String purposeBits, boolean hasVendorConsent)
    {
        for (Integer purposeId : purposeIds)
        {
            if (!isConsentBitSet(purposeBits, purposeId))
            {
                Log.e("@@@CMP","hasConsentFor: denied for purpose #" + purposeId);
                return false;
            }
        }
        return hasVendorConsent;
    }
    
    /**
     * A purpose passes if its legitimate-interest bit is set with vendor legitimate interest, or
     * its consent bit is set with vendor consent. For example, purpose 7 with consent bit '0',
     * legitimate-interest bit '1' and hasVendorLegalInterest true passes. With an empty list, the
     * result is true.
     */
    private static boolean hasConsentOrLIForPurposes(
                                                     List<Integer> purposeIds,
                                                     String purposeBits,
                                                     String purposeAcceptBits,
                                                     boolean hasVendorConsent,
                                                     boolean hasVendorLegalInterest)
    {
        for (Integer purposeId : purposeIds)
        {
            boolean hasLI = isConsentBitSet(purposeAcceptBits, purposeId) && hasVendorLegalInterest;
            boolean hasConsent = isConsentBitSet(purposeBits, purposeId) && hasVendorConsent;
            if (!hasLI && !hasConsent)
            {
                Log.e("@@@CMP","hasConsentOrLegitimateInterestFor: denied for #" + purposeId);
                return false;
            }
        }
        return true;
    }
    
    //Checks the character at the 1-based offset of a '0'/'1' string
    private static boolean isConsentBitSet(String bitString, int offset)
    {
        if (bitString == null)
        {
            return false;
        }
        // The length test makes a short string count as unset instead of throwing. For example,
        // offset 755 needs at least 755 characters and reads index 754.
        return bitString.length() >= offset && bitString.charAt(offset - 1) == '1';
    }
}

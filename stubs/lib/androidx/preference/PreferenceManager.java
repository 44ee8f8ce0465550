// Stand-in for androidx.preference (PreferenceManager): hands on to the platform's android.preference.PreferenceManager.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    /** The app's default preferences file ("<package>_preferences"), where a consent platform writes its IABTCF_* keys. */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}

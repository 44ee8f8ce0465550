/*
 * Keeps one process-wide reader over the private preferences file that holds sign-in data, and
 * turns the stored default account back into a GoogleSignInAccount. getInstance creates the single
 * instance lazily under a static lock. getSignInAccount then does a two-step lookup: first the
 * default account key, then the per-account entry named from its value. Each read goes through
 * readString under the instance's own lock.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Reads cached sign-in data from SharedPreferences.
 */
public class SignInCache {
    private static final Lock instanceLock = new ReentrantLock();
    private static SignInCache instance;
    private final SharedPreferences prefs;
    private final Lock lock = new ReentrantLock();

    SignInCache(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    private static final String buildKey(String str, String str2) {
        // Joins the two strings with a colon: ("googleSignInAccount", "abc") gives
        // "googleSignInAccount:abc". The computed capacity is only a size hint.
        return new StringBuilder((str.length() + 1) + String.valueOf(str2).length()).append(str).append(":").append(str2).toString();
    }

    public static SignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // Storing the application context keeps the singleton from holding on to the
                // caller's Activity or Service.
                instance = new SignInCache(context.getApplicationContext());
            }
            SignInCache signInCache = instance;
            return signInCache;
        } finally {
            instanceLock.unlock();
        }
    }

    public GoogleSignInAccount getSignInAccount() {
        String readString = readString("defaultGoogleSignInAccount");
        GoogleSignInAccount googleSignInAccount = null;
        if (!TextUtils.isEmpty(readString)) {
            // The value under the default key only names the account used to build the second key;
            // a missing or empty value returns null without a second read.
            readString = readString(buildKey("googleSignInAccount", readString));
            if (readString != null) {
                try {
                    // A JSONException is swallowed and yields null, the same as when no account is
                    // stored.
                    googleSignInAccount = GoogleSignInAccount.zab(readString);
                } catch (JSONException unused) {
                }
            }
        }
        return googleSignInAccount;
    }

    protected final String readString(String str) {
        this.lock.lock();
        try {
            String string = this.prefs.getString(str, null);
            return string;
        } finally {
            this.lock.unlock();
        }
    }
}

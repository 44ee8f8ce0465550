// Stand-in for Google Play services auth (GoogleSignInAccount): an account read back from its JSON; malformed JSON throws.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    public static GoogleSignInAccount u0(String json) throws JSONException {
        new JSONObject(json);
        return new GoogleSignInAccount();
    }
}

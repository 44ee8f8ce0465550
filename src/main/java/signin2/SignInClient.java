/*
 * Declares a Play services API client that requests sign-in results and can disconnect and clear.
 */
package signin2;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.internal.zae;

public interface SignInClient extends Api.Client {
    void requestSignInResult(final zae callbacks);

    void disconnectAndClear();
}

package signin2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

/**
 * A client builder for the sign-in API.
 */
final class SignInClientBuilder extends Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> {
    /**
     * Builds the SignInClientImpl client on the given looper from the client settings and both connection
     * listeners.
     */
    @Override
    public final SignInClientImpl buildClient(
        final Context context,
        final Looper looper,
        final ClientSettings clientSettings,
        final SignInOptions options,
        final GoogleApiClient.ConnectionCallbacks connectionCallbacks,
        final GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        return new SignInClientImpl(
                context,
                looper,
                true,
                clientSettings,
                SignInClientImpl.createBundleFromClientSettings(clientSettings),
                connectionCallbacks,
                connectionFailedListener);
    }
}

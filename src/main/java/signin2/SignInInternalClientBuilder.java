/*
 * Builds the client for the internal sign-in API registered in SignInConstants.
 */
package signin2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

/**
 * A client builder for the internal sign-in API.
 */
final class SignInInternalClientBuilder extends Api.AbstractClientBuilder<SignInClientImpl, SignInInternalOptions> {
    /**
     * Every argument is ignored; throw null raises a NullPointerException here, so no client is
     * returned for any input.
     */
    @Override
    public final SignInClientImpl buildClient(
            final Context context,
            final Looper looper,
            final ClientSettings clientSettings,
            final SignInInternalOptions options,
            final GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            final GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {

        // building the internal client always fails
        throw null;
    }
}

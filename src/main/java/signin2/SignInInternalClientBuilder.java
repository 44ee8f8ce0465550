package signin2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.signin.internal.a_2;

/**
 * A client builder for the internal sign-in API.
 */
final class SignInInternalClientBuilder extends h2.a_2.a_3<a_2, SignInInternalOptions> {
    @Override
    public final h2.a_2.f_2 b(
            final Context context,
            final Looper looper,
            final j2.b_2 clientSettings,
            final Object options,
            final h2.f_2.a_2 connectionCallbacks,
            final h2.f_2.b_2 connectionFailedListener) {

        // Throws ClassCastException when options is not a SignInInternalOptions. This happens
        // before the throw below.
        final SignInInternalOptions signInInternalOptions = (SignInInternalOptions) options;
        final int clientConstant = a_2.L;

        // building the internal client always fails
        throw null;
    }
}

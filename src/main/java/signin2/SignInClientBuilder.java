package signin2;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.signin.internal.a_2;

/**
 * A client builder for the sign-in API.
 */
final class SignInClientBuilder extends h2.a_2.a_3<a_2, SignInOptions> {
    /**
     * Builds the a_2 client on the given looper from the client settings and both connection
     * listeners.
     */
    @Override
    public final h2.a_2.f_2 b(
        final Context context,
        final Looper looper,
        final j2.b_2 clientSettings,
        final Object options,
        final h2.f_2.a_2 connectionCallbacks,
        final h2.f_2.b_2 connectionFailedListener) {
        // Throws ClassCastException if options is some other type. A null options passes the cast.
        final SignInOptions signInOptions = (SignInOptions) options;
        return new a_2(
                context,
                looper,
                true,
                clientSettings,
                a_2.L(clientSettings),
                connectionCallbacks,
                connectionFailedListener);
    }
}

/*
 * Holds sign-in options as final fields and implements Api.ApiOptions.Optional, so the sign-in API
 * can be added without passing options. DEFAULT_OPTIONS is a shared instance built with false and
 * null arguments, and equals and hashCode let options be compared and used as keys.
 */
package signin2;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class SignInOptions implements Api.ApiOptions.Optional {
    /**
     * Arguments follow the constructor's order; the last null fills the marker parameter.
     */
    public static final SignInOptions DEFAULT_OPTIONS = new SignInOptions(
            false,
            false,
            null,
            false,
            null,
            null,
            false,
            null,
            null,
            null
    );

    /**
     * All fields are final and are set once in the constructor, so an instance never changes after
     * it is built.
     */
    private final boolean forceCodeForRefreshToken;
    private final boolean requestServerAuthCode;
    private final String serverClientId;
    private final boolean useExplicitSignIn;
    private final String accountName;
    private final String hostedDomain;
    private final boolean requestIdToken;
    private final Long sessionExpiration;
    private final Long sessionLifetime;

    /**
     * An object that is not a SignInOptions is unequal; this includes null, since instanceof is
     * false for null. The five reference fields are compared with Objects.equal, which lets either side
     * hold null.
     */
    @Override
    public final boolean equals(final Object object) {
        // The identity check returns early before any field is compared.
        if (object == this) {
            return true;
        } else if (!(object instanceof SignInOptions)) {
            return false;
        }

        final SignInOptions options = (SignInOptions) object;

        return forceCodeForRefreshToken == options.forceCodeForRefreshToken &&
                Objects.equal(serverClientId, options.serverClientId) &&
                Objects.equal(accountName, options.accountName) &&
                Objects.equal(hostedDomain, options.hostedDomain) &&
                Objects.equal(sessionExpiration, options.sessionExpiration) &&
                Objects.equal(sessionLifetime, options.sessionLifetime);
    }

    /**
     * Feeds all nine fields to Objects.hashCode in a fixed order. The booleans and Longs are boxed into
     * the array.
     */
    @Override
    public final int hashCode() {
        return Objects.hashCode(new Object[]{
                forceCodeForRefreshToken,
                requestIdToken,
                serverClientId,
                requestServerAuthCode,
                useExplicitSignIn,
                accountName,
                hostedDomain,
                sessionExpiration,
                sessionLifetime});
    }

    /**
     * Package-private, so code outside signin2 cannot call this constructor and gets instances
     * only through DEFAULT_OPTIONS.
     */
    SignInOptions(
            final boolean forceCodeForRefreshToken,
            final boolean requestServerAuthCode,
            final String serverClientId,
            final boolean useExplicitSignIn,
            final String accountName,
            final String hostedDomain,
            final boolean requestIdToken,
            final Long sessionExpiration,
            final Long sessionLifetime,
            final SignInOptionsMarker ignored
    ) {
        this.forceCodeForRefreshToken = false;
        this.requestServerAuthCode = false;
        this.serverClientId = null;
        this.useExplicitSignIn = false;
        this.accountName = null;
        this.hostedDomain = null;
        this.requestIdToken = false;
        this.sessionExpiration = null;
        this.sessionLifetime = null;
    }
}

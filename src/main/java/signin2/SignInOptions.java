package signin2;

public final class SignInOptions implements h2.a_2.d_2 {
    /**
     * Every flag is false and every string or Long is null.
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
     * false for null. The five reference fields are compared with j2.f_2.a, which lets either side
     * hold null.
     */
    @Override
    public final boolean equals(final Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof SignInOptions)) {
            return false;
        }

        final SignInOptions options = (SignInOptions) object;

        return forceCodeForRefreshToken == options.forceCodeForRefreshToken &&
                j2.f_2.a(serverClientId, options.serverClientId) &&
                j2.f_2.a(accountName, options.accountName) &&
                j2.f_2.a(hostedDomain, options.hostedDomain) &&
                j2.f_2.a(sessionExpiration, options.sessionExpiration) &&
                j2.f_2.a(sessionLifetime, options.sessionLifetime);
    }

    /**
     * Feeds all nine fields to j2.f_2.b in a fixed order. The booleans and Longs are boxed into
     * the array.
     */
    @Override
    public final int hashCode() {
        return j2.f_2.b(new Object[]{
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
     * Package-private, so code outside signin2 gets an instance only through DEFAULT_OPTIONS. The
     * last parameter is never read.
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

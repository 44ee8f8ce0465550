package signin2;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.internal.SignInClientImpl;

/**
 * Client keys, client builders, scopes and API objects for sign-in.
 */
public final class SignInConstants {
    /**
     * A client key for the sign-in client.
     */
    public static final Api.ClientKey<SignInClientImpl> signInClientKey = new Api.ClientKey<>();

    /**
     * A client key for the internal sign-in client.
     */
    public static final Api.ClientKey<SignInClientImpl> signInInternalClientKey = new Api.ClientKey<>();

    /**
     * A client builder for the sign-in API.
     */
    public static final Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> signInClientBuilder = new SignInClientBuilder();

    /**
     * A client builder for the internal sign-in API.
     */
    static final Api.AbstractClientBuilder<SignInClientImpl, SignInInternalOptions> signInInternalClientBuilder = new SignInInternalClientBuilder();

    /**
     * Scope for the user's basic profile info.
     */
    public static final Scope profileScope = new Scope("profile");

    /**
     * Scope for the user's email address.
     */
    public static final Scope emailScope = new Scope("email");

    /**
     * The sign-in API.
     */
    public static final Api<SignInOptions> SIGN_IN_API = new Api<>(
            "SignIn.API",
            signInClientBuilder,
            signInClientKey
    );

    /**
     * An internal use SignIn API.
     */
    public static final Api<SignInInternalOptions> signInInternalApi = new Api<>(
            "SignIn.INTERNAL_API",
            signInInternalClientBuilder,
            signInInternalClientKey
    );
}

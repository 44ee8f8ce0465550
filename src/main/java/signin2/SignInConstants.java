package signin2;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.internal.a_2;

/**
 * Client keys, client builders, scopes and API objects for sign-in.
 */
public final class SignInConstants {
    /**
     * A client key for the sign-in client.
     */
    public static final h2.a_2.g_2<a_2> signInClientKey = new h2.a_2.g_2<>();

    /**
     * A client key for the internal sign-in client.
     */
    public static final h2.a_2.g_2<a_2> signInInternalClientKey = new h2.a_2.g_2<>();

    /**
     * A client builder for the sign-in API.
     */
    public static final h2.a_2.a_3<a_2, SignInOptions> signInClientBuilder = new SignInClientBuilder();

    /**
     * A client builder for the internal sign-in API.
     */
    static final h2.a_2.a_3<a_2, SignInInternalOptions> signInInternalClientBuilder = new SignInInternalClientBuilder();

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
    public static final h2.a_2<SignInOptions> SIGN_IN_API = new h2.a_2<>(
            "SignIn.API",
            signInClientBuilder,
            signInClientKey
    );

    /**
     * An internal use SignIn API.
     */
    public static final h2.a_2<SignInInternalOptions> signInInternalApi = new h2.a_2<>(
            "SignIn.INTERNAL_API",
            signInInternalClientBuilder,
            signInInternalClientKey
    );
}

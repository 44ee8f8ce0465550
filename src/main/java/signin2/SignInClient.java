package signin2;

public interface SignInClient extends h2.a_2.f_2 {
    /**
     * Delivers the sign-in outcome to the given callbacks.
     */
    void requestSignInResult(final g3.c_2 callbacks);

    /**
     * Disconnects and clears the client's sign-in state.
     */
    void disconnectAndClear();
}

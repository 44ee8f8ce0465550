// Stand-in for Google Play services sign-in (the internal sign-in API's options, renamed signin2.SignInInternalOptions): a type only.
package signin2;

final class SignInInternalOptions implements h2.a_2.d_2 {
}

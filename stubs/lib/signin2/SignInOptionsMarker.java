// Stand-in for Google Play services sign-in (the constructor marker of SignInOptions, renamed signin2.SignInOptionsMarker): a type only.
package signin2;

final class SignInOptionsMarker {
}

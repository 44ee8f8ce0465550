// Stand-in for Google Play services sign-in (the internal sign-in API's options, renamed signin2.SignInInternalOptions): a type only.
package signin2;

import com.google.android.gms.common.api.Api;

final class SignInInternalOptions implements Api.ApiOptions.Optional {
}

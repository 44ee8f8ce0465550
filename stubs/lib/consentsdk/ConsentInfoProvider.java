// Stand-in for Google's User Messaging Platform (ConsentInformation, renamed consentsdk): the consent status; ConsentPlatform
// gives the one answer of this build.
package consentsdk;

import android.app.Activity;

public interface ConsentInfoProvider {
    interface UpdateSuccessListener {
        void onConsentInfoUpdated();
    }

    interface UpdateFailureListener {
        void onConsentInfoUpdateFailure(ConsentError error);
    }

    void requestUpdate(Activity activity, RequestParams params, UpdateSuccessListener success, UpdateFailureListener failure);

    /** 1 = consent not required, 2 = required. */
    int getStatus();
}

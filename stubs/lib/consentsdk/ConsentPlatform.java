// Stand-in for Google's User Messaging Platform (UserMessagingPlatform, renamed consentsdk): a consent service that reports
// consent as not required and hands out a form that is shown only when the app asks for it.
package consentsdk;

import android.app.Activity;
import android.content.Context;

public class ConsentPlatform {
    public interface FormLoadSuccessListener {
        void onFormLoaded(PrivacyForm form);
    }

    public interface FormLoadFailureListener {
        void onFormLoadFailure(ConsentError error);
    }

    private static final ConsentInfoProvider consentInfo = new ConsentInfoProvider() {
        @Override
        public void requestUpdate(Activity activity, RequestParams params, UpdateSuccessListener success, UpdateFailureListener failure) {
            // Succeeds at once and ignores params; the library calls back only after a network
            // update.
            success.onConsentInfoUpdated();
        }

        @Override
        public int getStatus() {
            return 1; // not required
        }
    };

    public static ConsentInfoProvider getConsentInfo(Context context) {
        return consentInfo;
    }

    /** The form has no page to show here: showing it reports at once that the user closed it, without error. */
    public static void loadForm(Context context, FormLoadSuccessListener success, FormLoadFailureListener failure) {
        success.onFormLoaded(new PrivacyForm() {
            @Override
            public void show(Activity activity, DismissListener listener) {
                listener.onDismissed(null);
            }
        });
    }
}

// Stand-in for Google's User Messaging Platform (ConsentForm, renamed consentsdk): the consent form that ConsentPlatform.loadForm hands out.
package consentsdk;

import android.app.Activity;

public interface PrivacyForm {
    interface DismissListener {
        void onDismissed(ConsentError error);
    }

    void show(Activity activity, DismissListener listener);
}

/*
 * Receives a loaded privacy form and stores it on the ConsentManager so that showPrivacyOptions
 * can reuse it. It shows the form only in YES_FORCED mode, or in IF_REQUIRED mode when status 2 is
 * reported. Dismissal is passed to FormDismissCallback, which reads this object's manager and
 * activity.
 */
package app.net.task;

import android.app.Activity;

import consentsdk.ConsentPlatform;
import consentsdk.PrivacyForm;

class FormLoadCallback implements ConsentPlatform.FormLoadSuccessListener
{
    final ConsentManager consentManager;
    final ConsentManager.FormMode mode;
    final Activity activity;

    @Override
    public void onFormLoaded(final PrivacyForm form)
    {
        // Stored before the show decision, so a load in NO mode still makes the form available.
        consentManager.consentForm = form;

        // Show the form only when forced, or in IF_REQUIRED mode when status 2 (required) is reported.
        boolean showForm = mode == ConsentManager.FormMode.YES_FORCED;
        if (mode == ConsentManager.FormMode.IF_REQUIRED)
        {
            if (consentManager.consentInfo.getStatus() == 2) showForm = true;
        }
        if (!showForm) return;

        form.show(
                activity,
                new FormDismissCallback(this));
    }

    FormLoadCallback(final ConsentManager consentManager, final ConsentManager.FormMode mode, final Activity activity)
    {
        this.consentManager = consentManager;
        this.mode = mode;
        this.activity = activity;
    }
}

/*
 * Handles dismissal of a form shown by FormLoadCallback: it updates the no-ads counter and
 * preloads a fresh form without showing it, using the owner's manager and activity.
 */
package app.net.task;

import consentsdk.ConsentError;
import consentsdk.PrivacyForm;

class FormDismissCallback implements PrivacyForm.DismissListener
{
    final FormLoadCallback owner;

    @Override
    public void onDismissed(ConsentError error)
    {
        owner.consentManager.updateNoAdsCount(owner.activity);
        owner.consentManager.loadConsentForm(owner.activity, ConsentManager.FormMode.NO);
    }

    FormDismissCallback(FormLoadCallback owner)
    {
        this.owner = owner;
    }
}

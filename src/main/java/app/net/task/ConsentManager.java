/*
 * Runs the consent form lifecycle together with a persisted counter that forces the form after
 * repeated checks without ad consent. requestConsent first turns IF_REQUIRED into YES_FORCED when
 * the must-show flag is stored. It then refreshes consent info, whose success callback loads a
 * form through FormLoadCallback. That callback stores the form and may show it, and each dismissal
 * loads a fresh form in NO mode. The counter, the must-show flag and the cached required flag are
 * preference keys shared by updateNoAdsCount, requestConsent and isConsentRequired.
 */
package app.net.task;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import consentsdk.ConsentError;
import consentsdk.ConsentInfoProvider;
import consentsdk.ConsentPlatform;
import consentsdk.PrivacyForm;
import consentsdk.RequestParams;

public class ConsentManager
{
    /**
     * Stays null until reloadConsentForm obtains it; while null, several methods return early or
     * fall back to the cached preference.
     */
    ConsentInfoProvider consentInfo = null;
    /**
     * Assigned by FormLoadCallback on each successful load; isFormAvailable and showPrivacyOptions
     * need it to be non-null.
     */
    PrivacyForm consentForm = null;

    public enum FormMode
    {
        NO,  // Load the form without showing it.
        IF_REQUIRED, // Show form if consent is required or the no-ads counter demands it.
        YES_FORCED  // Always show form.
    }

    /**
     * Counts only while consent is required and ad consent is missing. For example, a stored count
     * of 19 becomes 20, which is reset to 0 and sets the must-show flag; a stored count of 5
     * becomes 6 with the flag false.
     */
    final synchronized void updateNoAdsCount(Activity activity)
    {
        if (consentInfo == null) return;

        if (!isConsentRequired(activity))
        {
            return;
        }

        if (!ConsentChecker.hasAdConsent(activity))
        {
            // Count calls without ad consent; at 20 the form is forced on the next request.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            int count = prefs.getInt("CMP_NOAds_Count", 0) + 1;
            boolean mustShowCMP = false;
            if (count >= 20)
            {
                count = 0;
                mustShowCMP = true;
            }
            prefs.edit().putInt("CMP_NOAds_Count", count).putBoolean("CMP_NOAds_MustShowCMP", mustShowCMP).apply();
        }
    }

    private void reloadConsentForm(Activity activity, FormMode mode)
    {
        try {
            RequestParams.Builder builder = new RequestParams.Builder();
            builder.setUnderAgeTag(false);
            RequestParams params = builder.build();

            // Replaces consentInfo on every call; the form is loaded, in the requested mode, only
            // from the success callback of requestUpdate.
            consentInfo = ConsentPlatform.getConsentInfo(activity);
            consentInfo.requestUpdate(activity, params, () -> ConsentManager.this.loadConsentForm(activity, mode), ConsentManager::handleFormError);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The mode and activity travel in FormLoadCallback, which decides after loading whether the
     * form is shown.
     */
    final void loadConsentForm(final Activity activity, final FormMode mode)
    {
        if (consentInfo == null) return;

        try {
            ConsentPlatform.loadForm(
                    activity, new FormLoadCallback(this, mode, activity),
                    new ConsentPlatform.FormLoadFailureListener()
                    {
                        @Override
                        public void onFormLoadFailure(ConsentError error)
                        {
                        }
                    });
        }
        catch (Exception e)
        {
        }
    }

    private static void handleFormError(ConsentError error)
    {
        /* no error handling */
    }

    /**
     * Without consent info, this returns the last cached answer, which is true if nothing was ever
     * stored; with consent info, it stores the status-derived answer for later calls.
     */
    public boolean isConsentRequired(Activity activity)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        if (consentInfo == null) return prefs.getBoolean("CMP_IsCMPRequired", true);
        // status 1 means consent is not required
        boolean required = consentInfo.getStatus() != 1;
        prefs.edit().putBoolean("CMP_IsCMPRequired", required).apply();
        return required;
    }

    /**
     * updateNoAdsCount runs after reloadConsentForm so that consentInfo has already been assigned
     * when the counter is checked.
     */
    public void requestConsent(Activity activity, FormMode mode)
    {
        if (mode == FormMode.IF_REQUIRED)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            if (prefs.getBoolean("CMP_NOAds_MustShowCMP", false))
            {
                // The flag is cleared as soon as it is read, so each time the counter reaches 20
                // it forces exactly one display.
                prefs.edit().putBoolean("CMP_NOAds_MustShowCMP", false).apply();
                mode = FormMode.YES_FORCED;
            }
        }
        reloadConsentForm(activity, mode);
        updateNoAdsCount(activity);
    }

    /**
     * True when showPrivacyOptions has a form to show.
     */
    public boolean isFormAvailable(Activity activity)
    {
        // Becomes true only after at least one form has loaded.
        return (consentInfo != null) && (consentForm != null);
    }

    public void showPrivacyOptions(Activity activity)
    {
        if ((consentInfo != null) && (consentForm != null))
        {
            try {
                consentForm.show(activity, new PrivacyForm.DismissListener() {

                    @Override
                    public void onDismissed(ConsentError e)
                    {
                        // The counter is updated against the choices just made, and a new form is
                        // preloaded unshown so the options can be opened again.
                        updateNoAdsCount(activity);
                        ConsentManager.this.loadConsentForm(activity, FormMode.NO);
                    }
                });
            }
            catch (Exception e)
            {
            }
        }
    }

}

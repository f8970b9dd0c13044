/*
 * Wraps Google User Messaging Platform consent handling in a lazily created singleton.
 * checkGatherConsent first requests a consent-info update and saves the resulting status. It then
 * asks UMP to show the consent form if one is needed, and reports either an error or null to the
 * listener. Every UMP call except showPrivacyOptionsForm uses CurrentActivity.get() at the moment
 * it is made; that method takes its activity from the caller. getIsUserPurposeConsents reads the
 * IAB TCF purpose-consent string from the default shared preferences to decide whether the
 * required purposes were granted.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class LDAdHelperGoogleUMP {
    /**
     * Receives the FormError from the update or from the form, or null when the form closed
     * without error and ads may be requested.
     */
    public interface CheckGatherConsentCompleteListener {
        void consentGatheringComplete(FormError formError);
    }

    private static final String kLDAdHelperGoogleUMPTAG = "LDAdHelperGoogleUMP";
    /**
     * Created on the first sharedInstance call and never reset.
     */
    private static LDAdHelperGoogleUMP adHelperGoogleUMPInstance = null;

    private final ConsentInformation consentInformation;
    /**
     * Stays UNKNOWN until a consent-info update succeeds. getLastConsentStatus returns this saved
     * value, while getConsentStatus asks UMP each time.
     */
    private int m_LastConsentStatus = ConsentInformation.ConsentStatus.UNKNOWN;

    private LDAdHelperGoogleUMP() {
        consentInformation = UserMessagingPlatform.getConsentInformation(CurrentActivity.get());
    }

    /**
     * The first call binds ConsentInformation to whatever CurrentActivity.get() returns
     * at that moment; later calls reuse it.
     */
    public static LDAdHelperGoogleUMP sharedInstance() {
        if (adHelperGoogleUMPInstance == null) {
            adHelperGoogleUMPInstance = new LDAdHelperGoogleUMP();
        }

        return adHelperGoogleUMPInstance;
    }

    public void checkGatherConsent(CheckGatherConsentCompleteListener listener) {
        ConsentRequestParameters _params = new ConsentRequestParameters
                .Builder()
                .build();

        consentInformation.requestConsentInfoUpdate(CurrentActivity.get(), _params, (ConsentInformation.OnConsentInfoUpdateSuccessListener) () -> {
            // Goes through sharedInstance() rather than this; once the singleton exists, both are
            // the same object.
            m_LastConsentStatus = LDAdHelperGoogleUMP.sharedInstance().getConsentStatus();

            LDAdHelperGoogleUMP.sharedInstance().loadAndShowConsentFormIfRequired(listener);

        }, (ConsentInformation.OnConsentInfoUpdateFailureListener) requestConsentError -> {
            // Consent has failed.
            if (listener != null) {
                // On update failure the form step is skipped and the listener gets the update
                // error.
                listener.consentGatheringComplete(requestConsentError);
            }
        });
    }

    private void loadAndShowConsentFormIfRequired(CheckGatherConsentCompleteListener listener) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(CurrentActivity.get(), new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(@Nullable FormError formError) {
                if (formError != null) {
                    if (listener != null) {
                        listener.consentGatheringComplete(formError);
                    }
                } else {
                    // If the form closes without error but canRequestAds is false, the listener is
                    // never called, so a caller waiting for completion gets no callback.
                    if (LDAdHelperGoogleUMP.sharedInstance().canRequestAds()) {
                        if (listener != null) {
                            listener.consentGatheringComplete(null);
                        }
                    }
                }
            }
        });
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public int getLastConsentStatus() {
        return m_LastConsentStatus;
    }

    public int getConsentStatus() {
        return consentInformation.getConsentStatus();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener dismissListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, dismissListener);
    }

    /**
     * Returns true when no string is stored, when it is empty, or when reading throws. Returns
     * false when the first character is not '1', when the string is shorter than 7, or when any
     * checked position holds '0'. For example, "1111111" gives true, "1101111" gives false because
     * index 2 is '0', and "111111" gives false because its length is 6.
     */
    public boolean getIsUserPurposeConsents() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CurrentActivity.get());
        if (prefs == null) {
            return false;
        }
        try {
            String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
            if (!purposeConsents.isEmpty()) {

                // One character per purpose; purposes 1, 2, 3, 4 and 7 are required,
                // and 9 and 10 too when present.

                int _length = purposeConsents.length();
                // Always true here, because the empty case has already returned above.
                if (_length > 0) {
                    boolean purpose1Consented = false;
                    if (purposeConsents.charAt(0) == '1') {
                        purpose1Consented = true;
                    }
                    if (purpose1Consented) {
                        if (_length >= 7) {
                            boolean otherRequiredPurposesConsented = true;

                            if (purposeConsents.charAt(1) == '0') {
                                otherRequiredPurposesConsented = false;
                            }
                            if (purposeConsents.charAt(2) == '0') {
                                otherRequiredPurposesConsented = false;
                            }
                            if (purposeConsents.charAt(3) == '0') {
                                otherRequiredPurposesConsented = false;
                            }
                            if (purposeConsents.charAt(6) == '0') {
                                otherRequiredPurposesConsented = false;
                            }

                            // Index 7 is never checked, so a length-8 string such as "11110110"
                            // passes on indices 0-3 and 6 alone.
                            if (_length >= 9) {
                                if (purposeConsents.charAt(8) == '0') {
                                    otherRequiredPurposesConsented = false;
                                }
                            }
                            if (_length >= 10) {
                                if (purposeConsents.charAt(9) == '0') {
                                    otherRequiredPurposesConsented = false;
                                }
                            }

                            if (!otherRequiredPurposesConsented) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception | Error e) {
            return true;
        }

        // Reached only when every checked position held a value other than '0'.
        return true;
    }
}

package com.belvirex.toolkit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Wraps the UMP consent information. When no activity existed at construction the field stays null
 * and every query falls back: ads allowed, privacy options not required, status NOT_REQUIRED.
 */
public class GoogleMobileAdsConsentManager {

    /**
     * The GoogleMobileAdsConsentManager instance.
     */
    private static GoogleMobileAdsConsentManager mInstance;

    /**
     * The consent information client.
     */
    private ConsentInformation mConsentInformation = null;

    // Consent status read after the last consent info update (0 until then)
    private int mLastConsentStatus = ConsentInformation.ConsentStatus.UNKNOWN;

    /**
     * Consent gathering listener interface.
     */
    public interface OnConsentGatheringCompleteListener {
        /**
         * Called when consent gathering is complete.
         *
         * @param error The consent gathering error, if present.
         */
        void consentGatheringComplete(@Nullable FormError error);
    }

    /**
     * The activity is read once. Because getInstance caches the first instance, one created before
     * the activity exists keeps null consent information for the life of the process.
     */
    private GoogleMobileAdsConsentManager() {
        if(CurrentActivity.get() != null)
            mConsentInformation = UserMessagingPlatform.getConsentInformation(CurrentActivity.get());
    }

    /**
     * The GoogleMobileAdsConsentManager singleton instance.
     */
    public static GoogleMobileAdsConsentManager getInstance() {
        if(mInstance == null) {
            mInstance = new GoogleMobileAdsConsentManager();
        }

        return mInstance;
    }

    /**
     * Check whether ads can be requested (always true without consent information)
     * @return  True if ads can be requested, otherwise is false
     */
    public boolean canRequestAds() {
        if(mConsentInformation == null)
            return true;

        return mConsentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        if(mConsentInformation == null)
            return false;

        return mConsentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    private final boolean TEST_MODE = false;

    /**
     * Helper method to call the UMP SDK methods to request consent information and load/show
     * a consent form if necessary.
     * @param activity The Activity context
     * @param onConsentGatheringCompleteListener    The consent complete listener
     */
    public void gatherConsent(
            @NonNull final Activity activity,
            @Nullable final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {

        try {
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .build();

            // Without consent information the listener is never called.
            if(mConsentInformation != null) {
                mConsentInformation.requestConsentInfoUpdate(
                        activity,
                        params,
                        () -> {
                            try {
                                // The consent information state was updated (Updated)
                                mLastConsentStatus = getConsentStatus();

                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                        activity,
                                        loadAndShowError -> {
                                            try {
                                                if (loadAndShowError != null) {
                                                    try {
                                                        // Consent gathering failed.
                                                        if (onConsentGatheringCompleteListener != null)
                                                            onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError);
                                                    } catch (Exception | Error exc) {
                                                    }
                                                    return;
                                                }

                                                try {
                                                    // Consent has been gathered.
                                                    if (onConsentGatheringCompleteListener != null)
                                                        onConsentGatheringCompleteListener.consentGatheringComplete(null);
                                                } catch (Exception | Error exc) {
                                                }
                                            } catch (Exception | Error exc) {
                                            }
                                        }
                                );
                            } catch (Exception | Error exc) {
                            }

                        },
                        formError -> {
                            // Consent info update failed
                            try {
                                if (onConsentGatheringCompleteListener != null) {
                                    onConsentGatheringCompleteListener.consentGatheringComplete(formError);
                                }
                            } catch (Exception | Error exc) {
                            }
                        });
            } // if(mConsentInformation != null)
        }
        catch (Exception | Error errorOrExc) {
        }
    }

    /**
     * Does not depend on mConsentInformation, so it calls into UMP even when the queries above
     * fall back.
     */
    public void showPrivacyOptionsForm(@NonNull Activity activity, @Nullable ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }

    public int getLastConsentStatus() {
        return mLastConsentStatus;
    }

    /**
     * 0: Unknown
     * 1: Consent is not required (also returned without consent information)
     * 2: Consent is required but not yet obtained
     * 3: Consent is obtained
     * @return The current consent status
     */
    public int getConsentStatus() {
        if(mConsentInformation == null)
            return ConsentInformation.ConsentStatus.NOT_REQUIRED;

        return mConsentInformation.getConsentStatus();
    }

    /**
     * get the user purpose of consents
     *
     * @return true if no consent was gathered or the checked purposes are all consented, otherwise return false
     */
    public boolean isUserPurposeConsents() {
        try {
            Activity appActivity = CurrentActivity.get();
            if (appActivity == null) return false;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appActivity);

            if (prefs == null) return false;

            String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");

            // Not gather consent
            if (purposeConsents.isEmpty()) return true;

            // Got consent: check purposes 1, 2, 3, 4, 7 and, when present, 9 and 10
            int strLength = purposeConsents.length();
            boolean allow = purposeConsents.charAt(0) == '1';
            if (allow == false) return false;
            // A string shorter than 7 fails even when purpose 1 is consented.
            if (strLength < 7) return false;
            // From index 1 on, only an explicit '0' fails, whereas index 0 must be exactly '1'.
            if (purposeConsents.charAt(1) == '0')
                return false;
            if (purposeConsents.charAt(2) == '0')
                return false;
            if (purposeConsents.charAt(3) == '0')
                return false;
            if (purposeConsents.charAt(6) == '0')
                return false;
            if (strLength < 9) return allow;
            if (purposeConsents.charAt(8) == '0')
                return false;
            if (strLength < 10) return allow;
            if (purposeConsents.charAt(9) == '0')
                return false;
            return allow;
        } catch (Exception | Error errorOrException) {
            // On error, assume consent was given
            return true;
        }
    }
}

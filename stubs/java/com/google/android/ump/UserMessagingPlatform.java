// Stand-in for Google's User Messaging Platform (com.google.android.ump.UserMessagingPlatform).
// Consent is required where the device's country (its locale's region) is in the EEA or the UK, else
// not. The consent status is kept in the app's preferences from one session to the next. The form is
// a plain dialog with Consent / Do not consent; the choice is written to the default
// SharedPreferences as the IAB TCF strings (IABTCF_PurposeConsents, IABTCF_gdprApplies), as UMP does.
// Callbacks arrive on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class UserMessagingPlatform {
    private static final Set<String> EEA_AND_UK = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB"));
    private static final String PREFS = "ump_consent";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new Info(context.getApplicationContext());
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Info info = (Info) getConsentInformation(activity);
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            showForm(activity, info, listener);
        } else {
            MAIN.post(() -> listener.onConsentFormDismissed(null));
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Info info = (Info) getConsentInformation(activity);
        if (info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            showForm(activity, info, listener);
        } else {
            MAIN.post(() -> listener.onConsentFormDismissed(new FormError(3, "Privacy options form is not required")));
        }
    }

    private static void showForm(Activity activity, Info info, ConsentForm.OnConsentFormDismissedListener listener) {
        System.out.println("ump: consent form shown");
        // UMP shows a form that is loaded and configured through its service; here it is always
        // this fixed two-button dialog, which cannot be cancelled.
        new AlertDialog.Builder(activity)
                .setTitle("Privacy choices")
                .setMessage("Jewels Legend and its partners ask for your consent to use your data for personalised ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> info.decide(true, listener))
                .setNegativeButton("Do not consent", (dialog, which) -> info.decide(false, listener))
                .show();
    }

    private static final class Info implements ConsentInformation {
        private final Context mContext;

        Info(Context context) {
            mContext = context;
        }

        private SharedPreferences prefs() {
            return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        @Override
        public int getConsentStatus() {
            return prefs().getInt("consentStatus", ConsentStatus.UNKNOWN);
        }

        @Override
        public boolean canRequestAds() {
            int status = getConsentStatus();
            return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            if (getConsentStatus() == ConsentStatus.UNKNOWN) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return prefs().getBoolean("required", false) ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            // Unlike UMP, which asks its service, this stub takes the region from the country of
            // the first locale and never calls the failure listener.
            Locale locale = activity.getResources().getConfiguration().getLocales().get(0);
            String country = locale.getCountry().toUpperCase(Locale.ROOT);
            MAIN.post(() -> {
                boolean required = EEA_AND_UK.contains(country);
                int status = getConsentStatus();
                if (required && status != ConsentStatus.OBTAINED) {
                    status = ConsentStatus.REQUIRED;
                } else if (!required) {
                    status = ConsentStatus.NOT_REQUIRED;
                }
                prefs().edit().putInt("consentStatus", status).putBoolean("required", required).apply();
                System.out.println("ump: consent info updated, country " + country + ", status " + status);
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        void decide(boolean consent, ConsentForm.OnConsentFormDismissedListener listener) {
            // UMP also writes the full TC string and other IABTCF keys; this stub writes only
            // these two.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    .putInt("IABTCF_gdprApplies", 1)
                    .putString("IABTCF_PurposeConsents", consent ? "1111111111" : "0000000000")
                    .apply();
            prefs().edit().putInt("consentStatus", ConsentStatus.OBTAINED).apply();
            System.out.println("ump: consent " + (consent ? "given" : "refused"));
            listener.onConsentFormDismissed(null);
        }
    }
}

/*
 * Runs the ad consent flow and the Google Mobile Ads SDK for the game activity, then starts
 * banner, interstitial and rewarded loading. initialize stores the UMP consent information and
 * asks for an update. On success the consent status is saved and the consent form is shown if
 * required; a failed update or a form error goes straight to SDK initialization. When a form is
 * dismissed without error, the result is pushed to the mediation networks' privacy settings on the
 * ads executor, and SDK initialization follows after a delay. Public show and visibility calls are
 * reposted to the UI thread, and each callback holds the controller through a WeakReference and
 * rechecks the destroyed flag.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import java.lang.ref.WeakReference;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.cpp.AppActivity;

public class AdmobController extends AdsController {
    /**
     * Set by destroy and checked first by most methods and callbacks, so tasks still queued when
     * the controller is destroyed return without doing anything.
     */
    private final AtomicBoolean mIsDestroyed = new AtomicBoolean(false);
    /**
     * Stays null until initialize finds an activity. While it is null, getConsentStatus reports
     * UNKNOWN, canRequestAds reports true and isPrivacyOptionsRequired reports false.
     */
    private volatile ConsentInformation mConsentInformation = null;
    private final AtomicInteger mLastConsentStatus = new AtomicInteger(ConsentInformation.ConsentStatus.UNKNOWN);
    /**
     * Guards initializeSdk, which is reached from several paths: stored consent in gatherConsent,
     * update failure, form dismissal and form error. Once set it is never cleared, and later calls
     * return without touching the SDK.
     */
    private boolean mInitializeSdk = false;
    private final AtomicBoolean mIsInitializeSdkCompleted = new AtomicBoolean(false);
    /**
     * One-shot flags flipped by compareAndSet in onRvDone and onBannerDone, so only the first call
     * of each acts.
     */
    private final AtomicBoolean mRvDone = new AtomicBoolean(false);
    private final AtomicBoolean mBannerDone = new AtomicBoolean(false);
    private final AdmobBanner mBanner = new AdmobBanner(this);
    private final AdmobInterstitial mInterstitial = new AdmobInterstitial(this);
    private final AdmobRewarded mRewarded = new AdmobRewarded(this);

    public AdmobController(@NonNull final AppActivity activity) {
    }

    public boolean isDestroyed() {
        return mIsDestroyed.get();
    }

    private int getConsentStatus() {
        if (mConsentInformation != null) {
            return mConsentInformation.getConsentStatus();
        } else {
            return ConsentInformation.ConsentStatus.UNKNOWN;
        }
    }

    public boolean canRequestAds() {
        if (mConsentInformation != null) {
            return mConsentInformation.canRequestAds();
        } else {
            return true;
        }
    }

    private int getLastConsentStatus() {
        return mLastConsentStatus.get();
    }

    @Override
    public void initialize() {
        if (isDestroyed()) {
            return;
        }
        
        // With no current activity no consent information is fetched, so the whole consent and SDK
        // chain does not start on this call.
        final AppActivity activity = CurrentActivity.get();
        if (activity == null) {
            return;
        }

        mConsentInformation = UserMessagingPlatform.getConsentInformation(activity);
        gatherConsent();
    }

    @Override
    public boolean isInitializeSdkCompleted() {
        return mIsInitializeSdkCompleted.get();
    }

    private void gatherConsent() {
        if (isDestroyed()) {
            return;
        }
        
        // The update request is asynchronous, and canRequestAds is checked at once after it. If
        // consent was already granted in an earlier session, the SDK starts without waiting for
        // the update or the form. The mInitializeSdk guard then keeps the later callback paths
        // from starting it again.
        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                final ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
                final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
                mConsentInformation.requestConsentInfoUpdate(activity, params,
                        new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                            @Override
                            public void onConsentInfoUpdateSuccess() {
                                final AdmobController controller = weakThis.get();
                                if (controller != null) {
                                    controller.onConsentInfoUpdateSuccess();
                                }
                            }
                        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                            @Override
                            public void onConsentInfoUpdateFailure(@NonNull final FormError formError) {
                                final AdmobController controller = weakThis.get();
                                if (controller != null) {
                                    controller.onConsentInfoUpdateFailure(formError);
                                }
                            }
                        });
            }
            // This check still runs when there was no activity and no request was sent.
            if (canRequestAds()) {
                initializeSdk();
            }

        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("gatherConsent");
        }
    }

    private void onConsentInfoUpdateSuccess() {
        if (isDestroyed()) {
            return;
        }

        // This snapshot is taken before the form is shown. sendGDPRResult compares it with the
        // status after the first form's dismissal, so that form reports only a change.
        mLastConsentStatus.set(getConsentStatus());
        loadAndShowConsentFormIfRequired();
    }

    /**
     * A failed update shows no form, but the SDK is still started on the ads executor without
     * checking canRequestAds.
     */
    private void onConsentInfoUpdateFailure(@NonNull final FormError formError) {
        if (isDestroyed()) {
            return;
        }

        final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
        AdsExecutor.run(() -> {
            final AdmobController controller = weakThis.get();
            if (controller != null) {
                controller.initializeSdk();
            }
        });
    }

    @MainThread
    private void loadAndShowConsentFormIfRequired() {
        if (isDestroyed()) {
            return;
        }

        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
                // The listener passes false to mark this as the first consent form, not the
                // privacy options form. UMP also calls it when no form was needed, and then
                // sendGDPRResult usually sees an unchanged status.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable final FormError formError) {
                        final AdmobController controller = weakThis.get();
                        if (controller != null) {
                            controller.onConsentFormDismissed(formError, false);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles both forms. On success the GDPR and US results are sent on the ads executor. For the
     * first form, the SDK also starts after a delay argument of 1000, but only if ads may be
     * requested. On error only the first form starts the SDK, right away and without checking
     * canRequestAds.
     */
    private void onConsentFormDismissed(@Nullable final FormError formError, final boolean isPrivacyOptionsForm) {
        if (isDestroyed()) {
            return;
        }

        if (formError == null) {
            final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
            AdsExecutor.run(() -> {
                final AdmobController controller = weakThis.get();
                if (controller != null) {
                    controller.sendGDPRResult(isPrivacyOptionsForm);
                    controller.sendUSCCAResult();
                }
            });
            if (!isPrivacyOptionsForm && canRequestAds()) {
                AdsExecutor.schedule(() -> {
                    final AdmobController controller = weakThis.get();
                    if (controller != null) {
                        controller.initializeSdk();
                    }
                }, 1000);
            }
        } else {
            if (!isPrivacyOptionsForm) {
                final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
                AdsExecutor.run(() -> {
                    final AdmobController controller = weakThis.get();
                    if (controller != null) {
                        controller.initializeSdk();
                    }
                });
            }
        }
    }

    /**
     * Reads the IAB TCF purpose consent string, where character i is '1' when purpose i+1 is
     * consented. Purpose 1 must be '1', the string must have at least 7 characters, and purposes
     * 2, 3, 4 and 7 must not be '0'. Purposes 9 and 10 are checked only when the string is long
     * enough. It returns true when there is no activity, no stored string, or an exception.
     */
    private boolean isUserPurposeConsents() {
        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                if (preferences != null) {
                    final String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
                    if (!purposeConsents.isEmpty()) {
                        boolean hasConsent = true;
                        final int length = purposeConsents.length();
                        final char purpose1Consent = purposeConsents.charAt(0);
                        // The length test runs before indexes 1 to 6 are read, so a short string
                        // returns false instead of throwing. For example, "111111" (6 characters)
                        // gives false.
                        if (purpose1Consent != '1' || length < 7
                                || purposeConsents.charAt(1) == '0') {
                            hasConsent = false;
                        }
                        if (hasConsent
                                && (purposeConsents.charAt(2) == '0'
                                || purposeConsents.charAt(3) == '0' || purposeConsents.charAt(6) == '0')
                        ) {
                            hasConsent = false;
                        }
                        // Purposes 5, 6 and 8 are never checked. For example, "1111101011" has '0'
                        // at indexes 5 and 7 but still gives true.
                        if (hasConsent &&
                                (length >= 9 && purposeConsents.charAt(8) == '0')) {
                            hasConsent = false;
                        }
                        // For example, "1111111110" fails only here, on index 9, and gives false.
                        if (hasConsent && (length >= 10 && purposeConsents.charAt(9) == '0')) {
                            hasConsent = false;
                        }
                        return hasConsent;
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean isPrivacyOptionsRequired() {
        // Acts as the switch between the GDPR path and the US path. sendGDPRResult acts only when
        // this is true, and sendUSCCAResult only when it is false.
        return mConsentInformation != null &&
                mConsentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    @Override
    public void showPrivacyOptionsForm() {
        if (isDestroyed()) {
            return;
        }

        // Returns quietly when no privacy options entry point is needed, so callers need not check
        // first.
        if (!isPrivacyOptionsRequired()) {
            return;
        }

        final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
        // The form is shown from the UI thread. The posted task rechecks the destroyed flag
        // because destroy may run before the task does.
        CurrentActivity.runOnUiThread(() -> {
            final AdmobController controller = weakThis.get();
            if (controller != null) {
                controller.doShowPrivacyOptionsForm();
            }
        });
    }

    @MainThread
    private void doShowPrivacyOptionsForm() {
        if (isDestroyed()) {
            return;
        }

        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
                UserMessagingPlatform.showPrivacyOptionsForm(activity, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable final FormError formError) {
                        // Errors are dropped here, so a failed privacy options form sends no
                        // result and never reaches onConsentFormDismissed.
                        if (formError == null) {
                            final AdmobController controller = weakThis.get();
                            if (controller != null) {
                                controller.onConsentFormDismissed(formError, true);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends one consent value from isUserPurposeConsents to Unity Ads metadata, Pangle, Vungle and
     * the MBridge SDK, then records purpose 1 through FirebaseAnalyticsLibrary.
     */
    private void sendGDPRResult(final boolean isPrivacyOptionsForm) {
        if (isDestroyed()) {
            return;
        }
        
        final AppActivity activity = CurrentActivity.get();
        if (activity == null) {
            return;
        }

        try {
            final int lastConsentStatus = getLastConsentStatus();
            // Without consent information the current status falls back to the saved one. That
            // makes them equal, so the first form sends nothing.
            int currentConsentStatus =
                    mConsentInformation != null ? mConsentInformation.getConsentStatus() : lastConsentStatus;
            // After the first form, an unchanged status means the form left consent as it was, so
            // no network is updated. The privacy options form changes the choices but not the
            // status, so its result is always sent.
            if (!isPrivacyOptionsForm && lastConsentStatus == currentConsentStatus) {
                return;
            }
            // Outside regions where UMP requires a privacy options entry point, no GDPR signal is
            // sent, and sendUSCCAResult handles the result instead.
            if (!isPrivacyOptionsRequired()) {
                return;
            }

            final boolean gdprConsent = isUserPurposeConsents();
            // Pangle and MBridge take an int flag, so consent becomes 1 and refusal 0. For
            // example, a purpose string that fails isUserPurposeConsents sends 0 to both and false
            // to Unity and Vungle.
            final int privacyConsent = gdprConsent ? 1 : 0;
            final MetaData metaData = new MetaData(activity);
            metaData.set("gdpr.consent", gdprConsent);
            metaData.commit();
            PangleMediationAdapter.setGDPRConsent(privacyConsent);
            VunglePrivacySettings.setGDPRStatus(gdprConsent, null);

            final MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
            if (sdk != null) {
                sdk.setConsentStatus(activity, privacyConsent);
            }

            final SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(activity);
            if (preferences != null) {
                final String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
                if (!purposeConsents.isEmpty()) {
                    // Purpose 1 (store and access information on a device) decides consent
                    final boolean consent = purposeConsents.charAt(0) == '1';
                    // The same purpose-1 value is passed for all four arguments, whatever the
                    // other purposes say.
                    FirebaseAnalyticsLibrary.setContent(consent, consent, consent, consent);
                    FirebaseAnalyticsLibrary.logEvent(consent ? "GDPR_GRANTED" : "GDPR_DENIED");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called after every error-free form dismissal, together with sendGDPRResult, but acts only
     * when privacy options are not required. It then sets the do-not-sell and opt-out flags for
     * AppLovin, Unity (privacy.consent false), Pangle (1) and Vungle (CCPA false) without reading
     * any user choice.
     */
    private void sendUSCCAResult() {
        if (isDestroyed()) {
            return;
        }
        
        final AppActivity activity = CurrentActivity.get();
        if (activity == null) {
            return;
        }

        try {
            if (isPrivacyOptionsRequired()) {
                return;
            }

            AppLovinPrivacySettings.setDoNotSell(true, activity);

            final MetaData metaData = new MetaData(activity);
            metaData.set("privacy.consent", false);
            metaData.commit();
            PangleMediationAdapter.setDoNotSell(1);
            VunglePrivacySettings.setCCPAStatus(false);
        } catch (Exception e) {
        }
    }

    private void initializeSdk() {
        if (isDestroyed()) {
            return;
        }

        final Activity activity = CurrentActivity.get();
        if (activity == null) {
            return;
        }

        if (mInitializeSdk) {
            return;
        }
        // The flag is set before the try, so an exception during initialization still blocks any
        // later attempt.
        mInitializeSdk = true;

        try {
            // On low-RAM devices, mediation adapter initialization is turned off and Smaato is not
            // initialized. destroy likewise skips the Smaato adapter's onDestroy on such devices.
            if (AdsLibrary.isLowRamDevice()) {
                MobileAds.disableMediationAdapterInitialization(activity);
            } else {
                final Application app = activity.getApplication();
                if (app != null) {
                    SmaatoSdk.init(app, Config.builder()
                            .setLogLevel(LogLevel.INFO)
                            .setHttpsOnly(false).build(), "YOUR_SMAATO_PUBLISHER_ID");
                }
            }

            final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
            // Completion arrives through a weak reference, so a controller that has already been
            // collected starts no loading.
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(
                        @NonNull final InitializationStatus initializationStatus) {
                    final AdmobController controller = weakThis.get();
                    if (controller != null) {
                        controller.onInitializationComplete();
                    }
                }
            });

        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("MobileAds");
        }
    }

    /**
     * Marks the SDK ready, sets MBridge do-not-track, then schedules the loaders. Rewarded ads
     * load even when ads are removed; banner and interstitial load only when ads are not removed
     * and the device is not low-RAM. Normal device: banner 1000, interstitial 5000 (10000 under
     * low memory), rewarded 2000 (4000). Low RAM: only rewarded, at 1000 (3000).
     */
    private void onInitializationComplete() {
        if (isDestroyed()) {
            return;
        }

        mIsInitializeSdkCompleted.set(true);

        try {
            final MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
            if (sdk != null) {
                // This is set on every completed initialization, whatever the consent result was.
                sdk.setDoNotTrackStatus(true);
            }
        } catch (Exception e) {
        }

        if (!AdsLibrary.isLowRamDevice()) {
            if (!AdsLibrary.isAdRemoved()) {
                mBanner.initialize(1000);
                mInterstitial.delayLoadNextAd(MemoryMonitor.isOnLowMemory() ? 10000 : 5000);
            }
            mRewarded.delayLoadNextAd(MemoryMonitor.isOnLowMemory() ? 4000 : 2000);
        } else {
            mRewarded.delayLoadNextAd(MemoryMonitor.isOnLowMemory() ? 3000 : 1000);
        }
    }

    /**
     * Like the show and removeAds methods, this only posts to the UI thread. The matching do
     * method rechecks the destroyed flag because destroy may run between posting and execution.
     */
    @Override
    public void setBannerVisible(final boolean visible) {
        if (isDestroyed()) {
            return;
        }

        final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
        CurrentActivity.runOnUiThread(() -> {
            final AdmobController controller = weakThis.get();
            if (controller != null) {
                controller.doSetBannerVisible(visible);
            }
        });
    }

    @MainThread
    private void doSetBannerVisible(final boolean visible) {
        if (isDestroyed()) {
            return;
        }

        mBanner.setBannerVisible(visible);
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        // The loaded checks read the loaders directly on the calling thread, with no UI-thread
        // hop.
        return mInterstitial.isLoaded();
    }

    @Override
    public void showInterstitialAd() {
        if (isDestroyed()) {
            return;
        }

        final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
        CurrentActivity.runOnUiThread(() -> {
            final AdmobController controller = weakThis.get();
            if (controller != null) {
                controller.doShowInterstitialAd();
            }
        });
    }

    @MainThread
    private void doShowInterstitialAd() {
        if (isDestroyed()) {
            return;
        }

        mInterstitial.showAd();
    }

    @Override
    public boolean isRewardedAdLoaded() {
        return mRewarded.isLoaded();
    }

    @Override
    public void showRewardedAd() {
        if (isDestroyed()) {
            return;
        }

        final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
        CurrentActivity.runOnUiThread(() -> {
            final AdmobController controller = weakThis.get();
            if (controller != null) {
                controller.doShowRewardedAd();
            }
        });
    }

    @MainThread
    private void doShowRewardedAd() {
        if (isDestroyed()) {
            return;
        }

        mRewarded.showAd();
    }

    @Override
    public void removeAds() {
        if (isDestroyed()) {
            return;
        }

        final WeakReference<AdmobController> weakThis = new WeakReference<>(this);
        CurrentActivity.runOnUiThread(() -> {
            final AdmobController controller = weakThis.get();
            if (controller != null) {
                controller.doRemoveAds();
            }
        });
    }

    @MainThread
    private void doRemoveAds() {
        if (isDestroyed()) {
            return;
        }

        // Only the banner loader is told here; the interstitial and rewarded loaders are not
        // touched.
        mBanner.removeAds();
    }

    /**
     * Resume and pause are passed to all three loaders without checking the destroyed flag.
     */
    @Override
    public void resume() {
        mBanner.resume();
        mInterstitial.resume();
        mRewarded.resume();
    }

    @Override
    public void pause() {
        mBanner.pause();
        mInterstitial.pause();
        mRewarded.pause();
    }

    @Override
    public void destroy() {
        // The flag is set before the loaders are destroyed, so queued callbacks return early.
        mIsDestroyed.set(true);
        mBanner.destroy();
        mInterstitial.destroy();
        mRewarded.destroy();
        if (!AdsLibrary.isLowRamDevice()) {
            SMAAdMobAdapter.onDestroy();
        }
    }

    /**
     * Acts on the first call only. Under low memory, or when nextInt(0, 100) returns 0 to 70 (71
     * of its 100 values), the banner is skipped and onBannerDone schedules the interstitial
     * instead. Otherwise the banner is initialized with 1000. When ads are removed nothing loads,
     * yet the one-shot flag is still spent.
     */
    @Override
    public void onRvDone() {
        if (isDestroyed()) {
            return;
        }

        if (mRvDone.compareAndSet(false, true) && !AdsLibrary.isAdRemoved()) {
            try {
                if (MemoryMonitor.isOnLowMemory() ||
                        ThreadLocalRandom.current().nextInt(0, 100) <= 70) {
                    onBannerDone();
                    return;
                }
            } catch (Exception ignore) {
            }
            mBanner.initialize(1000);
        }
    }

    @Override
    public void onBannerDone() {
        if (isDestroyed()) {
            return;
        }

        // Also one-shot, and also spent when ads are removed. The interstitial delay is 3000, or
        // 6000 under low memory.
        if (mBannerDone.compareAndSet(false, true) && !AdsLibrary.isAdRemoved()) {
            mInterstitial.delayLoadNextAd(MemoryMonitor.isOnLowMemory() ? 6000 : 3000);
        }
    }
}

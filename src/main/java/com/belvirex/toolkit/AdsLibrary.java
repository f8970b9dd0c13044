/*
 * Static facade the game calls for ads: it creates one controller, forwards each request to it,
 * and returns false or does nothing while none exists. Setup has two steps: initialize builds the
 * controller on the main thread, then the first initializeSDK schedules doInitialize on the
 * AdsExecutor thread. warmStart repeats that scheduling after the first start. Atomic flags hold
 * the ad-removed and low-RAM state read by the controllers, and the RESET_* flags let a destroyed
 * format leave an outcome that warmStart replays to the game.
 */
package com.belvirex.toolkit;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AdsLibrary {

    public static final boolean TEST_MODE = false;

    /**
     * Set by the first initializeSDK call and never cleared, so later cold-start calls are ignored
     * and warmStart acts only after one has happened.
     */
    private static final AtomicBoolean CALL_FROM_GL = new AtomicBoolean(false);
    /**
     * Each RESET flag records that a format was destroyed while in use; resetGameUI consumes it
     * once.
     */
    public static final AtomicBoolean RESET_BANNER = new AtomicBoolean(false);
    public static final AtomicBoolean RESET_INTERSTITIAL = new AtomicBoolean(false);
    public static final AtomicBoolean RESET_REWARDED = new AtomicBoolean(false);

    private static final AtomicBoolean IS_AD_REMOVED = new AtomicBoolean(false);
    private static final AtomicBoolean IS_LOW_RAM_DEVICE = new AtomicBoolean(false);

    /**
     * volatile because doInitialize reads it on the executor thread while the main thread sets and
     * clears it.
     */
    private static volatile AdsController mAdsController = null;

    @MainThread
    public static void initialize(@NonNull final AppActivity activity) {
        // When ads are limited, no controller is created, so every other entry point becomes a
        // no-op.
        if (LDUtils.limitAds()) {
            return;
        }

        if (LDUtils.isRussian()) {
            mAdsController = new RussianAdsController(activity);
        } else {
            mAdsController = new AdmobController(activity);
        }
    }

    public static void initializeSDK() {
        if (mAdsController == null) {
            return;
        }

        if (CALL_FROM_GL.compareAndSet(false, true)) {
            // The start is delayed by 3 s under low memory, otherwise by 1 s.
            AdsExecutor.schedule(AdsLibrary::doInitialize, MemoryMonitor.isOnLowMemory() ? 3000 : 1000);
            FirebaseAnalyticsLibrary.logEventSS("f_init_ads", "event_1", "cold_start");
        }
    }

    public static void warmStart() {
        if (mAdsController == null) {
            return;
        }

        if (CALL_FROM_GL.get()) {
            resetGameUI();
            AdsExecutor.schedule(AdsLibrary::doInitialize, MemoryMonitor.isOnLowMemory() ? 3000 : 1000);
            FirebaseAnalyticsLibrary.logEventSS("f_init_ads", "event_1", "warm_start");
        }
    }

    private static void doInitialize() {
        // Runs on the executor thread; both flags are set before controller.initialize, so the
        // controller can read them during setup. A failed preference read leaves the ad-removed
        // flag unchanged.
        try {
            final boolean isAdRemove = Cocos2dxHelper.getBoolForKey("isAdRemoved", false);
            IS_AD_REMOVED.set(isAdRemove);
        } catch (Exception exception) {}

        IS_LOW_RAM_DEVICE.set(LDUtils.isLowRamDevice());
        if (IS_LOW_RAM_DEVICE.get()) {
            FirebaseAnalyticsLibrary.logEventSS("f_log_ram", "event_1", "lessThan3GB");
        } else {
            FirebaseAnalyticsLibrary.logEventSS("f_log_ram", "event_1", "moreThan3GB");
        }

        if (mAdsController != null) {
            mAdsController.initialize();
        }
    }

    public static boolean isAdRemoved() {
        return IS_AD_REMOVED.get();
    }

    public static boolean isLowRamDevice() {
        return IS_LOW_RAM_DEVICE.get();
    }

    private static void resetGameUI() {
        // For each flag that was set, sends banner height 0, an interstitial close or an earned
        // reward, so the game is not left waiting on an ad destroyed while open.
        if (AdsLibrary.RESET_BANNER.compareAndSet(true, false)) {
            CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeUpdateBannerHeight(0));
        }

        if (AdsLibrary.RESET_INTERSTITIAL.compareAndSet(true, false)) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnInterstitialAdClosed);
        }

        if (AdsLibrary.RESET_REWARDED.compareAndSet(true, false)) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnEarnedRewarded);
        }
    }

    public static boolean isPrivacyOptionsRequired() {
        if (mAdsController != null) {
            return mAdsController.isPrivacyOptionsRequired();
        }
        return false;
    }

    public static void showPrivacyOptionsForm() {
        if (mAdsController != null) {
            mAdsController.showPrivacyOptionsForm();
        }
    }

    public static void setBannerVisible(final boolean visible) {
        if (mAdsController != null) {
            mAdsController.setBannerVisible(visible);
        }
    }

    public static boolean isInterstitialAdLoaded() {
        if (mAdsController != null) {
            return mAdsController.isInterstitialAdLoaded();
        }
        return false;
    }

    public static void showInterstitialAd() {
        if (mAdsController != null) {
            mAdsController.showInterstitialAd();
        }
    }

    public static void showInterstitialAdSuccess() {
        FirebaseAnalyticsLibrary.logEventSS("f_show_INT", "event_1", "suc");
    }

    public static void showInterstitialAdFailure() {
        // Only log the event once SDK initialization has completed
        if (mAdsController != null && mAdsController.isInitializeSdkCompleted()) {
            // Splits failures by network availability into no-fill and network causes.
            if (LDUtils.isNetworkAvailable()) {
                FirebaseAnalyticsLibrary.logEventSS("f_show_INT", "event_1", "fail_nofill");
            } else {
                FirebaseAnalyticsLibrary.logEventSS("f_show_INT", "event_1", "fail_network");
            }
        }
    }

    public static boolean isRewardedAdLoaded() {
        if (mAdsController != null) {
            return mAdsController.isRewardedAdLoaded();
        }
        return false;
    }

    public static void showRewardedAd() {
        if (mAdsController != null) {
            mAdsController.showRewardedAd();
        }
    }

    public static void removeAds() {
        // Only the first removal is forwarded to the controller; the flag then stays true.
        if (IS_AD_REMOVED.compareAndSet(false, true) && mAdsController != null) {
            mAdsController.removeAds();
        }
    }

    @MainThread
    public static void resume() {
        if (mAdsController != null) {
            mAdsController.resume();
        }
    }

    @MainThread
    public static void pause() {
        if (mAdsController != null) {
            mAdsController.pause();
        }
    }

    @MainThread
    public static void destroy() {
        // The executor is shut down first so that scheduled loads and initializations are dropped
        // before the controller goes away; CALL_FROM_GL stays set.
        AdsExecutor.destroy();

        if (mAdsController != null) {
            mAdsController.destroy();
            mAdsController = null;
        }
    }
}

/*
 * Keeps one rewarded ad ready for the game by choosing, on each load, between a native rewarded ad
 * and a standard RewardedAd. Load, reward and give-up outcomes reach the game through
 * FunctionLibrary calls posted to the GL thread. A bidding list holds one entry per enabled
 * format: paid events record each format's latest revenue as its price, failed loads mark the
 * format skipped, and loadNextAd sorts the list and loads the first format not skipped. Failed
 * loads retry with a doubling delay capped at one minute, and every close schedules the next load.
 * All SDK callbacks reach this object through weak references and stop acting once the controller
 * is gone or destroy has run.
 */
package com.belvirex.toolkit;

import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belvirex.toolkit.AdNative.NativeAdListener;
import com.belvirex.toolkit.AdNative.NativeItem;
import com.belvirex.toolkit.AdNative.NativeWrapper;
import com.belvirex.toolkit.model.BiddingItem;
import com.belvirex.toolkit.model.BiddingItemType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;

public class AdmobRewarded {

    /**
     * True from showAd until a close callback; destroy reads it to leave a pending reward for the
     * warm-start reset.
     */
    private boolean mOnAdShowing = false;
    /**
     * Counts consecutive failed loads and drives the retry backoff in getDelay; any successful
     * load resets it to 0.
     */
    private int mReloadTimes = 0;
    /**
     * Holds one entry per enabled format: NATIVE first when native is enabled, and NORMAL always.
     * The list is therefore never empty, which loadNextAd relies on when it retries after
     * resetting all skips.
     */
    private final List<BiddingItem> mBiddingList = new ArrayList<>();
    private NativeWrapper mNativeAd = null;
    /**
     * Set on load and cleared by compareAndSet in showAd, so each loaded ad is shown at most once;
     * mNormalAdLoaded works the same way.
     */
    private final AtomicBoolean mNativeAdLoaded = new AtomicBoolean(false);
    private RewardedAd mNormalAd = null;
    private final AtomicBoolean mNormalAdLoaded = new AtomicBoolean(false);
    /**
     * Set by the SDK reward listener while a standard ad is showing, reset at each show, and read
     * when that ad closes.
     */
    private boolean mUserEarnedReward = false;

    // Controller
    private final WeakReference<AdmobController> mController;

    /* #region API */
    private boolean isDestroyed() {
        // Counts as destroyed when the controller has been collected, when destroy has cleared the
        // reference, or when the controller reports destruction itself; every callback checks this
        // first.
        final AdmobController controller = mController.get();
        return controller == null ? true : controller.isDestroyed();
    }

    /**
     * A remote flag, on by default, decides whether the native format takes part; when it is on,
     * the native wrapper is built here. No load starts in the constructor.
     */
    public AdmobRewarded(@NonNull AdmobController controller) {
        mController = new WeakReference<>(controller);
        final boolean nativeSupport = FirebaseRemoteLibrary.getRemoteBool("native_rewarded_enabled", true);
        if (nativeSupport) {
            mBiddingList.add(new BiddingItem(BiddingItemType.NATIVE));
            mBiddingList.add(new BiddingItem(BiddingItemType.NORMAL));
            createNativeAd();
        } else {
            mBiddingList.add(new BiddingItem(BiddingItemType.NORMAL));
        }
    }

    @MainThread
    private void setBiddingPrice(final BiddingItemType type, final double price) {
        for (final BiddingItem item : mBiddingList) {
            if (item.getType() == type) {
                item.setPrice(price);
                break;
            }
        }
    }

    @MainThread
    private void setBiddingSkip(final BiddingItemType type, final boolean skip) {
        for (final BiddingItem item : mBiddingList) {
            if (item.getType() == type) {
                item.setSkip(skip);
                break;
            }
        }
    }

    @MainThread
    private void resetBiddingSkip() {
        for (final BiddingItem item : mBiddingList) {
            item.setSkip(false);
        }
    }

    /**
     * Returns 2^(mReloadTimes+1) seconds, capped at 60 s. Callers increment mReloadTimes first, so
     * failures 1 to 5 wait 4, 8, 16 and 32 s, then 60 s instead of 64. A very large count gives an
     * infinite double whose cast still falls to the cap.
     */
    private long getDelay() {
        final long power = mReloadTimes + 1;
        final long calcTime = (long) (1000L * Math.pow(2, power));
        return Math.min(calcTime, 60 * 1000L);
    }

    @MainThread
    private void createNativeAd() {
        try {
            mNativeAd = new NativeWrapper("RV", true);
            final WeakReference<AdmobRewarded> weakThis = new WeakReference<>(this);
            final String adUnitId = FirebaseRemoteLibrary.getRemoteString("native_rewarded_id", "ca-app-pub-0000000000000000/0000000001");
            final NativeItem item = new NativeItem(
                adUnitId,
                0,
                new NativeAdListener() {

                    @Override
                    public void onAdLoaded(@NonNull NativeAd ad, int requestId) {
                        final AdmobRewarded rewarded = weakThis.get();
                        if (rewarded != null) {
                            rewarded.onNativeAdLoaded(ad, requestId);
                        }
                    }

                    @Override
                    public void onAdClosed(boolean earnedRewarded) {
                        final AdmobRewarded rewarded = weakThis.get();
                        if (rewarded != null) {
                            rewarded.onNativeAdClosed(earnedRewarded);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        final AdmobRewarded rewarded = weakThis.get();
                        if (rewarded != null) {
                            rewarded.onNativeAdFailedToLoad(adError);
                        }
                    }

                    @Override
                    public void onPaidEvent(int precisionType, long valueMicro, @NonNull String currencyCode) {
                        // Paid events are posted to the UI thread before reaching this object,
                        // while the other native callbacks call through directly.
                        CurrentActivity.runOnUiThread(() -> {
                            final AdmobRewarded rewarded = weakThis.get();
                            if (rewarded != null) {
                                rewarded.onNativeAdPaidEvent(precisionType, valueMicro, currencyCode);
                            }
                        });
                    }
                }
            );
            mNativeAd.addNativeItem(item);
        } catch (Exception exception) {
            FirebaseAnalyticsLibrary.logException("createNativeRv");
        }
    }

    @MainThread
    private void onNativeAdLoaded(@NonNull final NativeAd nativeAd, int requestIndex) {
        if (isDestroyed()) {
            // A native ad that arrives after destruction is released at once instead of being
            // kept.
            nativeAd.destroy();
            return;
        }

        if (mNativeAd != null) {
            mNativeAd.setCurNativeAd(nativeAd, requestIndex);
        }
        mReloadTimes = 0;
        mNativeAdLoaded.set(true);
        // Clearing every skip after a success lets the next ranking consider both formats again.
        resetBiddingSkip();
        CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnRewardedAdLoaded);

        // On low-RAM devices, tell the controller this load attempt is done
        if (AdsLibrary.isLowRamDevice()) {
            final AdsController controller = mController.get();
            if (controller != null) {
                controller.onRvDone();
            }
        }
    }

    @MainThread
    private void onNativeAdFailedToLoad(@NonNull final LoadAdError loadAdError) {
        if (isDestroyed()) {
            return;
        }

        // Marking NATIVE skipped sends the retry to the next format that is not skipped, and the
        // delay grows with each consecutive failure.
        setBiddingSkip(BiddingItemType.NATIVE, true);
        mReloadTimes++;
        delayLoadNextAd(getDelay());

        if (AdsLibrary.isLowRamDevice()) {
            final AdsController controller = mController.get();
            if (controller != null) {
                controller.onRvDone();
            }
        }
    }

    @MainThread
    private void onNativeAdClosed(boolean earnedRewarded) {
        if (isDestroyed()) {
            return;
        }

        // Every close clears the shown ad, reports the reward or its give-up and schedules a
        // reload (3 s on low-RAM devices, otherwise 1 s).
        if (mNativeAd != null) {
            mNativeAd.destroyAllCurNativeAd();
        }
        mOnAdShowing = false;
        if (earnedRewarded) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnEarnedRewarded);
        } else {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnGiveUpRewarded);
        }
        delayLoadNextAd(AdsLibrary.isLowRamDevice() ? 3 * 1000L : 1000L);
    }

    @MainThread
    private void onNativeAdPaidEvent(final int precisionType, final long valueMicros, @NonNull final String currencyCode) {
        try {
            final Bundle params = new Bundle();
            // Converts micros to currency units, e.g. 12500 micros gives 0.0125; the same value
            // feeds both events, the revenue task and the bidding price.
            final double value = valueMicros / 1000000d;
            params.putDouble("value", value);
            params.putString("currency", "USD");
            params.putString("ad_format", "native rewarded");
            params.putInt("precision_type", precisionType);
            FirebaseAnalyticsLibrary.logEvent("onPaidEvent", params);
            FirebaseAnalyticsLibrary.logEvent("ad_impression", params);
            new RecordRevenueTask().execute(value);

            // The price is recorded only while alive, since the event can arrive after destroy.
            if (!isDestroyed()) {
                setBiddingPrice(BiddingItemType.NATIVE, value);
            }
        } catch (Exception exception) {}
    }

    public void delayLoadNextAd(long delay) {
        if (isDestroyed()) {
            return;
        }

        // The wait runs on the shared AdsExecutor thread, and the load is then posted back to the
        // UI thread because loadNextAd must run there. If the executor has been shut down, the
        // request is dropped.
        final WeakReference<AdmobRewarded> weakThis = new WeakReference<>(this);
        AdsExecutor.schedule(() -> {
            CurrentActivity.runOnUiThread(() -> {
                final AdmobRewarded rewarded = weakThis.get();
                if (rewarded != null) {
                    rewarded.loadNextAd();
                }
            });
        }, delay);
    }

    @MainThread
    public void loadNextAd() {
        if (isDestroyed()) {
            return;
        }

        try {
            // Orders entries by BiddingItem's own comparison; the first entry not skipped picks
            // the format to load.
            Collections.sort(mBiddingList);
            for (final BiddingItem item : mBiddingList) {
                if (item.skip()) {
                    continue;
                }

                switch (item.getType()) {
                    case NATIVE:
                        loadNativeAd();
                        return;
                    case NORMAL:
                    default:
                        loadNormalAd();
                        return;
                }
            }
            // Reached only when every entry is skipped. Clearing all skips guarantees the
            // recursive call finds an entry, so the method recurses at most once.
            resetBiddingSkip();
            loadNextAd();
        } catch (Exception exception) {
            // Any failure during ranking falls back to the standard format.
            loadNormalAd();
        }
    }

    @MainThread
    public void loadNativeAd() {
        if (isDestroyed()) {
            return;
        }

        final AppActivity activity = CurrentActivity.get();
        // Without an activity or a wrapper, nothing loads and no retry is scheduled.
        if (activity != null && mNativeAd != null) {
            mNativeAd.loadAd(activity, 0);
        }
    }

    @MainThread
    public void loadNormalAd() {
        if (isDestroyed()) {
            return;
        }

        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                final WeakReference<AdmobRewarded> weakThis = new WeakReference<>(this);
                // One of two ad unit IDs is chosen by the low-RAM flag; load results reach this
                // object through a weak reference.
                RewardedAd.load(
                    activity,
                    AdsLibrary.isLowRamDevice() ? "ca-app-pub-0000000000000000/0000000002" : "ca-app-pub-0000000000000000/0000000003",
                    new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {

                        @Override
                        public void onAdLoaded(@NonNull final RewardedAd rewardedAd) {
                            final AdmobRewarded rewarded = weakThis.get();
                            if (rewarded != null) {
                                rewarded.onNormalAdLoaded(rewardedAd);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            final AdmobRewarded rewarded = weakThis.get();
                            if (rewarded != null) {
                                rewarded.onNormalAdFailedToLoad();
                            }
                        }
                    }
                );
            }
        } catch (Exception exception) {
            FirebaseAnalyticsLibrary.logException("loadNormalRV");
        }
    }

    @MainThread
    private void onNormalAdLoaded(@NonNull final RewardedAd rewardedAd) {
        if (isDestroyed()) {
            return;
        }

        // The new ad replaces the reference to any previous one, and its full-screen and paid
        // listeners are attached through a weak reference.
        mNormalAd = rewardedAd;
        mNormalAdLoaded.set(true);
        mReloadTimes = 0;
        resetBiddingSkip();

        final WeakReference<AdmobRewarded> weakThis = new WeakReference<>(this);
        mNormalAd.setFullScreenContentCallback(
            new FullScreenContentCallback() {

                @Override
                public void onAdClicked() {}

                @Override
                public void onAdImpression() {}

                @Override
                public void onAdShowedFullScreenContent() {}

                @Override
                public void onAdDismissedFullScreenContent() {
                    // A normal dismissal leaves the reward decision to mUserEarnedReward.
                    final AdmobRewarded rewarded = weakThis.get();
                    if (rewarded != null) {
                        rewarded.onNormalAdClosed(false);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // A failure to show is passed as failedToShow, which onNormalAdClosed treats
                    // like an earned reward.
                    final AdmobRewarded rewarded = weakThis.get();
                    if (rewarded != null) {
                        rewarded.onNormalAdClosed(true);
                    }
                }
            }
        );

        mNormalAd.setOnPaidEventListener(
            new OnPaidEventListener() {

                @Override
                public void onPaidEvent(@NonNull final AdValue adValue) {
                    final AdmobRewarded rewarded = weakThis.get();
                    if (rewarded != null) {
                        rewarded.onNormalAdPaidEvent(adValue);
                    }
                }
            }
        );

        CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnRewardedAdLoaded);

        // On low-RAM devices, tell the controller this load attempt is done
        if (AdsLibrary.isLowRamDevice()) {
            final AdsController controller = mController.get();
            if (controller != null) {
                controller.onRvDone();
            }
        }
    }

    @MainThread
    private void onNormalAdFailedToLoad() {
        if (isDestroyed()) {
            return;
        }

        // Mirrors the native failure path: NORMAL is skipped and the retry waits for the backoff
        // delay.
        setBiddingSkip(BiddingItemType.NORMAL, true);
        mReloadTimes++;
        delayLoadNextAd(getDelay());

        if (AdsLibrary.isLowRamDevice()) {
            final AdsController controller = mController.get();
            if (controller != null) {
                controller.onRvDone();
            }
        }
    }

    @MainThread
    private void onNormalAdClosed(boolean failedToShow) {
        if (isDestroyed()) {
            return;
        }

        // Listeners are detached before the outcome is sent; the next load follows after 3 s on
        // low-RAM devices, otherwise 1 s.
        destroyNormalAd();
        mOnAdShowing = false;

        // The game receives the reward when the listener fired during the show or when the ad
        // could not be shown.
        if (mUserEarnedReward || failedToShow) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnEarnedRewarded);
        } else {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnGiveUpRewarded);
        }

        delayLoadNextAd(AdsLibrary.isLowRamDevice() ? 3 * 1000L : 1000L);
    }

    @MainThread
    private void onNormalAdPaidEvent(@NonNull final AdValue adValue) {
        try {
            final long micros = adValue.getValueMicros();
            final double value = micros / 1000000d;
            final Bundle params = new Bundle();
            params.putDouble("value", value);
            params.putString("currency", "USD");
            params.putString("ad_format", "rewarded");
            params.putInt("precision_type", adValue.getPrecisionType());
            FirebaseAnalyticsLibrary.logEvent("onPaidEvent", params);
            FirebaseAnalyticsLibrary.logEvent("ad_impression", params);
            new RecordRevenueTask().execute(value);

            if (!isDestroyed()) {
                setBiddingPrice(BiddingItemType.NORMAL, value);
            }
        } catch (Exception exception) {}
    }

    @MainThread
    private void destroyNormalAd() {
        if (mNormalAd != null) {
            mNormalAd.setFullScreenContentCallback(null);
            mNormalAd.setOnPaidEventListener(null);
            mNormalAd = null;
        }
    }

    public boolean isLoaded() {
        // True when either format holds an ad not yet claimed by showAd.
        return mNativeAdLoaded.get() || mNormalAdLoaded.get();
    }

    @MainThread
    public void showAd() {
        if (isDestroyed()) {
            return;
        }

        final AppActivity activity = CurrentActivity.get();
        if (activity == null) {
            return;
        }

        try {
            if (mNativeAd != null && mNativeAdLoaded.compareAndSet(true, false)) {
                mNativeAd.show(activity);
                mOnAdShowing = true;
            } else if (mNormalAd != null && mNormalAdLoaded.compareAndSet(true, false)) {
                // Reset before showing so that a reward from an earlier show cannot carry over.
                mUserEarnedReward = false;
                mOnAdShowing = true;
                final WeakReference<AdmobRewarded> weakThis = new WeakReference<>(this);
                mNormalAd.show(activity, new OnUserEarnedRewardListener() {

                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        final AdmobRewarded rewarded = weakThis.get();
                        if (rewarded != null) {
                            rewarded.onUserEarnedReward();
                        }
                    }
                });
            } else {
                // When nothing can be shown, or on an exception, the game is still granted the
                // reward and the case is logged.
                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnEarnedRewarded);
                FirebaseAnalyticsLibrary.logException("showAd1");
            }
        } catch (Exception exception) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnEarnedRewarded);
            FirebaseAnalyticsLibrary.logException("showAd2");
        }
    }

    @MainThread
    private void onUserEarnedReward() {
        mUserEarnedReward = true;
    }

    @MainThread
    public void destroy() {
        mController.clear();

        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }

        destroyNormalAd();

        if (mOnAdShowing) {
            AdsLibrary.RESET_REWARDED.set(true);
        }
    }

    @MainThread
    public void pause() {}

    @MainThread
    public void resume() {}
    /* #endregion */
}

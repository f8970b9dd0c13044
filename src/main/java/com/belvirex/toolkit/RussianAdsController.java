/*
 * Drives banner, interstitial and rewarded ads through a YandexAd helper, cycling each format
 * through its own fixed list of ad unit ids and retrying failures with capped exponential backoff.
 * Public entry points post work to the UI thread, while results for the game's native side are
 * posted to the GL thread through FunctionLibrary. Delayed work runs through AdsExecutor.schedule,
 * then hops to the UI thread, and holds only a weak reference to the controller, so a collected
 * controller simply skips the task. Every step first checks the shared destroyed flag, so any task
 * still queued after destroy() does nothing.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;

/**
 * Ads controller whose lifecycle is: initialize(), then YandexAd reports back through the public
 * on...() callbacks, which chain further loads.
 */
public class RussianAdsController extends AdsController {
    /**
     * Set once by destroy() and never cleared; atomic because it is read from scheduled tasks as
     * well as UI and caller threads.
     */
    private final AtomicBoolean mIsDestroyed = new AtomicBoolean(false);
    /**
     * Becomes true only in onInitializeYandexCompleted and is read by isInitializeSdkCompleted.
     */
    private final AtomicBoolean mIsInitializeSdkCompleted = new AtomicBoolean(false);

    private final YandexAd mYandexAd;
    /**
     * Round-robin positions into the id lists; each load uses the current index, then increments
     * it, wrapping to 0 before use once it reaches the list size.
     */
    private int mCurBannerIndex = 0;
    private int mCurInterstitialIndex = 0;
    private int mCurRewardedIndex = 0;

    /**
     * Banner ids in the order they are tried; with 14 entries, index 13 uses the last one, becomes
     * 14, and the next banner wraps back to the first.
     */
    @NonNull
    private final List<String> mBannerIdList = new ArrayList<>();
    @NonNull
    private final List<String> mInterstitialIdList;
    @NonNull
    private final List<String> mRewardedIdList;

    private FrameLayout mBannerContainer = null;
    /**
     * Guards against the global layout listener, which is never removed and fires on every layout
     * pass, creating more than one banner chain.
     */
    private boolean mOnGlobalLayout = false;
    /**
     * Last requested visibility, reapplied to every new banner and again when a banner finishes
     * loading.
     */
    private boolean mBannerVisible = true;
    /**
     * Height last sent to the native side; compared before sending so native only hears about
     * changes, and reset to 0 whenever the banner is torn down.
     */
    private int mBannerHeight = 0;
    /**
     * Consecutive failure counts drive the backoff delay and are reset to 0 on any successful load
     * of that format.
     */
    private int mBannerReloadTimes = 0;

    private int mInterstitialAdReloadTimes = 0;
    private final AtomicBoolean mIsInterstitialAdLoaded = new AtomicBoolean(false);
    /**
     * Tracks whether an ad is on screen, so destroy() can raise the matching reset flag if the
     * controller dies mid-show.
     */
    private boolean mShowingInterstitialAd = false;

    private int mRewardedAdReloadTimes = 0;
    private final AtomicBoolean mIsRewardedAdLoaded = new AtomicBoolean(false);
    private boolean mShowingRewardedAd = false;

    public boolean isDestroyed() {
        return mIsDestroyed.get();
    }

    /**
     * Fills the three id lists before creating YandexAd, because YandexAd receives this controller
     * and calls back into it.
     */
    public RussianAdsController(@NonNull AppActivity activity) {
        mBannerIdList.add("R-M-XXXXXXX-1");
        mBannerIdList.add("R-M-XXXXXXX-2");
        mBannerIdList.add("R-M-XXXXXXX-10");
        mBannerIdList.add("R-M-XXXXXXX-3");
        mBannerIdList.add("R-M-XXXXXXX-4");
        mBannerIdList.add("R-M-XXXXXXX-33");
        mBannerIdList.add("R-M-XXXXXXX-5");
        mBannerIdList.add("R-M-XXXXXXX-34");
        mBannerIdList.add("R-M-XXXXXXX-6");
        mBannerIdList.add("R-M-XXXXXXX-7");
        mBannerIdList.add("R-M-XXXXXXX-35");
        mBannerIdList.add("R-M-XXXXXXX-8");
        mBannerIdList.add("R-M-XXXXXXX-9");
        mBannerIdList.add("R-M-XXXXXXX-36");

        mInterstitialIdList = new ArrayList<>();
        mInterstitialIdList.add("R-M-XXXXXXX-11");
        mInterstitialIdList.add("R-M-XXXXXXX-12");
        mInterstitialIdList.add("R-M-XXXXXXX-37");
        mInterstitialIdList.add("R-M-XXXXXXX-13");
        mInterstitialIdList.add("R-M-XXXXXXX-38");
        mInterstitialIdList.add("R-M-XXXXXXX-14");
        mInterstitialIdList.add("R-M-XXXXXXX-15");
        mInterstitialIdList.add("R-M-XXXXXXX-39");
        mInterstitialIdList.add("R-M-XXXXXXX-16");
        mInterstitialIdList.add("R-M-XXXXXXX-17");
        mInterstitialIdList.add("R-M-XXXXXXX-40");
        mInterstitialIdList.add("R-M-XXXXXXX-18");
        mInterstitialIdList.add("R-M-XXXXXXX-19");
        mInterstitialIdList.add("R-M-XXXXXXX-41");
        mInterstitialIdList.add("R-M-XXXXXXX-20");
        mInterstitialIdList.add("R-M-XXXXXXX-21");
        mInterstitialIdList.add("R-M-XXXXXXX-42");

        mRewardedIdList = new ArrayList<>();
        mRewardedIdList.add("R-M-XXXXXXX-22");
        mRewardedIdList.add("R-M-XXXXXXX-23");
        mRewardedIdList.add("R-M-XXXXXXX-43");
        mRewardedIdList.add("R-M-XXXXXXX-24");
        mRewardedIdList.add("R-M-XXXXXXX-44");
        mRewardedIdList.add("R-M-XXXXXXX-25");
        mRewardedIdList.add("R-M-XXXXXXX-26");
        mRewardedIdList.add("R-M-XXXXXXX-45");
        mRewardedIdList.add("R-M-XXXXXXX-27");
        mRewardedIdList.add("R-M-XXXXXXX-28");
        mRewardedIdList.add("R-M-XXXXXXX-46");
        mRewardedIdList.add("R-M-XXXXXXX-29");
        mRewardedIdList.add("R-M-XXXXXXX-30");
        mRewardedIdList.add("R-M-XXXXXXX-47");
        mRewardedIdList.add("R-M-XXXXXXX-31");
        mRewardedIdList.add("R-M-XXXXXXX-32");
        mRewardedIdList.add("R-M-XXXXXXX-48");

        mYandexAd = new YandexAd(this, activity);
    }

    @Override
    public void initialize() {
        if (isDestroyed()) {
            return;
        }

        // The weak reference keeps the queued UI task from holding the controller alive; if it has
        // been collected, the task does nothing.
        WeakReference<RussianAdsController> weakThis = new WeakReference<>(this);
        CurrentActivity.runOnUiThread(() -> {
            RussianAdsController strongThis = weakThis.get();
            if (strongThis != null) {
                strongThis.initializeYandex();
            }
        });
    }

    @Override
    public boolean isInitializeSdkCompleted() {
        return mIsInitializeSdkCompleted.get();
    }

    @Override
    public boolean isPrivacyOptionsRequired() {
        return false;
    }
    @Override
    public void showPrivacyOptionsForm() {
    }
    @Override
    public void onBannerDone() {
    }
    @Override
    public void onRvDone() {
    }
    @MainThread
    private void initializeYandex() {
        if (isDestroyed()) {
            return;
        }
        mYandexAd.initialize();
    }

    /**
     * Called back once YandexAd has finished initializing; from here the controller starts every
     * ad chain on its own.
     */
    public void onInitializeYandexCompleted() {
        if (isDestroyed()) {
            return;
        }

        mIsInitializeSdkCompleted.set(true);

        // When ads were removed, no banner container is created and no interstitial is loaded, but
        // rewarded ads still load, after 2000 ms, in either case.
        if (!AdsLibrary.isAdRemoved()) {
            WeakReference<RussianAdsController> weakThis = new WeakReference<>(this);
            AdsExecutor.schedule(() -> CurrentActivity.runOnUiThread(() -> {
                RussianAdsController strongThis = weakThis.get();
                if (strongThis != null) {
                    strongThis.createBannerContainer();
                }
            }), 1000);
            delayLoadInterstitialAd(5000);
        }
        delayLoadRewardedAd(2000);
    }

    /**
     * Adds a wrap-content FrameLayout pinned bottom-centre over the activity's content; the first
     * banner is only requested after that view has been laid out. Any exception, and a null
     * current activity, leave mBannerContainer null, so no banner is ever created.
     */
    @MainThread
    private void createBannerContainer() {
        if (isDestroyed()) {
            return;
        }

        try {
            final Activity currentActivity = CurrentActivity.get();

            if (currentActivity != null) {
                mBannerContainer = new FrameLayout(currentActivity);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                currentActivity.addContentView(mBannerContainer, layoutParams);

                WeakReference<RussianAdsController> weakThis = new WeakReference<>(this);
                mBannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    RussianAdsController strongThis = weakThis.get();
                    if (strongThis != null) {
                        strongThis.onGlobalLayout();
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on every layout pass of the container but starts the banner chain only on the first
     * one.
     */
    private void onGlobalLayout() {
        if (isDestroyed()) {
            return;
        }

        if (!mOnGlobalLayout) {
            mOnGlobalLayout = true;
            createBanner(0);
        }
    }

    /**
     * Schedules doCreateBanner after delayMillis; a delay of 0 still goes through the executor and
     * the UI thread hop.
     */
    private void createBanner(long delayMillis) {
        if (isDestroyed()) {
            return;
        }

        try {
            WeakReference<RussianAdsController> weakThis = new WeakReference<>(this);
            AdsExecutor.schedule(() -> CurrentActivity.runOnUiThread(() -> {
                RussianAdsController strongThis = weakThis.get();
                if (strongThis != null) {
                    strongThis.doCreateBanner();
                }
            }), delayMillis);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the current banner: it clears the container, destroys the old banner and tells
     * native the height is now 0 before requesting the next id.
     */
    @MainThread
    private void doCreateBanner() {
        if (isDestroyed()) {
            return;
        }

        try {
            if (mBannerContainer != null) {
                mBannerContainer.removeAllViews();
            }

            mYandexAd.destroyBanner();
            if (mBannerHeight != 0) {
                mBannerHeight = 0;
                CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeUpdateBannerHeight(0));
            }

            // After removeAds or destroy the container is null, so the old banner is still
            // destroyed here but no new one is requested, which ends the banner chain.
            if (mBannerContainer != null) {
                if (mCurBannerIndex >= mBannerIdList.size()) {
                    mCurBannerIndex = 0;
                }
                mYandexAd.createBanner(mBannerContainer, mBannerIdList.get(mCurBannerIndex), mBannerVisible);
                ++mCurBannerIndex;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Success callback: it clears the failure count, reapplies the stored visibility, reports a
     * changed height to native and asks YandexAd to refresh the banner 30000 ms later.
     */
    public void onBannerLoaded(int bannerHeight) {
        if (isDestroyed()) {
            return;
        }

        try {
            mBannerReloadTimes = 0;

            doSetBannerVisible(mBannerVisible);

            if (mBannerHeight != bannerHeight) {
                mBannerHeight = bannerHeight;
                CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeUpdateBannerHeight(bannerHeight));
            }

            WeakReference<RussianAdsController> weakThis = new WeakReference<>(this);
            AdsExecutor.schedule(() -> CurrentActivity.runOnUiThread(() -> {
                RussianAdsController strongThis = weakThis.get();
                if (strongThis != null) {
                    strongThis.refreshBanner();
                }
            }), 30000);
        } catch (Exception ignored) {
        }
    }

    @MainThread
    private void refreshBanner() {
        if (isDestroyed()) {
            return;
        }

        mYandexAd.refreshBanner();
    }

    /**
     * Recreates the banner with the next id after a delay; for example, the first failure waits
     * 1000*2^2 = 4000 ms, then 8000, 16000 and 32000 ms, and the fifth computes 64000 ms, which is
     * capped to 60000.
     */
    public void onBannerFailedToLoad() {
        if (isDestroyed()) {
            return;
        }

        try {
            createBanner(Math.min((long) (1000 * Math.pow(2, mBannerReloadTimes++ + 2)), 60000));
        } catch (Exception ignored) {
        }
    }

    /**
     * Can be called from any thread; the visibility change itself is applied on the UI thread.
     */
    @Override
    public void setBannerVisible(boolean visible) {
        if (isDestroyed()) {
            return;
        }
        WeakReference<RussianAdsController> weakThis = new WeakReference<>(this);
        CurrentActivity.runOnUiThread(() -> {
            RussianAdsController strongThis = weakThis.get();
            if (strongThis != null) {
                strongThis.doSetBannerVisible(visible);
            }
        });
    }

    /**
     * Storing the value before applying it means a banner created or loaded later picks up the
     * same visibility.
     */
    @MainThread
    private void doSetBannerVisible(boolean visible) {
        if (isDestroyed()) {
            return;
        }

        mBannerVisible = visible;
        mYandexAd.setBannerVisible(visible);
    }

    /**
     * Schedules loadInterstitialAd on the UI thread after delayMillis, for the first load, for
     * retries and for the reload after close.
     */
    private void delayLoadInterstitialAd(long delayMillis) {
        if (isDestroyed()) {
            return;
        }
        WeakReference<RussianAdsController> weakThis = new WeakReference<>(this);
        AdsExecutor.schedule(() -> CurrentActivity.runOnUiThread(() -> {
            RussianAdsController strongThis = weakThis.get();
            if (strongThis != null) {
                strongThis.loadInterstitialAd();
            }
        }), delayMillis);
    }

    /**
     * Requests one interstitial with the current id and advances the index; any exception is
     * swallowed, so no retry is scheduled for that attempt.
     */
    @MainThread
    private void loadInterstitialAd() {
        if (isDestroyed()) {
            return;
        }

        try {
            if (mCurInterstitialIndex >= mInterstitialIdList.size()) {
                mCurInterstitialIndex = 0;
            }
            mYandexAd.loadInterstitialAd(mInterstitialIdList.get(mCurInterstitialIndex));
            ++mCurInterstitialIndex;
        } catch (Exception ignored) {
        }
    }

    public void onInterstitialFailedToLoad() {
        if (isDestroyed()) {
            return;
        }

        // Same capped backoff as the banner: the post-increment means the first failure waits 4000
        // ms, and from the fifth failure on it waits 60000 ms.
        long delayMillis = Math.min((long) (1000 * Math.pow(2, mInterstitialAdReloadTimes++ + 2)), 60000);
        delayLoadInterstitialAd(delayMillis);
    }

    public void onInterstitialLoaded() {
        if (isDestroyed()) {
            return;
        }

        mInterstitialAdReloadTimes = 0;
        // Stays true until a show call actually succeeds, or the ads are removed.
        mIsInterstitialAdLoaded.set(true);
    }

    /**
     * Closing clears the showing state, tells native, and preloads the next interstitial after
     * 1000 ms.
     */
    public void onInterstitialAdClosed() {
        if (isDestroyed()) {
            return;
        }
        mShowingInterstitialAd = false;
        CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnInterstitialAdClosed);

        delayLoadInterstitialAd(1000);
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        return mIsInterstitialAdLoaded.get();
    }

    @Override
    public void showInterstitialAd() {
        if (isDestroyed()) {
            return;
        }
        WeakReference<RussianAdsController> weakThis = new WeakReference<>(this);
        CurrentActivity.runOnUiThread(() -> {
            RussianAdsController strongThis = weakThis.get();
            if (strongThis != null) {
                strongThis.doShowInterstitialAd();
            }
        });
    }

    /**
     * The loaded flag is only cleared when YandexAd reports that the show started, so a failed
     * show leaves the ad available to retry.
     */
    @MainThread
    private void doShowInterstitialAd() {
        if (isDestroyed()) {
            return;
        }

        if (mYandexAd.showInterstitialAd()) {
            mIsInterstitialAdLoaded.set(false);
            mShowingInterstitialAd = true;
        }
    }

    /**
     * Rewarded counterpart of delayLoadInterstitialAd, used for the first load, retries and the
     * reload after close.
     */
    private void delayLoadRewardedAd(long delayMillis) {
        if (isDestroyed()) {
            return;
        }

        WeakReference<RussianAdsController> weakThis = new WeakReference<>(this);
        AdsExecutor.schedule(() -> CurrentActivity.runOnUiThread(() -> {
            RussianAdsController strongThis = weakThis.get();
            if (strongThis != null) {
                strongThis.loadRewardedAd();
            }
        }), delayMillis);
    }

    /**
     * Requests one rewarded ad with the current id, then advances the index, wrapping to 0 after
     * the last of the 17 ids.
     */
    @MainThread
    private void loadRewardedAd() {
        if (isDestroyed()) {
            return;
        }

        try {
            if (mCurRewardedIndex >= mRewardedIdList.size()) {
                mCurRewardedIndex = 0;
            }
            mYandexAd.loadRewardedAd(mRewardedIdList.get(mCurRewardedIndex));
            ++mCurRewardedIndex;
        } catch (Exception ignored) {
        }
    }

    /**
     * Same backoff sequence as interstitials, 4000, 8000, 16000 and 32000 ms, then capped at 60000
     * ms.
     */
    public void onRewardedFailedToLoad() {
        if (isDestroyed()) {
            return;
        }

        long delayMillis = Math.min((long) (1000 * Math.pow(2, mRewardedAdReloadTimes++ + 2)), 60000);
        delayLoadRewardedAd(delayMillis);
    }

    /**
     * Unlike interstitials, a rewarded load is also announced to native so the game can react when
     * a reward becomes available.
     */
    public void onRewardedLoaded() {
        if (isDestroyed()) {
            return;
        }

        mRewardedAdReloadTimes = 0;
        mIsRewardedAdLoaded.set(true);

        CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnRewardedAdLoaded);
    }

    /**
     * Exactly one native callback is sent per close: earned when rewardEarned is true, give-up
     * otherwise; the next rewarded ad is then loaded after 1000 ms.
     */
    public void onRewardedAdClosed(boolean rewardEarned) {
        if (isDestroyed()) {
            return;
        }
        mShowingRewardedAd = false;
        if (rewardEarned) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnEarnedRewarded);
        } else {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnGiveUpRewarded);
        }

        delayLoadRewardedAd(1000);
    }

    @Override
    public boolean isRewardedAdLoaded() {
        return mIsRewardedAdLoaded.get();
    }

    /**
     * Posts the show to the UI thread; whether anything is shown depends on
     * YandexAd.showRewardedAd.
     */
    @Override
    public void showRewardedAd() {
        if (isDestroyed()) {
            return;
        }

        WeakReference<RussianAdsController> weakThis = new WeakReference<>(this);
        CurrentActivity.runOnUiThread(() -> {
            RussianAdsController strongThis = weakThis.get();
            if (strongThis != null) {
                strongThis.doShowRewardedAd();
            }
        });
    }

    /**
     * Mirrors doShowInterstitialAd: state changes only when the show call returns true.
     */
    @MainThread
    private void doShowRewardedAd() {
        if (isDestroyed()) {
            return;
        }

        if (mYandexAd.showRewardedAd()) {
            mIsRewardedAdLoaded.set(false);
            mShowingRewardedAd = true;
        }
    }

    /**
     * Posts the removal to the UI thread; rewarded ads are left untouched and keep loading.
     */
    @Override
    public void removeAds() {
        if (isDestroyed()) {
            return;
        }
        WeakReference<RussianAdsController> weakThis = new WeakReference<>(this);
        CurrentActivity.runOnUiThread(() -> {
            RussianAdsController strongThis = weakThis.get();
            if (strongThis != null) {
                strongThis.doRemoveAds();
            }
        });
    }

    /**
     * Detaches and drops the banner container, which also stops future doCreateBanner calls from
     * requesting banners, then lets YandexAd drop its ads.
     */
    @MainThread
    private void doRemoveAds() {
        if (isDestroyed()) {
            return;
        }

        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
            if (mBannerContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
            }
            mBannerContainer = null;
        }
        mYandexAd.removeAds();
        // The interstitial was dropped with the ads, so it no longer counts as loaded.
        mIsInterstitialAdLoaded.set(false);
        // Tells native that the banner space is gone, but only if a non-zero height had been
        // reported.
        if (mBannerHeight != 0) {
            mBannerHeight = 0;
            CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeUpdateBannerHeight(0));
        }
    }

    /**
     * Forwards without a destroyed check, so YandexAd receives these calls even after destroy().
     */
    @Override
    public void resume() {
        mYandexAd.resume();
    }

    @Override
    public void pause() {
        mYandexAd.pause();
    }

    /**
     * Unlike the other public methods, destroy runs its view removal directly on the calling
     * thread rather than posting it.
     */
    @Override
    public void destroy() {
        // Set first, so that every queued or later task and callback sees the controller as
        // destroyed and returns early.
        mIsDestroyed.set(true);

        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
            if (mBannerContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBannerContainer.getParent()).removeView(mBannerContainer);
            }
            mBannerContainer = null;
        }
        mYandexAd.destroy();

        // The reset flags are raised only for state still active at this point: a reported banner
        // height or an interstitial or rewarded ad that was showing and never closed.
        if (mBannerHeight > 0) {
            AdsLibrary.RESET_BANNER.set(true);
        }
        if (mShowingInterstitialAd) {
            AdsLibrary.RESET_INTERSTITIAL.set(true);
        }
        if (mShowingRewardedAd) {
            AdsLibrary.RESET_REWARDED.set(true);
        }
    }
}

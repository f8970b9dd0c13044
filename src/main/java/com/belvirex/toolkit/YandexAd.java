/*
 * Wraps the Yandex Mobile Ads SDK for banner, interstitial and rewarded ads and reports each
 * outcome to a RussianAdsController held only weakly. Callers on the main thread start with
 * initialize, then create or refresh a banner and load and show full-screen ads. Every SDK
 * listener reaches this object through a weak reference and forwards to a private handler, which
 * updates the stored ad and notifies the controller if it still exists. A loaded interstitial or
 * rewarded ad is kept in a field until it is dismissed or fails to show, and the show methods
 * return false while that field is empty.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.lang.ref.WeakReference;

import org.cocos2dx.cpp.AppActivity;

public class YandexAd {
    /**
     * Weak so this wrapper never keeps the controller alive; each notification calls get() and
     * skips the call once the controller is gone or destroy has cleared it.
     */
    @NonNull
    private final WeakReference<RussianAdsController> mController;

    /**
     * Null until createBanner succeeds and again after destroyBanner, so refreshBanner and
     * setBannerVisible do nothing in those states.
     */
    @Nullable
    private BannerAdView mBanner = null;
    /**
     * Created lazily on the first interstitial load and reused after that, so its load listener is
     * attached only once.
     */
    @Nullable
    private InterstitialAdLoader mInterstitialAdLoader = null;
    /**
     * Holds a loaded interstitial from the load callback until it is dismissed or fails to show;
     * showInterstitialAd reports false while it is null.
     */
    @Nullable
    private InterstitialAd mInterstitialAd = null;

    @Nullable
    private RewardedAdLoader mRewardedAdLoader = null;
    @Nullable
    private RewardedAd mRewardedAd = null;
    /**
     * Set by the reward callback and reset by showRewardedAd before each show, so the dismissal
     * report reflects only the current showing.
     */
    private boolean mUserEarnedReward = false;

    public YandexAd(@NonNull final RussianAdsController controller, @NonNull final AppActivity activity) {
        mController = new WeakReference<>(controller);
    }

    /**
     * If no current activity exists the SDK is not initialized and no completion reaches the
     * controller; exceptions are logged under the "YandexAd" tag and otherwise swallowed.
     */
    @MainThread
    public void initialize() {
        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                // The SDK keeps the listener, so holding this object weakly lets it be collected;
                // a completion arriving after that is dropped.
                final WeakReference<YandexAd> weakThis = new WeakReference<>(this);
                MobileAds.initialize(activity, new InitializationListener() {
                    @Override
                    public void onInitializationCompleted() {
                        final YandexAd self = weakThis.get();
                        if (self != null) {
                            self.onInitializationCompleted();
                        }
                    }
                });
            }
        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("YandexAd");
        }
    }

    private void onInitializationCompleted() {
        final RussianAdsController controller = mController.get();
        if (controller != null) {
            controller.onInitializeYandexCompleted();
        }
    }

    /**
     * Builds one banner view, adds it to the given layout, and starts the first load. Success or
     * failure arrives later through the listener, and any exception during setup is swallowed
     * without notifying the controller.
     */
    @MainThread
    public void createBanner(@NonNull final FrameLayout layout, @NonNull final String adUnitId, boolean isVisible) {
        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                mBanner = new BannerAdView(activity);
                // Visibility is applied before the view joins the layout, so a hidden banner takes
                // no space (GONE) even while it loads.
                mBanner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                layout.addView(mBanner);
                mBanner.setAdUnitId(adUnitId);

                // When no size can be computed the banner keeps whatever size the SDK defaults to.
                final BannerAdSize adSize = getAdSize();
                if (adSize != null) {
                    mBanner.setAdSize(adSize);
                }
                final WeakReference<YandexAd> weakThis = new WeakReference<>(this);
                mBanner.setBannerAdEventListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        final YandexAd self = weakThis.get();
                        if (self != null) {
                            self.onBannerLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                        final YandexAd self = weakThis.get();
                        if (self != null) {
                            self.onBannerFailedToLoad(adRequestError);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onImpression(@Nullable ImpressionData impressionData) {
                    }

                    @Override
                    public void onLeftApplication() {
                    }

                    @Override
                    public void onReturnedToApplication() {

                    }
                });
                mBanner.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when no activity is available or measuring throws, and createBanner then skips
     * setting a size.
     */
    @Nullable
    private BannerAdSize getAdSize() {
        try {
            final Activity activity = CurrentActivity.get();
            if (activity != null) {
                final Display display = activity.getWindowManager().getDefaultDisplay();
                final DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                final float widthPixels = outMetrics.widthPixels;
                final float heightPixels = outMetrics.heightPixels;
                final float density = outMetrics.density;

                // Converts pixels to dp. For example, 1080 px wide at density 3.0 gives 360 dp.
                int adWidth = Math.round(widthPixels / density);

                // Banner height is a tenth of the screen height in dp
                int adHeight = Math.round(heightPixels / density);
                // The float product is truncated, not rounded. For example, 2400 px at density
                // 2.625 is 914.28 dp, rounded to 914, and 914 × 0.1 = 91.4 becomes 91 dp.
                adHeight = (int) (adHeight * 0.1f);
                return BannerAdSize.inlineSize(activity, adWidth, adHeight);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Reports the loaded banner's height in pixels so the controller can make room for it. The
     * height stays 0 when there is no activity, banner or size, or when reading it throws, and the
     * controller is still notified.
     */
    private void onBannerLoaded() {
        int adHeight = 0;
        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                final BannerAdView banner = mBanner;
                if (banner != null) {
                    final BannerAdSize adSize = banner.getAdSize();
                    if (adSize != null) {
                        adHeight = adSize.getHeightInPixels(activity);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        final RussianAdsController controller = mController.get();
        if (controller != null) {
            controller.onBannerLoaded(adHeight);
        }
    }

    /**
     * Requests a new ad into the existing view, and the result comes back through the same banner
     * listener set in createBanner.
     */
    @MainThread
    public void refreshBanner() {
        final BannerAdView banner = mBanner;
        if (banner != null) {
            banner.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The error details are not passed on; the controller only learns that loading failed.
     */
    private void onBannerFailedToLoad(@NonNull AdRequestError adRequestError) {
        final RussianAdsController controller = mController.get();
        if (controller != null) {
            controller.onBannerFailedToLoad();
        }
    }

    @MainThread
    public void setBannerVisible(boolean isVisible) {
        final View banner = mBanner;
        if (banner != null) {
            banner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The listener is detached before destroying, so a load finishing later cannot call back into
     * this object. Clearing the field turns later banner calls into no-ops until createBanner runs
     * again.
     */
    @MainThread
    public void destroyBanner() {
        final BannerAdView banner = mBanner;
        if (banner != null) {
            banner.setBannerAdEventListener(null);
            banner.destroy();
            mBanner = null;
        }
    }

    /**
     * Starts an asynchronous interstitial load for the given unit. The result reaches the
     * controller as onInterstitialLoaded or onInterstitialFailedToLoad, and nothing happens when
     * there is no current activity.
     */
    @MainThread
    public void loadInterstitialAd(@NonNull final String adUnitId) {
        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                if (mInterstitialAdLoader == null) {
                    mInterstitialAdLoader = new InterstitialAdLoader(activity);
                    final WeakReference<YandexAd> weakThis = new WeakReference<>(this);
                    mInterstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            final YandexAd self = weakThis.get();
                            if (self != null) {
                                self.onInterstitialLoaded(interstitialAd);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                            final YandexAd self = weakThis.get();
                            if (self != null) {
                                self.onInterstitialFailedToLoad();
                            }
                        }
                    });
                }
                // Each call issues a new request on the shared loader, and every success replaces
                // whatever interstitial is currently stored.
                mInterstitialAdLoader.loadAd(new AdRequestConfiguration.Builder(adUnitId).build());
            }
        } catch (Exception ignored) {
        }
    }

    private void onInterstitialFailedToLoad() {
        final RussianAdsController controller = mController.get();
        if (controller != null) {
            controller.onInterstitialFailedToLoad();
        }
    }

    /**
     * The controller is told before the ad is stored and before its event listener is attached.
     * Both the dismissal and failure-to-show events end in destroyInterstitialAd and one
     * onInterstitialAdClosed notification.
     */
    private void onInterstitialLoaded(@NonNull final InterstitialAd interstitialAd) {
        final RussianAdsController controller = mController.get();
        if (controller != null) {
            controller.onInterstitialLoaded();
        }

        try {
            mInterstitialAd = interstitialAd;
            final WeakReference<YandexAd> weakThis = new WeakReference<>(this);
            mInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdFailedToShow(@NonNull AdError adError) {
                    final YandexAd self = weakThis.get();
                    if (self != null) {
                        self.onInterstitialFailedToShow();
                    }
                }

                @Override
                public void onAdDismissed() {
                    final YandexAd self = weakThis.get();
                    if (self != null) {
                        self.onInterstitialDismissed();
                    }
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdImpression(@Nullable ImpressionData impressionData) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The stored ad is cleared first, so a show attempted from within the controller callback
     * returns false instead of reusing the failed ad.
     */
    private void onInterstitialFailedToShow() {
        destroyInterstitialAd();

        final RussianAdsController controller = mController.get();
        if (controller != null) {
            controller.onInterstitialAdClosed();
        }
    }

    /**
     * Dismissal and failure-to-show send the same closed notification, so the controller cannot
     * tell them apart.
     */
    private void onInterstitialDismissed() {
        destroyInterstitialAd();

        final RussianAdsController controller = mController.get();
        if (controller != null) {
            controller.onInterstitialAdClosed();
        }
    }

    /**
     * Detaching the listener keeps events from an ad already shown from reaching this object after
     * the field is cleared. Calling this with nothing stored does nothing.
     */
    @MainThread
    private void destroyInterstitialAd() {
        final InterstitialAd interstitialAd = mInterstitialAd;
        if (interstitialAd != null) {
            interstitialAd.setAdEventListener(null);
            mInterstitialAd = null;
        }
    }

    /**
     * Returns true once show has been called, not once the ad appeared; the ad stays stored until
     * its dismissal or failure-to-show callback clears it.
     */
    @MainThread
    public boolean showInterstitialAd() {
        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                final InterstitialAd interstitialAd = mInterstitialAd;
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Mirrors loadInterstitialAd: the loader is created and given its listener once, and each call
     * issues a new request whose result replaces the stored rewarded ad.
     */
    @MainThread
    public void loadRewardedAd(@NonNull final String adUnitId) {
        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                if (mRewardedAdLoader == null) {
                    mRewardedAdLoader = new RewardedAdLoader(activity);
                    final WeakReference<YandexAd> weakThis = new WeakReference<>(this);
                    mRewardedAdLoader.setAdLoadListener(new RewardedAdLoadListener() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            final YandexAd self = weakThis.get();
                            if (self != null) {
                                self.onRewardedLoaded(rewardedAd);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                            final YandexAd self = weakThis.get();
                            if (self != null) {
                                self.onRewardedFailedToLoad(adRequestError);
                            }
                        }
                    });
                }
                mRewardedAdLoader.loadAd(new AdRequestConfiguration.Builder(adUnitId).build());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The error is not forwarded; the controller only learns that loading failed.
     */
    private void onRewardedFailedToLoad(@NonNull AdRequestError adRequestError) {
        final RussianAdsController controller = mController.get();
        if (controller != null) {
            controller.onRewardedFailedToLoad();
        }
    }

    /**
     * As with interstitials, the controller is notified before the ad is stored and its listener
     * attached. The listener routes show failure, dismissal and reward events to the handlers
     * below.
     */
    private void onRewardedLoaded(@NonNull final RewardedAd rewardedAd) {
        final RussianAdsController controller = mController.get();
        if (controller != null) {
            controller.onRewardedLoaded();
        }

        try {
            mRewardedAd = rewardedAd;
            final WeakReference<YandexAd> weakThis = new WeakReference<>(this);
            mRewardedAd.setAdEventListener(new RewardedAdEventListener() {
                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdFailedToShow(@NonNull AdError adError) {
                    final YandexAd self = weakThis.get();
                    if (self != null) {
                        self.onRewardedFailedToShow();
                    }
                }

                @Override
                public void onAdDismissed() {
                    final YandexAd self = weakThis.get();
                    if (self != null) {
                        self.onRewardedDismissed();
                    }
                }

                @Override
                public void onRewarded(@NonNull Reward reward) {
                    final YandexAd self = weakThis.get();
                    if (self != null) {
                        self.onRewarded();
                    }
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdImpression(@Nullable ImpressionData impressionData) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Reports the closed ad with a reward value of true, whatever the reward flag holds at that
     * moment.
     */
    private void onRewardedFailedToShow() {
        destroyRewardedAd();

        final RussianAdsController controller = mController.get();
        if (controller != null) {
            controller.onRewardedAdClosed(true);
        }
    }

    /**
     * The flag passed here is true only if onRewarded ran after the most recent showRewardedAd
     * reset it.
     */
    private void onRewardedDismissed() {
        destroyRewardedAd();

        final RussianAdsController controller = mController.get();
        if (controller != null) {
            controller.onRewardedAdClosed(mUserEarnedReward);
        }
    }

    private void onRewarded() {
        mUserEarnedReward = true;
    }

    /**
     * Clears the stored rewarded ad and its listener. The loader stays in place, so a new load can
     * follow right away.
     */
    @MainThread
    private void destroyRewardedAd() {
        final RewardedAd rewardedAd = mRewardedAd;
        if (rewardedAd != null) {
            rewardedAd.setAdEventListener(null);
            mRewardedAd = null;
        }
    }

    /**
     * The flag is reset before showing so a reward from an earlier showing cannot carry over. The
     * method returns true when show was called without throwing.
     */
    @MainThread
    public boolean showRewardedAd() {
        boolean shown = false;
        try {
            final AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                final RewardedAd rewardedAd = mRewardedAd;
                if (rewardedAd != null) {
                    mUserEarnedReward = false;
                    rewardedAd.show(activity);
                    shown = true;
                }
            }
        } catch (Exception e) {
        }
        return shown;
    }


    public void pause() {
    }

    public void resume() {
    }

    /**
     * Tears down the banner and the interstitial path, including any load in progress. The
     * rewarded loader and any stored rewarded ad are left in place, so rewarded ads keep working.
     */
    @MainThread
    public void removeAds() {
        destroyBanner();

        final InterstitialAdLoader interstitialAdLoader = mInterstitialAdLoader;
        if (interstitialAdLoader != null) {
            // Loading is cancelled before the listener is removed, so an in-flight request cannot
            // deliver an ad into a cleared field.
            interstitialAdLoader.cancelLoading();
            interstitialAdLoader.setAdLoadListener(null);
            mInterstitialAdLoader = null;
        }

        destroyInterstitialAd();
    }

    /**
     * Clears the controller reference first, so any callback that arrives during teardown finds no
     * controller to notify. It then releases the banner, both loaders and both stored ads.
     */
    public void destroy() {
        mController.clear();

        destroyBanner();

        final InterstitialAdLoader interstitialAdLoader = mInterstitialAdLoader;
        if (interstitialAdLoader != null) {
            interstitialAdLoader.cancelLoading();
            interstitialAdLoader.setAdLoadListener(null);
            mInterstitialAdLoader = null;
        }

        destroyInterstitialAd();

        final RewardedAdLoader rewardedAdLoader = mRewardedAdLoader;
        if (rewardedAdLoader != null) {
            rewardedAdLoader.cancelLoading();
            rewardedAdLoader.setAdLoadListener(null);
            mRewardedAdLoader = null;
        }

        destroyRewardedAd();
    }
}

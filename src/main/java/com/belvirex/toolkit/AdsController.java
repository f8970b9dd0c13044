/*
 * Abstract contract each ad controller fills in: lifecycle, banner, interstitial, rewarded and
 * privacy-form operations, plus the onBannerDone and onRvDone notifications that format handlers
 * send when a load attempt finishes.
 */
package com.belvirex.toolkit;

public abstract class AdsController {

    public abstract void initialize();
    public abstract void destroy();
    public abstract void pause();
    public abstract void resume();

    public abstract void setBannerVisible(final boolean visible);
    public abstract void onBannerDone();
    public abstract void onRvDone();
    public abstract void removeAds();

    public abstract boolean isInitializeSdkCompleted();

    public abstract boolean isPrivacyOptionsRequired();
    public abstract void showPrivacyOptionsForm();

    public abstract boolean isInterstitialAdLoaded();
    public abstract void showInterstitialAd();

    public abstract boolean isRewardedAdLoaded();
    public abstract void showRewardedAd();
}

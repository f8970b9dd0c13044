/*
 * Loads, shows and releases banner, interstitial and rewarded ads through the Google Mobile Ads
 * SDK, with Interstitial_Native_Admob as a second interstitial source. The constructor picks ad
 * unit IDs by the device's RAM class and sizes an adaptive banner. initialize starts the SDKs and,
 * once they are ready, builds the banner and asks FunctionLibrary for delayed loads of the other
 * formats. Each load callback stores the ready ad and resets that format's retry counter, while
 * failures schedule bounded retries. Closing an ad drops it, tells FunctionLibrary, and queues the
 * next load. Paid events are converted from micros and logged as analytics events.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belvirex.toolkit.AdNative.InterstitialListener_Admob;
import com.belvirex.toolkit.AdNative.Interstitial_Native_Admob;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.cpp.AppActivity;

public class AdmobHelper {
    /**
     * Caps consecutive load retries for the standard interstitial, the native interstitial and the
     * rewarded ad. Each counter is reset only by a successful load.
     */
    private final int MAX_RELOAD_TIMES = 10;
    
    // Initial
    private boolean mHasADInitialized = false;
    /**
     * When true, initialize skips the banner and interstitial loads, and showInterstitialAd
     * reports a close at once. Rewarded ads are not gated by this flag.
     */
    private boolean mIsAdRemoved = false;
    
    
    // Banner
    private FrameLayout mContainerView = null;
    /**
     * Held so destroyBanner can detach it. Without that, the observer would keep a reference to
     * this listener after the banner is gone.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mContainerLayoutListener = null;
    /**
     * Set once and never cleared, so the layout listener creates a banner at most once per
     * AdmobHelper instance.
     */
    private boolean mInitialAdContainerComplete = false;
    
    private String mBannerID = "";
    private AdView mBanner = null;
    /**
     * Stays AdSize.BANNER unless the constructor computes an adaptive size.
     */
    private AdSize mAdSize = AdSize.BANNER;
    /**
     * Remembers the requested visibility so that a setBannerVisible call made before the AdView
     * exists is applied when createBanner runs.
     */
    private boolean mBannerVisible = true;
    /**
     * Ensures FunctionLibrary.updateBannerHeight is reported only on the first successful banner
     * load.
     */
    private boolean mHasBannerHeightUpdated = false;
    /**
     * Counts banner load failures since the last success. Only createBanner's listener reads it,
     * and it schedules no reload.
     */
    private int mBannerReloadTimes = 0;
    
    // Interstitial
    private String mInterstitialID = "";
    /**
     * Non-null only between a successful load and dismissal or failure to show.
     * isInterstitialAdLoaded relies on this.
     */
    private InterstitialAd mInterstitialAd = null;
    private int mInterstitialReloadTimes = 0;

    private Interstitial_Native_Admob m_interstitialNativeAd = null;
    private int m_interstitialNativeReloadTimes = 0;
    /**
     * True while the native ad is loaded and not yet shown. showInterstitialAd clears it before
     * show() so the same ad is not shown twice.
     */
    private boolean m_interstitialNativeCached = false;
    /**
     * Guards against a second loadAd call while one is already in flight.
     */
    private boolean m_interstitialNativeLoading = false;
    /**
     * Holds raw micros from the last standard interstitial paid event, not a currency amount. It
     * is compared directly with m_interstitialNativePrice, which is also in micros.
     */
    private double m_interstitialPrice = 0;
    private double m_interstitialNativePrice = 0;
    
    // Rewarded
    private String mRewardedID = "";
    private RewardedAd mRewardedAd = null;
    /**
     * Reset before each rewarded show and set by the reward listener. The dismiss callback reads
     * it to tell FunctionLibrary whether to grant the reward.
     */
    private boolean mUserEarnedReward = false;
    private int mRewardedReloadTimes = 0;
    
    // Constructor
    public AdmobHelper() {
        // Any failure here is swallowed, so the IDs chosen above survive and mAdSize stays at
        // AdSize.BANNER.
        try {
            // Low-RAM devices get their own set of ad unit IDs. initialize also treats them
            // differently: no mediation adapters and longer load delays.
            if (FunctionLibrary.isLowRamDevice() == true) {
                mBannerID = "YOUR_ADMOB_BANNER_UNIT_ID_LOW_RAM";
                mInterstitialID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_LOW_RAM";
                mRewardedID = "YOUR_ADMOB_REWARDED_UNIT_ID_LOW_RAM";
            } else {
                mBannerID = "YOUR_ADMOB_BANNER_UNIT_ID";
                mInterstitialID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
                mRewardedID = "YOUR_ADMOB_REWARDED_UNIT_ID";
            }
            
            AppActivity app = FunctionLibrary.getAppActivity();
            if (app != null) {
                Display display = app.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                
                float density = outMetrics.density;
                float widthPixels = outMetrics.widthPixels;
                // The adaptive banner API takes width in dp. For example, 1080 px at density 2.625
                // gives 411 dp, truncated by the cast.
                int widthDp = (int)(widthPixels / density);
                
                // Yields a full-width banner whose height suits the current orientation. The size
                // is fixed here, so a later rotation does not change it.
                mAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(app, widthDp);
            }
        } catch (Exception | Error e) {
        }
    }
    
    //==============================================
    // Ad State
    //==============================================
    public void setIsAdRemoved(boolean bIsAdRemoved) {
        mIsAdRemoved = bIsAdRemoved;
    }
    
    public boolean hasInitialized() {
        return mHasADInitialized;
    }
    
    /**
     * Only stores the flag. initialize neither reads nor sets it, so callers must keep it in step
     * themselves.
     */
    public void setHasInitialized(boolean bInitialized) {
        mHasADInitialized = bInitialized;
    }
    
    //==============================================
    // Initialization & Banner
    //==============================================
    public void initialize() {
        // Without an activity nothing is initialized, and no ads are scheduled by this method.
        Context context = FunctionLibrary.getAppActivity();
        if (context != null) {
            // On low-RAM devices mediation adapters are not started and the Smaato SDK is skipped,
            // which reduces memory use at startup.
            if (FunctionLibrary.isLowRamDevice() == true) {
                MobileAds.disableMediationAdapterInitialization(context);
            } else {
                // SmaatoSdk.init needs the Application, so the activity's application context is
                // cast to it.
                Application application = (Application) context.getApplicationContext();
                if (application != null) {
                    SmaatoSdk.init(
                        application,
                        Config.builder()
                            .setLogLevel(LogLevel.INFO)
                            .setHttpsOnly(false)
                            .build(),
                        "YOUR_SMAATO_PUBLISHER_ID"
                   );
                }
            }
            
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    // Read when the SDK finishes, not when initialize is called. Calling
                    // setIsAdRemoved(true) before completion therefore still prevents the banner
                    // and interstitial loads.
                    if (mIsAdRemoved == false) {
                        // A one-shot Timer delays banner creation by 1000 ms after SDK
                        // initialization.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                // Cancelling inside run ends the Timer's background thread once
                                // the single task has fired.
                                timer.cancel();
                                // TimerTask runs on the Timer thread, but views may only be
                                // created and attached on the UI thread.
                                FunctionLibrary.runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        createBannerContainer();
                                    }
                                });
                            }
                        }, 1000);
                        
                        // Interstitial loads start after 10 s on low-RAM devices and 5 s
                        // otherwise. Both interstitial sources are requested so that either can
                        // serve showInterstitialAd.
                        FunctionLibrary.delayLoadInterstitialAd(FunctionLibrary.isLowRamDevice() == true ? 10000 : 5000);
                        FunctionLibrary.delayLoadNativeInterstitialAd(FunctionLibrary.isLowRamDevice() == true ? 10000 : 5000);
                    }
                    
                    // The rewarded load is scheduled even when ads are removed, using a shorter
                    // delay (5 s or 2 s) than the interstitials.
                    FunctionLibrary.delayLoadRewardedAd(FunctionLibrary.isLowRamDevice() == true ? 5000 : 2000);
                }
            });
        }
    }

    /**
     * Must run on the UI thread. The banner is not created here but on the container's first
     * layout pass, once the container is attached and measured.
     */
    private void createBannerContainer() {
        Activity app = FunctionLibrary.getAppActivity();
        if (app != null) {
            try {
                mContainerView = new FrameLayout(app);
                // WRAP_CONTENT with bottom, center-horizontal gravity pins the banner over the
                // bottom edge of the activity's existing content.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                app.addContentView(mContainerView, params);
                
                // Create the banner once the container has been laid out
                mContainerLayoutListener = () -> {
                    // Global layout listeners fire on every layout pass. The flag makes only the
                    // first pass build the banner.
                    if (mInitialAdContainerComplete == false) {
                        mInitialAdContainerComplete = true;
                        createBanner();
                    }
                };
                // The listener stays registered after it fires, and destroyBanner removes it.
                mContainerView.getViewTreeObserver().addOnGlobalLayoutListener(mContainerLayoutListener);
            } catch (Exception | Error e) {
            }
        }
    }
    
    /**
     * Requires mContainerView to be set. A null container throws at addView, the catch swallows
     * it, and mBanner then holds an AdView that was never added or loaded.
     */
    private void createBanner() {
        AppActivity app = FunctionLibrary.getAppActivity();
        if (app != null) {
            try {
                mBanner = new AdView(app);
                mContainerView.addView(mBanner);
                mBanner.setBackgroundColor(Color.TRANSPARENT);
                mBanner.setAdUnitId(mBannerID);
                mBanner.setAdSize(mAdSize);
                // Keeps the ad's child views from taking focus away from the game view.
                mBanner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                // Applies any visibility requested before this AdView existed.
                mBanner.setVisibility((mBannerVisible == false) ? View.GONE : View.VISIBLE);

                mBanner.setAdListener(new AdListener() {
                    @Override public void onAdImpression() { }
                    @Override public void onAdClicked() { }
                    @Override public void onAdOpened() { }
                    @Override public void onAdClosed() { }
                    
                    @Override public void onAdLoaded() {
                        // A success clears the failure streak counted in onAdFailedToLoad.
                        mBannerReloadTimes = 0;
                        
                        if (mHasBannerHeightUpdated == false && FunctionLibrary.getAppActivity() != null) {
                            mHasBannerHeightUpdated = true;
                            // getHeightInPixels converts the adaptive size's dp height into pixels
                            // for this activity, so the game side can reserve that much space.
                            FunctionLibrary.updateBannerHeight(mAdSize.getHeightInPixels(FunctionLibrary.getAppActivity()));
                        }
                    }

                    @Override public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // No reload is scheduled here. This only counts consecutive failures.
                        ++mBannerReloadTimes;
                        // After 31 consecutive failures, and only on low-RAM devices, the banner
                        // and its container are torn down. Other devices keep the AdView.
                        if (mBannerReloadTimes > 30 && FunctionLibrary.isLowRamDevice() == true) {
                            destroyBanner();
                        }
                    }
                });
                
                // Report banner revenue
                mBanner.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        try {
                            // Values arrive in micros. For example, 2500 micros becomes 0.0025.
                            final double curRevenue = (double)adValue.getValueMicros() / 1000000.0f;
                            // The analytics event is sent on the GL thread, and the same Bundle is
                            // logged under both event names.
                            FunctionLibrary.runOnGLThread(new Runnable() {
                                @Override public void run() {
                                    try {
                                        Bundle params = new Bundle();
                                        params.putDouble("value", curRevenue);
                                        // The currency is always written as USD, regardless of the
                                        // currency the AdValue carries.
                                        params.putString("currency", "USD");
                                        params.putString("ad_format", "banner");
                                        params.putInt("precision_type", adValue.getPrecisionType());
                                        FunctionLibrary.logEvent("onPaidEvent", params);
                                        FunctionLibrary.logEvent("ad_impression", params);
                                    } catch (Exception | Error e) {
                                    }
                                }
                            });
                            
                            // RecordRevenueTask is created and executed on the UI thread.
                            FunctionLibrary.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new RecordRevenueTask().execute(curRevenue);
                                }
                            });
                        } catch (Exception | Error e) {
                        }
                    }
                });
                
                mBanner.loadAd(new AdRequest.Builder().build());
            } catch (Exception | Error e) {
            }
        }
    }
    
    /**
     * Safe to call before the banner exists: the flag is stored and createBanner applies it later.
     */
    public void setBannerVisible(boolean bVisible) {
        mBannerVisible = bVisible;
        if (mBanner != null) {
            mBanner.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Tolerates repeated calls through its null checks, and any exception during teardown is
     * swallowed.
     */
    public void destroyBanner() {
        try {
            if (mBanner != null) {
                // The paid listener is cleared before destroy so no revenue event is handled for a
                // banner being torn down.
                mBanner.setOnPaidEventListener(null);
                mBanner.destroy();
                mBanner = null;
            }
            if (mContainerView != null) {
                // Removing the layout listener keeps the observer from holding this helper after
                // teardown.
                if (mContainerLayoutListener != null) {
                    mContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(mContainerLayoutListener);
                    mContainerLayoutListener = null;
                }
                // Only the container's children are removed; the container reference is then
                // dropped.
                mContainerView.removeAllViews();
                mContainerView = null;
            }
        } catch (Exception | Error e) {
        }
    }
    
    //==============================================
    // Interstitial
    //==============================================
    public void loadInterstitialAd() {
        AppActivity app = FunctionLibrary.getAppActivity();
        // A missing activity or an empty unit ID skips the request, and no retry is scheduled.
        if (app != null && mInterstitialID.isEmpty() == false) {
            InterstitialAd.load(app, mInterstitialID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    // Storing the ad makes isInterstitialAdLoaded true. The counter reset restarts
                    // the retry budget for the next failure streak.
                    mInterstitialAd = ad;
                    mInterstitialReloadTimes = 0;
                    
                    // Both the dismiss and show-failure paths drop the ad before notifying
                    // FunctionLibrary, so a caller checking isInterstitialAdLoaded in that
                    // callback sees only a native ad if one is cached.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override public void onAdClicked() { }
                        @Override public void onAdImpression() { }
                        @Override public void onAdShowedFullScreenContent() { }

                        // A failed show is reported as a close so the caller's flow continues, and
                        // a new load is queued after 5 s.
                        @Override public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            destroyInterstitial();
                            FunctionLibrary.onInterstitialAdClosed();
                            FunctionLibrary.delayLoadInterstitialAd(5000);
                        }
                        
                        @Override public void onAdDismissedFullScreenContent() {
                            destroyInterstitial();
                            FunctionLibrary.onInterstitialAdClosed();
                            FunctionLibrary.delayLoadInterstitialAd(5000);
                        }
                    });
                    
                    // This listener also records the raw micros that showInterstitialAd uses to
                    // choose between sources.
                    mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@NonNull AdValue adValue) {
                            try {
                                // Same conversion as the banner: micros divided by one million.
                                final double curRevenue = (double)adValue.getValueMicros() / 1000000.0f;
                                FunctionLibrary.runOnGLThread(new Runnable() {
                                    @Override public void run() {
                                        try {
                                            Bundle params = new Bundle();
                                            params.putDouble("value", curRevenue);
                                            params.putString("currency", "USD");
                                            params.putString("ad_format", "interstitial");
                                            params.putInt("precision_type", adValue.getPrecisionType());
                                            FunctionLibrary.logEvent("onPaidEvent", params);
                                            FunctionLibrary.logEvent("ad_impression", params);
                                        } catch (Exception | Error e) {
                                        }
                                    }
                                });
                                
                                FunctionLibrary.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new RecordRevenueTask().execute(curRevenue);
                                    }
                                });
                                
                                // Stored in micros, matching the unit of m_interstitialNativePrice
                                // so the two can be compared directly.
                                m_interstitialPrice = adValue.getValueMicros();
                            } catch (Exception | Error e) {
                            }
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Trace: failures 1 to 9 raise the counter to 1 through 9 and retry after 1000
                    // ms. The tenth failure raises it to 10 and retries after 60000 ms. Once the
                    // counter reaches 10, further failures schedule nothing.
                    if (mInterstitialReloadTimes < MAX_RELOAD_TIMES) {
                        ++mInterstitialReloadTimes;
                        FunctionLibrary.delayLoadInterstitialAd(mInterstitialReloadTimes < MAX_RELOAD_TIMES ? 1000 : 60000);
                    }
                }
            });
        }
    }

    /**
     * The native ad object is created once and reused for every later load. Its listener owns the
     * cached and loading flags.
     */
    public void loadNativeInterstitialAd() {
        try {
            AppActivity app = FunctionLibrary.getAppActivity();
            if (app == null) {
                return;
            }
            
            // Loading is skipped while an ad is cached or a request is already in flight.
            if (m_interstitialNativeCached == false && m_interstitialNativeLoading == false) {
                // Created lazily so that the listener and its state are set up only once.
                if (m_interstitialNativeAd == null) {
                    m_interstitialNativeAd = new Interstitial_Native_Admob(app, new InterstitialListener_Admob() {
                        @Override
                        public void onAdOpened() {
                            // Clearing cached on open means isInterstitialAdLoaded reports false
                            // while the ad is on screen.
                            m_interstitialNativeCached = false;
                            m_interstitialNativeLoading = false;
                        }
                        
                        @Override
                        public void onAdLoaded() {
                            // Marks the ad ready for showInterstitialAd and restarts the retry
                            // budget.
                            m_interstitialNativeCached = true;
                            m_interstitialNativeLoading = false;
                            m_interstitialNativeReloadTimes = 0;

                        }
                        
                        @Override
                        public void onAdClosed() {
                            m_interstitialNativeCached = false;
                            m_interstitialNativeLoading = false;
                            // The close is reported to the same FunctionLibrary callback as the
                            // standard interstitial, and the next native load is queued after 5 s.
                            FunctionLibrary.onInterstitialAdClosed();
                            FunctionLibrary.delayLoadNativeInterstitialAd(5000);
                        }
                        
                        @Override
                        public void onAdFailedToLoad(@NonNull AdError adError) {
                            m_interstitialNativeCached = false;
                            m_interstitialNativeLoading = false;
                            // Same limit as the standard interstitial: up to nine 1 s retries,
                            // then one 60 s retry. onAdLoaded resets the counter.
                            if (m_interstitialNativeReloadTimes < MAX_RELOAD_TIMES) {
                                ++m_interstitialNativeReloadTimes;
                                FunctionLibrary.delayLoadNativeInterstitialAd(m_interstitialNativeReloadTimes < MAX_RELOAD_TIMES ? 1000 : 60000);
                            }
                        }
                        
                        @Override public void onAdLeftApplication() { }
                        @Override public void onAdClicked() { }

                        @Override
                        public void onPaidEvent(int iPrecisionType, long iValue, String strCurrency) {
                            // Unlike the other formats, this logs on whichever thread delivers the
                            // event and starts no RecordRevenueTask. strCurrency is ignored and
                            // USD is written.
                            try {
                                Bundle params = new Bundle();
                                params.putDouble("value", (double)iValue / 1000000.0f);
                                params.putString("currency", "USD");
                                params.putString("ad_format", "native interstitial");
                                params.putInt("precision_type", iPrecisionType);
                                FunctionLibrary.logEvent("onPaidEvent", params);
                                FunctionLibrary.logEvent("ad_impression", params);
                                
                                // Raw micros, compared against m_interstitialPrice in
                                // showInterstitialAd.
                                m_interstitialNativePrice = iValue;
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                
                // The loading flag is set only after loadAd returns. If loadAd throws, the flag
                // stays false and a later call can retry.
                m_interstitialNativeAd.loadAd("YOUR_ADMOB_NATIVE_INTERSTITIAL_UNIT_ID");
                m_interstitialNativeLoading = true;
            }
        } catch (Exception | Error e) { 
        }
    }
                          
    /**
     * True when either source has an ad ready: a held standard interstitial, or a cached native
     * ad.
     */
    public boolean isInterstitialAdLoaded() {
        if (mInterstitialAd != null)
            return true;
        return (m_interstitialNativeAd != null && m_interstitialNativeCached == true);
    }
    
    /**
     * Every path that does not show an ad calls onInterstitialAdClosed, so the caller always gets
     * a completion callback. Exceptions thrown by show are swallowed without that callback.
     */
    public void showInterstitialAd() {
        // Removed ads report an immediate close instead of showing anything.
        if (mIsAdRemoved == true) {
            FunctionLibrary.onInterstitialAdClosed();
            return;
        }
        AppActivity app = FunctionLibrary.getAppActivity();
        if (app == null) {
            FunctionLibrary.onInterstitialAdClosed();
            return;
        }

        // When both ads are ready, show the one with the higher reported price
        if (mInterstitialAd != null && m_interstitialNativeAd != null && m_interstitialNativeCached == true) {
            // Both prices come from the most recent paid event of each source, and both start at
            // 0. Ties go to the native ad. For example, with 0 recorded for each, the native ad is
            // shown.
            if (m_interstitialNativePrice < m_interstitialPrice) {
                try {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(app);
                    } else {
                        FunctionLibrary.onInterstitialAdClosed();
                    }
                } catch (Exception | Error e) {
                }
            } else {
                try {
                    if (m_interstitialNativeAd != null && m_interstitialNativeCached == true) {
                        // Cleared before show so a second call during display cannot show the same
                        // ad.
                        m_interstitialNativeCached = false; 
                        m_interstitialNativeAd.show();
                    } else {
                        FunctionLibrary.onInterstitialAdClosed();
                    }
                } catch (Exception | Error e) {
                }
            }
        } else if (m_interstitialNativeCached == true) {
            // Reached when no standard interstitial is held but a native ad is cached.
            try {
                if (m_interstitialNativeAd != null) {
                    m_interstitialNativeCached = false; 
                    m_interstitialNativeAd.show();
                } else {
                    FunctionLibrary.onInterstitialAdClosed();
                }
            } catch (Exception | Error e) {
            }
        } else {
            // Falls back to the standard interstitial, or reports a close if neither source has an
            // ad.
            try {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(app);
                } else {
                    FunctionLibrary.onInterstitialAdClosed();
                }
            } catch (Exception | Error e) {
            }
        }
    }
    
    /**
     * Callbacks are detached before the reference is dropped so the released ad no longer calls
     * back into this helper.
     */
    private void destroyInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(null);
            mInterstitialAd.setOnPaidEventListener(null);
            mInterstitialAd = null;
        }
    }
    
    //==============================================
    // Rewarded
    //==============================================
    public void loadRewardedAd() {
        // Loads regardless of mIsAdRemoved. Any exception is swallowed, and no retry is scheduled
        // for it.
        try {
            AppActivity app = FunctionLibrary.getAppActivity();
            if (app != null && mRewardedID.isEmpty() == false) {
                RewardedAd.load(app, mRewardedID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // Storing the ad makes isRewardedAdLoaded true. The counter reset restores
                        // the full retry budget.
                        mRewardedAd = rewardedAd;
                        mRewardedReloadTimes = 0;
                        
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override public void onAdClicked() { }
                            @Override public void onAdImpression() { }
                            @Override public void onAdShowedFullScreenContent() { }

                            // A failed show still passes true, so the user is treated as rewarded.
                            @Override public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                destroyRewarded();
                                FunctionLibrary.onRewardedAdClosed(true);
                                FunctionLibrary.delayLoadRewardedAd(2000);
                            }
                            
                            // Reports whether onUserEarnedReward fired during this showing, then
                            // queues the next load after 2 s.
                            @Override public void onAdDismissedFullScreenContent() {
                                destroyRewarded();
                                FunctionLibrary.onRewardedAdClosed(mUserEarnedReward);
                                FunctionLibrary.delayLoadRewardedAd(2000);
                            }
                        });
                        
                        // Revenue handling matches the banner and interstitial, with the ad_format
                        // set to rewarded.
                        mRewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                try {
                                    final double curRevenue = (double)adValue.getValueMicros() / 1000000.0f;
                                    FunctionLibrary.runOnGLThread(new Runnable() {
                                        @Override public void run() {
                                            try {
                                                Bundle params = new Bundle();
                                                params.putDouble("value", curRevenue);
                                                params.putString("currency", "USD");
                                                params.putString("ad_format", "rewarded");
                                                params.putInt("precision_type", adValue.getPrecisionType());
                                                FunctionLibrary.logEvent("onPaidEvent", params);
                                                FunctionLibrary.logEvent("ad_impression", params);
                                            } catch (Exception | Error e) {
                                            }
                                        }
                                    });
                                    
                                    FunctionLibrary.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new RecordRevenueTask().execute(curRevenue);
                                        }
                                    });
                                } catch (Exception | Error e) {
                                }
                            }
                        });
                        
                        // Called only after both callbacks are attached, so the caller can show
                        // the ad right away.
                        FunctionLibrary.onRewardedAdLoaded();
                    }
                    
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Unlike the interstitials there is no long final retry. Up to 10
                        // consecutive failures each retry after 1000 ms, and then loading stops
                        // until a successful load resets the counter.
                        if (mRewardedReloadTimes < MAX_RELOAD_TIMES) {
                            ++mRewardedReloadTimes;
                            FunctionLibrary.delayLoadRewardedAd(1000);
                        }
                    }
                });
            }
        } catch (Exception | Error e) { 
        }
    }

    public boolean isRewardedAdLoaded() {
        return (mRewardedAd != null);
    }

    /**
     * If no activity or no ad is available, the close callback reports true, granting the reward
     * without a showing.
     */
    public void showRewardedAd() {
        AppActivity app = FunctionLibrary.getAppActivity();
        if (app != null && mRewardedAd != null) {
            // Cleared before show so a reward from an earlier showing is not carried over.
            mUserEarnedReward = false;
            mRewardedAd.show(app, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    mUserEarnedReward = true; 
                }
            });
        } else {
            FunctionLibrary.onRewardedAdClosed(true);
        }
    }
    
    /**
     * Detaches callbacks before dropping the reference, mirroring destroyInterstitial.
     */
    private void destroyRewarded() {
        try {
            if (mRewardedAd != null) {
                mRewardedAd.setFullScreenContentCallback(null);
                mRewardedAd.setOnPaidEventListener(null);
                mRewardedAd = null;
            }
        } catch (Exception | Error e) { 
        }
    }

    //==============================================
    // Lifecycle
    //==============================================
    public void pause() {
        // Forwards the activity's pause to the AdView, which pauses its own activity such as
        // refresh.
        if (mBanner != null) {
            mBanner.pause();
        }
    }

    public void resume() {
        if (mBanner != null) {
            mBanner.resume();
        }
    }

    /**
     * Releases all three formats, including destroying the native helper, so any later load must
     * create it again.
     */
    public void destroy() {
        destroyBanner();
        destroyInterstitial();
        // Setting the reference to null makes loadNativeInterstitialAd build a fresh instance and
        // listener on its next call.
        if (m_interstitialNativeAd != null) {
            m_interstitialNativeAd.destroy();
            m_interstitialNativeAd = null;
        }
        destroyRewarded();
    }
}

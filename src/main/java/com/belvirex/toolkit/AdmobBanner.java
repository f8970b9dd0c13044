/*
 * Shows a banner ad at the bottom of the current activity and keeps the game informed of the space
 * it takes. initialize schedules container creation on the UI thread after a delay. The
 * container's first layout pass creates the AdView, sizes it to the window width and starts a
 * load. Load results report the banner's pixel height to native code on the GL thread, and on
 * low-RAM devices they also tell the controller the banner is finished. The controller is held
 * weakly: once it is cleared by removeAds or destroy, or reports itself destroyed, isDestroyed
 * turns true and the creation and load paths stop early.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import java.lang.ref.WeakReference;

import org.cocos2dx.cpp.AppActivity;

public class AdmobBanner {
    /**
     * Null until createBannerContainer succeeds, and set back to null by destroyBanner.
     */
    private FrameLayout mContainerView = null;
    /**
     * Layout callbacks fire on every layout pass, so this one-shot flag limits banner creation to
     * once; destroyBanner does not reset it.
     */
    private boolean mOnGlobalLayout = false;
    private AdView mBanner = null;
    /**
     * Stays BANNER until createBanner computes the adaptive size; onAdLoaded reads its height from
     * here.
     */
    private AdSize mAdSize = AdSize.BANNER;
    /**
     * Kept so that a visibility request made before the AdView exists is applied when createBanner
     * builds it.
     */
    private boolean mBannerVisible = true;
    /**
     * Last height sent to native code, with 0 meaning nothing is reported; it is compared so that
     * unchanged heights are not sent again.
     */
    private int mBannerHeight = 0;
    /**
     * Weak, so the banner never keeps the controller alive; clearing it makes isDestroyed return
     * true.
     */
    private final WeakReference<AdmobController> mController;

    /**
     * Also true once the reference is cleared or collected, which is how removeAds and destroy
     * switch off later callbacks.
     */
    public boolean isDestroyed() {
        AdmobController controller = mController.get();
        if (controller != null) {
            return controller.isDestroyed();
        }
        return true;
    }

    public AdmobBanner(@NonNull AdmobController controller) {
        mController = new WeakReference<>(controller);
    }

    /**
     * The delay goes to AdsExecutor, and the work then moves to the UI thread; the weak reference
     * means a banner collected before then is never built.
     */
    public void initialize(long delay) {
        final WeakReference<AdmobBanner> weakThis = new WeakReference<>(this);
        AdsExecutor.schedule(() -> CurrentActivity.runOnUiThread(() -> {
            AdmobBanner banner = weakThis.get();
            if (banner != null) {
                banner.createBannerContainer();
            }
        }), delay);
    }

    @MainThread
    private void createBannerContainer() {
        if (isDestroyed()) {
            return;
        }

        try {
            Activity activity = CurrentActivity.get();
            if (activity == null) {
                return;
            }

            mContainerView = new FrameLayout(activity);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            // Full width and content height at bottom-center gravity, added over the activity's
            // existing content.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            activity.addContentView(mContainerView, params);

            final WeakReference<AdmobBanner> weakThis = new WeakReference<>(this);
            // The listener stays attached, so onGlobalLayout relies on mOnGlobalLayout to act only
            // on the first pass.
            mContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    AdmobBanner banner = weakThis.get();
                    if (banner != null) {
                        banner.onGlobalLayout();
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void onGlobalLayout() {
        if (isDestroyed()) {
            return;
        }

        if (!mOnGlobalLayout) {
            mOnGlobalLayout = true;
            createBanner();
        }
    }

    @MainThread
    private void createBanner() {
        if (isDestroyed()) {
            return;
        }

        try {
            AppActivity activity = CurrentActivity.get();
            if (activity == null) {
                return;
            }

            mBanner = new AdView(activity);
            mContainerView.addView(mBanner);

            mBanner.setBackgroundColor(Color.TRANSPARENT);
            // Low-RAM devices load from a separate ad unit.
            mBanner.setAdUnitId(AdsLibrary.isLowRamDevice() ? "YOUR_LOW_RAM_BANNER_AD_UNIT_ID" : "YOUR_BANNER_AD_UNIT_ID");
            mAdSize = getAdSize();
            mBanner.setAdSize(mAdSize);
            // Keeps input focus away from the ad's child views.
            mBanner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mBanner.setVisibility(mBannerVisible ? View.VISIBLE : View.GONE);

            // SDK callbacks reach this object only through a weak reference, so after collection
            // they do nothing.
            final WeakReference<AdmobBanner> weakThis = new WeakReference<>(this);
            mBanner.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {}

                @Override
                public void onAdClosed() {}

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError error) {
                    AdmobBanner banner = weakThis.get();
                    if (banner != null) {
                        banner.onAdFailedToLoad();
                    }
                }

                @Override
                public void onAdImpression() {}

                @Override
                public void onAdLoaded() {
                    AdmobBanner banner = weakThis.get();
                    if (banner != null) {
                        banner.onAdLoaded();
                    }
                }

                @Override
                public void onAdOpened() {}
            });

            mBanner.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    AdmobBanner banner = weakThis.get();
                    if (banner != null) {
                        banner.onPaidEvent(adValue);
                    }
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mBanner.loadAd(adRequest);
        } catch (Exception ignored) {
        }
    }

    /**
     * Width comes from display metrics, or from the current window bounds on API 30 and later,
     * then is converted to dp: 1080 px at density 2.75 gives 392 (392.7 truncated). Any exception,
     * or having no activity, falls back to the fixed BANNER size.
     */
    private AdSize getAdSize() {
        AppActivity activity = CurrentActivity.get();
        if (activity == null) {
            return AdSize.BANNER;
        }

        try {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            int adWidthPixels = displayMetrics.widthPixels;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
                Rect bounds = windowMetrics.getBounds();
                adWidthPixels = bounds.width();
            }
            float density = displayMetrics.density;
            int adWidth = (int) (adWidthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } catch (Exception ignored) {
            return AdSize.BANNER;
        }
    }

    private void onAdFailedToLoad() {
        // Only low-RAM devices signal the controller on failure; on other devices a failed load is
        // silent.
        if (AdsLibrary.isLowRamDevice()) {
            AdsController controller = mController.get();
            if (controller != null) {
                controller.onBannerDone();
            }
        }
    }

    private void onAdLoaded() {
        if (isDestroyed()) {
            return;
        }

        try {
            AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                // A first load with a 150 px height changes 0 to 150 and posts the update; later
                // reloads with the same size post nothing.
                int bannerHeight = mAdSize.getHeightInPixels(activity);
                if (mBannerHeight != bannerHeight) {
                    mBannerHeight = bannerHeight;
                    CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeUpdateBannerHeight(bannerHeight));
                }
            }
        } catch (Exception ignored) {
        }

        // On low-RAM devices the controller is signalled after success as well, so both outcomes
        // report the banner finished.
        if (AdsLibrary.isLowRamDevice()) {
            AdsController controller = mController.get();
            if (controller != null) {
                controller.onBannerDone();
            }
        }
    }

    private void onPaidEvent(@NonNull AdValue adValue) {
        try {
            // Micros are turned into currency units: 2500 micros gives 0.0025. The same bundle is
            // then logged under two event names and the value is passed to RecordRevenueTask.
            double revenue = adValue.getValueMicros()/1000000d;

            Bundle params = new Bundle();
            params.putDouble("value", revenue);
            params.putString("currency", "USD");
            params.putString("ad_format", "banner");
            params.putInt("precision_type", adValue.getPrecisionType());
            FirebaseAnalyticsLibrary.logEvent("onPaidEvent", params);
            FirebaseAnalyticsLibrary.logEvent("ad_impression", params);

            new RecordRevenueTask().execute(revenue);
        } catch (Exception ignored) {
        }
    }

    @MainThread
    public void setBannerVisible(boolean isVisible) {
        if (isDestroyed()) {
            return;
        }

        try {
            mBannerVisible = isVisible;
            if (mBanner != null) {
                mBanner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    @MainThread
    private void destroyBanner() {
        // The container leaves the activity too, with its layout listener.
        if (mContainerView != null) {
            mContainerView.removeAllViews();
            if (mContainerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContainerView.getParent()).removeView(mContainerView);
            }
            mContainerView = null;
        }

        if (mBanner != null) {
            mBanner.setOnPaidEventListener(null);
            mBanner.destroy();
            mBanner = null;
        }
    }

    @MainThread
    public void removeAds() {
        // Clearing first makes isDestroyed true, so a pending scheduled creation or layout
        // callback does nothing.
        mController.clear();
        destroyBanner();
        // The game is told the banner's space is free. With the height at zero, a later destroy
        // does not set RESET_BANNER.
        if (mBannerHeight != 0) {
            mBannerHeight = 0;
            CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeUpdateBannerHeight(0));
        }
    }

    @MainThread
    public void resume() {
        if (mBanner  != null) {
            mBanner.resume();
        }
    }

    @MainThread
    public void pause() {
        if (mBanner  != null) {
            mBanner.pause();
        }
    }

    @MainThread
    public void destroy() {
        try {
            mController.clear();
            destroyBanner();
            if (mBannerHeight > 0) {
                AdsLibrary.RESET_BANNER.set(true);
            }
        } catch (Exception ignored) {
        }
    }
}

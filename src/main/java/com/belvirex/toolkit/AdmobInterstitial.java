/*
 * Manages one interstitial slot that bids among up to three ad sources: a single native ad, a
 * "merge" group of four native units that counts as ready once two of them load, and a standard
 * Google Mobile Ads interstitial. loadNextAd sorts the bidding list and loads the first source not
 * marked skipped. A successful load sets that source's loaded flag and clears all skips; a failure
 * marks the source skipped and reschedules through delayLoadNextAd with a growing delay. showAd
 * consumes the first loaded flag, close callbacks notify the game on the GL thread and queue the
 * next load, and paid events log revenue and store a price on the bidding items. Every callback
 * holds this object weakly and does nothing once isDestroyed reports true.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.belvirex.toolkit.AdNative.NativeAdListener;
import com.belvirex.toolkit.AdNative.NativeItem;
import com.belvirex.toolkit.AdNative.NativeWrapper;
import com.belvirex.toolkit.model.BiddingItem;
import com.belvirex.toolkit.model.BiddingItemType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.cpp.AppActivity;

public class AdmobInterstitial {
    /**
     * Held weakly so this object never keeps the controller alive; a cleared reference makes
     * isDestroyed return true, which is how destroy stops every pending callback.
     */
    private final WeakReference<AdmobController> mController;
    /**
     * Set by showAd when a show starts and cleared by each close handler; destroy reads it to
     * detect a teardown during a show.
     */
    private boolean mOnAdShowing = false;//是否正在显示

    /**
     * Feeds getDelay and is reset to 0 by every successful load, so the backoff only grows across
     * consecutive failures.
     */
    private int mReloadTimes = 0;//重新加载次数。失败后，间隔时间自动加大

    /**
     * Holds either all three source types or only NORMAL, depending on the remote flag read in the
     * constructor; loadNextAd re-sorts it before every pick.
     */
    private final List<BiddingItem> mBiddingList = new ArrayList<>();//竞价列表

    private NativeWrapper mNativeAd = null;
    /**
     * Set on the main thread by the load handler and cleared by showAd's compareAndSet, so one
     * loaded ad can be shown at most once.
     */
    private final AtomicBoolean mNativeAdLoaded = new AtomicBoolean(false);

    private NativeWrapper mNativeMergeAd = null;
    private final AtomicBoolean mNativeMergeAdLoaded = new AtomicBoolean(false);
    /**
     * Index of the next merge item to try; the merge items load one after another, and each load
     * result advances this index.
     */
    private int mNativeMergeAdReqIndex = 0;
    /**
     * Sum of paid values reported during the current merge show; it is copied into the bidding
     * list on close and then reset.
     */
    private double mNativeMergeAdPrice = 0;

    private InterstitialAd mNormalAd = null;
    private final AtomicBoolean mNormalAdLoaded = new AtomicBoolean(false);


    /**
     * Treats a collected controller the same as a destroyed one, so callbacks that arrive after
     * teardown become no-ops.
     */
    private boolean isDestroyed() {
        AdmobController controller = mController.get();
        if (controller != null) {
            return controller.isDestroyed();
        }
        return true;
    }

    /**
     * The remote flag defaults to true. When it is off, the native wrappers are never built, so
     * mNativeAd and mNativeMergeAd stay null and the null checks in load, show and destroy skip
     * them. The constructor starts no load; loading begins only when delayLoadNextAd is called.
     */
    public AdmobInterstitial(@NonNull AdmobController controller) {
        mController = new WeakReference<>(controller);
        if (FirebaseRemoteLibrary.getRemoteBool("native_interstitial_enabled", true)) {
            mBiddingList.add(new BiddingItem(BiddingItemType.NATIVE));
            mBiddingList.add(new BiddingItem(BiddingItemType.NATIVE_MERGE));
            mBiddingList.add(new BiddingItem(BiddingItemType.NORMAL));
            createNativeAd();
            createNativeMergeAd();
        } else {
            mBiddingList.add(new BiddingItem(BiddingItemType.NORMAL));
        }
    }


    /**
     * Updates only the first item of the given type; if that type is absent, as native types are
     * when the remote flag is off, the call does nothing.
     */
    @MainThread
    private void setBiddingPrice(@NonNull BiddingItemType biddingType, double price) {
        for (BiddingItem biddingItem : mBiddingList) {
            if (biddingItem.getType() == biddingType) {
                biddingItem.setPrice(price);
                break;
            }
        }
    }

    /**
     * Same lookup as setBiddingPrice; a skipped item is passed over by loadNextAd until
     * resetBiddingSkip runs.
     */
    @MainThread
    private void setBiddingSkip(@NonNull BiddingItemType biddingType, boolean skip) {
        for (BiddingItem biddingItem : mBiddingList) {
            if (biddingItem.getType() == biddingType) {
                biddingItem.setSkip(skip);
                break;
            }
        }
    }

    /**
     * Runs after any source loads and when every source is skipped, so the next round considers
     * all sources again.
     */
    @MainThread
    private void resetBiddingSkip() {
        for (BiddingItem biddingItem : mBiddingList) {
            biddingItem.setSkip(false);
        }
    }

    /**
     * Doubles per failure and caps at one minute. Failure handlers increment mReloadTimes before
     * calling this, so the first failure gives 2^2 × 1000 = 4000 ms, the second 8000 ms and the
     * fourth 32000 ms. From the fifth failure on, 64000 ms is capped to 60000 ms.
     */
    private long getDelay() {
        return (long) Math.min(1000.0 * Math.pow(2, mReloadTimes + 1), 60 * 1000.0);
    }


    /**
     * Builds a wrapper with a single item at index 0 whose unit ID comes from remote config. Each
     * listener event is relayed through a weak reference, and paid events are posted to the UI
     * thread before reaching their handler. Any exception during setup is logged under a fixed
     * name instead of being thrown.
     */
    @MainThread
    private void createNativeAd() {
        try {
            mNativeAd = new NativeWrapper("INT", false);
            WeakReference<AdmobInterstitial> weakThis = new WeakReference<>(this);
            String adUnitId = FirebaseRemoteLibrary.getRemoteString("native_interstitial_id", "YOUR_NATIVE_INTERSTITIAL_AD_UNIT_ID");
            NativeItem nativeItem = new NativeItem(adUnitId, 0, new NativeAdListener() {
                @Override
                public void onAdLoaded(@NonNull NativeAd ad, int index) {
                    AdmobInterstitial interstitial = weakThis.get();
                    if (interstitial != null) {
                        interstitial.onNativeAdLoaded(ad, index);
                    }
                }

                @Override
                public void onAdClosed(boolean reward) {
                    AdmobInterstitial interstitial = weakThis.get();
                    if (interstitial != null) {
                        interstitial.onNativeAdClosed(reward);
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    AdmobInterstitial interstitial = weakThis.get();
                    if (interstitial != null) {
                        interstitial.onNativeAdFailedToLoad(adError);
                    }
                }

                @Override
                public void onPaidEvent(int precisionType, long valueMicros, @NonNull String currencyCode) {
                    CurrentActivity.runOnUiThread(() -> {
                        AdmobInterstitial interstitial = weakThis.get();
                        if (interstitial != null) {
                            interstitial.onNativeAdPaidEvent(precisionType, valueMicros, currencyCode);
                        }
                    });
                }
            });
            mNativeAd.addNativeItem(nativeItem);
        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("createNativeINT");
        }
    }

    /**
     * An ad that arrives after teardown is destroyed at once because nothing will show it.
     * Otherwise it is stored in slot 0, the backoff is reset and the skip marks are cleared so the
     * next round starts fresh.
     */
    @MainThread
    private void onNativeAdLoaded(@NonNull NativeAd ad, int index) {
        if (isDestroyed()) {
            ad.destroy();
            return;
        }
        if (mNativeAd != null) {
            mNativeAd.setCurNativeAd(ad, index);
        }
        mReloadTimes = 0;
        mNativeAdLoaded.set(true);
        resetBiddingSkip();
    }

    /**
     * Marking NATIVE skipped makes the next loadNextAd move on to the next source in sorted order
     * instead of retrying the same one.
     */
    @MainThread
    private void onNativeAdFailedToLoad(@NonNull LoadAdError adError) {
        if (isDestroyed()) {
            return;
        }
        setBiddingSkip(BiddingItemType.NATIVE, true);
        mReloadTimes++;
        delayLoadNextAd(getDelay());
    }

    /**
     * Only a true flag is handled as the end of a show. The shown native ads are then released,
     * the game is notified on the GL thread, and the next load waits 3000 ms on low-RAM devices
     * and 1000 ms otherwise. The NATIVE price was already stored by the paid handler.
     */
    @MainThread
    private void onNativeAdClosed(boolean reward) {
        if (isDestroyed()) {
            return;
        }
        if (reward) {
            if (mNativeAd != null) {
                mNativeAd.destroyAllCurNativeAd();
            }
            mOnAdShowing = false;
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnInterstitialAdClosed);
            delayLoadNextAd(AdsLibrary.isLowRamDevice() ? 3000 : 1000);
        }
    }

    /**
     * Converts micros to currency units, so 1500000 becomes 1.5. The bundle always logs "USD" and
     * ignores currencyCode, and the same bundle is sent under both event names. The price replaces
     * the NATIVE bidding price only while not destroyed, and any exception is swallowed.
     */
    @MainThread
    private void onNativeAdPaidEvent(int precisionType, long valueMicros, @NonNull String currencyCode) {
        try {
            Bundle bundle = new Bundle();
            double value = valueMicros / 1000000.0;
            bundle.putDouble("value", value);
            bundle.putString("currency", "USD");
            bundle.putString("ad_format", "native interstitial");
            bundle.putInt("precision_type", precisionType);
            FirebaseAnalyticsLibrary.logEvent("onPaidEvent", bundle);
            FirebaseAnalyticsLibrary.logEvent("ad_impression", bundle);

            new RecordRevenueTask().execute(value);

            //记录当前播放的广告价值
            if (!isDestroyed()) {
                setBiddingPrice(BiddingItemType.NATIVE, value);
            }
        } catch (Exception ignored) {}
    }


    /**
     * Builds four items with fixed unit IDs at indices 0 to 3. Each item carries its index so that
     * load callbacks report which slot was filled. Setup exceptions are logged rather than thrown.
     */
    @MainThread
    private void createNativeMergeAd() {
        try {
            mNativeMergeAd = new NativeWrapper("MERGE_INT", false);
            WeakReference<AdmobInterstitial> weakThis = new WeakReference<>(this);
            int itemCount = 4;
            for (int index = 0; index < itemCount; index++) {
                String adUnitId = "";
                switch (index) {
                    case 0:
                        adUnitId = "YOUR_NATIVE_MERGE_AD_UNIT_ID_0";
                        break;
                    case 1:
                        adUnitId = "YOUR_NATIVE_MERGE_AD_UNIT_ID_1";
                        break;
                    case 2:
                        adUnitId = "YOUR_NATIVE_MERGE_AD_UNIT_ID_2";
                        break;
                    case 3:
                        adUnitId = "YOUR_NATIVE_MERGE_AD_UNIT_ID_3";
                        break;
                }
                NativeItem nativeItem = new NativeItem(adUnitId, index, new NativeAdListener() {
                    @Override
                    public void onAdLoaded(@NonNull NativeAd ad, int index) {
                        AdmobInterstitial interstitial = weakThis.get();
                        if (interstitial != null) {
                            interstitial.onNativeMergeAdLoaded(ad, index);
                        }
                    }

                    @Override
                    public void onAdClosed(boolean reward) {
                        AdmobInterstitial interstitial = weakThis.get();
                        if (interstitial != null) {
                            interstitial.onNativeMergeAdClosed(reward);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        AdmobInterstitial interstitial = weakThis.get();
                        if (interstitial != null) {
                            interstitial.onNativeMergeAdFailedToLoad(adError);
                        }
                    }

                    @Override
                    public void onPaidEvent(int precisionType, long valueMicros, @NonNull String currencyCode) {
                        CurrentActivity.runOnUiThread(() -> {
                            AdmobInterstitial interstitial = weakThis.get();
                            if (interstitial != null) {
                                interstitial.onNativeMergeAdPaidEvent(precisionType, valueMicros, currencyCode);
                            }
                        });
                    }
                });
                mNativeMergeAd.addNativeItem(nativeItem);
            }
        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("createNativeMergeAd");
        }
    }

    /**
     * Stores the ad in its slot and then requests the next index. This is what chains the four
     * items into a sequential load; loadNativeMergeAd decides when the chain stops.
     */
    @MainThread
    private void onNativeMergeAdLoaded(@NonNull NativeAd ad, int index) {
        if (isDestroyed()) {
            ad.destroy();
            return;
        }
        if (mNativeMergeAd != null) {
            mNativeMergeAd.setCurNativeAd(ad, index);
        }
        mNativeMergeAdReqIndex++;
        loadNativeMergeAd(mNativeMergeAdReqIndex);
    }

    /**
     * A failed slot is simply passed over; the group as a whole fails only after loadNativeMergeAd
     * has run past the last index with fewer than two loaded.
     */
    @MainThread
    private void onNativeMergeAdFailedToLoad(@NonNull LoadAdError adError) {
        if (isDestroyed()) {
            return;
        }
        mNativeMergeAdReqIndex++;
        loadNativeMergeAd(mNativeMergeAdReqIndex);
    }

    /**
     * On a true flag, the sum of paid events from this show becomes the NATIVE_MERGE bidding price
     * and the sum is zeroed for the next show. The other steps match the single-native close:
     * release, notify and a delayed reload.
     */
    @MainThread
    private void onNativeMergeAdClosed(boolean reward) {
        if (isDestroyed()) {
            return;
        }
        if (reward) {
            if (mNativeMergeAd != null) {
                mNativeMergeAd.destroyAllCurNativeAd();
            }
            mOnAdShowing = false;
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnInterstitialAdClosed);
            setBiddingPrice(BiddingItemType.NATIVE_MERGE, mNativeMergeAdPrice);
            mNativeMergeAdPrice = 0;
            delayLoadNextAd(AdsLibrary.isLowRamDevice() ? 3000 : 1000);
        }
    }

    /**
     * Adds to the running sum rather than replacing it, so every paid event from one merge show
     * counts toward the price committed on close.
     */
    @MainThread
    private void onNativeMergeAdPaidEvent(int precisionType, long valueMicros, String currencyCode) {
        try {
            Bundle bundle = new Bundle();
            double value = valueMicros / 1000000.0;
            bundle.putDouble("value", value);
            bundle.putString("currency", "USD");
            bundle.putString("ad_format", "native interstitial merge");
            bundle.putInt("precision_type", precisionType);
            FirebaseAnalyticsLibrary.logEvent("onPaidEvent", bundle);
            FirebaseAnalyticsLibrary.logEvent("ad_impression", bundle);

            new RecordRevenueTask().execute(value);

            //记录当前播放的广告价值
            if (!isDestroyed()) {
                mNativeMergeAdPrice += value;
            }
        } catch (Exception ignored) {}
    }


    /**
     * The public entry point that starts and restarts loading. The wait runs on AdsExecutor, and
     * the task then hops to the UI thread because loadNextAd must run there. The weak reference
     * lets a destroyed instance be collected while a task is still pending.
     */
    public void delayLoadNextAd(long ms) {
        if (isDestroyed()) {
            return;
        }
        WeakReference<AdmobInterstitial> weakThis = new WeakReference<>(this);
        AdsExecutor.schedule(() -> {
            CurrentActivity.runOnUiThread(() -> {
                AdmobInterstitial interstitial = weakThis.get();
                if (interstitial != null) {
                    interstitial.loadNextAd();
                }
            });
        }, ms);
    }

    /**
     * Picks the first unskipped item after sorting and starts only that source. Choosing merge
     * restarts its chain at index 0. If every item is skipped, the skips are cleared and the
     * method recurses; since the list always holds at least NORMAL, that second pass returns on
     * its first item. Any exception falls back to the normal interstitial.
     */
    @MainThread
    private void loadNextAd() {
        if (isDestroyed()) {
            return;
        }
        try {
            Collections.sort(mBiddingList);
            for (BiddingItem biddingItem : mBiddingList) {
                if (biddingItem.skip()) {
                    continue;
                }
                switch (biddingItem.getType()) {
                    case NATIVE: {
                        loadNativeAd();
                        return;
                    }
                    case NATIVE_MERGE: {
                        mNativeMergeAdReqIndex = 0;
                        loadNativeMergeAd(0);
                        return;
                    }
                    default: {
                        loadNormalAd();
                        return;
                    }
                }
            }

            resetBiddingSkip();
            loadNextAd();
        } catch (Exception ignored) {
            loadNormalAd();
        }
    }

    /**
     * Returns without scheduling a retry when there is no current activity; the load result
     * arrives through the listener built in createNativeAd.
     */
    @MainThread
    private void loadNativeAd() {
        if (isDestroyed()) {
            return;
        }
        AppActivity activity = CurrentActivity.get();
        if (activity == null) {
            return;
        }
        if (mNativeAd != null) {
            mNativeAd.loadAd(activity, 0);
        }
    }

    /**
     * Checks run in this order. With two or more items loaded, the group is marked ready, even
     * before all four have been tried. Otherwise an index in range either skips an already loaded
     * item or loads that item. An index past the end means too few loaded, so merge is skipped
     * with backoff. Example: item 0 fails, 1 loads, 2 fails and 3 loads; the call with index 4
     * then sees two loaded and marks the group ready.
     */
    @MainThread
    private void loadNativeMergeAd(int reqIndex) {
        if (isDestroyed()) {
            return;
        }
        try {
            AppActivity activity = CurrentActivity.get();
            if (activity == null) {
                return;
            }
            if (mNativeMergeAd == null) {
                return;
            }
            if (mNativeMergeAd.getNativeAdLoadedCount() >= 2) {
                mReloadTimes = 0;
                mNativeMergeAdLoaded.set(true);
                resetBiddingSkip();
            } else if (reqIndex < mNativeMergeAd.getNativeAdCount()) {
                NativeItem nativeItem = mNativeMergeAd.getNativeAdList().get(reqIndex);
                if (nativeItem.isLoaded()) {
                    mNativeMergeAdReqIndex = reqIndex + 1;
                    loadNativeMergeAd(mNativeMergeAdReqIndex);
                } else {
                    mNativeMergeAd.loadAd(activity, reqIndex);
                }
            } else {
                setBiddingSkip(BiddingItemType.NATIVE_MERGE, true);
                mReloadTimes++;
                delayLoadNextAd(getDelay());
            }
        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("loadNativeMergeAd");
        }
    }

    /**
     * Uses a separate unit ID on low-RAM devices. Both SDK callbacks go through a weak reference,
     * and exceptions from the request are logged rather than thrown.
     */
    @MainThread
    private void loadNormalAd() {
        if (isDestroyed()) {
            return;
        }
        try {
            AppActivity activity = CurrentActivity.get();
            if (activity == null) {
                return;
            }
            WeakReference<AdmobInterstitial> weakThis = new WeakReference<>(this);
            String adId;
            if (AdsLibrary.isLowRamDevice()) {
                adId = "YOUR_INTERSTITIAL_LOW_RAM_AD_UNIT_ID";
            } else {
                adId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
            }
            InterstitialAd.load(activity, adId, (new AdRequest.Builder()).build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            AdmobInterstitial interstitial = weakThis.get();
                            if (interstitial != null) {
                                interstitial.onNormalAdLoaded(ad);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            AdmobInterstitial interstitial = weakThis.get();
                            if (interstitial != null) {
                                interstitial.onNormalAdFailedToLoad();
                            }
                        }
                    });
        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("loadNormalINT");
        }
    }

    /**
     * A load after teardown is dropped without being kept. Both a normal dismissal and a failure
     * to show go to onNormalAdClosed, so the game is told the ad closed in either case and a
     * reload is queued.
     */
    @MainThread
    private void onNormalAdLoaded(@NonNull InterstitialAd ad) {
        if (isDestroyed()) {
            return;
        }
        mNormalAd = ad;
        mNormalAdLoaded.set(true);
        mReloadTimes = 0;
        resetBiddingSkip();

        WeakReference<AdmobInterstitial> weakThis = new WeakReference<>(this);
        mNormalAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdmobInterstitial interstitial = weakThis.get();
                if (interstitial != null) {
                    interstitial.onNormalAdClosed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                AdmobInterstitial interstitial = weakThis.get();
                if (interstitial != null) {
                    interstitial.onNormalAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
            }
        });
        mNormalAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                AdmobInterstitial interstitial = weakThis.get();
                if (interstitial != null) {
                    interstitial.onNormalAdPaidEvent(adValue);
                }
            }
        });
    }

    /**
     * Mirrors the native failure path: NORMAL is skipped for the next pick and the retry waits
     * getDelay().
     */
    @MainThread
    private void onNormalAdFailedToLoad() {
        if (isDestroyed()) {
            return;
        }
        setBiddingSkip(BiddingItemType.NORMAL, true);
        mReloadTimes++;
        delayLoadNextAd(getDelay());
    }

    /**
     * Drops the shown ad so that showAd's null check cannot show it again before a new one loads.
     */
    @MainThread
    private void onNormalAdClosed() {
        if (isDestroyed()) {
            return;
        }
        destroyNormalAd();
        mOnAdShowing = false;
        CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnInterstitialAdClosed);
        delayLoadNextAd(AdsLibrary.isLowRamDevice() ? 3000 : 1000);
    }

    /**
     * Same conversion and logging as the native paid handler. Here the precision comes from
     * AdValue, and the value replaces the NORMAL bidding price.
     */
    @MainThread
    private void onNormalAdPaidEvent(@NonNull AdValue adValue) {
        try {
            final double value = adValue.getValueMicros() / 1000000.0;
            Bundle bundle = new Bundle();
            bundle.putDouble("value", value);
            bundle.putString("currency", "USD");
            bundle.putString("ad_format", "interstitial");
            bundle.putInt("precision_type", adValue.getPrecisionType());
            FirebaseAnalyticsLibrary.logEvent("onPaidEvent", bundle);
            FirebaseAnalyticsLibrary.logEvent("ad_impression", bundle);
            new RecordRevenueTask().execute(value);

            //记录当前播放的广告价值
            if (!isDestroyed()) {
                setBiddingPrice(BiddingItemType.NORMAL, value);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Detaches both listeners before dropping the reference, so no further callback from that ad
     * object reaches this instance.
     */
    @MainThread
    private void destroyNormalAd() {
        if (mNormalAd != null) {
            mNormalAd.setFullScreenContentCallback(null);
            mNormalAd.setOnPaidEventListener(null);
            mNormalAd = null;
        }
    }


    /**
     * True while any source holds an unshown ad; showAd clears whichever flag it consumes.
     */
    public boolean isLoaded() {
        return mNativeAdLoaded.get() ||
                mNativeMergeAdLoaded.get() ||
                mNormalAdLoaded.get();
    }

    /**
     * Tries sources in the fixed order native, merge and normal, which is independent of the
     * bidding order. compareAndSet consumes a flag so two quick calls cannot show the same ad
     * twice. For merge, the list is sorted before the show, and one event is logged per loaded
     * item index.
     */
    @MainThread
    public void showAd() {
        if (isDestroyed()) {
            return;
        }
        AppActivity activity = CurrentActivity.get();
        if (activity == null) {
            return;
        }
        try {
            if (mNativeAd != null && mNativeAdLoaded.compareAndSet(true, false)) {
                mNativeAd.show(activity);
                mOnAdShowing = true;
                FirebaseAnalyticsLibrary.logEventSS("f_show_INT", "native", "all");
            } else if (mNativeMergeAd != null && mNativeMergeAdLoaded.compareAndSet(true, false)) {
                mNativeMergeAd.sortNativeAdList();
                mNativeMergeAd.show(activity);
                mOnAdShowing = true;
                FirebaseAnalyticsLibrary.logEventSS("f_show_INT", "native_merge", "all");
                List<NativeItem> loadedItemList = mNativeMergeAd.getNativeAdLoadedList();
                for (NativeItem nativeItem : loadedItemList) {
                    String index = nativeItem.getIndex() + "";
                    FirebaseAnalyticsLibrary.logEventSS("f_show_INT_merge", "native_merge", index);
                }
            } else if (mNormalAd != null && mNormalAdLoaded.compareAndSet(true, false)) {
                mNormalAd.show(activity);
                mOnAdShowing = true;
                FirebaseAnalyticsLibrary.logEventSS("f_show_INT", "normal", "all");
            } else {
                // With nothing loaded, the game still gets the closed callback so it is not left
                // waiting for a show that never happens.
                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnInterstitialAdClosed);
            }
        } catch (Exception ignored) {
            // A failed show also reports closed, but no reload is queued on this path.
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnInterstitialAdClosed);
        }
    }

    @MainThread
    public void pause() {
    }

    @MainThread
    public void resume() {
    }

    /**
     * Clearing the controller first makes isDestroyed return true, so pending scheduled loads and
     * late SDK callbacks become no-ops. If an ad was still on screen, the shared
     * RESET_INTERSTITIAL flag is raised, because this object's close handler will no longer clear
     * mOnAdShowing or notify the game.
     */
    @MainThread
    public void destroy() {
        mController.clear();
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        if (mNativeMergeAd != null) {
            mNativeMergeAd.destroy();
            mNativeMergeAd = null;
        }
        destroyNormalAd();
        if (mOnAdShowing) {
            AdsLibrary.RESET_INTERSTITIAL.set(true);
        }
    }

}

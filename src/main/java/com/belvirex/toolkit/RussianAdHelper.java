/*
 * Manages Yandex Mobile Ads banners, interstitials and rewarded ads for the cocos2d-x activity,
 * passing unit ids to a YandexAd instance. Once initialize() gets the SDK's completion callback,
 * it builds a bottom-centred banner container (unless ads were removed) and schedules the first
 * interstitial and rewarded loads on timers that post back to the UI thread. Each load takes the
 * next unit id from a fixed list in round-robin order and counts attempts. The loaded callbacks
 * reset those counts; past 199 attempts, each further try waits one extra second per attempt.
 * Banner height changes and "closed" results are reported through FunctionLibrary.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.cpp.AppActivity;

public class RussianAdHelper {

    //is mobile ads sdk initialized
    private boolean mHasADInitialized = false;
    /**
     * Read only in onInitializationComplete, so setting it after the SDK has initialized does not
     * remove a banner that already exists.
     */
    private boolean mIsAdRemoved = false;

    /**
     * The global layout listener stays registered and fires on every layout pass. This flag limits
     * it to creating the first banner only.
     */
    private boolean m_initialAdContainerComplete = false;
    /**
     * Null until createBannerContainer runs, and set back to null by removeBanner and destroy.
     * While it is null, createNewBanner returns at once.
     */
    private FrameLayout m_containerView = null;

    /**
     * Stored so that visibility requested before the container exists is applied when the
     * container is created.
     */
    private boolean m_bannerVisible = true;

    //to record last banner loaded height
    private int m_bannerHeight = 0;

    /**
     * Attempts since the last successful load of each kind, reset by the matching onXLoaded
     * callback. From 200 onward, each retry is delayed by (count - 199) seconds: a count of 200
     * waits 1 s and 205 waits 6 s.
     */
    private int m_bannerCreateTimes = 0;
    private int m_interstitialLoadTimes = 0;
    private int m_rewardedLoadTimes = 0;

    /**
     * List order is the rotation order. Each index names the next entry to use and wraps to 0 once
     * it reaches the list size.
     */
    private List<String> m_bannerList = new ArrayList<>();
    private int m_curBannerIndex = 0;

    private List<String> m_interstitialList = new ArrayList<>();
    private int m_curInterstitialIndex = 0;

    private List<String> m_rewardedList = new ArrayList<>();
    private int m_curRewardedIndex = 0;

    /**
     * Stays null if construction throws, and destroy sets it back to null. Almost every method
     * checks it first.
     */
    private YandexAd m_yandexAdHelper = null;

    /**
     * Exceptions and Errors are swallowed here, so a failure leaves the helper null and later
     * calls do nothing or report ads as closed.
     */
    public RussianAdHelper(){
        try {

            //set banner's units
            m_bannerList.clear();
            m_bannerList.add("R-M-0000000-1");
            m_bannerList.add("R-M-0000000-2");
            m_bannerList.add("R-M-0000000-10");
            m_bannerList.add("R-M-0000000-3");
            m_bannerList.add("R-M-0000000-4");
            m_bannerList.add("R-M-0000000-33");
            m_bannerList.add("R-M-0000000-5");
            m_bannerList.add("R-M-0000000-34");
            m_bannerList.add("R-M-0000000-6");
            m_bannerList.add("R-M-0000000-7");
            m_bannerList.add("R-M-0000000-35");
            m_bannerList.add("R-M-0000000-8");
            m_bannerList.add("R-M-0000000-9");
            m_bannerList.add("R-M-0000000-36");

            //set interstitical's units
            m_interstitialList.clear();
            m_interstitialList.add("R-M-0000000-11");
            m_interstitialList.add("R-M-0000000-12");
            m_interstitialList.add("R-M-0000000-37");
            m_interstitialList.add("R-M-0000000-13");
            m_interstitialList.add("R-M-0000000-38");
            m_interstitialList.add("R-M-0000000-14");
            m_interstitialList.add("R-M-0000000-15");
            m_interstitialList.add("R-M-0000000-39");
            m_interstitialList.add("R-M-0000000-16");
            m_interstitialList.add("R-M-0000000-17");
            m_interstitialList.add("R-M-0000000-40");
            m_interstitialList.add("R-M-0000000-18");
            m_interstitialList.add("R-M-0000000-19");
            m_interstitialList.add("R-M-0000000-41");
            m_interstitialList.add("R-M-0000000-20");
            m_interstitialList.add("R-M-0000000-21");
            m_interstitialList.add("R-M-0000000-42");

            //set reward's units
            m_rewardedList.clear();
            m_rewardedList.add("R-M-0000000-22");
            m_rewardedList.add("R-M-0000000-23");
            m_rewardedList.add("R-M-0000000-43");
            m_rewardedList.add("R-M-0000000-24");
            m_rewardedList.add("R-M-0000000-44");
            m_rewardedList.add("R-M-0000000-25");
            m_rewardedList.add("R-M-0000000-26");
            m_rewardedList.add("R-M-0000000-45");
            m_rewardedList.add("R-M-0000000-27");
            m_rewardedList.add("R-M-0000000-28");
            m_rewardedList.add("R-M-0000000-46");
            m_rewardedList.add("R-M-0000000-29");
            m_rewardedList.add("R-M-0000000-30");
            m_rewardedList.add("R-M-0000000-47");
            m_rewardedList.add("R-M-0000000-31");
            m_rewardedList.add("R-M-0000000-32");
            m_rewardedList.add("R-M-0000000-48");

            // create yandex ad helper
            m_yandexAdHelper = new YandexAd();
        }
        catch (Exception | Error e) {
        }
    }

    public boolean hasInitialized() { return mHasADInitialized; }
    public void setHasInitialized(boolean initialized){ mHasADInitialized = initialized; }

    public void setIsAdRemoved(boolean isRemoved) { mIsAdRemoved = isRemoved; }

    /**
     * Does nothing when no activity is available. This method never sets mHasADInitialized; that
     * only happens through setHasInitialized.
     */
    public void initialize() {
        try {
            AppActivity activity = FunctionLibrary.getAppActivity();
            if(activity != null){
                MobileAds.initialize(activity, new InitializationListener() {
                    @Override
                    public void onInitializationCompleted() {
                        onInitializationComplete();
                    }
                });
            }
        }
        catch (Exception | Error e) {
        }
    }

    /**
     * The rewarded load runs even when ads are removed, after 0.5 s. The interstitial load waits 5
     * s and is skipped entirely when ads are removed.
     */
    private void onInitializationComplete() {
        if (!mIsAdRemoved) {
            createBannerContainer();
            delayLoadInterstitialAd(5000L);
        }
        delayLoadRewardedAd(500L);
    }

    public void delayLoadInterstitialAd(long nDelayMs)
    {
        // Each call starts a new Timer, cancelled once its task has run. The task runs on the
        // timer's own thread, so the load is posted back to the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                FunctionLibrary.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run() {
                        reloadInterstitial();
                    }
                });
            }
        }, nDelayMs);
    }

    /**
     * Same timer-then-UI-thread pattern as delayLoadInterstitialAd, ending in reloadRewarded.
     */
    public void delayLoadRewardedAd(long nDelayMs)
    {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                FunctionLibrary.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run() {
                        reloadRewarded();
                    }
                });
            }
        }, nDelayMs);
    }

    /**
     * The WRAP_CONTENT frame is layered over the activity's content at bottom centre. The banner
     * is not created here but on the first layout pass.
     */
    private void createBannerContainer() {

        if(m_yandexAdHelper == null){
            return;
        }

        final Activity activity = FunctionLibrary.getAppActivity();
        if(activity != null)
        {
            try {
                m_containerView = new FrameLayout(activity);
                FrameLayout.LayoutParams param =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                activity.addContentView(m_containerView, param);

                // Applies any visibility set before the container existed.
                setBannerVisible(m_bannerVisible);

                // create the first banner once the container has been laid out
                m_containerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    if (!m_initialAdContainerComplete) {
                        m_initialAdContainerComplete = true;
                        createNewBanner();
                    }
                });
            }
            catch (Exception | Error e) {
            }
        }
    }

    /**
     * A null container or helper throws here; the exception is caught, so the remaining step is
     * skipped without any error.
     */
    public void destroyLastBanner(){
        try {
            m_containerView.removeAllViews();
            m_yandexAdHelper.destroyBanner();
        }
        catch (Exception | Error e) {
        }
    }

    /**
     * The early checks avoid posting to the UI thread when no banner can be created. The attempt
     * count is read before createNewBanner_ increments it.
     */
    public void createNewBanner(){
        if(m_yandexAdHelper == null) {
            return;
        }

        if(m_containerView == null){
            return;
        }

        FunctionLibrary.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With 200 failed creations since the last load, the next call waits (200 - 199) *
                // 1000 = 1000 ms before trying again.
                if(m_bannerCreateTimes < 200 ) {
                    createNewBanner_();
                } else {
                    // back off after too many attempts without a loaded banner
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            FunctionLibrary.runOnUiThread( new Runnable()
                            {
                                @Override
                                public void run() {
                                    createNewBanner_();
                                }
                            });
                        }
                    }, (m_bannerCreateTimes - 199)*1000L);
                }
            }
        });
    }

    private void createNewBanner_(){
        if(m_yandexAdHelper == null) {
            return;
        }

        if(m_containerView == null){
            return;
        }

        try {
            // Counted before the load is requested. Only onBannerLoaded resets it, so failures
            // keep the count growing.
            m_bannerCreateTimes++;
            int nNewIndex = 0;
            // Rotation wraps by resetting to 0. With 14 units, calls load 0..13, then 0, then 1.
            if (m_curBannerIndex >= m_bannerList.size()) {
                m_curBannerIndex = 0;
            }
            nNewIndex = m_curBannerIndex++;
            String strBannerUnitId = m_bannerList.get(nNewIndex);

            m_yandexAdHelper.createNewBanner(strBannerUnitId, m_containerView);
        }
        catch (Exception | Error e) {
        }
    }

    /**
     * Reports to FunctionLibrary only when the height changes, so repeated loads at the same size
     * send no update.
     */
    public void onBannerLoaded(int height) {
        try {
            m_bannerCreateTimes = 0;
            if(m_bannerHeight != height) {
                m_bannerHeight = height;
                FunctionLibrary.updateBannerHeight(height);
            }
        }
        catch (Exception | Error e) {
        }
    }

    /**
     * A failure reports a height of 0, but only once; further failures while already at 0 send
     * nothing.
     */
    public void onBannerFailedToLoad() {
        try {
            if(m_bannerHeight != 0) {
                m_bannerHeight = 0;
                FunctionLibrary.updateBannerHeight(m_bannerHeight);
            }
        }
        catch (Exception | Error e) {
        }
    }

    public int getBannerHeight(){ return  m_bannerHeight; }

    /**
     * GONE removes the container from layout, instead of only hiding it.
     */
    public void setBannerVisible(boolean visible){
        m_bannerVisible = visible;
        if(m_containerView != null) {
            m_containerView.setVisibility(m_bannerVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Nulling the container makes later createNewBanner calls return early. The height is zeroed
     * directly, without calling FunctionLibrary.updateBannerHeight.
     */
    public void removeBanner() {
        setBannerVisible(false);
        m_bannerHeight = 0;
        if(m_containerView != null) {
            m_containerView.removeAllViews();
            m_containerView = null;
        }

        if(m_yandexAdHelper != null){
            m_yandexAdHelper.destroyBanner();
        }
    }

    /**
     * Unlike banners, the count is incremented before the check. The 1st to 199th calls load at
     * once; the 200th waits 1 s and the 201st waits 2 s.
     */
    public void reloadInterstitial(){
        if(m_yandexAdHelper == null) {
            return;
        }

        try {
            m_interstitialLoadTimes++;
            if(m_interstitialLoadTimes < 200){
                loadInterstitialAd();
            } else {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        FunctionLibrary.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run() {
                                loadInterstitialAd();
                            }
                        });
                    }
                }, (m_interstitialLoadTimes - 199)*1000L);
            }
        }
        catch (Exception | Error e) {
        }
    }

    /**
     * Needs an activity and a helper. It rotates through the 17 interstitial units the same way
     * banners rotate through theirs.
     */
    private void loadInterstitialAd(){
        AppActivity activity = FunctionLibrary.getAppActivity();
        if(activity == null){
            return;
        }

        if(m_yandexAdHelper == null) {
            return;
        }

        try {
            int nNewIndex = 0;
            if (m_curInterstitialIndex >= m_interstitialList.size()) {
                m_curInterstitialIndex = 0;
            }
            nNewIndex = m_curInterstitialIndex++;
            String strInterstitialUnitId = m_interstitialList.get(nNewIndex);
            m_yandexAdHelper.loadInterstitialAd(strInterstitialUnitId);
        }
        catch (Exception | Error e) {
        }
    }

    /**
     * Ends any back-off, so the next reloadInterstitial loads without delay.
     */
    public void onInterstitialAdLoaded(){
        m_interstitialLoadTimes = 0;
    }

    public boolean isInterstitialAdLoaded(){
        if(m_yandexAdHelper == null) {
            return false;
        }
        return m_yandexAdHelper.isInterstitialAdLoaded();
    }

    /**
     * When nothing can be shown, it reports the ad as closed at once so the caller still gets a
     * close event.
     */
    public void showInterstitialAd(){
        try {
            if(m_yandexAdHelper == null) {
                FunctionLibrary.onInterstitialAdClosed();
                return;
            }

            if(m_yandexAdHelper.isInterstitialAdLoaded()) {
                m_yandexAdHelper.showInterstitialAd();
            } else {
                FunctionLibrary.onInterstitialAdClosed();
            }
        }
        catch (Exception | Error e) {
        }
    }

    /**
     * Same counting and back-off as reloadInterstitial, with its own counter.
     */
    public void reloadRewarded(){
        if(m_yandexAdHelper == null) {
            return;
        }

        try {
            m_rewardedLoadTimes++;
            if(m_rewardedLoadTimes < 200){
                loadRewardedAd();
            } else {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        FunctionLibrary.runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run() {
                                loadRewardedAd();
                            }
                        });
                    }
                }, (m_rewardedLoadTimes - 199)*1000L);
            }
        }
        catch (Exception | Error e) {
        }
    }

    /**
     * Rotates through the 17 rewarded units, returning early without an activity or helper.
     */
    private void loadRewardedAd(){
        AppActivity activity = FunctionLibrary.getAppActivity();
        if(activity == null){
            return;
        }

        if(m_yandexAdHelper == null) {
            return;
        }

        try {
            int nNewIndex = 0;
            if (m_curRewardedIndex >= m_rewardedList.size()) {
                m_curRewardedIndex = 0;
            }
            nNewIndex = m_curRewardedIndex++;
            String strRewardedUnitId = m_rewardedList.get(nNewIndex);
            m_yandexAdHelper.loadRewardedAd(strRewardedUnitId);
        }
        catch (Exception | Error e) {
        }
    }

    /**
     * Ends any rewarded back-off.
     */
    public void onRewardedAdLoaded(){
        m_rewardedLoadTimes = 0;
    }

    public boolean isRewardedAdLoaded(){
        if(m_yandexAdHelper == null) {
            return false;
        }
        return m_yandexAdHelper.isRewardedAdLoaded();
    }

    /**
     * A missing helper or unloaded ad is reported as closed with true, just as the interstitial
     * path reports a close.
     */
    public void showRewardedAd(){
        try {
            if(m_yandexAdHelper == null) {
                FunctionLibrary.onRewardedAdClosed(true);
                return;
            }

            if(m_yandexAdHelper.isRewardedAdLoaded()) {
                m_yandexAdHelper.showRewardedAd();
            } else {
                FunctionLibrary.onRewardedAdClosed(true);
            }
        }
        catch (Exception | Error e) {
        }
    }

    /**
     * Lifecycle hooks with no behaviour.
     */
    public void pause(){}
    public void resume(){}
    /**
     * After this call the helper and container are null, so the create and load methods return at
     * their null checks instead of touching the nulled lists.
     */
    public void destroy(){

        m_bannerList.clear();
        m_bannerList = null;
        m_interstitialList.clear();
        m_interstitialList = null;
        m_rewardedList.clear();
        m_rewardedList = null;

        if(m_yandexAdHelper != null)
        {
            m_yandexAdHelper.onDestroy();
            m_yandexAdHelper = null;
        }

        if(m_containerView != null) {
            m_containerView.removeAllViews();
            m_containerView = null;
        }
    }
}

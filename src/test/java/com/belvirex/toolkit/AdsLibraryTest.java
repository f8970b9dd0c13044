/*
 * Drives AdsLibrary from a fresh launch the way the game does, one scenario per test. Each test
 * launches GameHost with a RAM size in MB, calls the library, and waits with until or untilCalled
 * while host.pump lets time pass. Results are read from the native calls NativeRecorder captures,
 * the analytics lines in FirebaseAnalytics.LOGGED, the dialogs, and the activity or views on top.
 * AdsHost clears the library's static flags and the close delay before each test and destroys the
 * library after it.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.belvirex.toolkit.AdNative.NativeActivity;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/** The ad jobs, run from the start as the game calls AdsLibrary. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class AdsLibraryTest extends AdsHost {

    /**
     * True only for a showing dialog other than previous, so passing the dialog already seen makes
     * a wait last until a newer form opens; with null, any showing dialog counts.
     */
    private boolean dialogShown(Dialog previous) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog != previous && dialog.isShowing();
    }

    @Test
    public void coldStartOutsideTheEeaStartsTheSdkWithDoNotSell() throws Exception {
        // An en-US locale puts the device outside the EEA, so no consent form and no GDPR event
        // are expected.
        GameHost.setLocale("en-US");
        launch(4096);
        AdsLibrary.initializeSDK();
        // The second start must not run again: the cold_start event is expected exactly once.
        AdsLibrary.initializeSDK();
        untilCalled("nativeUpdateBannerHeight", 1);

        assertEquals(1, logged("f_init_ads {event_1=cold_start}").size());
        // A 4096 MB launch logs moreThan3GB; the 2048 MB launch in AdsRulesTest logs lessThan3GB.
        assertEquals(1, logged("f_log_ram {event_1=moreThan3GB}").size());
        assertTrue(AppLovinPrivacySettings.isDoNotSell(host.top()));
        assertTrue(logged("GDPR_").isEmpty());
        assertFalse(AdsLibrary.isPrivacyOptionsRequired());
    }

    @Test
    public void inTheEeaTheConsentFormDecidesAndReopensFromPrivacyOptions() throws Exception {
        GameHost.setLocale("de-DE");
        launch(4096);
        AdsLibrary.initializeSDK();
        until("consent form", 10000, () -> dialogShown(null));
        Dialog first = ShadowDialog.getLatestDialog();
        host.click("Do not consent");
        until("GDPR_DENIED", 5000, () -> !logged("GDPR_DENIED").isEmpty());
        // The denial is also sent as a consent line with AD_STORAGE=DENIED.
        assertTrue(logged("consent {").get(0).contains("AD_STORAGE=DENIED"));
        assertTrue(AdsLibrary.isPrivacyOptionsRequired());

        AdsLibrary.showPrivacyOptionsForm();
        until("privacy options form", 5000, () -> dialogShown(first));
        host.click("Consent");
        until("GDPR_GRANTED", 5000, () -> !logged("GDPR_GRANTED").isEmpty());
        untilCalled("nativeUpdateBannerHeight", 1);

        // A later start finds the consent obtained; a change made from the privacy options is
        // still sent.
        AdsLibrary.destroy();
        // Destroy, initialize and warmStart together act as a second start, which must find the
        // consent stored by the first run.
        AdsLibrary.initialize(CurrentActivity.get());
        AdsLibrary.warmStart();
        until("consent information", 5000, AdsLibrary::isPrivacyOptionsRequired);
        // The latest dialog is taken only after this pause, so any dialog the warm start shows
        // counts as old and only the privacy options form opened next ends the wait.
        host.pump(300);
        Dialog second = ShadowDialog.getLatestDialog();
        AdsLibrary.showPrivacyOptionsForm();
        until("privacy options form", 5000, () -> dialogShown(second));
        host.click("Do not consent");
        // Two GDPR_DENIED lines in all, the first run's and this one.
        until("GDPR_DENIED again", 5000, () -> logged("GDPR_DENIED").size() == 2);
    }

    @Test
    public void bannerSitsAtTheBottomReportsItsHeightAndHides() throws Exception {
        launch(4096);
        AdsLibrary.initializeSDK();
        untilCalled("nativeUpdateBannerHeight", 1);
        AdView banner = find(host.top().getWindow().getDecorView(), AdView.class).get(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        // The height sent to the game is the ad size's height in pixels for this activity, as
        // given in the first report.
        assertEquals(banner.getAdSize().getHeightInPixels(host.top()), NativeRecorder.calls("nativeUpdateBannerHeight").get(0).args.get(0));
        assertEquals(1, logged("onPaidEvent {ad_format=banner").size());

        AdsLibrary.setBannerVisible(false);
        // Visibility is checked only after a short pump, so the change need not take effect inside
        // the call.
        host.pump(50);
        assertEquals(View.GONE, banner.getVisibility());
        AdsLibrary.setBannerVisible(true);
        host.pump(50);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsNativeThenMergedThenStandardAndClosesOnceEach() throws Exception {
        launch(4096);
        AdsLibrary.initializeSDK();
        until("interstitial", 20000, AdsLibrary::isInterstitialAdLoaded);
        AdsLibrary.showInterstitialAd();
        until("native interstitial", 2000, () -> host.top() instanceof NativeActivity);
        assertEquals(1, logged("f_show_INT {native=all}").size());
        until("paid event", 2000, () -> !logged("ad_impression {ad_format=native interstitial,").isEmpty());
        // AdsHost sets the close delay to zero, so NativeActivity shows its close button at once
        // and this click closes the ad.
        host.click("backbtn2");
        untilCalled("nativeOnInterstitialAdClosed", 1);

        until("merged interstitial", 20000, AdsLibrary::isInterstitialAdLoaded);
        AdsLibrary.showInterstitialAd();
        until("merged screen", 2000, () -> host.top() instanceof NativeActivity);
        assertEquals(1, logged("f_show_INT {native_merge=all}").size());
        // Two f_show_INT_merge lines, matching the two ads the merged screen shows side by side.
        assertEquals(2, logged("f_show_INT_merge").size());
        host.click("btn_back");
        untilCalled("nativeOnInterstitialAdClosed", 2);

        until("standard interstitial", 20000, AdsLibrary::isInterstitialAdLoaded);
        AdsLibrary.showInterstitialAd();
        until("standard screen", 2000, () -> host.top() instanceof AdActivity);
        assertEquals(1, logged("f_show_INT {normal=all}").size());
        host.click("Close");
        untilCalled("nativeOnInterstitialAdClosed", 3);
        host.pump(300);
        // After 300 more ms there are still three closes, one per show, so no close was sent
        // twice.
        assertEquals(3, calls("nativeOnInterstitialAdClosed"));

        AdsLibrary.showInterstitialAdSuccess();
        AdsLibrary.showInterstitialAdFailure();
        assertEquals(1, logged("f_show_INT {event_1=suc}").size());
        assertEquals(1, logged("f_show_INT {event_1=fail_").size());
    }

    @Test
    public void withNothingLoadedTheCloseAndRewardComeAtOnce() throws Exception {
        launch(4096);
        // Without initializeSDK nothing is loaded, yet the interstitial close and the reward are
        // still sent and no ad activity opens.
        AdsLibrary.showInterstitialAd();
        AdsLibrary.showRewardedAd();
        AdsLibrary.showInterstitialAdFailure();
        untilCalled("nativeOnInterstitialAdClosed", 1);
        untilCalled("nativeOnEarnedRewarded", 1);
        assertTrue(host.top() instanceof AppActivity);
        // Failures are logged only once the SDK has started.
        assertTrue(logged("f_show_INT").isEmpty());
    }

    @Test
    public void rewardedNativeRewardsAndStandardClosedEarlyGivesUp() throws Exception {
        launch(4096);
        AdsLibrary.initializeSDK();
        untilCalled("nativeOnRewardedAdLoaded", 1);
        AdsLibrary.showRewardedAd();
        until("native rewarded", 2000, () -> host.top() instanceof NativeActivity);
        // Closing a native rewarded ad earns the reward, because NativeActivity reports its close
        // with reward set to true.
        host.click("backbtn2");
        untilCalled("nativeOnEarnedRewarded", 1);

        untilCalled("nativeOnRewardedAdLoaded", 2);
        AdsLibrary.showRewardedAd();
        until("standard rewarded", 2000, () -> host.top() instanceof AdActivity);
        host.click("Close");
        // A standard rewarded ad closed at once gives a give-up instead of a reward.
        untilCalled("nativeOnGiveUpRewarded", 1);

        untilCalled("nativeOnRewardedAdLoaded", 3);
        AdsLibrary.showRewardedAd();
        until("standard rewarded", 2000, () -> host.top() instanceof AdActivity);
        // Waiting 3200 ms before Close is enough for the standard ad to earn the reward.
        host.pump(3200);
        host.click("Close");
        untilCalled("nativeOnEarnedRewarded", 2);
        assertEquals(1, calls("nativeOnGiveUpRewarded"));
        assertEquals(1, logged("onPaidEvent {ad_format=native rewarded").size());
    }

    @Test
    public void removeAdsTakesTheBannerAwayAndKeepsRewarded() throws Exception {
        launch(4096);
        AdsLibrary.initializeSDK();
        untilCalled("nativeUpdateBannerHeight", 1);
        AdsLibrary.removeAds();
        // A second removeAds must leave the same state that the checks below expect.
        AdsLibrary.removeAds();
        host.pump(50);
        assertTrue(find(host.top().getWindow().getDecorView(), AdView.class).isEmpty());
        untilCalled("nativeUpdateBannerHeight", 2);
        // The second banner height report is 0, which tells the game the banner space is gone.
        assertEquals(0, NativeRecorder.calls("nativeUpdateBannerHeight").get(1).args.get(0));
        untilCalled("nativeOnRewardedAdLoaded", 1);
        assertTrue(AdsLibrary.isRewardedAdLoaded());
        assertTrue(AdsLibrary.isAdRemoved());
    }

    @Test
    public void warmStartAfterDestroyGivesTheCallbacksOfAdsOnScreen() throws Exception {
        launch(4096);
        AdsLibrary.initializeSDK();
        untilCalled("nativeUpdateBannerHeight", 1);
        until("interstitial", 20000, AdsLibrary::isInterstitialAdLoaded);
        AdsLibrary.showInterstitialAd();
        until("native interstitial", 2000, () -> host.top() instanceof NativeActivity);

        // The library is destroyed and restarted while the native interstitial is still on screen;
        // the game must still get that ad's close.
        AdsLibrary.destroy();
        AdsLibrary.initialize(CurrentActivity.get());
        AdsLibrary.warmStart();
        untilCalled("nativeOnInterstitialAdClosed", 1);
        assertEquals(0, NativeRecorder.calls("nativeUpdateBannerHeight").get(1).args.get(0));
        assertEquals(1, logged("f_init_ads {event_1=warm_start}").size());

        // The ad closed after the destroy does not send a second close.
        host.click("backbtn2");
        // The pause lets any late close arrive before the count is checked.
        host.pump(300);
        assertEquals(1, calls("nativeOnInterstitialAdClosed"));
    }

    @Test
    public void remoteConfigGivesTheCallersDefaultUntilInitializedThenTheXmlDefaults() throws Exception {
        Field canUse = FirebaseRemoteLibrary.class.getDeclaredField("CAN_USE");
        canUse.setAccessible(true);
        ((AtomicBoolean) canUse.get(null)).set(false);
        // With CAN_USE cleared by reflection, getRemoteString returns the caller's default.
        assertEquals("x", FirebaseRemoteLibrary.getRemoteString("native_interstitial_id", "x"));

        launch(4096);
        // The launch starts remote config through AppActivity; the wait ends once the XML defaults
        // replace the caller's default.
        until("defaults", 5000, () -> !FirebaseRemoteLibrary.getRemoteString("native_interstitial_id", "x").equals("x"));
        assertEquals("YOUR_NATIVE_INTERSTITIAL_AD_UNIT_ID", FirebaseRemoteLibrary.getRemoteString("native_interstitial_id", "x"));
        assertTrue(FirebaseRemoteLibrary.getRemoteBool("native_rewarded_enabled", false));
    }

    @Test
    public void aModelOnTheLimitListGetsNoAdsAndNoCallbacks() throws Exception {
        // This device model is on the limit list, so ads stay off.
        ShadowBuild.setModel("TECNO LC6");
        launch(4096);
        AdsLibrary.initializeSDK();
        AdsLibrary.showInterstitialAd();
        AdsLibrary.showRewardedAd();
        // 1500 ms lets any start-up or show run before the test checks that nothing reached the
        // game or the analytics.
        host.pump(1500);
        assertTrue(NativeRecorder.CALLS.isEmpty());
        assertTrue(logged("f_init_ads").isEmpty());
        assertFalse(AdsLibrary.isRewardedAdLoaded());
    }
}

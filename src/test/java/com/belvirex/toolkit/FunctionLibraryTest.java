/*
 * Checks the helpers of FunctionLibrary that the game calls. The share, mail, rate and policy
 * links are judged by the intents the host records as leaving the app, copyID by the clipboard and
 * nativeOnCopySuc, and the in-app review by whether a store package is installed. Each test clears
 * NativeRecorder and launches a fresh GameHost, pumping 100 ms so startup work settles before any
 * call. The last test shows that a game callback posted before native init has completed is
 * dropped and logged to analytics instead.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.cpp.GameHost;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class FunctionLibraryTest {
    private GameHost mHost;

    @Before
    public void setUp() throws InterruptedException {
        NativeRecorder.CALLS.clear();
        mHost = GameHost.launch();
        mHost.pump(100);
    }

    /**
     * The newest intent that left the app; each helper is pumped for 20 ms first so its intent has
     * been started, and the list must not be empty.
     */
    private Intent lastOutside() {
        List<Intent> intents = mHost.outsideIntents;
        return intents.get(intents.size() - 1);
    }

    @Test
    public void linksHandTheSystemTheirIntents() throws InterruptedException {
        FunctionLibrary.share();
        mHost.pump(20);
        // share and sendEmail wrap their intent in a chooser, so the real intent is read from the
        // chooser's EXTRA_INTENT, while rate and the policy links start their view intents
        // directly.
        Intent share = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_CHOOSER, lastOutside().getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=raltelio.jewelgames.jewelslegend"));

        FunctionLibrary.sendEmail();
        mHost.pump(20);
        Intent mail = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("mailto:support@publisher.example", mail.getDataString());
        assertEquals("Block Puzzle Jewel", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body is the device model and OS release in the form (model, release).
        assertEquals("(" + Build.MODEL + ", " + Build.VERSION.RELEASE + ")", mail.getStringExtra(Intent.EXTRA_TEXT));

        FunctionLibrary.rate();
        mHost.pump(20);
        assertEquals("https://play.google.com/store/apps/details?id=raltelio.jewelgames.jewelslegend",
                lastOutside().getDataString());

        FunctionLibrary.showPrivacyPolicy();
        mHost.pump(20);
        assertEquals("https://www.studio.example/PrivacyPolicy.html", lastOutside().getDataString());

        FunctionLibrary.showServiceTerms();
        mHost.pump(20);
        assertEquals("https://www.studio.example/TermsOfUse.html", lastOutside().getDataString());
    }

    @Test
    public void copyIdPutsTextOnClipboardAndTellsTheGame() throws InterruptedException {
        FunctionLibrary.copyID("ABC123");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is set before copyID returns, but the game's callback goes through the GL
        // thread, so it is awaited for up to 2000 ms.
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, NativeRecorder.await("nativeOnCopySuc", 1, 2000).size());
    }

    @Test
    public void reviewFailsWithoutPlayStoreApp() throws InterruptedException {
        // With no store package installed, the review reports nativeOnPlayCoreReviveFaild and
        // never its finish callback.
        FunctionLibrary.launchGooglePlay();
        assertEquals(1, NativeRecorder.await("nativeOnPlayCoreReviveFaild", 1, 2000).size());
        assertTrue(NativeRecorder.calls("nativeOnPlayCoreReviveSuccessFinish").isEmpty());
    }

    @Test
    public void reviewFinishesWithPlayStoreApp() throws InterruptedException {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registering a package named com.android.vending in the shadow package manager is enough
        // for the review to reach nativeOnPlayCoreReviveSuccessFinish instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        FunctionLibrary.launchGooglePlay();
        assertEquals(1, NativeRecorder.await("nativeOnPlayCoreReviveSuccessFinish", 1, 2000).size());
        assertTrue(NativeRecorder.calls("nativeOnPlayCoreReviveFaild").isEmpty());
    }

    @Test
    public void googleApiIsNotAvailableOnThisHost() {
        assertFalse(FunctionLibrary.isGoogleApiAvailable());
    }

    @Test
    public void callbackBeforeNativeInitIsDroppedAndLogged() throws InterruptedException {
        FirebaseAnalytics.LOGGED.clear();
        // With the init flag cleared, the copy callback must never reach the game even after 200
        // ms of pumping, and the only analytics event is the exception log naming runOnGLThread.
        Cocos2dxHelper.NATIVE_INIT_COMPLETED.set(false);
        FunctionLibrary.copyID("early");
        mHost.pump(200);
        assertTrue(NativeRecorder.calls("nativeOnCopySuc").isEmpty());
        assertEquals(List.of("f_log_exception {event_1=runOnGLThread}"), FirebaseAnalytics.LOGGED);
    }
}

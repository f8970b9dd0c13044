package com.belvirex.toolkit;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.belvirex.toolkit.AdNative.PopTemplateViewMaxIconTop;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.cpp.GameHost;
import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Shared set-up of the ad tests: a fresh start of AdsLibrary's static state and helpers to wait. */
abstract class AdsHost {
    GameHost host;

    @Before
    public void resetAds() throws Exception {
        for (String name : new String[] {"CALL_FROM_GL", "IS_AD_REMOVED", "IS_LOW_RAM_DEVICE",
                "RESET_BANNER", "RESET_INTERSTITIAL", "RESET_REWARDED"}) {
            Field field = AdsLibrary.class.getDeclaredField(name);
            field.setAccessible(true);
            ((AtomicBoolean) field.get(null)).set(false);
        }
        MemoryMonitor.setOnLowMemory(false);
        PopTemplateViewMaxIconTop.delayTime = 0;
        NativeRecorder.CALLS.clear();
        FirebaseAnalytics.LOGGED.clear();
    }

    @After
    public void destroyAds() {
        AdsLibrary.destroy();
        Locale.setDefault(Locale.US);
    }

    /** Launches the app on a device with this much memory (MB). */
    void launch(long ramMb) throws InterruptedException {
        GameHost.setRam(ramMb);
        host = GameHost.launch();
    }

    /** Lets time pass until the condition holds, failing after timeoutMs. */
    void until(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.pump(50);
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    void untilCalled(String name, int count) throws InterruptedException {
        until(name + " x" + count, 20000, () -> NativeRecorder.calls(name).size() >= count);
    }

    static int calls(String name) {
        return NativeRecorder.calls(name).size();
    }

    /** The analytics lines logged so far that start with this text. */
    static List<String> logged(String start) {
        List<String> found = new ArrayList<>();
        for (String line : new ArrayList<>(FirebaseAnalytics.LOGGED)) {
            if (line.startsWith(start)) {
                found.add(line);
            }
        }
        return found;
    }

    /** The views of this type under root, in tree order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}

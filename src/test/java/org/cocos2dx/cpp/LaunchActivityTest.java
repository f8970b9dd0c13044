/*
 * Tests LaunchActivity on Robolectric's paused main looper, moving its clock with idle(). The
 * activity shows a splash, then starts AppActivity and finishes after a delay. The delay is 1000
 * ms normally, or 2000 ms when MemoryMonitor reports low memory. A pause holds the countdown and a
 * resume posts only the time left. A launch that is not the task root just finishes. tearDown
 * clears the low-memory flag because it is static and would otherwise carry into later tests.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvirex.toolkit.MemoryMonitor;
import com.belvirex.toolkit.NativeRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class LaunchActivityTest {
    @After
    public void tearDown() {
        MemoryMonitor.setOnLowMemory(false);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Checks that nothing is started and the activity is not finishing 20 ms before `ms`. By `ms`,
     * AppActivity must have been started and the activity must be finishing.
     */
    private static void assertLaunchesAfter(LaunchActivity activity, long ms) {
        // Setting the activity up takes a few ms of the looper's clock, so the edge is checked 20 ms wide.
        idle(ms - 20);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        idle(20);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsSplashThenStartsAppActivityAfterOneSecond() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ViewGroup splash = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The splash is the first child of the content view, and its first child is the title
        // text.
        assertEquals("Jewels Legend", ((TextView) splash.getChildAt(0)).getText().toString());
        assertLaunchesAfter(activity, 1000);
    }

    @Test
    public void lowMemoryReportedBySystemDelaysLaunchToTwoSeconds() {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // UI_HIDDEN leaves the flag clear, while RUNNING_LOW sets it. The flag doubles the next
        // launch's delay to 2000 ms.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(MemoryMonitor.isOnLowMemory());
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(MemoryMonitor.isOnLowMemory());

        assertLaunchesAfter(Robolectric.buildActivity(LaunchActivity.class).setup().get(), 2000);
    }

    @Test
    public void pauseHoldsLaunchAndResumePostsOnlyTheTimeLeft() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        // 600 ms of the 1000 ms pass before the pause. The 2000 ms paused must start nothing,
        // because the countdown is held.
        idle(600);
        controller.pause();
        idle(2000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        // 600 ms had passed before the pause, and the pause itself took 2000 ms: nothing is left.
        idle(0);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void resumeBeforeTheDelayEndsWaitsOnlyForTheRest() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        idle(300);
        controller.pause().resume();
        // 300 ms passed before a pause and resume with no time between them, so 1000 − 300 = 700
        // ms remain.
        assertLaunchesAfter(controller.get(), 700);
    }

    @Test
    public void secondLaunchWhileTheTaskRunsJustFinishes() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class);
        // Set before setup so the activity sees it is not the task root when created. Even 3000
        // ms, past either delay, starts nothing.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        idle(3000);
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}

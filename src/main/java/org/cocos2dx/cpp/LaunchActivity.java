/*
 * Shows a splash layout, then after a delay starts AppActivity and finishes itself; an instance
 * that is not the task root finishes at once. The launch deadline is stored as an uptime value, so
 * pausing cancels the pending launch and resuming reposts it for only the time left.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import raltelio.jewelgames.jewelslegend.R;

import com.belvirex.toolkit.FirebaseAnalyticsLibrary;
import com.belvirex.toolkit.MemoryMonitor;

import java.lang.ref.WeakReference;

public class LaunchActivity extends Activity {
    private Handler mHandler;
    private boolean mIsPaused;
    /**
     * Uptime deadline set in onCreate and read by onResume to compute the remaining wait.
     */
    private long mFinishTime;

    private static class LaunchRunnable implements Runnable {
        /**
         * Weak so a queued post does not keep a finished activity alive; run does nothing if it
         * was collected.
         */
        private final WeakReference<LaunchActivity> mActivity;

        public LaunchRunnable(LaunchActivity activity) {
            mActivity = new WeakReference<LaunchActivity>(activity);
        }

        @Override
        public void run() {
            try {
                final LaunchActivity activity = mActivity.get();
                if (activity != null) {
                    activity.startActivity(new Intent(activity,AppActivity.class));
                    activity.finish();
                }
            }
            catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isTaskRoot()) {
            finish();
            return;
        }

        try {
            setContentView(R.layout.lauch_activity);

            // Low memory doubles the wait: 2000 ms instead of 1000.
            final long timeout = MemoryMonitor.isOnLowMemory() ? 2000 : 1000;
            mFinishTime = SystemClock.uptimeMillis() + timeout;
            mHandler = new Handler();
            mHandler.postDelayed(new LaunchRunnable(this), timeout);
        }
        catch (Exception ex)
        {
            FirebaseAnalyticsLibrary.logException("LaunchActivity");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsPaused) {
            mIsPaused = false;
            if (mHandler != null) {
                // Clamped at zero, so a deadline that passed while paused launches immediately.
                final long remainingTime = Math.max(mFinishTime - SystemClock.uptimeMillis(), 0L);
                mHandler.postDelayed(new LaunchRunnable(this), remainingTime);
            }
        }
    }

    @Override
    public void onPause() {
        // Marks a real pause, so the first onResume after onCreate does not post a second launch.
        mIsPaused = true;
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Nulled so later pause or resume calls skip the handler.
            mHandler = null;
        }

        super.onDestroy();
    }
}
